// Stand-in for the IM SDK (its native library and servers are not here): hears messages that reach the logged-in user.
package com.tencent.imsdk;

import java.util.List;

public interface TIMMessageListener {
    boolean onNewMessages(List<TIMMessage> msgs);
}
