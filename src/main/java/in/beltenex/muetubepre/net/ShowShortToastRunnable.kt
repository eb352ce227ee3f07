/*
 * Shows the message as a short, centered toast through ToastCompat. It then cancels the toast
 * after a fixed delay, so the toast can end before the platform's short duration.
 */
package `in`.beltenex.muetubepre.net

import android.os.Handler
import android.view.Gravity
import android.widget.TextView
import android.widget.Toast
import `in`.beltenex.muetubepre.App
import me.drakeet.support.toast.ToastCompat

class ShowShortToastRunnable internal constructor(private val message: String) : Runnable {
    override fun run() {
        val toast = ToastCompat.makeText(App.activityRef, message, Toast.LENGTH_SHORT)

        val toastMsg = toast.view?.findViewById<TextView>(android.R.id.message)
        toastMsg?.gravity = Gravity.CENTER
        toast.show()

        // The toast stays visible for at most 800 ms from show().
        val toastDuration = 800

        // The handler uses the main looper, so cancel() runs on the UI thread whatever thread
        // called run().
        val mHandler = Handler(android.os.Looper.getMainLooper())

        // Cancel the toast after the delay
        mHandler.postDelayed({ toast.cancel() }, toastDuration.toLong())
    }
}
