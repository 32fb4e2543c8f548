// Stand-in for the IM SDK (its native library and servers are not here): which group and member fields to fetch, just kept.
package com.tencent.imsdk;

import java.util.List;

public class TIMGroupSettings {
    private Options groupInfo, memberInfo;

    /**
     * Only kept; the SDK fetches just these fields.
     */
    public void setGroupInfoOptions(Options o) { groupInfo = o; }
    public void setMemberInfoOptions(Options o) { memberInfo = o; }

    public static class Options {
        private long flags;
        private List<String> customTags;
        public void setFlags(long flags) { this.flags = flags; }
        public void setCustomTags(List<String> tags) { customTags = tags; }
    }
}
