/*
 * Closes the bound service through its notification-close path, and does nothing when no binder or
 * service is held.
 */
package `in`.beltenex.muetubepre.activities.equalizer

object ServiceBinderHelper {
    fun stopService() {
        if (ServiceConnectionHolder.serviceBinder != null) {
            if (ServiceConnectionHolder.serviceBinder?.getService() != null) {
                ServiceConnectionHolder.serviceBinder?.getService()?.closeFromNotification()
            }
        }
    }
}
