// Stand-in for the IM SDK (its native library and servers are not here): invites users into a group.
package com.tencent.imsdk.ext.group;

import com.tencent.imsdk.Store;
import com.tencent.imsdk.TIMValueCallBack;

import java.util.List;

public class TIMGroupManagerExt {
    private static final TIMGroupManagerExt INSTANCE = new TIMGroupManagerExt();

    private TIMGroupManagerExt() {}

    public static TIMGroupManagerExt getInstance() { return INSTANCE; }

    public void inviteGroupMember(String groupId, List<String> ids, TIMValueCallBack<List<TIMGroupMemberResult>> cb) {
        Store.invite(groupId, ids, cb);
    }
}
