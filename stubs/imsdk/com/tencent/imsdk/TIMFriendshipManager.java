// Stand-in for the IM SDK (its native library and servers are not here): profiles and the black list of the logged-in user.
package com.tencent.imsdk;

import com.tencent.imsdk.friendship.TIMFriend;
import com.tencent.imsdk.friendship.TIMFriendResult;

import java.util.HashMap;
import java.util.List;

public class TIMFriendshipManager {
    private static final TIMFriendshipManager INSTANCE = new TIMFriendshipManager();

    private TIMFriendshipManager() {}

    public static TIMFriendshipManager getInstance() { return INSTANCE; }

    public void addBlackList(List<String> ids, TIMValueCallBack<List<TIMFriendResult>> cb) {
        Store.call(cb, () -> Store.black(ids, true));
    }

    public void deleteBlackList(List<String> ids, TIMValueCallBack<List<TIMFriendResult>> cb) {
        Store.call(cb, () -> Store.black(ids, false));
    }

    public void getBlackList(TIMValueCallBack<List<TIMFriend>> cb) { Store.call(cb, Store::blackList); }

    /**
     * forceUpdate is ignored and profiles come from the in-memory store, while the SDK fetches
     * them from its server when it is true.
     */
    public void getUsersProfile(List<String> ids, boolean forceUpdate, TIMValueCallBack<List<TIMUserProfile>> cb) {
        Store.call(cb, () -> Store.profiles(ids));
    }

    public TIMUserProfile querySelfProfile() { return Store.self == null ? null : Store.user(Store.self); }

    public void modifySelfProfile(HashMap<String, Object> values, TIMCallBack cb) {
        Store.call(cb, () -> Store.modifyProfile(values));
    }
}
