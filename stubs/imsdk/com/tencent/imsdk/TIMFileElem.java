// Stand-in for the IM SDK (its native library and servers are not here): a File element that carries nothing.
package com.tencent.imsdk;

public class TIMFileElem extends TIMElem {
    public TIMFileElem() { super(TIMElemType.File); }
}
