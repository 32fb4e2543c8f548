// Stand-in for the IM SDK (its native library and servers are not here): one size of a sent image.
package com.tencent.imsdk;

public class TIMImage {
    private final TIMImageType type;
    private final String uuid, url;
    private final long size, width, height;

    TIMImage(TIMImageType type, String uuid, String url, long size, long width, long height) {
        this.type = type;
        this.uuid = uuid;
        this.url = url;
        this.size = size;
        this.width = width;
        this.height = height;
    }

    public TIMImageType getType() { return type; }
    public String getUuid() { return uuid; }
    public String getUrl() { return url; }
    public long getSize() { return size; }
    public long getWidth() { return width; }
    public long getHeight() { return height; }
}
