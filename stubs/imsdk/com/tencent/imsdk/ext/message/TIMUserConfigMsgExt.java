// Stand-in for the IM SDK (its native library and servers are not here): a user config that also holds the revoke and receipt listeners and message flags.
package com.tencent.imsdk.ext.message;

import com.tencent.imsdk.TIMGroupSettings;
import com.tencent.imsdk.TIMUserConfig;

public class TIMUserConfigMsgExt extends TIMUserConfig {
    private TIMMessageRevokedListener revoked;
    private TIMMessageReceiptListener receipt;
    private boolean readReceipt, autoReport;
    private TIMGroupSettings groupSettings;

    public TIMUserConfigMsgExt(TIMUserConfig base) { super(base); }

    public TIMUserConfigMsgExt enableReadReceipt(boolean on) { readReceipt = on; return this; }
    public TIMUserConfigMsgExt enableAutoReport(boolean on) { autoReport = on; return this; }
    public void setGroupSettings(TIMGroupSettings settings) { groupSettings = settings; }
    public TIMUserConfigMsgExt setMessageRevokedListener(TIMMessageRevokedListener l) { revoked = l; return this; }
    public TIMUserConfigMsgExt setMessageReceiptListener(TIMMessageReceiptListener l) { receipt = l; return this; }
    public TIMMessageRevokedListener getMessageRevokedListener() { return revoked; }
    public TIMMessageReceiptListener getMessageReceiptListener() { return receipt; }
}
