// Stand-in for the IM SDK (its native library and servers are not here): the session's status, connection and refresh listeners.
package com.tencent.imsdk;

public class TIMUserConfig {
    TIMUserStatusListener status;
    TIMConnListener conn;
    TIMRefreshListener refresh;

    public TIMUserConfig() {}

    protected TIMUserConfig(TIMUserConfig base) { // copies base's listeners (none if base is null)
        if (base != null) {
            status = base.status;
            conn = base.conn;
            refresh = base.refresh;
        }
    }

    public TIMUserConfig setUserStatusListener(TIMUserStatusListener l) { status = l; return this; }
    public TIMUserConfig setConnectionListener(TIMConnListener l) { conn = l; return this; }
    public TIMUserConfig setRefreshListener(TIMRefreshListener l) { refresh = l; return this; }
}
