/*
 * Exposes the language repository to the UI layer as an AndroidViewModel, so it outlives
 * configuration changes. Each call forwards to one repository created along with the view model.
 */
package `in`.beltenex.muetubepre.database.radio.language

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import io.reactivex.Flowable
import io.reactivex.Single

class RadioLanguageViewModel(application: Application) : AndroidViewModel(application) {
    private var repository: RadioLanguageRepository? = RadioLanguageRepository()

    fun getAllSelectedFlowable(): Flowable<List<RadioLanguageEntityModel>> {
        return repository!!.getAllSelectedFlowable()
    }

    fun getSingleListOfSelected(): Single<List<RadioLanguageEntityModel>>? {
        return repository?.getSingleListOfSelected()
    }


    fun searchLanguages(searchTerm: String): LiveData<List<RadioLanguageEntityModel>> {
        return repository!!.searchLanguages(searchTerm)
    }


    /**
     * Both parameters default to null, so a caller can pass just a row or just a list; with
     * neither, nothing is written.
     */
    fun upsert(
        language: RadioLanguageEntityModel? = null,
        list: List<RadioLanguageEntityModel>? = null
    ) {
        repository?.upsert(language, list)
    }

    fun updateSelected(name: String, selected: Boolean) {
        repository?.updateSelected(name, selected)
    }

    /**
     * Same defaults as upsert: with both null, nothing is deleted.
     */
    fun delete(
        language: RadioLanguageEntityModel? = null,
        list: List<RadioLanguageEntityModel>? = null
    ) {
        repository?.delete(language, list)
    }
}
