/*
 * Wraps the tag DAO for the view model and fetches it from the app database at construction. Reads
 * return the DAO's Rx and LiveData streams directly. searchTags builds a WHERE clause over the tag
 * columns and runs it as a raw query. Each write runs on a newly created single-thread executor,
 * so the call returns at once. A single tag and a list passed together become two separate tasks
 * with no ordering between them.
 */
package `in`.beltenex.muetubepre.database.radio.tags

import androidx.lifecycle.LiveData
import androidx.sqlite.db.SimpleSQLiteQuery
import `in`.beltenex.muetubepre.App
import `in`.beltenex.muetubepre.database.AppDatabase
import `in`.beltenex.muetubepre.helpers.WebScriptHelper
import java.util.concurrent.Executors

class RadioTagRepository {

    private var tagDao: RadioTagDao? = null
    init {
        // If getDatabase returns null, tagDao stays null; writes then silently do nothing, while
        // the reads that use !! throw.
        val db = AppDatabase.getDatabase(App.activityRef)
        tagDao = db?.getRadioTagDao()
    }

    fun getAllSelectedTags() = tagDao!!.getAllSelectedGenresFlowable()
    fun getAllSelectedTagsObservable() = tagDao?.getSingleListOfSelected()
    fun searchTags(searchTerm: String) : LiveData<List<RadioTagEntityModel>> {
        // Passing a mutable copy means any changes the helper makes to the list do not reach the
        // shared columnNames.
        val where = WebScriptHelper.buildSearchWhereClause(
            searchTerm,
            RadioTagEntityModel.columnNames.toMutableList()
        )
        val queryString = "SELECT * FROM radio_tag_entity_table WHERE ($where) ORDER BY name ASC"
        // An empty where clause is dropped so that all tags are returned
        val query = SimpleSQLiteQuery(queryString.replace(" WHERE ()", ""))
        return tagDao!!.getTagsLiveQuery(query)
    }

    fun updateTag(tag: RadioTagEntityModel? = null, tags: List<RadioTagEntityModel>? = null) {
        if (tag != null) {
            Executors.newSingleThreadExecutor().execute {
                if (tagDao != null) {
                    tagDao!!.updateTags(listOf(tag))
                }
            }
        }
        // An empty list is skipped, so no executor is started when there is nothing to write.
        if (tags != null && tags.isNotEmpty()) {
            Executors.newSingleThreadExecutor().execute {
                if (tagDao != null) {
                    tagDao!!.updateTags(tags)
                }
            }
        }
    }

    fun insertTag(tag: RadioTagEntityModel? = null, tags: List<RadioTagEntityModel>? = null) {
        if (tag != null) {
            Executors.newSingleThreadExecutor().execute {
                if (tagDao != null) {
                    tagDao!!.insertTags(listOf(tag))
                }
            }
        }
        if (tags != null && tags.isNotEmpty()) {
            Executors.newSingleThreadExecutor().execute {
                if (tagDao != null) {
                    tagDao!!.insertTags(tags)
                }
            }
        }
    }

    /**
     * Runs off the calling thread because Room by default rejects queries on the main thread.
     */
    fun setTagSelected(name: String, selected: Boolean) {
        Executors.newSingleThreadExecutor().execute {
            if (tagDao != null) {
                tagDao!!.updateSelection(name, selected)
            }
        }
    }
}
