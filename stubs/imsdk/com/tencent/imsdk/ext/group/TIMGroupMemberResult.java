// Stand-in for the IM SDK (its native library and servers are not here): the result for one invited member (nothing is read from it).
package com.tencent.imsdk.ext.group;

public class TIMGroupMemberResult {}
