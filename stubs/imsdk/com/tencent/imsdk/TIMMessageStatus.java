// Stand-in for the IM SDK (its native library and servers are not here): message states; getStatus() is 1 sending, 2 sent, 3 failed, 4 deleted.
package com.tencent.imsdk;

public enum TIMMessageStatus {
    Sending, Sent, Failed, Deleted;

    public int getStatus() { return ordinal() + 1; }
}
