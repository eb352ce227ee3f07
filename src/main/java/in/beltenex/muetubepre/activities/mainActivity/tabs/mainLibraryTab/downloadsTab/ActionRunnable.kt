package `in`.beltenex.muetubepre.activities.mainActivity.tabs.mainLibraryTab.downloadsTab

// Adapts a Kotlin function to an Rx action.
class ActionRunnable(private val action: () -> Unit) : io.reactivex.functions.Action {
	override fun run() {
		action.invoke()
	}
}
