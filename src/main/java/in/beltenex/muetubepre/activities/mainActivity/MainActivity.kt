package `in`.beltenex.muetubepre.activities.mainActivity

import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.FragmentPagerAdapter
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.content.res.AppCompatResources
import `in`.beltenex.muetubepre.R
import `in`.beltenex.muetubepre.helpers.FunctionHelper
import androidx.appcompat.widget.Toolbar
import androidx.viewpager.widget.ViewPager
import com.google.android.material.appbar.AppBarLayout
import com.google.android.material.tabs.TabLayout
import `in`.beltenex.muetubepre.ViewIds
import `in`.beltenex.muetubepre.utils.Prefs
import android.Manifest
import android.content.pm.PackageManager
import android.os.Build
import android.os.Environment
import androidx.appcompat.widget.PopupMenu
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import `in`.beltenex.muetubepre.database.radio.recording.RecordingEntity
import `in`.beltenex.muetubepre.database.radio.recording.RecordingViewModel
import `in`.beltenex.muetubepre.helpers.findRecordingInStorageAndOpenInAnotherApp
import `in`.beltenex.muetubepre.net.openTracksFolderTask
import java.util.concurrent.Executors
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 * The launcher activity: hosts the main tabs, the players, the bottom controls and the drawers.
 */
class MainActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)
        // wiring: service
        // wiring: tabs
        setupTabs()
        // wiring: webviews
        // wiring: sheets
        // wiring: misc
        // wiring: activities
    }

    fun isOnline(): Boolean = FunctionHelper.isNetworkAvailable()

    /** A view of the main layout by id, or null when the layout has none. */
    fun getCachedView(id: Int): View? = findViewById(id)

    // region service

    // endregion service

    // region tabs

    private val mainTabsPager: ViewPager? get() = findViewById(ViewIds.mainTabsViewPager)

    /** Pref holding the main tab shown last. */
    private val LAST_MAIN_TAB_PREF = "lastMainTab"

    /** Builds the Search, Library, Queue and Radio tabs and shows the tab shown last time. */
    private fun setupMainTabs() {
        val pager = mainTabsPager ?: return
        findViewById<TabLayout>(ViewIds.navigationViewTabLayout)?.setupWithViewPager(pager)
        pager.addOnPageChangeListener(object : ViewPager.SimpleOnPageChangeListener() {
            override fun onPageSelected(position: Int) {
                saveViewState()
                updateNavigationButtons()
            }
        })
        findViewById<Toolbar>(ViewIds.toolbar)?.setNavigationOnClickListener { navigateBack() }
    }

    /** Shows main tab index (0 Search, 1 Library, 2 Queue, 3 Radio); any other index is ignored. */
    fun onTabSelected(index: Int) {
        val pager = mainTabsPager ?: return
        if (index < 0 || index >= (pager.adapter?.count ?: 0)) return
        pager.setCurrentItem(index, false)
    }

    fun openMainSearchTab() {
        onTabSelected(0)
    }

    /** Stores the main tab shown, so the next start opens on it. */
    fun saveViewState() {
        val pager = mainTabsPager ?: return
        Prefs.put(this, LAST_MAIN_TAB_PREF, pager.currentItem)
    }

    /** The inner pager (search, library, queue or radio pages) of the main tab shown. */
    private fun currentInnerPager(): ViewPager? {
        val pager = mainTabsPager ?: return null
        val page = (pager.adapter as? FragmentPagerAdapter)?.getItem(pager.currentItem)?.view ?: return null
        return findInnerPager(page)
    }

    private fun findInnerPager(v: View): ViewPager? {
        if (v is ViewPager) return v
        if (v is ViewGroup) for (i in 0 until v.childCount) findInnerPager(v.getChildAt(i))?.let { return it }
        return null
    }

    /** Shows the toolbar's back arrow while the tab shown has an inner page before the one shown. */
    fun updateNavigationButtons() {
        findViewById<Toolbar>(ViewIds.toolbar)?.navigationIcon =
            if ((currentInnerPager()?.currentItem ?: 0) > 0) AppCompatResources.getDrawable(this, androidx.appcompat.R.drawable.abc_ic_ab_back_material) else null
    }

    /** Goes to the inner page before the one shown in the current tab. */
    private fun navigateBack() {
        val inner = currentInnerPager() ?: return
        if (inner.currentItem > 0) inner.setCurrentItem(inner.currentItem - 1, true)
        updateNavigationButtons()
    }

    /** Lifts the app bar off the page unless the page is scrolled to its top. */
    fun setAppBarElevation(atTop: Boolean) {
        findViewById<AppBarLayout>(ViewIds.mainAppBarLayout)?.elevation =
            if (atTop) 0f else FunctionHelper.dpToPx(4f)
    }

    /** Shows or hides the no-internet cover of the main web view (isMain) or of the search web view. */
    fun setNoInternetVisibility(isMain: Boolean, visible: Boolean) {
        findViewById<View>(if (isMain) ViewIds.noInternetMainWebView else ViewIds.noInternetSearchWebView)?.visibility =
            if (visible) View.VISIBLE else View.GONE
    }

    /** A page of the main web view has loaded (online true) or failed for want of a network. */
    fun onNetworkChanged(online: Boolean) {
        setNoInternetVisibility(true, !online)
    }

    /** Cleans the downloads table off the main thread, then builds the main tabs. */
    private fun setupTabs() {
        Executors.newSingleThreadExecutor().execute(DatabaseOpenTask)
        setupMainTabs()
    }

    /** Opens the folder holding the downloaded videos (video true) or music and recordings. */
    fun setStorageChoice(video: Boolean) {
        val folderName = if (video) Environment.DIRECTORY_MOVIES else Environment.DIRECTORY_MUSIC
        val folder = Ref.ObjectRef<String?>()
        folder.element = Environment.getExternalStoragePublicDirectory(folderName).path
        lifecycleScope.launch { openTracksFolderTask(false, folderName, null, folder) }
    }

    /** Asks for the storage permission recordings and downloads are written with, where the system needs it and it is missing. */
    fun checkStoragePermissions() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) return
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED)
            ActivityCompat.requestPermissions(this, arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE), STORAGE_PERMISSION_REQUEST)
    }

    private val STORAGE_PERMISSION_REQUEST = 4207

    /** The menu of a recording row: open it in another app, or delete it. */
    fun showRecordingItemMenu(view: View, recording: RecordingEntity) {
        val menu = PopupMenu(this, view)
        menu.inflate(R.menu.recording_item_menu)
        menu.setOnMenuItemClickListener { item ->
            when (item.itemId) {
                ViewIds.downloadOpen -> lifecycleScope.launch(Dispatchers.IO) { findRecordingInStorageAndOpenInAnotherApp(recording, "") }
                ViewIds.downloadDelete -> ViewModelProvider(this)[RecordingViewModel::class.java].delete(recording)
                else -> return@setOnMenuItemClickListener false
            }
            true
        }
        menu.show()
    }

    // endregion tabs

    // region webviews

    // endregion webviews

    // region sheets

    // endregion sheets

    // region misc

    // endregion misc

    // region activities

    // endregion activities
}
