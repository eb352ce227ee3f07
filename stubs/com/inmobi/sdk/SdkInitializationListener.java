// Stand-in for InMobi (com.inmobi.monetization:inmobi-ads, not served here): SdkInitializationListener.
package com.inmobi.sdk;

public interface SdkInitializationListener {
    /** error is null when initialisation succeeded. */
    void onInitializationComplete(Error error);
}
