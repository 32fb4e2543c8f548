// Stand-in for the IM SDK (its native library and servers are not here): who may join a group; getValue() is the index into values().
package com.tencent.imsdk;

public enum TIMGroupAddOpt {
    Forbid, Auth, Any;

    public long getValue() { return ordinal(); }
}
