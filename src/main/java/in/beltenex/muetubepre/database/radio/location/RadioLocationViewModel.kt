/*
 * Gives UI code access to the location repository through an AndroidViewModel, forwarding each
 * call to one repository created with the view model.
 */
package `in`.beltenex.muetubepre.database.radio.location

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import io.reactivex.Flowable
import io.reactivex.Single

class RadioLocationViewModel(application: Application) : AndroidViewModel(application) {
    private var repository: RadioLocationRepository? = RadioLocationRepository()

    fun getAllSelectedFlowable(): Flowable<List<RadioLocationEntityModel>> {
        return repository!!.getAllSelectedFlowable()
    }

    fun getSingleListOfSelected(): Single<List<RadioLocationEntityModel>>? {
        return repository?.getSingleListOfSelected()
    }


    /**
     * The term goes unchanged to the repository, which builds the query; the result is the
     * LiveData to observe.
     */
    fun searchLocations(searchTerm: String): LiveData<List<RadioLocationEntityModel>> {
        return repository!!.searchLocations(searchTerm)
    }


    /**
     * Parameters default to null, so a caller passes a row, a list or both; with neither, no write
     * is queued.
     */
    fun upsert(
        language: RadioLocationEntityModel? = null,
        list: List<RadioLocationEntityModel>? = null
    ) {
        repository?.upsert(language, list)
    }

    fun updateSelected(name: String, selected: Boolean) {
        repository?.updateSelected(name, selected)
    }

    fun delete(
        language: RadioLocationEntityModel? = null,
        list: List<RadioLocationEntityModel>? = null
    ) {
        repository?.delete(language, list)
    }
}
