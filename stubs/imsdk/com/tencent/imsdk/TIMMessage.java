// Stand-in for the IM SDK (its native library and servers are not here): a message; each user holds its own copy once it is sent.
package com.tencent.imsdk;

import java.util.ArrayList;
import java.util.List;

public class TIMMessage {
    final List<TIMElem> elems = new ArrayList<>();
    String sender = "";
    TIMConversation conv;
    TIMMessageStatus status = TIMMessageStatus.Sending;
    boolean self;
    long time, seq, rand;
    TIMMessage origin; // the sender's copy, shared by all copies

    public int addElement(TIMElem e) {
        if (e == null) {
            return Store.BAD_ARGS;
        }
        elems.add(e);
        return 0;
    }

    public int getElementCount() { return elems.size(); }
    public TIMElem getElement(int i) { return elems.get(i); }
    public String getSender() { return sender; }
    public TIMConversation getConversation() { return conv; }
    /**
     * Always Normal; the SDK returns the priority set with setPriority.
     */
    public TIMMessagePriority getPriority() { return TIMMessagePriority.Normal; }
    public TIMMessageStatus status() { return status; }
    public boolean isSelf() { return self; }
    public long timestamp() { return time; }
    public long getSeq() { return seq; }
    public long getRand() { return rand; }

    public boolean remove() {
        if (conv == null || !conv.msgs.remove(this)) {
            return false;
        }
        status = TIMMessageStatus.Deleted;
        return true;
    }

    TIMMessage copyTo(TIMConversation c, boolean self) {
        TIMMessage m = new TIMMessage();
        m.elems.addAll(elems);
        m.sender = sender;
        m.status = status;
        m.time = time;
        m.seq = seq;
        m.rand = rand;
        m.origin = origin;
        m.conv = c;
        m.self = self;
        c.msgs.add(m);
        return m;
    }
}
