// Stand-in for the DraraTix ad SDK (a vendor SDK no registry serves): ViewControllerReference, a reference
// to the view controller of the ad being shown.
package adsdk.core.internal.shared.controller

class ViewControllerReference(var baseViewController: BaseViewController?)
