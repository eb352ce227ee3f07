/*
 * A completable observer that ignores both completion and errors.
 */
package `in`.beltenex.muetubepre.activities.mainActivity.tabs.mainLibraryTab.downloadsTab

class SilentCompletableObserver : io.reactivex.observers.DisposableCompletableObserver() {
	override fun onComplete() {}
	override fun onError(e: Throwable) {}
}
