package `in`.beltenex.muetubepre.database.alarm

import android.app.Application

import androidx.lifecycle.AndroidViewModel

import h.b.f_2
import h.b.q_2

/**
 * Passes calls to AlarmRepository; the getters return null if the repository or its dao is null.
 */
class AlarmViewModel(application: Application): AndroidViewModel(application){
	private var repository: AlarmRepository? = AlarmRepository()

	fun observeAlarms(): f_2<List<AlarmEntityModel>>? {
		return repository?.observeAllEntries()
	}

	fun getAlarmsSingle(): q_2<List<AlarmEntityModel>>? {
		return repository?.getAllEntriesSingle()
	}

	fun replaceAlarms(alarmEntityModels: List<AlarmEntityModel>) {
		repository?.replaceAll(alarmEntityModels)
	}
}
