// Stand-in for the DraraTix ad SDK (a vendor SDK no registry serves): ControllerHolder, where the SDK keeps
// the reference to the controller of the ad being shown (none until an ad is shown; nothing is fetched).
package adsdk.core.internal.shared.controller

object ControllerHolder {
    @JvmStatic
    var controllerReference: Any? = null
}
