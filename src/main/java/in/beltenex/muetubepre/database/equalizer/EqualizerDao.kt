package `in`.beltenex.muetubepre.database.equalizer

import h.b.f_2
import h.b.q_2

/**
 * EqualizerRepository calls insertAll and replaceAll on background threads and never reads their
 * return values.
 */
interface EqualizerDao{

	fun getAllPresets(): f_2<List<EqualizerEntityModel>>

	/**
	 * The title is passed on as given; nothing here trims it or changes its case.
	 */
	fun getPresetsByTitle(title: String): q_2<List<EqualizerEntityModel>>

	fun getSingleListAsFlowable(): f_2<List<EqualizerEntityModel>>

	fun insertAll(presets: List<EqualizerEntityModel>): List<Long>

	fun replaceAll(presets: List<EqualizerEntityModel>)

	// Emits only when the list of presets changes
	fun distinctPresets(): f_2<List<EqualizerEntityModel>> = this.getSingleListAsFlowable().d()

}
