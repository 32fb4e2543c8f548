// Stand-in for the IM SDK (its native library and servers are not here): a user's profile, changed through modifySelfProfile.
package com.tencent.imsdk;

import java.util.HashMap;
import java.util.Map;

/**
 * Profile fields for one user, read through getters; getCustomInfoUint returns the live custom
 * map, not a copy.
 */
public class TIMUserProfile {
    final String identifier;
    String nickName = "", faceUrl = "", allowType = "", location = "", selfSignature = "";
    int gender;
    long birthday, language, level, role;
    final Map<String, Long> custom = new HashMap<>();

    TIMUserProfile(String identifier) { this.identifier = identifier; }
    public String getIdentifier() { return identifier; }
    public String getNickName() { return nickName; }
    public String getFaceUrl() { return faceUrl; }
    public String getAllowType() { return allowType; }
    public int getGender() { return gender; }
    public long getBirthday() { return birthday; }
    public String getLocation() { return location; }
    public long getLanguage() { return language; }
    public long getLevel() { return level; }
    public long getRole() { return role; }
    public String getSelfSignature() { return selfSignature; }
    public Map<String, Long> getCustomInfoUint() { return custom; }
}
