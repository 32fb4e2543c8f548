// Stand-in for the IM SDK (its native library and servers are not here): message priorities.
package com.tencent.imsdk;

public enum TIMMessagePriority {
    High, Normal, Low, Lowest
}
