package `in`.beltenex.muetubepre.activities.equalizer

import android.content.ComponentName
import android.content.ServiceConnection
import android.os.IBinder

/** The connection the main activity binds MainService with; holds the binder while bound. */
object ServiceConnectionHolder : ServiceConnection {
    var serviceBinder: MusicServiceBinder? = null

    override fun onServiceConnected(name: ComponentName?, service: IBinder?) {
        // A binder of any other type, or none, leaves serviceBinder null.
        serviceBinder = service as? MusicServiceBinder
    }

    override fun onServiceDisconnected(name: ComponentName?) {
        // Called only when the connection is lost unexpectedly; from then on, readers of
        // serviceBinder see no service.
        serviceBinder = null
    }
}
