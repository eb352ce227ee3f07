package `in`.beltenex.muetubepre.views.bottomSheets.radioStationInfo

import `in`.beltenex.muetubepre.App
import `in`.beltenex.muetubepre.database.radio.station.RadioStationRepository
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

/**
 * The station info sheet's "refresh": reads the station again by its uuid from the stations table
 * and, when asked to, opens the sheet on what is stored now.
 */
object StationInfoRefresher {
    fun getRadioStationsByUUIDPublic(uuid: String, show: Boolean) {
        RadioStationRepository().observeStationByUuid(uuid)
            ?.subscribeOn(Schedulers.io())
            ?.observeOn(AndroidSchedulers.mainThread())
            ?.subscribe({ stations ->
                val station = stations.firstOrNull()
                if (show && station != null) App.mainActivity?.showRadioStationInfo(station)
            }, { })
    }
}
