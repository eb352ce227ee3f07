/*
 * Exposes download records to UI code as an AndroidViewModel by forwarding each call to one
 * VideoDownloadRepository created with the view model. Writes and single lookups use safe calls
 * and are skipped if the repository is null. The two stream methods assert it non-null and drop
 * consecutive equal emissions.
 */
package `in`.beltenex.muetubepre.database.l

import android.app.Application

import androidx.lifecycle.AndroidViewModel
import androidx.paging.PagingData

import io.reactivex.Single

import kotlinx.coroutines.flow.distinctUntilChanged

class DownloadViewModel(application: Application) : AndroidViewModel(application) {
    private var repository: VideoDownloadRepository? = VideoDownloadRepository()

    fun addDownload(videoDownloadEntityModel: VideoDownloadEntity) {
        repository?.insert(videoDownloadEntityModel)
    }

    /**
     * Passes the flag straight to the repository's deleteCompletedEntries.
     */
    fun setDownloadFlag(flag: Boolean?) {
        repository?.deleteCompletedEntries(flag)
    }

    fun removeDownloadEntry(videoId: String, flag: Boolean) {
        repository?.removeDownloadEntry(videoId, flag)
    }

    /**
     * Gives null instead of a Single when the repository is null.
     */
    fun observeDownload(videoId: String, flag: Boolean): Single<VideoDownloadEntity>? =
        repository?.observeDownloadByVideoId(videoId, flag)

    /**
     * Throws if the repository is null; distinctUntilChanged only suppresses an emission equal to
     * the one just before it.
     */
    fun searchDownloads(
        searchTerm: String,
        page: Int,
        pageSize: Int,
        flag: Boolean
    ): kotlinx.coroutines.flow.Flow<PagingData<VideoDownloadEntity>> =
        repository!!.getPagedDownloadsFlow(searchTerm, page, pageSize, flag).distinctUntilChanged()

    fun observeAllDownloads(): kotlinx.coroutines.flow.Flow<VideoDownloadEntity?> =
        repository!!.observeAllDownloads().distinctUntilChanged()

    fun updateEntity(videoDownloadEntityModel: VideoDownloadEntity) {
        repository?.update(videoDownloadEntityModel)
    }

    fun deleteDownload(videoDownloadEntityModel: VideoDownloadEntity) {
        repository?.delete(videoDownloadEntityModel)
    }

    /**
     * Forwards to the repository's markCompleted with the same arguments.
     */
    fun removeDownload(videoId: String, request: Boolean) {
        repository?.markCompleted(videoId, request)
    }
}
