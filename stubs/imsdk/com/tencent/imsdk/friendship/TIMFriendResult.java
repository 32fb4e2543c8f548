// Stand-in for the IM SDK (its native library and servers are not here): the result for one user of a black-list change (nothing is read from it).
package com.tencent.imsdk.friendship;

public class TIMFriendResult {}
