// Stand-in for the IM SDK (its native library and servers are not here): a callback that reports success or an error.
package com.tencent.imsdk;

public interface TIMCallBack {
    void onError(int code, String desc);
    void onSuccess();
}
