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
		// Every call shares one executor, so writes run in the order of the calls, and this
		// returns before the write ends.
		singleThreadExecutor.execute{
			dao?.replaceAll(alarmEntityModels)
			// Saved alarms ring without waiting for a reboot: they are set again once written.
			AlarmScheduler().scheduleSavedAlarms()
		}
	}

	private companion object {
		val singleThreadExecutor = Executors.newSingleThreadExecutor()
	}

}
