// Stand-in for the IM SDK (its native library and servers are not here): a GroupSystem element that carries nothing.
package com.tencent.imsdk;

public class TIMGroupSystemElem extends TIMElem {
    public TIMGroupSystemElem() { super(TIMElemType.GroupSystem); }
}
