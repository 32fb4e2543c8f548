// Stand-in for the IM SDK (its native library and servers are not here): the kinds of group tip (only joining makes one here).
package com.tencent.imsdk;

public enum TIMGroupTipsType {
    Join;

    public int value() { return ordinal() + 1; }
}
