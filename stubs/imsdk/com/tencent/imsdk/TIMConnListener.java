// Stand-in for the IM SDK (its native library and servers are not here): hears the connection state.
package com.tencent.imsdk;

public interface TIMConnListener {
    void onConnected();
    void onDisconnected(int code, String desc);
    void onWifiNeedAuth(String name);
}
