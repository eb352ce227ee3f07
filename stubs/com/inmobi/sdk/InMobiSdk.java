// Stand-in for InMobi (com.inmobi.monetization:inmobi-ads, not served here): InMobiSdk. Initialisation
// succeeds at once (reported on the main thread); nothing is fetched.
package com.inmobi.sdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONObject;

public class InMobiSdk {
    public enum LogLevel { NONE, ERROR, DEBUG }

    private static LogLevel logLevel = LogLevel.NONE;

    private InMobiSdk() {
    }

    public static void init(Context context, String accountId, JSONObject consentObject, SdkInitializationListener listener) {
        if (listener != null) new Handler(Looper.getMainLooper()).post(() -> listener.onInitializationComplete(null));
    }

    public static void setLogLevel(LogLevel level) {
        logLevel = level;
    }
}
