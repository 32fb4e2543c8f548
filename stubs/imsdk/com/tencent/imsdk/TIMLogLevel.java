// Stand-in for the IM SDK (its native library and servers are not here): the log levels init can ask for.
package com.tencent.imsdk;

public class TIMLogLevel {
    public static final int INFO = 4;
    public static final int ERROR = 6;
}
