// Stand-in for the IM SDK (its native library and servers are not here): the process-wide in-memory store of users, groups, conversations and black lists; plumbing, not SDK API.
package com.tencent.imsdk;

import com.tencent.imsdk.ext.group.TIMGroupBaseInfo;
import com.tencent.imsdk.ext.group.TIMGroupMemberResult;
import com.tencent.imsdk.friendship.TIMFriend;
import com.tencent.imsdk.friendship.TIMFriendResult;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;

public final class Store {
    static final int NOT_INITED = 6001, BAD_ARGS = 6002, NOT_LOGGED_IN = 6003, BLACKLISTED = 6004,
            NOT_MEMBER = 6005, NO_GROUP = 6006, GROUP_TAKEN = 6007, NOT_OWNER = 6008, NO_FILE = 6009;
    static final String CUSTOM = "Tag_Profile_Custom_";
    static TIMSdkConfig config;
    static TIMUserConfig userConfig;
    static String self;
    static final List<TIMMessageListener> listeners = new ArrayList<>();
    static final List<TIMMessageUpdateListener> updateListeners = new ArrayList<>();
    static final Map<String, TIMUserProfile> users = new HashMap<>();
    static final Map<String, Group> groups = new LinkedHashMap<>();
    static final Map<String, Map<String, TIMConversation>> convs = new HashMap<>();
    static final Map<String, Set<String>> blacks = new HashMap<>();
    static final Map<String, Long> seqs = new HashMap<>();
    static final Random random = new Random();
    static int groupCount;

    private Store() {}

    static final class Fail extends Exception {
        final int code;
        Fail(int code, String desc) { super(desc); this.code = code; }
    }

    static final class Group {
        final String id, owner;
        final TIMGroupManager.CreateGroupParam p;
        final long created = now();
        long lastMsg;
        final Set<String> members = new LinkedHashSet<>();

        Group(String id, String owner, TIMGroupManager.CreateGroupParam p) {
            this.id = id;
            this.owner = owner;
            this.p = p;
            members.add(owner);
        }
    }

    interface Op<T> { T run() throws Fail; }

    interface Act { void run() throws Fail; }

    static <T> void call(TIMValueCallBack<T> cb, Op<T> op) {
        T v;
        try {
            v = op.run();
        } catch (Fail f) {
            cb.onError(f.code, f.getMessage());
            return;
        }
        cb.onSuccess(v);
    }

    static void call(TIMCallBack cb, Act op) {
        try {
            op.run();
        } catch (Fail f) {
            cb.onError(f.code, f.getMessage());
            return;
        }
        cb.onSuccess();
    }

    static void need(boolean ok, int code, String desc) throws Fail {
        if (!ok) {
            throw new Fail(code, desc);
        }
    }

    static String self() throws Fail {
        need(self != null, NOT_LOGGED_IN, "not logged in");
        return self;
    }

    static String owner(String owner) throws Fail {
        need(self().equals(owner), NOT_LOGGED_IN, "not logged in as the conversation's owner " + owner);
        return owner;
    }

    static boolean empty(String s) { return s == null || s.isEmpty(); }
    static long now() { return System.currentTimeMillis() / 1000; }

    static void reset() {
        self = null;
        config = null;
        userConfig = null;
        listeners.clear();
        updateListeners.clear();
        for (Map<?, ?> m : List.of(users, groups, convs, blacks, seqs)) {
            m.clear();
        }
        groupCount = 0;
    }

    static TIMUserProfile user(String id) { return users.computeIfAbsent(id, TIMUserProfile::new); }

    static Map<String, TIMConversation> convs(String owner) {
        user(owner);
        return convs.computeIfAbsent(owner, k -> new LinkedHashMap<>());
    }

    static String key(TIMConversationType type, String peer) { return type + ":" + peer; }

    static TIMConversation conv(String owner, TIMConversationType type, String peer) {
        return convs(owner).computeIfAbsent(key(type, peer), k -> new TIMConversation(owner, type, peer));
    }

    public static List<TIMConversation> convList() {
        return self == null ? new ArrayList<>() : new ArrayList<>(convs(self).values());
    }

    static void login(String uid, String sig) throws Fail {
        need(config != null, NOT_INITED, "not initialized");
        // Any non-empty user sig is accepted here, while the SDK has its server check the sig and
        // fails the login for a bad or expired one.
        need(!empty(uid) && !empty(sig), BAD_ARGS, "empty user id or user sig");
        self = uid;
        user(uid);
        TIMUserConfig c = userConfig;
        if (c != null && c.conn != null) {
            c.conn.onConnected();
        }
        if (c != null && c.refresh != null) {
            c.refresh.onRefreshConversation(convList());
        }
    }

    static void logout(boolean forced) throws Fail {
        self();
        self = null;
        TIMUserConfig c = userConfig;
        userConfig = null;
        if (forced && c != null && c.status != null) {
            c.status.onForceOffline();
        }
    }

    static Group group(String id) throws Fail {
        Group g = groups.get(id);
        need(g != null, NO_GROUP, "no group " + id);
        return g;
    }

    static TIMMessage send(String from, TIMConversationType type, String peer, TIMMessage m) throws Fail {
        try {
            need(m != null && !m.elems.isEmpty(), BAD_ARGS, "the message is null or has no element");
            need(!empty(from) && !empty(peer), BAD_ARGS, "empty sender or peer");
            if (type == TIMConversationType.C2C) {
                need(!blacks.getOrDefault(peer, Set.of()).contains(from), BLACKLISTED, peer + " has " + from + " on its black list");
            } else {
                need(type == TIMConversationType.Group, BAD_ARGS, "cannot send into a " + type + " conversation");
                need(group(peer).members.contains(from), NOT_MEMBER, from + " is not a member of group " + peer);
            }
        } catch (Fail f) {
            if (m != null) {
                m.status = TIMMessageStatus.Failed;
            }
            throw f;
        }
        for (TIMElem e : m.elems) {
            e.upload();
        }
        deliver(from, type, peer, m, true);
        return m;
    }

    // Stores m for the sender and a copy for every receiver; seq rises per conversation.
    static void deliver(String from, TIMConversationType type, String peer, TIMMessage m, boolean notify) {
        boolean c2c = type == TIMConversationType.C2C;
        String key = c2c ? (from.compareTo(peer) < 0 ? from + "\n" + peer : peer + "\n" + from) : "\n" + peer;
        m.sender = from;
        m.time = now();
        m.seq = seqs.merge(key, 1L, Long::sum);
        m.rand = random.nextInt() & 0xffffffffL;
        m.status = TIMMessageStatus.Sent;
        m.origin = m;
        m.self = true;
        m.conv = conv(from, type, peer);
        m.conv.msgs.add(m);
        List<String> to = c2c ? List.of(peer) : new ArrayList<>(groups.get(peer).members);
        if (!c2c) {
            groups.get(peer).lastMsg = m.time;
        }
        for (String r : to) {
            if (r.equals(from)) {
                continue;
            }
            TIMConversation c = conv(r, type, c2c ? from : peer);
            TIMMessage copy = m.copyTo(c, false);
            c.unread++;
            if (notify && r.equals(self)) {
                for (TIMMessageListener l : new ArrayList<>(listeners)) {
                    l.onNewMessages(new ArrayList<>(List.of(copy)));
                }
            }
        }
    }

    static String createGroup(String owner, TIMGroupManager.CreateGroupParam p) throws Fail {
        need(p != null && !empty(p.type) && p.name != null, BAD_ARGS, "no group type or name");
        String id = p.groupId;
        if (empty(id)) {
            do {
                id = "group" + ++groupCount;
            } while (groups.containsKey(id));
        }
        need(!groups.containsKey(id), GROUP_TAKEN, "group id " + id + " is taken");
        user(owner);
        groups.put(id, new Group(id, owner, p));
        return id;
    }

    static void join(String id) throws Fail {
        String me = self();
        Group g = group(id);
        if (!g.members.add(me)) {
            return;
        }
        TIMGroupTipsElem t = new TIMGroupTipsElem();
        t.tipsType = TIMGroupTipsType.Join;
        t.opUser = me;
        t.groupId = id;
        t.groupName = g.p.name;
        t.userList.add(me);
        t.memberNum = g.members.size();
        t.platform = "Android";
        TIMMessage m = new TIMMessage();
        m.addElement(t);
        deliver(me, TIMConversationType.Group, id, m, false);
    }

    static void deleteGroup(String id) throws Fail {
        String me = self();
        need(group(id).owner.equals(me), NOT_OWNER, me + " does not own group " + id);
        groups.remove(id);
    }

    static List<TIMGroupBaseInfo> groupList() throws Fail {
        String me = self();
        List<TIMGroupBaseInfo> r = new ArrayList<>();
        for (Group g : groups.values()) {
            if (g.members.contains(me)) {
                TIMGroupManager.CreateGroupParam p = g.p;
                r.add(new TIMGroupBaseInfo(g.id, p.name, p.type, g.owner, p.notification, p.introduction,
                        p.faceUrl, g.created, g.created, g.lastMsg, (long) g.members.size(), p.maxMembers, 1L, p.addOpt));
            }
        }
        return r;
    }

    public static void invite(String id, List<String> ids, TIMValueCallBack<List<TIMGroupMemberResult>> cb) {
        call(cb, () -> {
            String me = self();
            Group g = group(id);
            need(g.members.contains(me), NOT_MEMBER, me + " is not a member of group " + id);
            need(ids != null, BAD_ARGS, "no user ids");
            List<TIMGroupMemberResult> r = new ArrayList<>();
            for (String u : ids) {
                user(u);
                // Invited users join at once, with no check against maxMembers, which the SDK
                // enforces.
                g.members.add(u);
                r.add(new TIMGroupMemberResult());
            }
            return r;
        });
    }

    static List<TIMFriendResult> black(List<String> ids, boolean add) throws Fail {
        Set<String> b = blacks.computeIfAbsent(self(), k -> new LinkedHashSet<>());
        need(ids != null, BAD_ARGS, "no user ids");
        List<TIMFriendResult> r = new ArrayList<>();
        for (String u : ids) {
            if (add) {
                b.add(u);
            } else {
                b.remove(u);
            }
            r.add(new TIMFriendResult());
        }
        return r;
    }

    static List<TIMFriend> blackList() throws Fail {
        List<TIMFriend> r = new ArrayList<>();
        for (String u : blacks.getOrDefault(self(), Set.of())) {
            r.add(new TIMFriend(u));
        }
        return r;
    }

    static List<TIMUserProfile> profiles(List<String> ids) throws Fail {
        self();
        need(ids != null, BAD_ARGS, "no user ids");
        List<TIMUserProfile> r = new ArrayList<>();
        for (String u : ids) {
            r.add(user(u));
        }
        return r;
    }

    // The first pass only checks the values (on a scratch profile), so a bad one changes nothing.
    static void modifyProfile(Map<String, Object> values) throws Fail {
        String me = self();
        need(values != null, BAD_ARGS, "no profile values");
        for (TIMUserProfile p : List.of(new TIMUserProfile(me), user(me))) {
            for (Map.Entry<String, Object> e : values.entrySet()) {
                setProfile(p, e.getKey(), e.getValue());
            }
        }
    }

    private static void setProfile(TIMUserProfile p, String k, Object v) throws Fail {
        switch (String.valueOf(k)) {
            case "Tag_Profile_IM_Nick" -> p.nickName = str(k, v);
            case "Tag_Profile_IM_Image" -> p.faceUrl = str(k, v);
            case "Tag_Profile_IM_AllowType" -> p.allowType = str(k, v);
            case "Tag_Profile_IM_Gender" -> p.gender = (int) num(k, v);
            case "Tag_Profile_IM_BirthDay" -> p.birthday = num(k, v);
            case "Tag_Profile_IM_Location" -> p.location = str(k, v);
            case "Tag_Profile_IM_Language" -> p.language = num(k, v);
            case "Tag_Profile_IM_Level" -> p.level = num(k, v);
            case "Tag_Profile_IM_Role" -> p.role = num(k, v);
            case "Tag_Profile_IM_SelfSignature" -> p.selfSignature = str(k, v);
            default -> {
                need(k != null && k.startsWith(CUSTOM) && k.length() > CUSTOM.length(), BAD_ARGS, "unknown profile key " + k);
                p.custom.put(k.substring(CUSTOM.length()), num(k, v));
            }
        }
    }

    private static String str(String k, Object v) throws Fail {
        need(v instanceof String, BAD_ARGS, k + " needs a string, not " + v);
        return (String) v;
    }

    private static long num(String k, Object v) throws Fail {
        need(v instanceof Integer || v instanceof Long, BAD_ARGS, k + " needs an Integer or Long, not " + v);
        return ((Number) v).longValue();
    }
}
