// Stand-in for the IM SDK (its native library and servers are not here): a group tip, made by the store when someone joins a group.
package com.tencent.imsdk;

import java.util.ArrayList;
import java.util.List;

public class TIMGroupTipsElem extends TIMElem {
    TIMGroupTipsType tipsType;
    String opUser = "", groupId = "", groupName = "", platform = "";
    List<String> userList = new ArrayList<>();
    long memberNum;

    public TIMGroupTipsElem() { super(TIMElemType.GroupTips); }
    public TIMGroupTipsType getTipsType() { return tipsType; }
    public String getOpUser() { return opUser; }
    public String getGroupId() { return groupId; }
    public String getGroupName() { return groupName; }
    public List<String> getUserList() { return userList; }
    public long getMemberNum() { return memberNum; }
    public String getPlatform() { return platform; }
}
