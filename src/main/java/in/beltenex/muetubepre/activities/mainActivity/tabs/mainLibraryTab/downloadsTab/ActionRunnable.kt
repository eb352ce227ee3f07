package `in`.beltenex.muetubepre.activities.mainActivity.tabs.mainLibraryTab.downloadsTab

// Adapts a Kotlin function to an Rx action.
class ActionRunnable(private val action: () -> Unit) : h.b.y.a {
	override fun run() {
		action.invoke()
	}
}
