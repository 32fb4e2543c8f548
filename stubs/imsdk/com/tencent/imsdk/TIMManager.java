// Stand-in for the IM SDK (its native library and servers are not here): init, login and conversations of this device's user.
package com.tencent.imsdk;

import android.content.Context;

public class TIMManager {
    public static final int TIM_STATUS_LOGINED = 1;
    private static final TIMManager INSTANCE = new TIMManager();

    private TIMManager() {}

    public static TIMManager getInstance() { return INSTANCE; }
    public String getVersion() { return "imsdk-standin-1.0"; }
    public boolean init(Context context, TIMSdkConfig config) { Store.config = config; return config != null; }

    public boolean unInit() {
        if (Store.config == null) {
            return false;
        }
        Store.reset();
        return true;
    }

    public void setUserConfig(TIMUserConfig config) { Store.userConfig = config; }
    /**
     * The callback runs before login returns, while the SDK reports later, once its server
     * answers.
     */
    public void login(String uid, String sig, TIMCallBack cb) { Store.call(cb, () -> Store.login(uid, sig)); }
    public void logout(TIMCallBack cb) { Store.call(cb, () -> Store.logout(false)); }
    public int getLoginStatus() { return Store.self == null ? 3 : TIM_STATUS_LOGINED; }
    public void addMessageListener(TIMMessageListener l) { Store.listeners.add(l); }
    public void removeMessageListener(TIMMessageListener l) { Store.listeners.remove(l); }
    public void addMessageUpdateListener(TIMMessageUpdateListener l) { Store.updateListeners.add(l); }

    public TIMConversation getConversation(TIMConversationType type, String peer) {
        return Store.self == null ? new TIMConversation(null, type, peer) : Store.conv(Store.self, type, peer);
    }

    public boolean deleteConversationAndLocalMsgs(TIMConversationType type, String peer) {
        return Store.self != null && Store.convs(Store.self).remove(Store.key(type, peer)) != null;
    }
}
