package `in`.beltenex.muetubepre.database.alarm

import h.b.f_2
import h.b.q_2
import h.b.d0.a

import `in`.beltenex.muetubepre.App
import `in`.beltenex.muetubepre.database.AppDatabase

import java.util.concurrent.Executors

class AlarmRepository{

	/**
	 * If the dao is null, every method here does nothing or returns null.
	 */
	private var dao: AlarmDao? = AppDatabase.getInstance(App.activityRef).getAlarmDao()

	fun observeAllEntries(): f_2<List<AlarmEntityModel>>? =
		dao?.getEntriesFlowable()?.o(a.c())

	fun getAllEntriesSingle(): q_2<List<AlarmEntityModel>>? =
		dao?.getAllEntriesSingle()

	fun replaceAll(alarmEntityModels: List<AlarmEntityModel>){
		// Each call makes a new executor, so two quick calls may write in either order, and this
		// returns before the write ends.
		val singleThreadExecutor = Executors.newSingleThreadExecutor()
		singleThreadExecutor.execute{
			dao?.replaceAll(alarmEntityModels)
		}
	}

}
