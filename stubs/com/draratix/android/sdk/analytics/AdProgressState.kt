// Stand-in for the DraraTix ad SDK (a vendor SDK no registry serves): AdProgressState, the player's state
// as reported to the ad's controller.
package com.draratix.android.sdk.analytics

enum class AdProgressState {
    INPROGRESS,
    BACKGROUNDED
}
