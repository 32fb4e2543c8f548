// Stand-in for the IM SDK (its native library and servers are not here): the kinds of conversation; value() is the index into values().
package com.tencent.imsdk;

public enum TIMConversationType {
    Invalid, C2C, Group, System;

    public int value() { return ordinal(); }
}
