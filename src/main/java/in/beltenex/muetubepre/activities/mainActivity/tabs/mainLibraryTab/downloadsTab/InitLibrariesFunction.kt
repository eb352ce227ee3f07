/*
 * Adapts the fragment's initLibraries call to a plain Kotlin function.
 */
package `in`.beltenex.muetubepre.activities.mainActivity.tabs.mainLibraryTab.downloadsTab

class InitLibrariesFunction(private val fragment: DownloadsViewFragment) : () -> Unit {
	override fun invoke() {
		fragment.initLibraries()
	}
}
