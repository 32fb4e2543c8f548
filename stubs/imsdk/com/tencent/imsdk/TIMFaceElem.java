// Stand-in for the IM SDK (its native library and servers are not here): a face (emoji) element.
package com.tencent.imsdk;

public class TIMFaceElem extends TIMElem {
    private int index;
    private byte[] data = new byte[0];

    public TIMFaceElem() { super(TIMElemType.Face); }
    public int getIndex() { return index; }
    public void setIndex(int index) { this.index = index; }
    public byte[] getData() { return data; }
    public void setData(byte[] data) { this.data = data; }
}
