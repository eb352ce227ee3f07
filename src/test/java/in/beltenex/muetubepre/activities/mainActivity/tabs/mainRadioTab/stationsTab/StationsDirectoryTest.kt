package `in`.beltenex.muetubepre.activities.mainActivity.tabs.mainRadioTab.stationsTab

import android.content.ComponentName
import android.content.Intent
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.widget.EditText
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.AppCompatRadioButton
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import `in`.beltenex.muetubepre.App
import `in`.beltenex.muetubepre.ViewIds
import `in`.beltenex.muetubepre.activities.equalizer.ServiceConnectionHolder
import `in`.beltenex.muetubepre.activities.mainActivity.MainActivity
import `in`.beltenex.muetubepre.activities.mainActivity.MainTabsPagerAdapter
import `in`.beltenex.muetubepre.activities.mainActivity.fragments.radio.stations.StationListAdapter
import `in`.beltenex.muetubepre.database.AppDatabase
import `in`.beltenex.muetubepre.database.radio.station.StationEntity
import `in`.beltenex.muetubepre.services.MainService
import `in`.beltenex.muetubepre.utils.Prefs
import `in`.beltenex.muetubepre.views.bottomSheets.radioStationInfo.RadioStationInfoBottomSheetView
import `in`.beltenex.muetubepre.views.bottomSheets.radioStationInfo.RadioStationInfoTrackHistoryView
import `in`.beltenex.muetubepre.views.webViews.RadioStationWebView
import `in`.beltenex.muetubepre.views.popupDialogs.addRadioStation.AddRadioStationDialog
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowMediaPlayer
import radiodirectory.RadioDirectoryServer
import java.nio.file.Paths
import java.time.Duration

/** The Stations page from the app's start, against the stand-in directory on 127.0.0.1. */
@RunWith(RobolectricTestRunner::class)
class StationsDirectoryTest {
    private val app get() = RuntimeEnvironment.getApplication()
    private lateinit var directory: RadioDirectoryServer
    private lateinit var service: MainService

    /**
     * The six directory names in the order the list must show them; sorted by name, which is why
     * "My Station" later falls between the fourth and fifth.
     */
    private val all = listOf("Alpine Jazz", "Bayern Klassik", "Café Chanson", "Harbour Jazz Club", "Paris Talk", "Radio Andalucía Flamenco")

    @Before
    fun setUp() {
        AppDatabase.setInstance(null)
        // Every media source reports a 1000 ms duration and no preparation delay, so MediaPlayer
        // can prepare when a station plays.
        ShadowMediaPlayer.setMediaInfoProvider { ShadowMediaPlayer.MediaInfo(1000, 0) }
        directory = RadioDirectoryServer.start(0, Paths.get("stubs/radiodirectory/stations.tsv"))
        // the remote configuration's address of the directory
        Prefs.put(app, "radioServer", "http://127.0.0.1:${directory.port()}")
        service = Robolectric.buildService(MainService::class.java).create().get()
        // Any bindService call for MainService now receives this service's binder, so the activity
        // plays through the instance the test inspects.
        shadowOf(app).setComponentNameAndServiceForBindService(ComponentName(app, MainService::class.java), service.onBind(Intent()))
    }

    @After
    fun tearDown() {
        directory.stop()
        // The binder is held in a static field and would otherwise reach the next test.
        ServiceConnectionHolder.serviceBinder = null
        AppDatabase.getInstance()?.close()
        AppDatabase.setInstance(null)
    }

    /**
     * Waits up to ten seconds of real time; on timeout it returns quietly and the caller's
     * assertion reports the state.
     */
    private fun waitFor(done: () -> Boolean) {
        val end = System.currentTimeMillis() + 10000
        while (!done() && System.currentTimeMillis() < end) {
            // a frame's time, so views get laid out too
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20))
            Thread.sleep(20)
        }
    }

    private fun launch(): MainActivity {
        val intent = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        return Robolectric.buildActivity(MainActivity::class.java, intent).setup().get()
    }

    /** The Radio tab opened on its Stations page, once it lists the directory's stations. */
    private fun openStations(activity: MainActivity): StationsViewFragment {
        val pager = activity.findViewById<ViewPager>(ViewIds.mainTabsViewPager)
        // Page 3 of the main pager is the Radio tab.
        pager.currentItem = 3
        val radio = (pager.adapter as MainTabsPagerAdapter).radioFragment
        // The stations fragment is null until the Radio tab creates it, and its view comes later
        // still.
        waitFor { radio.stationsFragment?.view != null }
        val fragment = radio.stationsFragment!!
        waitFor { names(fragment) == all }
        assertEquals(all, names(fragment))
        return fragment
    }

    private fun recycler(fragment: StationsViewFragment) = fragment.requireView().findViewById<RecyclerView>(ViewIds.stationsRecyclerView)

    /** The list laid out on a phone-sized area, so its rows exist. */
    private fun laidOut(list: RecyclerView): RecyclerView {
        // Without a measure and layout pass the RecyclerView creates no rows, so child views and
        // view holders would be missing.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY))
        list.layout(0, 0, 1080, 1920)
        return list
    }

    /**
     * Reads the names from the paging adapter's snapshot; a placeholder item gives a null name.
     */
    private fun names(fragment: StationsViewFragment) =
        (recycler(fragment).adapter as StationListAdapter).snapshot().map { it?.name }

    /** Opens a filter's dialog, ticks the offered [value] and confirms. */
    private fun choose(fragment: StationsViewFragment, filter: Int, value: String) {
        fragment.requireView().findViewById<View>(filter).performClick()
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        val list = dialog.findViewById<RecyclerView>(ViewIds.tagsRecyclerView)!!
        // Each call lays the dialog's list out again, since tags may arrive after the dialog
        // opens, and matches the text ignoring case.
        fun row() = laidOut(list).let { (0 until list.childCount).map { list.getChildAt(it) } }
            .firstOrNull { it.findViewById<AppCompatRadioButton>(ViewIds.selectRadioTagRadioButton).text.toString().equals(value, true) }
        waitFor { row() != null }
        // On failure the message shows how many entries the dialog offered.
        assertNotNull("offered ${list.adapter?.itemCount}", row())
        row()!!.performClick()
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
    }

    @Test
    fun stationsComeFromTheDirectoryAndSearchAndFiltersNarrowThemToOneThatPlays() {
        val fragment = openStations(launch())

        val search = fragment.requireView().findViewById<EditText>(ViewIds.search)
        search.setText("jazz")
        // "jazz" matches both names containing "Jazz", so search ignores case.
        waitFor { names(fragment) == listOf("Alpine Jazz", "Harbour Jazz Club") }
        assertEquals(listOf("Alpine Jazz", "Harbour Jazz Club"), names(fragment))
        search.setText("")
        waitFor { names(fragment) == all }

        // the dialogs offer the directory's tags and states
        choose(fragment, ViewIds.stationFilterTags, "jazz")
        waitFor { names(fragment) == listOf("Alpine Jazz", "Harbour Jazz Club") }
        assertEquals(listOf("Alpine Jazz", "Harbour Jazz Club"), names(fragment))
        // The location filter applies together with the tag filter: jazz and Hamburg leave a
        // single station.
        choose(fragment, ViewIds.stationFilterLocations, "Hamburg")
        waitFor { names(fragment) == listOf("Harbour Jazz Club") }
        assertEquals(listOf("Harbour Jazz Club"), names(fragment))

        // Tapping the only row must make that station current in the bound service, which is
        // identified by the directory's uuid.
        laidOut(recycler(fragment)).findViewHolderForAdapterPosition(0)!!.itemView.findViewById<View>(ViewIds.queueClickableView).performClick()
        assertEquals("9a1c0f6e-0005-4b6e-9d51-000000000005", service.getCurrentStation()?.stationuuid)
    }

    @Test
    fun aStationAddedByHandNeedsANameAndOneSwipedAwayLeavesTheList() {
        val fragment = openStations(launch())

        fragment.requireView().findViewById<View>(ViewIds.addStation).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        val dialog = fragment.childFragmentManager.findFragmentByTag("addStation") as AddRadioStationDialog
        dialog.stationLinkEditText.setText("http://127.0.0.1:9/my-station")
        // A link alone must keep the next button disabled; only adding a name enables it.
        assertFalse(dialog.animationNext.isEnabled)
        dialog.stationNameEditText.setText("My Station")
        assertTrue(dialog.animationNext.isEnabled)
        dialog.animationNext.performClick()
        waitFor { "My Station" in names(fragment) }
        // For example take(4) + "My Station" + drop(4) gives Alpine, Bayern, Café, Harbour, My
        // Station, Paris, Radio Andalucía.
        assertEquals(all.take(4) + "My Station" + all.drop(4), names(fragment))

        val list = laidOut(recycler(fragment))
        // ItemTouchHelper attaches itself as an item decoration; single() fails if the list has
        // none or more than one.
        val helper = (0 until list.itemDecorationCount).map { list.getItemDecorationAt(it) }.filterIsInstance<ItemTouchHelper>().single()
        // Swipe gestures are not simulated, so the helper's private callback is read by reflection
        // and onSwiped is called directly.
        val swipe = ItemTouchHelper::class.java.getDeclaredField("mCallback").apply { isAccessible = true }.get(helper) as ItemTouchHelper.Callback
        swipe.onSwiped(list.findViewHolderForAdapterPosition(names(fragment).indexOf("Paris Talk"))!!, ItemTouchHelper.RIGHT)
        waitFor { "Paris Talk" !in names(fragment) }
        // Paris Talk, index 4 in all, is gone while the added station stays.
        assertEquals(all.take(4) + "My Station" + all.drop(5), names(fragment))
    }

    @Test
    fun theInfoSheetsRefreshTakesTheStationFromTheDirectoryAndKeepsItAFavourite() {
        val activity = launch()
        val dao = AppDatabase.getDatabase(activity).getRadioStationDao()!!
        // A favourite row with an outdated name is stored before the sheet opens, so the refresh
        // has something to replace.
        val stale = StationEntity(stationuuid = "9a1c0f6e-0003-4b6e-9d51-000000000003", name = "Old name", isFavourite = true)
        dao.insert(stale)

        activity.showRadioStationInfo(stale)
        activity.findViewById<View>(ViewIds.longPressRefresh).performClick()
        fun stored() = dao.findStations(stale.stationuuid).blockingGet().single()
        // The refresh must take the directory's name and language and keep isFavourite true.
        waitFor { stored().name == "Café Chanson" }
        assertEquals("Café Chanson", stored().name)
        assertEquals("français", stored().language)
        assertTrue(stored().isFavourite)
        waitFor { activity.findViewById<RadioStationInfoBottomSheetView>(ViewIds.radioStationInfoBottomSheet).alertTitle?.text == "Café Chanson" }
        assertEquals("Café Chanson", activity.findViewById<RadioStationInfoBottomSheetView>(ViewIds.radioStationInfoBottomSheet).alertTitle?.text)
    }

    @Test
    fun theInfoSheetsTrackHistoryPagesLoadTheDayTheirTitlesName() {
        val activity = launch()
        activity.showRadioStationInfo(StationEntity(stationuuid = "u-history", name = "History FM", orbUrl = "https://radio.example.invalid/fm/"))
        // The pager adapter exists once showRadioStationInfo has filled the sheet.
        val pages = activity.findViewById<RadioStationInfoTrackHistoryView>(ViewIds.radioStationInfoTrackHistoryView).radioStationInfoTrackHistoryPagerAdapter!!
        // Null until that page's fragment view and its web view exist and have loaded something.
        fun loaded(page: Int) = pages.fragments[page].view?.findViewById<WebView>(ViewIds.radioStationTrackHistoryWebView)?.let { shadowOf(it).lastLoadedUrl }
        // Page 6 is the page shown first, and it loads the playlist address with no day suffix.
        waitFor { loaded(6) != null }
        assertEquals("https://radio.example.invalid/fm/playlist/", loaded(6))

        // six days ago, then today again
        pages.selectPage(0)
        // Page 0 appends 6 to the playlist address.
        assertEquals("https://radio.example.invalid/fm/playlist/6", loaded(0))
        pages.selectPage(6)
        assertEquals("https://radio.example.invalid/fm/playlist/", loaded(6))
    }

    @Test
    fun afterTheScreenIsRecreatedTheInfoSheetsTrackHistoryLoadsIntoThePageShown() {
        val intent = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        val controller = Robolectric.buildActivity(MainActivity::class.java, intent).setup()
        val station = StationEntity(stationuuid = "u-history", name = "History FM", orbUrl = "https://radio.example.invalid/fm/")
        controller.get().showRadioStationInfo(station)
        shadowOf(Looper.getMainLooper()).idle()
        // The info sheet is shown again on the new activity, and page 6 of its new pager must
        // load, not a page of the destroyed one.
        controller.recreate()
        shadowOf(Looper.getMainLooper()).idle()
        val activity = controller.get()
        activity.showRadioStationInfo(station)
        val pages = activity.findViewById<RadioStationInfoTrackHistoryView>(ViewIds.radioStationInfoTrackHistoryView).radioStationInfoTrackHistoryPagerAdapter!!
        fun loaded() = pages.fragments[6].view?.findViewById<WebView>(ViewIds.radioStationTrackHistoryWebView)?.let { shadowOf(it).lastLoadedUrl }
        waitFor { loaded() != null }
        assertEquals("https://radio.example.invalid/fm/playlist/", loaded())
    }

    @Test
    fun aStationsHomepageWithAQuoteReachesTheLookupScriptAsOneArgument() {
        val activity = launch()
        activity.showRadioStationInfo(StationEntity(stationuuid = "u-quote", name = "Quote FM", homepage = "https://quote.example.invalid/it's", countryCode = "GB"))
        // Depth-first search for the first RadioStationWebView inside the sheet.
        fun lookup(group: View): RadioStationWebView? = group as? RadioStationWebView
            ?: (group as? ViewGroup)?.let { g -> (0 until g.childCount).firstNotNullOfOrNull { lookup(g.getChildAt(it)) } }
        val webView = lookup(activity.findViewById(ViewIds.radioStationInfoBottomSheet))!!
        // No page really loads under Robolectric, so onPageFinished is called by hand to make the
        // client evaluate its script.
        shadowOf(webView).webViewClient.onPageFinished(webView, shadowOf(webView).lastLoadedUrl)
        // The name is URL-encoded inside single quotes ("Quote FM" becomes 'Quote%20FM'). The
        // homepage sits in double quotes with each slash escaped as \/ and its apostrophe left as
        // it is, so the quote cannot end the argument early.
        assertEquals("doWork('Quote%20FM', \"https:\\/\\/quote.example.invalid\\/it's\", \"GB\")", shadowOf(webView).lastEvaluatedJavascript)
    }
}
