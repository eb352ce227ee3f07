/*
 * Receives the Google Mobile Ads initialization-complete callback that MyAdView passes to
 * MobileAds.initialize, and reads the per-adapter status map.
 */
package `in`.beltenex.muetubepre.views

import com.google.android.gms.ads.initialization.InitializationStatus
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener

internal object AdInitListener : OnInitializationCompleteListener {
    override fun onInitializationComplete(initializationStatus: InitializationStatus) {
        val statusMap = initializationStatus.adapterStatusMap
    }
}
