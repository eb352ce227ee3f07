/*
 * Gives UI code access to alarms that lasts as long as the view model, passing each call to an
 * AlarmRepository it creates.
 */
package `in`.beltenex.muetubepre.database.alarm

import android.app.Application

import androidx.lifecycle.AndroidViewModel

import io.reactivex.Flowable
import io.reactivex.Single

class AlarmViewModel(application: Application): AndroidViewModel(application){
	private var repository: AlarmRepository? = AlarmRepository()

	fun observeAlarms(): Flowable<List<AlarmEntity>>? {
		return repository?.observeAllEntries()
	}

	fun getAlarmsSingle(): Single<List<AlarmEntity>>? {
		return repository?.getAllEntriesSingle()
	}

	/**
	 * Returns at once, because the repository does the write on a background thread.
	 */
	fun replaceAlarms(alarmEntityModels: List<AlarmEntity>) {
		repository?.replaceAll(alarmEntityModels)
	}
}
