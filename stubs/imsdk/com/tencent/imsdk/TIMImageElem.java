// Stand-in for the IM SDK (its native library and servers are not here): an image element; sending it describes its file in three sizes.
package com.tencent.imsdk;

import android.graphics.BitmapFactory;

import java.io.File;
import java.util.ArrayList;
import java.util.UUID;

public class TIMImageElem extends TIMElem {
    private String path = "";
    private int level, imageFormat, taskId;
    private final ArrayList<TIMImage> images = new ArrayList<>();

    public TIMImageElem() { super(TIMElemType.Image); }
    public String getPath() { return path; }
    public void setPath(String path) { this.path = path; }
    public int getLevel() { return level; }
    public void setLevel(int level) { this.level = level; }
    public int getImageFormat() { return imageFormat; }
    public int getTaskId() { return taskId; }
    public ArrayList<TIMImage> getImageList() { return images; }

    @Override
    void upload() {
        File f = new File(path == null ? "" : path);
        BitmapFactory.Options o = new BitmapFactory.Options();
        o.inJustDecodeBounds = true;
        try {
            BitmapFactory.decodeFile(f.getPath(), o);
        } catch (Throwable e) { // no graphics backend: the size stays unknown
            o.outWidth = o.outHeight = 0;
        }
        String uuid = UUID.randomUUID().toString();
        images.clear();
        for (TIMImageType t : TIMImageType.values()) {
            // Local file URI here; the SDK uploads the image and gives server URLs.
            images.add(new TIMImage(t, uuid + "_" + t.name(), f.toURI().toString(), f.length(),
                    Math.max(0, o.outWidth), Math.max(0, o.outHeight)));
        }
    }
}
