package `in`.beltenex.muetubepre.database.alarm

import h.b.f_2
import h.b.q_2

/**
 * AlarmRepository calls these members; there replaceAll runs on a background thread and returns
 * nothing to the caller.
 */
interface AlarmDao{

	fun getAllEntriesSingle(): q_2<List<AlarmEntityModel>>

	fun getEntriesFlowable(): f_2<List<AlarmEntityModel>>

	fun getAllEntriesFlowable(): f_2<List<AlarmEntityModel>>

	fun insertAll(entries: List<AlarmEntityModel>): List<Long>

	fun replaceAll(entries: List<AlarmEntityModel>)

	// Emits only when the list of entries changes
	fun distinctEntries(): f_2<List<AlarmEntityModel>> = this.getAllEntriesFlowable().d()

}
