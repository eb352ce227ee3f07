package `in`.beltenex.muetubepre.views.bottomSheets.radioStationInfo

import android.os.Handler
import android.os.Looper
import `in`.beltenex.muetubepre.activities.mainActivity.tabs.mainRadioTab.stationsTab.RadioDirectory
import `in`.beltenex.muetubepre.activities.mainActivity.tabs.mainRadioTab.stationsTab.RadioStationListTokenE
import `in`.beltenex.muetubepre.activities.mainActivity.tabs.mainRadioTab.stationsTab.ShowStationRunnable
import `in`.beltenex.muetubepre.activities.mainActivity.tabs.mainRadioTab.stationsTab.fetchUuidJson
import `in`.beltenex.muetubepre.database.radio.station.RadioStationRepository
import java.util.concurrent.Executors

/**
 * The station info sheet's "refresh": asks the radio directory for the station by its uuid and
 * stores its answer (the station's favourite, played date and page kept); when asked to, opens the
 * sheet on the station as it is now (the stored one when the directory has none, e.g. one added by
 * hand).
 */
object StationInfoRefresher {
    fun getRadioStationsByUUIDPublic(uuid: String, show: Boolean) {
        Executors.newSingleThreadExecutor().execute {
            val repository = RadioStationRepository()
            val fetched = RadioDirectory.keepLocalState(
                RadioDirectory.stations(fetchUuidJson(RadioDirectory.stationsAddress("uuid", uuid)), RadioStationListTokenE())
            ).firstOrNull { it.stationuuid == uuid }
            val station = fetched ?: repository.observeStationByUuid(uuid)?.blockingGet()?.firstOrNull()
            // on the main thread: storing also hands the answer to the service when it is playing it
            Handler(Looper.getMainLooper()).post {
                if (fetched != null) repository.update(fetched)
                if (show && station != null) ShowStationRunnable(station).run()
            }
        }
    }
}
