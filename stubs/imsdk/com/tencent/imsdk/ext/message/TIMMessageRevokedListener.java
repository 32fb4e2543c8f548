// Stand-in for the IM SDK (its native library and servers are not here): hears that a message was revoked.
package com.tencent.imsdk.ext.message;

public interface TIMMessageRevokedListener {
    void onMessageRevoked(TIMMessageLocator locator);
}
