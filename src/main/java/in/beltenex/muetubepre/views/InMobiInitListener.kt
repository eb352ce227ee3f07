/*
 * Waits for InMobi SDK initialization and, only on success, runs the banner-building Runnable that
 * MyAdView passes in, on the UI thread of App.activityRef. A failure is only logged, so no banner
 * is created.
 */
package `in`.beltenex.muetubepre.views

import android.app.Activity
import com.inmobi.sdk.InMobiSdk
import com.inmobi.sdk.SdkInitializationListener
import `in`.beltenex.muetubepre.App
import `in`.beltenex.muetubepre.helpers.FunctionHelper

internal class InMobiInitListener(private val runnable: Runnable) : SdkInitializationListener {
    override fun onInitializationComplete(e: Error?) {
        if (e != null) {
            FunctionHelper.log("InMobi Init failed -" + e.message)
        } else {
            if (App.isDebugMode() || MyAdView.testMode) {
                InMobiSdk.setLogLevel(InMobiSdk.LogLevel.DEBUG)
            }
            FunctionHelper.log("InMobi Init Successful")
            (App.activityRef as? Activity)?.runOnUiThread(object: Runnable {
                override fun run() {
                    runnable.run()
                }
            })
        }
    }
}
