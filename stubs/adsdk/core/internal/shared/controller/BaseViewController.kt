// Stand-in for the DraraTix ad SDK (a vendor SDK no registry serves): BaseViewController, the ad's view
// controller, giving its AdViewController.
package adsdk.core.internal.shared.controller

open class BaseViewController(private val adViewController: AdViewController? = AdViewController()) {
    fun adViewController(): AdViewController? = adViewController
}
