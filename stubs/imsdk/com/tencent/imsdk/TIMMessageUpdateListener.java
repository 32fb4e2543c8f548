// Stand-in for the IM SDK (its native library and servers are not here): hears updated messages (nothing updates messages here).
package com.tencent.imsdk;

import java.util.List;

public interface TIMMessageUpdateListener {
    boolean onMessagesUpdate(List<TIMMessage> msgs);
}
