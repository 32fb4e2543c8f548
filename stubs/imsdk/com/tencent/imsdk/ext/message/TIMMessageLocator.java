// Stand-in for the IM SDK (its native library and servers are not here): where a revoked message was, made by TIMBackend.revoke.
package com.tencent.imsdk.ext.message;

import com.tencent.imsdk.TIMConversationType;

public class TIMMessageLocator {
    private final String convId;
    private final TIMConversationType convType;
    private final boolean revoked, self;
    private final long rand, seq, timestamp;

    public TIMMessageLocator(String convId, TIMConversationType convType, boolean revoked, boolean self, long rand, long seq, long timestamp) {
        this.convId = convId;
        this.convType = convType;
        this.revoked = revoked;
        this.self = self;
        this.rand = rand;
        this.seq = seq;
        this.timestamp = timestamp;
    }

    public String getConversationId() { return convId; }
    public TIMConversationType getConversationType() { return convType; }
    public boolean isRevokedMsg() { return revoked; }
    public boolean isSelf() { return self; }
    public long getRand() { return rand; }
    public long getSeq() { return seq; }
    public long getTimestamp() { return timestamp; }
}
