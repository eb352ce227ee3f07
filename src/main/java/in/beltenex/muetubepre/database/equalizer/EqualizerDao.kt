/*
 * Declares equalizer preset storage as RxJava streams: an observable list of every preset, a
 * one-shot lookup by title, and bulk insert and replace writes.
 */
package `in`.beltenex.muetubepre.database.equalizer

import io.reactivex.Flowable
import io.reactivex.Single

interface EqualizerDao{

	fun getAllPresets(): Flowable<List<EqualizerPreset>>

	fun getPresetsByTitle(title: String): Single<List<EqualizerPreset>>

	fun insertAll(presets: List<EqualizerPreset>): List<Long>

	fun replaceAll(presets: List<EqualizerPreset>)

	// Emits only when the list of presets changes
	fun getAllPresetsFlowable(): Flowable<List<EqualizerPreset>> = this.getAllPresets().distinctUntilChanged()

}
