/*
 * Thin UI-facing layer over one RadioTagRepository created at construction, with each method
 * forwarding to it. Write calls return immediately, because the repository performs them on
 * background executors.
 */
package `in`.beltenex.muetubepre.database.radio.tags

import android.app.Application
import androidx.lifecycle.AndroidViewModel

class RadioTagViewModel(application: Application) : AndroidViewModel(application) {

    private var repository: RadioTagRepository? = null

    init {
        repository = RadioTagRepository()
    }

    fun getAllTagsFlow() = repository!!.getAllSelectedTags()
    fun getSelectedTagsObservable() = repository?.getAllSelectedTagsObservable()
    /**
     * Returns LiveData that re-runs the search whenever the tag table changes.
     */
    fun searchTags(searchTerm : String) = repository!!.searchTags(searchTerm)
    fun saveTag(tag: RadioTagEntityModel? = null, tags: List<RadioTagEntityModel>? = null) { repository?.insertTag(tag, tags) }
    fun setTagSelected(name: String, selected: Boolean) { repository?.setTagSelected(name, selected) }
    fun updateTag(tag: RadioTagEntityModel? = null, tags: List<RadioTagEntityModel>? = null) { repository?.updateTag(tag, tags) }
}
