// Stand-in for the IM SDK (its native library and servers are not here): lists and finds the logged-in user's conversations.
package com.tencent.imsdk.conversation;

import com.tencent.imsdk.Store;
import com.tencent.imsdk.TIMConversation;
import com.tencent.imsdk.TIMConversationType;
import com.tencent.imsdk.TIMManager;

import java.util.List;

public class ConversationManager {
    private static final ConversationManager INSTANCE = new ConversationManager();

    private ConversationManager() {}

    public static ConversationManager getInstance() { return INSTANCE; }

    public List<TIMConversation> getConversationList() { return Store.convList(); } // a copy

    public TIMConversation getConversation(TIMConversationType type, String peer) {
        return TIMManager.getInstance().getConversation(type, peer);
    }
}
