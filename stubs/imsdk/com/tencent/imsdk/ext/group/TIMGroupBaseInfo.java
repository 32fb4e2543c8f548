// Stand-in for the IM SDK (its native library and servers are not here): what getGroupList tells of one group.
package com.tencent.imsdk.ext.group;

import com.tencent.imsdk.TIMGroupAddOpt;

/**
 * Group details fixed at construction: the constructor takes every field, and each getter returns
 * its field unchanged, with no null or range checks on any value.
 */
public class TIMGroupBaseInfo {
    private final String id, name, type, owner, notification, introduction, faceUrl;
    private final long createTime, lastInfoTime, lastMsgTime, memberNum, maxMemberNum, onlineNum;
    private final TIMGroupAddOpt addOption;

    public TIMGroupBaseInfo(String id, String name, String type, String owner, String notification, String introduction,
            String faceUrl, long createTime, long lastInfoTime, long lastMsgTime, long memberNum, long maxMemberNum,
            long onlineNum, TIMGroupAddOpt addOption) {
        this.id = id;
        this.name = name;
        this.type = type;
        this.owner = owner;
        this.notification = notification;
        this.introduction = introduction;
        this.faceUrl = faceUrl;
        this.createTime = createTime;
        this.lastInfoTime = lastInfoTime;
        this.lastMsgTime = lastMsgTime;
        this.memberNum = memberNum;
        this.maxMemberNum = maxMemberNum;
        this.onlineNum = onlineNum;
        this.addOption = addOption;
    }

    public String getGroupId() { return id; }
    public String getGroupName() { return name; }
    public String getGroupType() { return type; }
    public String getGroupOwner() { return owner; }
    public String getGroupNotification() { return notification; }
    public String getGroupIntroduction() { return introduction; }
    public String getFaceUrl() { return faceUrl; }
    public long getCreateTime() { return createTime; }
    public long getLastInfoTime() { return lastInfoTime; }
    public long getLastMsgTime() { return lastMsgTime; }
    public long getMemberNumber() { return memberNum; }
    public long getMaxMemberNumber() { return maxMemberNum; }
    public long getOnlineMemberNumber() { return onlineNum; }
    public TIMGroupAddOpt getAddOption() { return addOption; }
}
