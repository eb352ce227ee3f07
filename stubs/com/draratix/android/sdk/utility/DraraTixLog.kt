// Stand-in for the DraraTix ad SDK (a vendor SDK no registry serves): DraraTixLog, its debug log.
package com.draratix.android.sdk.utility

import android.util.Log

object DraraTixLog {
    @JvmStatic
    fun d(message: String) {
        Log.d("DraraTix", message)
    }
}
