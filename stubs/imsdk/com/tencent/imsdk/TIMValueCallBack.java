// Stand-in for the IM SDK (its native library and servers are not here): a callback that reports a value or an error.
package com.tencent.imsdk;

public interface TIMValueCallBack<T> {
    void onError(int code, String desc);
    void onSuccess(T t);
}
