// Stand-in for the IM SDK (its native library and servers are not here): hears that the session was ended by the server.
package com.tencent.imsdk;

public interface TIMUserStatusListener {
    void onForceOffline();
    void onUserSigExpired();
}
