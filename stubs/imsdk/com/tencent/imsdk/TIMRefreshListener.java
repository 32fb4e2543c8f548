// Stand-in for the IM SDK (its native library and servers are not here): hears the conversation list after login.
package com.tencent.imsdk;

import java.util.List;

public interface TIMRefreshListener {
    void onRefresh();
    void onRefreshConversation(List<TIMConversation> conversations);
}
