/*
 * An Rx error consumer that discards every throwable it receives.
 */
package `in`.beltenex.muetubepre.activities.mainActivity.tabs.mainLibraryTab.downloadsTab

object IgnoreErrorConsumer : io.reactivex.functions.Consumer<Throwable> {
	override fun accept(t: Throwable) {}
}
