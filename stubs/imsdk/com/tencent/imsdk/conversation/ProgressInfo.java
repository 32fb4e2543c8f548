// Stand-in for the IM SDK (its native library and servers are not here): how much of a download is done.
package com.tencent.imsdk.conversation;

public class ProgressInfo {
    private final long done, total;

    public ProgressInfo(long done, long total) { this.done = done; this.total = total; }
}
