/*
 * Wraps the recording DAO so that writes don't block the caller. Each insert, delete and clear
 * call starts a new single-thread executor, while reads return the DAO's Flow or a Pager flow
 * directly. The DAO is fetched once, when the repository is built, from the app database opened
 * with App.activityRef.
 */
package `in`.beltenex.muetubepre.database.radio.recording

import androidx.paging.Pager
import androidx.paging.PagingConfig
import androidx.paging.PagingData
import androidx.paging.PagingSource
import `in`.beltenex.muetubepre.App
import `in`.beltenex.muetubepre.database.AppDatabase
import kotlinx.coroutines.flow.Flow
import java.util.concurrent.Executors

class RecordingRepository {
	private var dao: RecordingDao? = AppDatabase.getDatabase(App.activityRef).getRadioRecordingDao()
	
	/**
	 * Either argument, or both, may be given. The single recording and the list run on separate
	 * executors, so the two inserts have no fixed order.
	 */
	fun insert(recording: RecordingEntity? = null, recordings: List<RecordingEntity>? = null) {
		if(recording != null) {
			Executors.newSingleThreadExecutor().execute {
				dao?.insert(listOf(recording))
			}
		}
		if(recordings != null && recordings.isNotEmpty()) {
			Executors.newSingleThreadExecutor().execute {
				dao?.insert(recordings)
			}
		}
	}
	
	fun getAllRecordings(): Flow<RecordingEntity> {
		return dao!!.observeAll()
	}
	
	fun getPagingSource() : PagingSource<Int, RecordingEntity> {
		return dao!!.getPagingSource()
	}
	
	/**
	 * Loads pages of 200 rows with no placeholders. The lambda builds a new paging source each
	 * time Paging asks for one.
	 */
	fun getPagedRecordings() : Flow<PagingData<RecordingEntity>> {
		return Pager(
			PagingConfig(pageSize = 200, enablePlaceholders = false),
			null,
		) {
			getPagingSource()
		}.flow
	}
	
	fun delete(recording: RecordingEntity?, recordings: List<RecordingEntity>?) {
		//delete
		
		if(recording != null) {
			Executors.newSingleThreadExecutor().execute {
				dao?.delete(listOf(recording))
			}
		}
		
		if(recordings != null && recordings.isNotEmpty()) {
			Executors.newSingleThreadExecutor().execute {
				dao?.delete(recordings)
			}
		}
	}
	
	fun clearAll() {
		Executors.newSingleThreadExecutor().execute {
			dao?.clearAll()
		}
	}
}
