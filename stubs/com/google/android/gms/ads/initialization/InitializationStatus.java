// Stand-in for Google Mobile Ads (play-services-ads, Google's Maven only): InitializationStatus. The stand-in
// has no mediation adapters, so the map (adapter name to state) is empty.
package com.google.android.gms.ads.initialization;

import java.util.Collections;
import java.util.Map;

public class InitializationStatus {
    public Map<String, String> getAdapterStatusMap() {
        return Collections.emptyMap();
    }
}
