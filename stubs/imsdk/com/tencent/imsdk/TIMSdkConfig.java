// Stand-in for the IM SDK (its native library and servers are not here): the SDK settings given to init, just kept.
package com.tencent.imsdk;

public class TIMSdkConfig {
    private final int appId;
    private boolean logPrint;
    private int logLevel;
    private String logPath;

    public TIMSdkConfig(int appId) { this.appId = appId; }
    public TIMSdkConfig enableLogPrint(boolean on) { logPrint = on; return this; }
    public TIMSdkConfig setLogLevel(int level) { logLevel = level; return this; }
    public TIMSdkConfig setLogPath(String path) { logPath = path; return this; }
}
