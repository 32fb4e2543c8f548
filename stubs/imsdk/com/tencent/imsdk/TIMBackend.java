// Stand-in for the IM SDK (its native library and servers are not here): what other users and the game's backend do, for runs and tests.
package com.tencent.imsdk;

import com.tencent.imsdk.ext.message.TIMMessageLocator;
import com.tencent.imsdk.ext.message.TIMMessageReceipt;
import com.tencent.imsdk.ext.message.TIMMessageReceiptListener;
import com.tencent.imsdk.ext.message.TIMMessageRevokedListener;
import com.tencent.imsdk.ext.message.TIMUserConfigMsgExt;

import java.util.ArrayList;
import java.util.List;

public final class TIMBackend {
    private TIMBackend() {}

    private static IllegalStateException fail(Store.Fail f) {
        return new IllegalStateException("error " + f.code + ": " + f.getMessage());
    }

    public static String createGroup(String ownerId, String groupId, String groupType, String name) {
        try {
            return Store.createGroup(ownerId, new TIMGroupManager.CreateGroupParam(groupType, name).setGroupId(groupId));
        } catch (Store.Fail f) {
            throw fail(f);
        }
    }

    public static TIMMessage send(String fromUserId, TIMConversationType type, String peer, TIMElem... elems) {
        TIMMessage m = new TIMMessage();
        for (TIMElem e : elems) {
            m.addElement(e);
        }
        try {
            return Store.send(fromUserId, type, peer, m);
        } catch (Store.Fail f) {
            throw fail(f);
        }
    }

    public static void revoke(TIMMessage msg) {
        if (Store.self == null || !(Store.userConfig instanceof TIMUserConfigMsgExt c)) {
            return;
        }
        TIMMessageRevokedListener l = c.getMessageRevokedListener();
        if (l == null) {
            return;
        }
        for (TIMConversation conv : Store.convList()) {
            for (TIMMessage m : conv.msgs) {
                if (m.origin != null && m.origin == msg.origin) {
                    l.onMessageRevoked(new TIMMessageLocator(conv.peer, conv.type, true, m.self, m.rand, m.seq, m.time));
                    return;
                }
            }
        }
    }

    public static void readReceipt(String fromUserId) {
        if (Store.self == null || !(Store.userConfig instanceof TIMUserConfigMsgExt c)) {
            return;
        }
        TIMMessageReceiptListener l = c.getMessageReceiptListener();
        if (l != null) {
            TIMConversation conv = Store.conv(Store.self, TIMConversationType.C2C, fromUserId);
            l.onRecvReceipt(new ArrayList<>(List.of(new TIMMessageReceipt(conv, Store.now()))));
        }
    }

    public static void forceOffline() {
        try {
            Store.logout(true);
        } catch (Store.Fail f) {
            throw fail(f);
        }
    }

    public static void expireUserSig() {
        TIMUserConfig c = Store.userConfig;
        if (c != null && c.status != null) {
            c.status.onUserSigExpired();
        }
    }
}
