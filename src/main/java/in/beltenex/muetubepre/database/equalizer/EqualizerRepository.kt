package `in`.beltenex.muetubepre.database.equalizer

import h.b.f_2
import h.b.q_2
import h.b.d0.a

import `in`.beltenex.muetubepre.App
import `in`.beltenex.muetubepre.database.AppDatabase

import java.util.concurrent.Executors

class EqualizerRepository{
	private var dao: EqualizerDao? = AppDatabase.getInstance(App.activityRef).getEqualizerGenreDao()

	/**
	 * Either or both arguments may be given. Each write runs on its own new executor, so the
	 * single preset and the list may land in either order. An empty list is skipped.
	 */
	fun insertPresets(preset: EqualizerEntityModel? = null, presets: List<EqualizerEntityModel>? = null){
		if(preset != null) {
			val singleThreadExecutor = Executors.newSingleThreadExecutor()
			singleThreadExecutor.execute{
				dao?.insertAll(listOf(preset))
			}
		}
		if(presets != null && presets.isNotEmpty()) {
			val singleThreadExecutor = Executors.newSingleThreadExecutor()
			singleThreadExecutor.execute{
				dao?.insertAll(presets)
			}
		}
	}

	/**
	 * Same rules as insertPresets; when both arguments are given, which replaceAll finishes last
	 * is not fixed.
	 */
	fun replacePresets(preset: EqualizerEntityModel? = null, presets: List<EqualizerEntityModel>? = null){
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

	fun getAllPresetsFlowable(): f_2<List<EqualizerEntityModel>>? =
		dao?.getAllPresets()?.o(a.c())

	fun getPresetsByTitle(title: String): q_2<List<EqualizerEntityModel>>? =
		dao?.getPresetsByTitle(title)
}
