// Stand-in for Appodeal (com.appodeal.ads:sdk, vendor repository only): Log.LogLevel.
package com.appodeal.ads.utils;

public class Log {
    public enum LogLevel { none, debug, verbose }

    private Log() {
    }
}
