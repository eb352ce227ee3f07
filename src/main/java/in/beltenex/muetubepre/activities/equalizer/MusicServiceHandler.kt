/*
 * Handles service messages on the main looper and holds MainService only through a weak reference,
 * so queued messages do nothing once the service is collected. MSG_STOP_FOREGROUND leaves the
 * foreground state, and MSG_CANCEL_STOP_FOREGROUND removes any queued stop message, which cancels
 * a delayed stop.
 */
package `in`.beltenex.muetubepre.activities.equalizer

import android.os.Handler
import android.os.Looper
import android.os.Message
import `in`.beltenex.muetubepre.services.MainService
import java.lang.ref.WeakReference

class MusicServiceHandler(musicService: MainService) : Handler(Looper.getMainLooper()) {

    private val serviceRef: WeakReference<MainService> = WeakReference(musicService)

    override fun handleMessage(msg: Message) {
        val service = serviceRef.get() ?: return
        when (msg.what) {
            MSG_STOP_FOREGROUND -> {
                service.stopForegroundState(false, false)
            }
            MSG_CANCEL_STOP_FOREGROUND -> {
                removeMessages(MSG_STOP_FOREGROUND)
            }
        }
    }

    companion object {
        private const val MSG_STOP_FOREGROUND = 0
        private const val MSG_CANCEL_STOP_FOREGROUND = 1
    }
}
