// Stand-in for the IM SDK (its native library and servers are not here): invites users into a group.
package com.tencent.imsdk.ext.group;

import com.tencent.imsdk.TIMValueCallBack;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.List;

public class TIMGroupManagerExt {
    private static final TIMGroupManagerExt INSTANCE = new TIMGroupManagerExt();

    private TIMGroupManagerExt() {}

    public static TIMGroupManagerExt getInstance() { return INSTANCE; }

    public void inviteGroupMember(String groupId, List<String> ids, TIMValueCallBack<List<TIMGroupMemberResult>> cb) {
        try { // the store is package-private to com.tencent.imsdk
            Method m = Class.forName("com.tencent.imsdk.Store").getDeclaredMethod("invite", String.class, List.class, TIMValueCallBack.class);
            m.setAccessible(true);
            m.invoke(null, groupId, ids, cb);
        } catch (InvocationTargetException e) {
            if (e.getCause() instanceof Error er) {
                throw er;
            }
            throw (RuntimeException) e.getCause();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }
}
