/*
 * Exposes the recording repository to the UI layer. Writes pass straight through with both
 * arguments optional, and both read flows go through distinctUntilChanged, so an emission equal to
 * the one before it is dropped.
 */
package `in`.beltenex.muetubepre.database.radio.recording

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.paging.PagingData
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.distinctUntilChanged

class RecordingViewModel(application: Application) : AndroidViewModel(application) {
	/**
	 * Each view model instance builds its own repository, and so fetches the DAO again.
	 */
	private var repository: RecordingRepository? = RecordingRepository()
	
	fun insert(recording: RecordingEntity? = null, data: List<RecordingEntity>? = null) {
		repository?.insert(recording, data)
	}
	
	fun getAllRecordings(): Flow<RecordingEntity> {
		return repository!!.getAllRecordings().distinctUntilChanged()
	}
	
	fun getPagedRecordings() : Flow<PagingData<RecordingEntity>> {
		return repository!!.getPagedRecordings().distinctUntilChanged()
	}
	
	fun delete(recording: RecordingEntity? = null, recordings: List<RecordingEntity>? = null) {
		//delete
		repository?.delete(recording, recordings)
	}
	
	fun clearAll() {
		repository?.clearAll()
	}
}
