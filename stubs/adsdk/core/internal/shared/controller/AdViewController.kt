// Stand-in for the DraraTix ad SDK (a vendor SDK no registry serves): AdViewController. It records the
// progress the player reports (the SDK would send it to its analytics; nothing is sent here).
package adsdk.core.internal.shared.controller

import com.draratix.android.sdk.analytics.AdProgressState
import com.draratix.android.sdk.utility.DraraTixLog

class AdViewController {
    var lastProgress: AdProgressState? = null
        private set

    fun reportProgress(state: AdProgressState) {
        lastProgress = state
        DraraTixLog.d("ad progress: $state")
    }
}
