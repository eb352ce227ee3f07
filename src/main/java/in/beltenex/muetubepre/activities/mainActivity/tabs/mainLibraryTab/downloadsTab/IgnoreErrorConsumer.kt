package `in`.beltenex.muetubepre.activities.mainActivity.tabs.mainLibraryTab.downloadsTab

/**
 * Error consumer that drops every throwable it receives.
 */
object IgnoreErrorConsumer : h.b.y.d_2<Throwable> {
	override fun accept(t: Throwable) {}
}
