// Stand-in for the IM SDK (its native library and servers are not here): tells whether a user is logged in.
package com.tencent.imsdk.manager;

import com.tencent.imsdk.TIMManager;

public class BaseManager {
    private static final BaseManager INSTANCE = new BaseManager();

    private BaseManager() {}

    public static BaseManager getInstance() { return INSTANCE; }
    public boolean isLogined() { return TIMManager.getInstance().getLoginStatus() == TIMManager.TIM_STATUS_LOGINED; }
}
