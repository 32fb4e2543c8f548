// Stand-in for the IM SDK (its native library and servers are not here): lists and finds the logged-in user's conversations.
package com.tencent.imsdk.conversation;

import com.tencent.imsdk.TIMConversation;
import com.tencent.imsdk.TIMConversationType;
import com.tencent.imsdk.TIMManager;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.List;

public class ConversationManager {
    private static final ConversationManager INSTANCE = new ConversationManager();

    private ConversationManager() {}

    public static ConversationManager getInstance() { return INSTANCE; }

    @SuppressWarnings("unchecked")
    public List<TIMConversation> getConversationList() {
        try { // the store is package-private to com.tencent.imsdk; this returns a copy
            Method m = Class.forName("com.tencent.imsdk.Store").getDeclaredMethod("convList");
            m.setAccessible(true);
            return (List<TIMConversation>) m.invoke(null);
        } catch (InvocationTargetException e) {
            if (e.getCause() instanceof Error er) {
                throw er;
            }
            throw (RuntimeException) e.getCause();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    public TIMConversation getConversation(TIMConversationType type, String peer) {
        return TIMManager.getInstance().getConversation(type, peer);
    }
}
