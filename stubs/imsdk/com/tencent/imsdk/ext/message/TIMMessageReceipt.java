// Stand-in for the IM SDK (its native library and servers are not here): a read receipt, made by TIMBackend.readReceipt.
package com.tencent.imsdk.ext.message;

import com.tencent.imsdk.TIMConversation;

public class TIMMessageReceipt {
    private final TIMConversation conversation;
    private final long timestamp;

    public TIMMessageReceipt(TIMConversation conversation, long timestamp) {
        this.conversation = conversation;
        this.timestamp = timestamp;
    }

    public TIMConversation getConversation() { return conversation; }
    public long getTimestamp() { return timestamp; }
}
