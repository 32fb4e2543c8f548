// Stand-in for the IM SDK (its native library and servers are not here): a custom element of app-defined bytes.
package com.tencent.imsdk;

public class TIMCustomElem extends TIMElem {
    private byte[] data = new byte[0], ext = new byte[0], sound = new byte[0];
    private String desc = "";

    public TIMCustomElem() { super(TIMElemType.Custom); }
    public byte[] getData() { return data; }
    public void setData(byte[] data) { this.data = data; }
    public String getDesc() { return desc; }
    public void setDesc(String desc) { this.desc = desc; }
    public byte[] getExt() { return ext; }
    public void setExt(byte[] ext) { this.ext = ext; }
    public byte[] getSound() { return sound; }
    public void setSound(byte[] sound) { this.sound = sound; }
}
