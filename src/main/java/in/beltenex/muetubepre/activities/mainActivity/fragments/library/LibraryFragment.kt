/*
 * Runs the library screen: a ViewPager of tab fragments managed by a LibraryPagerAdapter, with
 * custom tab headers whose text colour and icon tint mark the selected tab. onViewCreated has to
 * run first, because it creates the adapter that every getter and select method reaches through a
 * null-safe call. Until then those methods return null or false, or do nothing. Page changes from
 * the pager and direct calls to selectTab converge there: it stores the index in Prefs, recolours
 * the headers and logs touch events. The next onViewCreated reads that stored index back and
 * restores the last tab silently.
 */
package `in`.beltenex.muetubepre.activities.mainActivity.fragments.library

import android.annotation.SuppressLint
import android.content.res.ColorStateList
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.widget.ImageViewCompat
import androidx.fragment.app.Fragment
import androidx.viewpager.widget.ViewPager
import com.google.android.material.tabs.TabLayout
import `in`.beltenex.muetubepre.App
import `in`.beltenex.muetubepre.R
import `in`.beltenex.muetubepre.ViewIds
import `in`.beltenex.muetubepre.activities.mainActivity.tabs.mainLibraryTab.downloadsTab.DownloadsViewFragment
import `in`.beltenex.muetubepre.activities.mainActivity.tabs.mainLibraryTab.genresTab.GenresFragment
import `in`.beltenex.muetubepre.activities.mainActivity.tabs.mainLibraryTab.playlistsTab.PlaylistsViewFragment
import `in`.beltenex.muetubepre.activities.mainActivity.pages.tabs.subscriptions.SubscriptionsFragment
import `in`.beltenex.muetubepre.helpers.FunctionHelper
import `in`.beltenex.muetubepre.utils.Prefs
import `in`.beltenex.muetubepre.utils.getColour
import me.grantland.widget.AutofitTextView

class LibraryFragment : Fragment() {

    /**
     * Null until onViewCreated builds it; the private setter stops outside code from replacing it.
     */
    var pagerAdapter: LibraryPagerAdapter? = null
        private set

    /**
     * Always returns the adapter's subscriptions fragment, whichever tab is currently shown.
     */
    fun getCurrentFragment(): SubscriptionsFragment? {
        return pagerAdapter?.getSubscriptionsFragment()
    }

    /**
     * This and the other delegating checks fall back to false while no adapter exists.
     */
    fun hasPreviousTab(): Boolean {
        return pagerAdapter?.hasPreviousTab() ?: false
    }

    fun hasNextTab(): Boolean {
        return pagerAdapter?.hasNextTab() ?: false
    }

    fun isDiscoverTabSelected(): Boolean {
        return pagerAdapter?.isDiscoverTabSelected() ?: false
    }

    fun isPlaylistsTabSelected(): Boolean {
        return pagerAdapter?.isPlaylistsTabSelected() ?: false
    }

    /**
     * Each select method passes the adapter a fragment class and leaves finding the matching page
     * to it.
     */
    fun selectDownloadsTab() {
        pagerAdapter?.selectTab(DownloadsViewFragment::class.java)
    }

    fun selectDiscoverTab() {
        pagerAdapter?.selectTab(GenresFragment::class.java)
    }

    fun selectPlaylistsTab() {
        pagerAdapter?.selectTab(PlaylistsViewFragment::class.java)
    }

    fun selectSubscriptionsTab() {
        pagerAdapter?.selectTab(SubscriptionsFragment::class.java)
    }

    /**
     * isAlternate true paints the header text and icon with colorWhiteWashed, the selected look,
     * and false uses colorVideoOffGrey. selectTab first calls this with false to clear the tab,
     * then with the default true for the chosen tab.
     */
    fun updateDownloadsTab(isAlternate: Boolean = true) {
        val v = getView()
        val downloadsTextView = v?.findViewById<AutofitTextView>(ViewIds.downloadsTextView)
        if (downloadsTextView != null)
            downloadsTextView.setTextColor(
                resources.getColour(
                    if (isAlternate)
                        R.color.colorWhiteWashed
                    else
                        R.color.colorVideoOffGrey
                )
            )
        // Both views are null-checked, so calling this before the view exists or after it is
        // destroyed leaves the image untouched.
        val dli = v?.findViewById<ImageView>(ViewIds.downloadsImageView) ?: return
        ImageViewCompat.setImageTintList(
            dli,
            ColorStateList.valueOf(
                resources.getColour(
                    if (isAlternate)
                        R.color.colorWhiteWashed
                    else
                        R.color.colorVideoOffGrey
                )
            )
        )
    }

    /**
     * Same colour rule as updateDownloadsTab, applied to the genres header.
     */
    fun updateGenresTab(isAlternate: Boolean = true) {
        val view = getView()
        val genresTextView = view?.findViewById<AutofitTextView>(ViewIds.genresTextView)
        if (genresTextView != null)
            genresTextView.setTextColor(
                resources.getColour(
                    if (isAlternate)
                        R.color.colorWhiteWashed
                    else
                        R.color.colorVideoOffGrey
                )
            )
        // Same null check as the downloads tab; a missing genres image view is skipped.
        val gi = view?.findViewById<ImageView>(ViewIds.genresImageView) ?: return
        ImageViewCompat.setImageTintList(
            gi,
            ColorStateList.valueOf(
                resources.getColour(
                    if (isAlternate)
                        R.color.colorWhiteWashed
                    else
                        R.color.colorVideoOffGrey
                )
            )
        )
    }

    /**
     * Same colour rule, applied to the playlists header.
     */
    fun updatePlaylistsTab(isAlternate: Boolean = true) {
        val view = getView()
        val playlistsTextView = view?.findViewById<AutofitTextView>(ViewIds.playlistsTextView)
        if (playlistsTextView != null)
            playlistsTextView.setTextColor(
                resources.getColour(
                    if (isAlternate)
                        R.color.colorWhiteWashed
                    else
                        R.color.colorVideoOffGrey
                )
            )
        // Same null check; a missing playlists image view is skipped.
        val pi = view?.findViewById<ImageView>(ViewIds.playlistsImageView) ?: return
        ImageViewCompat.setImageTintList(
            pi,
            ColorStateList.valueOf(
                resources.getColour(
                    if (isAlternate)
                        R.color.colorWhiteWashed
                    else
                        R.color.colorVideoOffGrey
                )
            )
        )
    }

    /**
     * Same colour rule, applied to the subscriptions header.
     */
    fun updateSubscriptionsTab(isAlternate: Boolean = true) {
        val view = getView()
        val subscriptionsTextView = view?.findViewById<AutofitTextView>(ViewIds.subscriptionsTextView)
        if (subscriptionsTextView != null)
            subscriptionsTextView.setTextColor(
                resources.getColour(
                    if (isAlternate)
                        R.color.colorWhiteWashed
                    else
                        R.color.colorVideoOffGrey
                )
            )
        // Same null check; a missing subscriptions image view is skipped.
        val si = view?.findViewById<ImageView>(ViewIds.subscriptionsImageView) ?: return
        ImageViewCompat.setImageTintList(
            si,
            ColorStateList.valueOf(
                resources.getColour(
                    if (isAlternate)
                        R.color.colorWhiteWashed
                    else
                        R.color.colorVideoOffGrey
                )
            )
        )
    }

    /**
     * An index outside 0 until the fragment count is ignored, and with no adapter the count is 0,
     * so every index is rejected. For example, i = 4 with four fragments returns before anything
     * is saved. isSilent only suppresses touch logging and the sign-in snackbar; colours and the
     * stored index update either way.
     */
    fun selectTab(i: Int, isSilent: Boolean = false) {
        if (i < 0 || i >= (pagerAdapter?.getFragments()?.size ?: 0)) return
        (App.mainActivity)?.saveViewState()
        (App.mainActivity)?.updateNavigationButtons()
        // Stored under "lslfp1" so that onViewCreated can restore this tab next time.
        Prefs.put(
            App.activityRef,
            "lslfp1",
            i
        )
        // If the adapter returns no fragment here, the index is already saved but the headers keep
        // their old colours.
        val f = pagerAdapter?.getFragment(i) ?: return
        // All four headers are reset to off-grey first, so only the branch that matches ends
        // highlighted; a fragment of any other class leaves all four grey.
        updateSubscriptionsTab(false)
        updateGenresTab(false)
        updatePlaylistsTab(false)
        updateDownloadsTab(false)
        // Matching is by exact runtime class, so a subclass of one of these fragments falls
        // through every branch.
        when {
            f.javaClass == SubscriptionsFragment::class.java -> {
                if (!isSilent) {
                    FunctionHelper.logTouchEvent("subscriptionsTabSelected")
                    // The snackbar needs all three conditions: the int under "nottahbo222" at 10
                    // or more, FunctionHelper.isUvKeyEmpty() and
                    // FunctionHelper.isPlayStoreInstalled(). With the default of 1 the first
                    // condition fails.
                    if (Prefs.getInt(
                            App.activityRef,
                            "nottahbo222",
                            1
                        ) >= 10
                        && FunctionHelper.isUvKeyEmpty()
                        && FunctionHelper.isPlayStoreInstalled()
                    ) {
                        (App.mainActivity)?.showSignInSnackbar()
                    }
                }
                updateSubscriptionsTab()
            }
            f.javaClass == GenresFragment::class.java -> {
                if (!isSilent) {
                    FunctionHelper.logTouchEvent("discoverTabSelected")
                }
                updateGenresTab()
            }
            f.javaClass == PlaylistsViewFragment::class.java -> {
                if (!isSilent) {
                    FunctionHelper.logTouchEvent("playlistsTabSelected")
                }
                updatePlaylistsTab()
            }
            f.javaClass == DownloadsViewFragment::class.java -> {
                if (!isSilent) {
                    FunctionHelper.logTouchEvent("downloadsTabSelected")
                }
                updateDownloadsTab()
            }
        }
    }

    /**
     * Inflated without attaching; the fragment manager attaches the returned view itself.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_library_view, container, false)
    }

    @SuppressLint("CheckResult")
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Header labels are re-set from the main activity's string resources only when
        // FunctionHelper.isDeviceLanguage() is false; otherwise the layout's own text stays.
        if (!FunctionHelper.isDeviceLanguage()) {
            val subscriptionsTextView = view.findViewById<TextView>(ViewIds.subscriptionsTextView)
            if (subscriptionsTextView != null)
                subscriptionsTextView.setText((App.mainActivity)?.getString(R.string.subscriptions))
            val genresTextView = view.findViewById<TextView>(ViewIds.genresTextView)
            if (genresTextView != null)
                genresTextView.setText((App.mainActivity)?.getString(R.string.discover))
            val playlistsTextView = view.findViewById<TextView>(ViewIds.playlistsTextView)
            if (playlistsTextView != null)
                playlistsTextView.setText((App.mainActivity)?.getString(R.string.playlists))
            val downloadsTextView2 = view.findViewById<TextView>(ViewIds.downloadsTextView)
            if (downloadsTextView2 != null)
                downloadsTextView2.setText((App.mainActivity)?.getString(R.string.downloads))
        }
        // The downloads header is GONE, taking no space, unless App.isStandard() is true.
        val downloadsTabBox = view.findViewById<ConstraintLayout>(ViewIds.downloadsTabBox)
        if (downloadsTabBox != null)
            downloadsTabBox.visibility = if (App.isStandard()) View.VISIBLE else View.GONE

        // Reads the index saved by selectTab, defaulting to the first tab.
        var lastSelectedLibraryFragmentPage = Prefs.getInt(
            App.activityRef,
            "lslfp1",
            0
        )
        val pager: ViewPager = view.findViewById(ViewIds.libraryViewPager)
        // The adapter uses childFragmentManager, so the tab fragments are children of this
        // fragment.
        pagerAdapter = LibraryPagerAdapter(pager, childFragmentManager)
        (view.findViewById<TabLayout>(ViewIds.libraryTabs))?.setupWithViewPager(
            view.findViewById<ViewPager>(
                ViewIds.libraryViewPager
            )
        )
        // A saved index at or past the fragment count falls back to 0, for example 3 with three
        // fragments. The !! holds because the adapter was assigned just above.
        if ((lastSelectedLibraryFragmentPage) >= ((pagerAdapter!!).getFragments().size)) {
            lastSelectedLibraryFragmentPage = 0
        }
        (view.findViewById<ViewPager>(ViewIds.libraryViewPager))?.setCurrentItem(
            lastSelectedLibraryFragmentPage,
            true
        )
        // Silent, so restoring the saved tab logs no touch event and shows no snackbar.
        selectTab(lastSelectedLibraryFragmentPage, true)
        // Registered after the silent restore, so that restore does not pass through this
        // callback; later page changes call selectTab without isSilent.
        pagerAdapter?.setOnPageSelected {
            selectTab(it)
        }
        // Header taps go through the adapter's class-based selectTab, not through the index-based
        // selectTab of this fragment.
        view.findViewById<View>(ViewIds.subscriptionsClickableView)?.setOnClickListener { selectSubscriptionsTab() }
        view.findViewById<View>(ViewIds.genresClickableView)?.setOnClickListener { selectDiscoverTab() }
        view.findViewById<View>(ViewIds.playlistsClickableView)?.setOnClickListener { selectPlaylistsTab() }
        view.findViewById<View>(ViewIds.downloadsClickableView)?.setOnClickListener { selectDownloadsTab() }
    }

    /**
     * While loading, the spinner is indeterminate and visible; otherwise it is GONE with
     * indeterminate mode off. Nothing happens without a view.
     */
    fun setPlaylistsLoading(isLoading: Boolean) {
        val view = getView()
        val playlistsCircularProgress2 = view?.findViewById<ProgressBar>(ViewIds.playlistsCircularProgress)
        if (playlistsCircularProgress2 != null)
            playlistsCircularProgress2.setIndeterminate(isLoading)
        val playlistsCircularProgress = view?.findViewById<ProgressBar>(ViewIds.playlistsCircularProgress)
        if (playlistsCircularProgress != null)
            playlistsCircularProgress.visibility = if (isLoading) View.VISIBLE else View.GONE
    }

    fun getDownloadsFragment(): DownloadsViewFragment? {
        return pagerAdapter?.getDownloadsFragment()
    }

    fun getPlaylistsFragment(): PlaylistsViewFragment? {
        return pagerAdapter?.getPlaylistsFragment()
    }

    /**
     * Only defers to super. pagerAdapter keeps its value, while the update methods do nothing once
     * getView() returns null.
     */
    override fun onDestroyView() {
        super.onDestroyView()
    }
}
