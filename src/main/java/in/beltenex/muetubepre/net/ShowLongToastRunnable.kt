/*
 * Shows the message as a long toast built by ToastCompat on App.activityRef, and centers the text
 * when the toast has a default view.
 */
package `in`.beltenex.muetubepre.net

import android.view.Gravity
import android.widget.TextView
import android.widget.Toast
import `in`.beltenex.muetubepre.App
import me.drakeet.support.toast.ToastCompat

class ShowLongToastRunnable internal constructor(private val message: String) : Runnable {

    override fun run() {
        val toast = ToastCompat.makeText(App.activityRef, message, Toast.LENGTH_LONG)

        // The toast's view can be null, and then the centering step is skipped.
        val toastMsg = toast.view?.findViewById<TextView>(android.R.id.message)
        toastMsg?.gravity = Gravity.CENTER
        toast.show()
    }
}
