/*
 * Passes equalizer preset reads and writes to the database's equalizer DAO. If the DAO is null,
 * reads return null and writes do nothing. The all-presets Flowable is subscribed on the IO
 * scheduler, and each write runs on a background thread, so every call returns before its write
 * ends.
 */
package `in`.beltenex.muetubepre.database.equalizer

import io.reactivex.Flowable
import io.reactivex.Single
import io.reactivex.schedulers.Schedulers

import `in`.beltenex.muetubepre.App
import `in`.beltenex.muetubepre.database.AppDatabase

import java.util.concurrent.Executors

class EqualizerRepository{
	private var dao: EqualizerDao? = AppDatabase.getDatabase(App.activityRef).getEqualizerGenreDao()

	/**
	 * A single preset and a list can both be passed, and each gets its own new executor, so the
	 * two writes have no fixed order.
	 */
	fun insertPresets(preset: EqualizerPreset? = null, presets: List<EqualizerPreset>? = null){
		if(preset != null) {
			val singleThreadExecutor = Executors.newSingleThreadExecutor()
			singleThreadExecutor.execute{
				dao?.insertAll(listOf(preset))
			}
		}
		// An empty list queues no write.
		if(presets != null && presets.isNotEmpty()) {
			val singleThreadExecutor = Executors.newSingleThreadExecutor()
			singleThreadExecutor.execute{
				dao?.insertAll(presets)
			}
		}
	}

	fun replacePresets(preset: EqualizerPreset? = null, presets: List<EqualizerPreset>? = null){
		if(preset != null) {
			val singleThreadExecutor = Executors.newSingleThreadExecutor()
			singleThreadExecutor.execute{
				dao?.replaceAll(listOf(preset))
			}
		}
		if(presets != null && presets.isNotEmpty()) {
			val singleThreadExecutor = Executors.newSingleThreadExecutor()
			singleThreadExecutor.execute{
				dao?.replaceAll(presets)
			}
		}
	}

	fun getAllPresetsFlowable(): Flowable<List<EqualizerPreset>>? =
		dao?.getAllPresets()?.subscribeOn(Schedulers.io())

	fun getPresetsByTitle(title: String): Single<List<EqualizerPreset>>? =
		dao?.getPresetsByTitle(title)
}
