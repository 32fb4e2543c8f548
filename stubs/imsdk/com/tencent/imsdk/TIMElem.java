// Stand-in for the IM SDK (its native library and servers are not here): a message element of some type.
package com.tencent.imsdk;

public abstract class TIMElem {
    private final TIMElemType type;

    TIMElem(TIMElemType type) { this.type = type; }
    public TIMElemType getType() { return type; }

    void upload() {
    }
}
