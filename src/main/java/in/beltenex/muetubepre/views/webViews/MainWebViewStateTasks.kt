package `in`.beltenex.muetubepre.views.webViews

import `in`.beltenex.muetubepre.App
import `in`.beltenex.muetubepre.utils.Prefs

/** The main web view's page reports its shuffle state: the controls show it. */
internal class ShuffleStateTask(private val isShuffleOn: Boolean) : Runnable {
    override fun run() {
        App.mainActivity?.setShuffleState(isShuffleOn)
    }
}

/** The main web view's page reports its volume: kept as the main volume bar's value (`djmpv3`). */
internal class VolumeStateTask(private val volume: Int) : Runnable {
    override fun run() {
        Prefs.put(App.AppContext, "djmpv3", volume)
    }
}
