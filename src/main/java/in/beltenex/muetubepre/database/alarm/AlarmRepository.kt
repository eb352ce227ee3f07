package `in`.beltenex.muetubepre.database.alarm

import io.reactivex.Flowable
import io.reactivex.Single
import io.reactivex.schedulers.Schedulers

import `in`.beltenex.muetubepre.App
import `in`.beltenex.muetubepre.database.AppDatabase
import `in`.beltenex.muetubepre.helpers.AlarmScheduler

import java.util.concurrent.Executors

class AlarmRepository{

	/**
	 * If the dao is null, every method here does nothing or returns null.
	 */
	private var dao: AlarmDao? = AppDatabase.getDatabase(App.activityRef).getAlarmDao()

	fun observeAllEntries(): Flowable<List<AlarmEntity>>? =
		dao?.getEntriesFlowable()?.subscribeOn(Schedulers.io())

	fun getAllEntriesSingle(): Single<List<AlarmEntity>>? =
		dao?.getAllEntriesSingle()

	fun replaceAll(alarmEntityModels: List<AlarmEntity>){
		// Each call makes a new executor, so two quick calls may write in either order, and this
		// returns before the write ends.
		val singleThreadExecutor = Executors.newSingleThreadExecutor()
		singleThreadExecutor.execute{
			dao?.replaceAll(alarmEntityModels)
			// Saved alarms ring without waiting for a reboot: they are set again once written.
			AlarmScheduler().scheduleSavedAlarms()
		}
	}

}
