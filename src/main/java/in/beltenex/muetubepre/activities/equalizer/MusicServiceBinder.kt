package `in`.beltenex.muetubepre.activities.equalizer

import android.os.Binder
import `in`.beltenex.muetubepre.services.MainService

/** The binder MainService gives clients in this process: it hands out the service itself. */
class MusicServiceBinder(private val service: MainService) : Binder() {
    /**
     * Hands out the service object itself, so clients call its methods directly.
     */
    fun getService(): MainService = service
}
