// Stand-in for ironSource (com.ironsource.sdk:mediationsdk, vendor repository only): IntegrationHelper.
// There are no mediation adapters to check; it logs that.
package com.ironsource.mediationsdk.integration;

import android.app.Activity;
import android.util.Log;

public class IntegrationHelper {
    private IntegrationHelper() {
    }

    public static void validateIntegration(Activity activity) {
        Log.i("IntegrationHelper", "stand-in SDK: no mediation adapters to validate");
    }
}
