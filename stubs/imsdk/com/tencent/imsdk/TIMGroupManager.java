// Stand-in for the IM SDK (its native library and servers are not here): creates, joins, deletes and lists groups.
package com.tencent.imsdk;

import com.tencent.imsdk.ext.group.TIMGroupBaseInfo;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TIMGroupManager {
    private static final TIMGroupManager INSTANCE = new TIMGroupManager();

    private TIMGroupManager() {}

    public static TIMGroupManager getInstance() { return INSTANCE; }

    public void createGroup(CreateGroupParam param, TIMValueCallBack<String> cb) {
        Store.call(cb, () -> Store.createGroup(Store.self(), param));
    }

    /**
     * The reason is ignored and the join succeeds at once whatever the add option, unlike the SDK,
     * which refuses Forbid groups and holds Auth joins for approval.
     */
    public void applyJoinGroup(String groupId, String reason, TIMCallBack cb) {
        Store.call(cb, () -> Store.join(groupId));
    }

    public void deleteGroup(String groupId, TIMCallBack cb) { Store.call(cb, () -> Store.deleteGroup(groupId)); }
    public void getGroupList(TIMValueCallBack<List<TIMGroupBaseInfo>> cb) { Store.call(cb, Store::groupList); }

    public static class CreateGroupParam {
        final String type, name;
        String groupId, faceUrl = "", introduction = "", notification = "";
        TIMGroupAddOpt addOpt = TIMGroupAddOpt.Any;
        long maxMembers;
        final Map<String, byte[]> custom = new HashMap<>();
        public CreateGroupParam(String type, String name) { this.type = type; this.name = name; }
        public CreateGroupParam setGroupId(String id) { groupId = id; return this; }
        public CreateGroupParam setAddOption(TIMGroupAddOpt opt) { addOpt = opt; return this; }
        public CreateGroupParam setFaceUrl(String url) { faceUrl = url; return this; }
        public CreateGroupParam setIntroduction(String text) { introduction = text; return this; }
        public CreateGroupParam setNotification(String text) { notification = text; return this; }
        public CreateGroupParam setMaxMemberNum(long n) { maxMembers = n; return this; }
        public CreateGroupParam setCustomInfo(String key, byte[] value) { custom.put(key, value); return this; }
    }
}
