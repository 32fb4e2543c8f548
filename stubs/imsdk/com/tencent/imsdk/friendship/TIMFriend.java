// Stand-in for the IM SDK (its native library and servers are not here): a user on the black list.
package com.tencent.imsdk.friendship;

public class TIMFriend {
    private final String identifier;

    public TIMFriend(String identifier) { this.identifier = identifier; }
    public String getIdentifier() { return identifier; }
}
