// Stand-in for the IM SDK (its native library and servers are not here): a Video element that carries nothing.
package com.tencent.imsdk;

public class TIMVideoElem extends TIMElem {
    public TIMVideoElem() { super(TIMElemType.Video); }
}
