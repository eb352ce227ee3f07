/*
 * Declares alarm storage as RxJava streams: a one-shot read and an observable read of every alarm,
 * plus blocking bulk insert and replace writes.
 */
package `in`.beltenex.muetubepre.database.alarm

import io.reactivex.Flowable
import io.reactivex.Single

interface AlarmDao{

	fun getAllEntriesSingle(): Single<List<AlarmEntity>>

	fun getEntriesFlowable(): Flowable<List<AlarmEntity>>

	fun insertAll(entries: List<AlarmEntity>): List<Long>

	fun replaceAll(entries: List<AlarmEntity>)

	// Emits only when the list of entries changes
	fun getAllEntriesFlowable(): Flowable<List<AlarmEntity>> = this.getEntriesFlowable().distinctUntilChanged()

}
