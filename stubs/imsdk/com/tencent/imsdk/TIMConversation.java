// Stand-in for the IM SDK (its native library and servers are not here): one user's conversation with a user or a group.
package com.tencent.imsdk;

import com.tencent.imsdk.ext.message.TIMMessageDraft;

import java.util.ArrayList;
import java.util.List;

public class TIMConversation {
    final String owner; // null when nobody was logged in
    final TIMConversationType type;
    final String peer;
    final List<TIMMessage> msgs = new ArrayList<>();
    long unread;

    TIMConversation(String owner, TIMConversationType type, String peer) {
        this.owner = owner;
        this.type = type;
        this.peer = peer;
    }

    public String getPeer() { return peer; }
    public TIMConversationType getType() { return type; }
    public TIMMessage getLastMsg() { return msgs.isEmpty() ? null : msgs.get(msgs.size() - 1); }
    /**
     * Always null; the SDK returns any saved draft.
     */
    public TIMMessageDraft getDraft() { return null; }
    public long getUnreadMessageNum() { return unread; }

    public void sendMessage(TIMMessage msg, TIMValueCallBack<TIMMessage> cb) {
        Store.call(cb, () -> Store.send(Store.owner(owner), type, peer, msg));
    }

    /**
     * Local only; the SDK also fetches server history.
     */
    public void getMessage(int count, TIMMessage last, TIMValueCallBack<List<TIMMessage>> cb) {
        getLocalMessage(count, last, cb);
    }

    // Newest first, older than last; a last message that was never sent (seq 0) counts as none.
    public void getLocalMessage(int count, TIMMessage last, TIMValueCallBack<List<TIMMessage>> cb) {
        Store.call(cb, () -> {
            Store.owner(owner);
            List<TIMMessage> r = new ArrayList<>();
            for (int i = msgs.size() - 1; i >= 0 && r.size() < count; i--) {
                if (last == null || last.seq == 0 || msgs.get(i).seq < last.seq) {
                    r.add(msgs.get(i));
                }
            }
            return r;
        });
    }

    public void setReadMessage(TIMMessage msg, TIMCallBack cb) { unread = 0; cb.onSuccess(); }
}
