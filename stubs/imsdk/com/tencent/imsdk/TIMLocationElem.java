// Stand-in for the IM SDK (its native library and servers are not here): a Location element that carries nothing.
package com.tencent.imsdk;

public class TIMLocationElem extends TIMElem {
    public TIMLocationElem() { super(TIMElemType.Location); }
}
