/*
 * Shows a queue view and a playlist view as two tabs in a ViewPager, each with a header label and
 * a switch. onViewCreated builds the PlaylistQueue adapter, restores the last tab index from Prefs
 * and routes every later tab change through selectTab. selectTab saves the index and restyles the
 * headers. The switch listeners save their state, notify App.mainActivity and keep the two
 * switches from being on together. Every tab method silently does nothing until onViewCreated has
 * created the adapter.
 */
package `in`.beltenex.muetubepre.activities.mainActivity.fragments.queue

import android.annotation.SuppressLint
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.viewpager.widget.ViewPager
import com.google.android.material.switchmaterial.SwitchMaterial
import com.google.android.material.tabs.TabLayout
import `in`.beltenex.muetubepre.App
import `in`.beltenex.muetubepre.R
import `in`.beltenex.muetubepre.ViewIds
import `in`.beltenex.muetubepre.activities.mainActivity.tabs.mainQueueTab.playlistTab.PlaylistViewFragment
import `in`.beltenex.muetubepre.activities.mainActivity.tabs.mainQueueTab.queueTab.QueueViewFragment
import `in`.beltenex.muetubepre.helpers.FunctionHelper
import `in`.beltenex.muetubepre.utils.Prefs
import `in`.beltenex.muetubepre.utils.getColour
import me.grantland.widget.AutofitTextView

class MainQueueFragment : Fragment() {

    /**
     * Null until onViewCreated runs, so the getters and showTab calls below do nothing and return
     * null or false before then.
     */
    private var tabAdapter: PlaylistQueue? = null

    val tabAdapterF: PlaylistQueue?
        get() = tabAdapter

    fun getPlaylistFragment(): PlaylistViewFragment? {
        return tabAdapter?.playlistFragment
    }

    fun getQueueFragment(): QueueViewFragment? {
        return tabAdapter?.queueFragment
    }

    val isPlaylistSelected: Boolean
        get() = tabAdapter?.isPlaylistSelected ?: false

    fun isPlaylistContinueEnabled(): Boolean {
        // Returns the playlist fragment's shuffle state, or false when there is no adapter or no
        // playlist fragment.
        return getPlaylistFragment()?.isShuffleSelected() ?: false
    }

    /**
     * Passes b and integer unchanged to the adapter's showTab.
     */
    fun showPlaylistTab(b: Boolean? = false, integer: Int? = null) {
        tabAdapter?.showTab(PlaylistViewFragment::class.java, b, integer)
    }

    fun showQueueTab(b: Boolean? = false) {
        tabAdapter?.showTab(QueueViewFragment::class.java, b)
    }

    /**
     * Setting isChecked to a new value fires the listeners attached in onViewCreated, so this call
     * also saves the preference and runs their side effects.
     */
    fun setSwitchChecked(playlistTab: Boolean, b: Boolean) {
        if (playlistTab) {
            val switch = view?.findViewById<SwitchMaterial>(ViewIds.playlistTabSwitch)
            switch?.isChecked = b
        } else {
            val switch = view?.findViewById<SwitchMaterial>(ViewIds.queueTabSwitch)
            switch?.isChecked = b
        }
    }

    /**
     * A highlighted tab gets white text and a fully opaque switch; otherwise the text is grey and
     * the switch alpha drops to 0.35.
     */
    fun setPlaylistTabHighlight(b: Boolean = true) {
        val textView = view?.findViewById<AutofitTextView>(ViewIds.playlistTabTextView)
        textView?.setTextColor(
            resources.getColour(
                if (b) R.color.colorWhiteWashed else R.color.colorVideoOffGrey)
        )
        val switch = view?.findViewById<SwitchMaterial>(ViewIds.playlistTabSwitch)
        switch?.alpha = if (b) 1.0f else 0.35f
    }

    fun setQueueTabHighlight(b: Boolean = true) {
        val textView = view?.findViewById<AutofitTextView>(ViewIds.queueTabTextView)
        textView?.setTextColor(resources.getColour(
            if (b) R.color.colorWhiteWashed else R.color.colorVideoOffGrey))
        val switch = view?.findViewById<SwitchMaterial>(ViewIds.queueTabSwitch)
        switch?.alpha = if (b) 1.0f else 0.35f
    }

    fun selectTab(i: Int, startUp: Boolean = false) {
        // The index must be in [0, fragments.size). Without an adapter the size counts as 0, so
        // every index is rejected. For example, with two fragments i = 2 returns before any side
        // effect.
        if (i < 0 || i >= (tabAdapter?.fragments?.size ?: 0)) return

        App.mainActivity?.saveViewState()
        App.mainActivity?.updateNavigationButtons()

        // The index is saved before the fragment lookup, so it is stored even if getFragment then
        // returns null.
        Prefs.put(App.activityRef, "lsqfp1", i)

        val fragment = tabAdapter?.getFragment(i)
        if (fragment == null) return

        // Both headers are cleared first, so at most one ends up highlighted. Neither is
        // highlighted if the fragment is of another class.
        setQueueTabHighlight(false)
        setPlaylistTabHighlight(false)

        // Compares the exact runtime class, so a subclass of either fragment matches neither
        // branch.
        when (fragment.javaClass) {
            QueueViewFragment::class.java -> {
                if (!startUp) FunctionHelper.logTouchEvent("queueTabSelected")
                setQueueTabHighlight()
            }
            PlaylistViewFragment::class.java -> {
                if (!startUp) FunctionHelper.logTouchEvent("playlistTabSelected")
                setPlaylistTabHighlight()
            }
        }
    }

    /**
     * The playlist switch takes precedence: if it is checked, the playlist tab is shown when
     * needed and its scroll position is restored. Otherwise a checked queue switch shows the queue
     * tab. If neither is checked, nothing happens.
     */
    fun toggleContinuePlayback() {
        val switch = view?.findViewById<SwitchMaterial>(ViewIds.playlistTabSwitch)
        if (switch != null && switch.isChecked) {
            if (isPlaylistSelected) {
                getPlaylistFragment()?.restoreScrollPosition()
            } else {
                showPlaylistTab(false)
                getPlaylistFragment()?.restoreScrollPosition()
            }
        } else {
            val queueSwitch = view?.findViewById<SwitchMaterial>(ViewIds.queueTabSwitch)
            if (queueSwitch != null && queueSwitch.isChecked) {
                showQueueTab(true)
            }
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_main_queue_view, container, false)
    }

    @SuppressLint("CheckResult")
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // update tab names if localized language set
        if (!FunctionHelper.isDeviceLanguage()) {
            requireView().findViewById<TextView>(ViewIds.queueTabTextView)?.text = App.getLanguageContext().getString(R.string.queue)
            requireView().findViewById<TextView>(ViewIds.playlistTabTextView)?.text = App.getLanguageContext().getString(R.string.playlist)
        }

        // Falls back to tab 0 when no index has been stored.
        val lastSelectedQueue = Prefs.getInt(App.activityRef, "lsqfp1", 0)
        tabAdapter = PlaylistQueue(requireView().findViewById<ViewPager>(ViewIds.mainQueueViewPager), childFragmentManager)
        requireView().findViewById<TabLayout>(ViewIds.mainQueueTabLayout)?.setupWithViewPager(requireView().findViewById(ViewIds.mainQueueViewPager))
        requireView().findViewById<ViewPager>(ViewIds.mainQueueViewPager)?.setCurrentItem(lastSelectedQueue, true)

        // select the last selected tab (store in shared prefs)
        selectTab(lastSelectedQueue, true)

        tabAdapter?.setOnTabChangeListener { position ->
            selectTab(position)
        }

        // set the switches to last know setting
        val playQueueContinuePreference = Prefs.getBoolean(App.activityRef, "3b5", true)
        val playlistContinuePreference = Prefs.getBoolean(App.activityRef, "vj5", true)
        val loopPlaylistPreference = Prefs.getBoolean(App.activityRef, "cmx4", true)

        // The queue preference wins. On a fresh install both default to true, so only the queue
        // switch is checked. The change listeners are attached later, so setting isChecked here
        // neither saves the preference nor notifies the activity.
        if (playQueueContinuePreference) {
            requireView().findViewById<SwitchMaterial>(ViewIds.queueTabSwitch)?.isChecked = true
        } else if (playlistContinuePreference) {
            requireView().findViewById<SwitchMaterial>(ViewIds.playlistTabSwitch)?.isChecked = true
        }

        // tap title view
        requireView().findViewById<View>(ViewIds.queueTabClickableView)?.setOnClickListener {
            showQueueTab()
        }
        requireView().findViewById<View>(ViewIds.playlistTabClickableView)?.setOnClickListener {
            showPlaylistTab()
        }

        // queue continue switch
        requireView().findViewById<SwitchMaterial>(ViewIds.queueTabSwitch)?.setOnCheckedChangeListener { buttonView, isChecked ->
            Prefs.put(App.activityRef, "3b5", isChecked)
            App.mainActivity?.updateUpNextTitle()
            App.mainActivity?.restartAppWithTitleMessage()

            if (isChecked) {
                FunctionHelper.logTouchEvent("playQueueContinueSwitchChecked")
                val playlistSwitch = this.view?.findViewById<SwitchMaterial>(ViewIds.playlistTabSwitch)
                if (playlistSwitch?.isChecked == true) {
                    this.view?.findViewById<SwitchMaterial>(ViewIds.playlistTabSwitch)?.isChecked = false
                }
                App.mainActivity?.updateLikeState(false)
            } else {
                FunctionHelper.logTouchEvent("playQueueContinueSwitchUnchecked")
                // After unchecking, the like state is true only if the playlist switch is checked
                // and the playlist fragment reports shuffle selected.
                App.mainActivity?.updateLikeState(this.view?.findViewById<SwitchMaterial>(ViewIds.playlistTabSwitch)?.isChecked == true && isPlaylistContinueEnabled())
            }
        }

        // playlist continue switch
        requireView().findViewById<SwitchMaterial>(ViewIds.playlistTabSwitch)?.setOnCheckedChangeListener { buttonView, isChecked ->
            Prefs.put(App.activityRef, "vj5", isChecked)
            App.mainActivity?.updateUpNextTitle()
            App.mainActivity?.restartAppWithTitleMessage()
            App.mainActivity?.updateLikeState(isChecked && isPlaylistContinueEnabled())

            if (isChecked) {
                FunctionHelper.logTouchEvent("playlistContinueSwitchChecked")
                val playQueueSwitch = this.view?.findViewById<SwitchMaterial>(ViewIds.queueTabSwitch)
                if (playQueueSwitch?.isChecked == true) {
                    this.view?.findViewById<SwitchMaterial>(ViewIds.queueTabSwitch)?.isChecked = false
                }
            } else {
                Prefs.put(App.activityRef, "2h5", "")
                FunctionHelper.logTouchEvent("playlistContinueSwitchUnchecked")
            }
        }
    }

    /**
     * Only calls super; tabAdapter keeps its reference after the view is destroyed.
     */
    override fun onDestroyView() {
        super.onDestroyView()
    }
}
