/*
 * Drives the real MainActivity and MainService under Robolectric and checks that the player
 * panels, the notification, the media session, the widgets and the floating window react to what
 * the page's bridge reports and what the radio plays. A loopback HttpServer, started fresh before
 * each test, serves a live audio stream with ICY metadata and a PNG image. Tests either call
 * start() to launch the activity bound to a directly built service, or seed prefs and create
 * widgets without it. They then poll with waitFor while draining the main looper, and read the
 * bridge and the media session's hidden state through reflection.
 */
package `in`.beltenex.muetubepre.activities.mainActivity

import android.app.Notification
import android.app.NotificationManager
import android.appwidget.AppWidgetManager
import android.content.ComponentName
import android.content.Intent
import android.os.Looper
import android.support.v4.media.MediaMetadataCompat
import android.support.v4.media.session.MediaSessionCompat
import `in`.beltenex.muetubepre.activities.equalizer.MediaPlaybackController
import android.util.Base64
import android.view.View
import android.view.WindowManager
import android.webkit.WebView
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.sun.net.httpserver.HttpServer
import `in`.beltenex.muetubepre.App
import `in`.beltenex.muetubepre.R
import `in`.beltenex.muetubepre.ViewIds
import `in`.beltenex.muetubepre.activities.draggableViews.fragment.MyTurnLayoutManager
import `in`.beltenex.muetubepre.activities.draggableViews.fragment.RadioPlayerTopFragment
import `in`.beltenex.muetubepre.activities.equalizer.ServiceConnectionHolder
import `in`.beltenex.muetubepre.database.AppDatabase
import `in`.beltenex.muetubepre.database.radio.station.StationEntity
import `in`.beltenex.muetubepre.helpers.FunctionHelper
import `in`.beltenex.muetubepre.services.MainService
import `in`.beltenex.muetubepre.utils.JsonMapper
import `in`.beltenex.muetubepre.utils.Prefs
import `in`.beltenex.muetubepre.views.webViews.MainWebView
import `in`.beltenex.muetubepre.widgets.WidgetFourByOneProvider
import `in`.beltenex.muetubepre.widgets.WidgetOneByOneProvider
import `in`.beltenex.muetubepre.widgets.WidgetTwoByOneProvider
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.ShadowSettings
import org.robolectric.shadows.ShadowWindowManagerImpl
import org.robolectric.shadow.api.Shadow
import java.net.InetAddress
import java.net.InetSocketAddress

/**
 * From the start (MainActivity launched, MainService bound): the players' panels, the notification, the
 * media session and the widgets follow what the page reports and what the radio plays; the floating window.
 */
@RunWith(RobolectricTestRunner::class)
class PlayersFollowWhatPlaysTest {

    /**
     * Read on each access, so every test gets the application Robolectric made for it.
     */
    private val app get() = RuntimeEnvironment.getApplication()
    /**
     * Set in serve before every test; service and activity exist only in tests that call start(),
     * which is why tearDown never touches them.
     */
    private lateinit var server: HttpServer
    private lateinit var service: MainService
    private lateinit var activity: MainActivity

    /** A 1x1 PNG, served as thumbnails and station icons. */
    private val png = Base64.decode("iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mP8z8DwHwAFBQIAX8jx0gAAAABJRU5ErkJggg==", Base64.DEFAULT)

    /**
     * Runs before each test, so each test has its own server on its own free port.
     */
    @Before
    fun serve() {
        // Gives every data source a 1000 ms duration and no preparation delay, so a
        // ShadowMediaPlayer handed the stream URL can prepare.
        ShadowMediaPlayer.setMediaInfoProvider { ShadowMediaPlayer.MediaInfo(1000, 0) }
        // Port 0 lets the system pick a free port, and a backlog of 0 means the system default.
        server = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0)
        // An ICY stream with metaint 4: 4 audio bytes, then a length byte of 2, meaning 2 × 16 =
        // 32 metadata bytes, then the 32-byte block holding the StreamTitle text padded with
        // zeros.
        server.createContext("/live") { exchange ->
            exchange.responseHeaders.add("Content-Type", "audio/mpeg")
            exchange.responseHeaders.add("icy-metaint", "4")
            // A length of 0 sends the body chunked with no declared length, as a live stream has.
            exchange.sendResponseHeaders(200, 0)
            val block = ByteArray(32).also { "StreamTitle='Artist - Song';".toByteArray().copyInto(it) }
            exchange.responseBody.write(byteArrayOf(1, 2, 3, 4))
            exchange.responseBody.write(2)
            exchange.responseBody.write(block)
            exchange.responseBody.flush()
            // Holds the response open for 3 s, so the station is still streaming while the tests
            // check it; this blocks only this handler's thread.
            Thread.sleep(3000)
            exchange.close()
        }
        server.createContext("/img") { exchange ->
            exchange.responseHeaders.add("Content-Type", "image/png")
            // The image has a known length, so unlike the stream it is sent with that length.
            exchange.sendResponseHeaders(200, png.size.toLong())
            exchange.responseBody.write(png)
            exchange.close()
        }
        server.start()
    }

    @After
    fun tearDown() {
        // A delay of 0 stops at once, without waiting for a /live exchange still asleep.
        server.stop(0)
        // Static state outlives a test, so the binder, the database singleton and the activity
        // reference are cleared before the next test builds new ones.
        ServiceConnectionHolder.serviceBinder = null
        AppDatabase.getInstance()?.close()
        AppDatabase.setInstance(null)
        App.mainActivityRef = null
    }

    /**
     * The port is known only after the server binds, so the URL is built on each read.
     */
    private val base get() = "http://127.0.0.1:${server.address.port}"

    /** Starts MainService and the launcher activity, which binds it. */
    private fun start() {
        // The service is created directly, and its binder is then registered so that the
        // activity's bindService is handed this very instance.
        service = Robolectric.buildService(MainService::class.java).create().get()
        shadowOf(app).setComponentNameAndServiceForBindService(ComponentName(app, MainService::class.java), service.onBind(Intent()))
        // The package's launch intent resolves to the launcher activity; !! fails the test at once
        // if there is none.
        val intent = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        activity = Robolectric.buildActivity(MainActivity::class.java, intent).setup().get()
        idle()
    }

    /**
     * Runs every task on the main looper that is due now.
     */
    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /**
     * Polls every 20 ms for up to 8000 ms, draining the looper between checks; on timeout it
     * simply returns, and the assertions that follow report the failure.
     */
    private fun waitFor(condition: () -> Boolean) {
        val end = System.currentTimeMillis() + 8000
        while (!condition() && System.currentTimeMillis() < end) {
            Thread.sleep(20)
            idle()
        }
    }

    /** Calls [method] of the main web view's bridge as the page's script would, then runs what it posted. */
    private fun callBridge(webView: WebView, method: String, vararg args: Any) {
        // The bridge object registered under the name AndroidMain; the method is then picked by
        // name and argument count, and first throws if none matches.
        val bridge = shadowOf(webView).getJavascriptInterface("AndroidMain")
        val target = bridge.javaClass.declaredMethods.first { it.name == method && it.parameterCount == args.size }
        target.isAccessible = true
        target.invoke(bridge, *args)
        idle()
    }

    /**
     * The notification posted under id 412, or null before the service has posted one.
     */
    private fun notification(): Notification? =
        shadowOf(app.getSystemService(NotificationManager::class.java)).getNotification(412)

    private fun title() = notification()?.extras?.getCharSequence(Notification.EXTRA_TITLE)?.toString()
    private fun text() = notification()?.extras?.getCharSequence(Notification.EXTRA_TEXT)?.toString()
    /**
     * Action titles in their order, or an empty list when there is no notification.
     */
    private fun actions() = notification()?.actions?.map { it.title.toString() } ?: emptyList()
    /** The metadata last given to the service's media session (a controller here is not linked to the session). */
    private fun metadata(): MediaMetadataCompat? {
        // The session sits in a private field, so reflection reaches it; the loop climbs
        // superclasses until one declares mMetadata.
        val helper = MainService::class.java.getDeclaredField("mediaSessionHelper").apply { isAccessible = true }.get(service) as MediaPlaybackController
        val impl = MediaSessionCompat::class.java.getDeclaredField("mImpl").apply { isAccessible = true }.get(helper.getMediaSession())
        var type: Class<*> = impl.javaClass
        while (type.declaredFields.none { it.name == "mMetadata" }) type = type.superclass
        return type.getDeclaredField("mMetadata").apply { isAccessible = true }.get(impl) as MediaMetadataCompat?
    }

    /**
     * The views added to the activity's window manager, used to see the floating window attached
     * and removed.
     */
    private fun windowViews(): List<View> = Shadow.extract<ShadowWindowManagerImpl>(activity.windowManager).views

    /**
     * requireView throws if the fragment has no view yet, which the start() helper rules out.
     */
    private fun mainPlayerView(id: Int): View = activity.bottomControlsItem2!!.requireView().findViewById(id)

    @Test
    fun aStationStartedShowsTheRadioPanelAndTheNotificationAndSessionFollowIt() {
        // The radio panel is hidden until a station plays.
        start()
        assertFalse(activity.isRadioViewVisible())

        activity.playRadioStation(StationEntity(stationuuid = "u1", name = "Test FM", url = "$base/live"), true)
        // Both conditions are awaited because the title comes from the stream's metadata, which
        // arrives after playback starts.
        waitFor { title() == "Song Artist" && actions().contains(app.getString(R.string.label_stop)) }

        assertTrue(activity.isRadioViewVisible())
        assertEquals("Song Artist", title())
        assertEquals("Test FM", text())
        assertEquals(app.getString(R.string.radio).uppercase(), notification()?.extras?.getCharSequence(Notification.EXTRA_SUB_TEXT)?.toString())
        assertEquals(
            listOf(R.string.label_shuffle, R.string.label_previous, R.string.label_stop, R.string.label_next).map { app.getString(it) },
            actions().take(4)
        )
        assertEquals("Song Artist", metadata()?.getString(MediaMetadataCompat.METADATA_KEY_TITLE))
        // lipbrp1 is set while the station plays; the later read uses default true, so only a
        // stored false passes.
        assertTrue(Prefs.getBoolean(app, "lipbrp1", false))

        service.stopRadio()
        waitFor { actions().contains(app.getString(R.string.label_play)) }
        assertTrue(actions().contains(app.getString(R.string.label_play)))
        assertFalse(Prefs.getBoolean(app, "lipbrp1", true))
    }

    @Test
    fun aVideoThePageReportsIsShownInTheNotificationAndSessionAndItsPlayingStateIsKept() {
        start()
        val webView = activity.mainWebView!!
        // Set before the bridge call, as the page would have loaded this video.
        webView.currentVideoId = "vid1"

        // The arguments are title, subtitle, author, playing, position and duration, and a
        // duration of 200 shows up as 200000 in the session.
        callBridge(webView, "updateNotification", "A song", "A mix", "An author", true, 10, 200)
        waitFor { title() == "A song" }
        assertEquals("A song", title())
        assertEquals("An author", text())
        assertEquals("A mix", notification()?.extras?.getCharSequence(Notification.EXTRA_SUB_TEXT)?.toString())
        assertTrue(actions().contains(app.getString(R.string.label_pause)))
        assertEquals("A song", metadata()?.getString(MediaMetadataCompat.METADATA_KEY_TITLE))
        assertEquals("A mix", metadata()?.getString(MediaMetadataCompat.METADATA_KEY_ARTIST))
        assertEquals(200_000L, metadata()?.getLong(MediaMetadataCompat.METADATA_KEY_DURATION))
        assertTrue(Prefs.getBoolean(app, "lipb1", false))

        // Paused with nothing else changed: the notification still redraws, with play.
        callBridge(webView, "updateNotification", "A song", "A mix", "An author", false, 11, 200)
        waitFor { actions().contains(app.getString(R.string.label_play)) }
        assertTrue(actions().contains(app.getString(R.string.label_play)))
        assertFalse(Prefs.getBoolean(app, "lipb1", true))
    }

    @Test
    fun shuffleAndRepeatAreKeptForTheWidgetsFromThePageAndTheNotification() {
        // Stored before start(), so the player reads it when it is built.
        Prefs.put(app, "irlo3", true)
        start()
        // The repeat button starts as kept.
        assertEquals(1f, mainPlayerView(ViewIds.repeat).alpha)

        val webView = activity.mainWebView!!
        callBridge(webView, "callBackToLetAndroidKnowAboutShuffle", true)
        // The shuffle report is stored and shown on the player.
        assertTrue(Prefs.getBoolean(app, "islo4", false))
        assertEquals(1f, mainPlayerView(ViewIds.shuffle).alpha)
        callBridge(webView, "callBackToLetAndroidKnowAboutRepeat", false)
        assertFalse(Prefs.getBoolean(app, "irlo3", true))

        // The notification's repeat-on key: kept and shown on the player.
        service.onStartCommand(Intent(app, MainService::class.java).putExtra("4il", "SERVICE_TO_MAIN_ACTIVITY_CALLBACK_METHOD_REPEAT_ON"), 0, 1)
        idle()
        assertTrue(Prefs.getBoolean(app, "irlo3", false))
        assertEquals(1f, mainPlayerView(ViewIds.repeat).alpha)
    }

    @Test
    fun theLikeOrDownloadButtonWorksFromTheStart() {
        start()
        val like = mainPlayerView(ViewIds.like)
        val download = mainPlayerView(ViewIds.download)
        // Which of the two buttons shows depends on the build; the other must be gone.
        val shown = if (App.isStandard()) download else like
        assertEquals(View.VISIBLE, shown.visibility)
        assertEquals(View.GONE, (if (shown === like) download else like).visibility)
        assertTrue(shown.hasOnClickListeners())
    }

    @Test
    fun theTwoByOneWidgetShowsTheVideoAndTheStationOnceBothArtsLoaded() {
        // Seeded prefs the widget reads with no activity running; lprsu13 holds the station as
        // JSON, with its icon served by the test server.
        Prefs.put(app, "thumbnailURL", "$base/img")
        Prefs.put(app, "93f", "vid1")
        Prefs.put(app, "lipbrp1", true)
        Prefs.put(app, "lprsu13", JsonMapper.toJson(StationEntity(stationuuid = "u1", name = "Test FM", favicon = "$base/img")))
        val widgets = shadowOf(AppWidgetManager.getInstance(app))
        val id = widgets.createWidget(WidgetTwoByOneProvider::class.java, R.layout.widget_layout_two_by_one)

        // The provider updates the widget from the image loader's thread; its play button's action is set last.
        waitFor { widgets.getViewFor(id)?.findViewById<ImageView>(R.id.album_art)?.drawable != null &&
            widgets.getViewFor(id).findViewById<View>(R.id.play_button).hasOnClickListeners() }
        val view = widgets.getViewFor(id)
        assertNotNull(view.findViewById<ImageView>(R.id.album_art).drawable)
        assertNotNull(view.findViewById<ImageView>(R.id.radio_album_art).drawable)
        assertTrue(view.findViewById<View>(R.id.radio_play_button).hasOnClickListeners())
        assertTrue(view.findViewById<View>(R.id.play_button).hasOnClickListeners())
    }

    @Test
    fun theFourByOneWidgetKeepsItsLastPlayingTextWhenAnUpdateLeavesItUnchanged() {
        Prefs.put(app, "thumbnailURL", "$base/img")
        Prefs.put(app, "2gf", "Road mix")
        Prefs.put(app, "33b", "Ann")
        val manager = AppWidgetManager.getInstance(app)
        val widgets = shadowOf(manager)
        // as on a home screen, each update's views replace the widget's whole
        widgets.setAlwaysRecreateViewsDuringUpdate(true)
        // Created after setAlwaysRecreateViewsDuringUpdate, so each update replaces the whole view
        // tree.
        val id = widgets.createWidget(WidgetFourByOneProvider::class.java, R.layout.widget_layout_four_by_one)
        fun text() = widgets.getViewFor(id)?.findViewById<TextView>(R.id.textPlayed)?.text?.toString()
        // The played text carries three leading spaces before the mix and author.
        waitFor { text() == "   Road mix - Ann" }
        val first = widgets.getViewFor(id)

        // A second update that changes nothing; the wait for a new view tree proves it ran before
        // the text is checked.
        WidgetFourByOneProvider().onUpdate(app, manager, intArrayOf(id))
        waitFor { widgets.getViewFor(id) !== first }
        assertEquals("   Road mix - Ann", text())
    }

    @Test
    fun theOneByOneWidgetTurnsToPauseOnceThePageReportsPlaying() {
        // A thumbnail URL on the test server gives the widget an image to load.
        Prefs.put(app, "thumbnailURL", "$base/img")
        start()
        val widgets = shadowOf(AppWidgetManager.getInstance(app))
        val id = widgets.createWidget(WidgetOneByOneProvider::class.java, R.layout.widget_layout_one_by_one)
        callBridge(activity.mainWebView!!, "updateNotification", "A song", "", "", true, 1, 100)

        /** The key the widget's button sends to MainService now. */
        fun buttonKey(): String? {
            // Cleared first, so nextStartedService is the one this click sends.
            shadowOf(app).clearStartedServices()
            widgets.getViewFor(id)?.findViewById<View>(R.id.play_button)?.performClick()
            return shadowOf(app).nextStartedService?.getStringExtra("4il")
        }
        // Polled, because the widget redraws after the page reports playing.
        waitFor { buttonKey() == "SERVICE_TO_MAIN_ACTIVITY_CALLBACK_METHOD_PAUSE_VIDEO_IF_PLAYING" }
        assertEquals("SERVICE_TO_MAIN_ACTIVITY_CALLBACK_METHOD_PAUSE_VIDEO_IF_PLAYING", buttonKey())
    }

    @Test
    fun thePipButtonOpensTheFloatingWindowAtItsSavedSizeAndTransparencyAndClosesIt() {
        ShadowSettings.setCanDrawOverlays(true)
        // Saved width 320 dp and transparency 50, which the window shows as alpha 0.5.
        Prefs.put(app, "lk2", 320)
        Prefs.put(app, "pipa3", 50)
        start()
        val webView = activity.mainWebView!!

        mainPlayerView(ViewIds.pipMode).performClick()
        val overlay = activity.overlayView!!
        // The same web view instance moves into the overlay, and it returns to the activity when
        // the overlay closes.
        assertSame(webView, overlay.findViewById<MainWebView>(R.id.mainWebView))
        assertSame(webView, activity.mainWebView)
        assertEquals(0.5f, overlay.alpha)
        val params = overlay.layoutParams as WindowManager.LayoutParams
        assertEquals(FunctionHelper.dpToPx(320).toInt(), params.width)
        assertEquals(WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY, params.type)
        assertTrue(windowViews().contains(overlay))

        // Its own transparency bar fades it.
        overlay.findViewById<android.widget.SeekBar>(ViewIds.pipAlpha).progress = 15
        // The bar does not map progress by dividing by 100: 15 gives 0.2, while the saved 50 gave
        // 0.5.
        assertEquals(0.2f, overlay.alpha)

        // A second click on the same button closes the window.
        mainPlayerView(ViewIds.pipMode).performClick()
        assertNull(activity.overlayView)
        assertFalse(windowViews().contains(overlay))
        assertSame(webView, activity.findViewById<MainWebView>(R.id.mainWebView))
    }

    @Test
    fun withoutTheOverlayPermissionThePipButtonOnlyMovesThePanel() {
        // Without the permission no overlay is created.
        ShadowSettings.setCanDrawOverlays(false)
        start()
        mainPlayerView(ViewIds.pipMode).performClick()
        assertNull(activity.overlayView)
    }

    @Test
    fun theRadioPanelTopShowsTheStationCarouselWhoseStationsPlayOnATap() {
        // Stored as a favourite before start(), so the carousel has a station to show.
        AppDatabase.getDatabase(app).getRadioStationDao()
            .insertAll(listOf(StationEntity(stationuuid = "u9", name = "Nine FM", url = "$base/live", isFavourite = true)))
        start()
        val top = activity.supportFragmentManager.findFragmentById(ViewIds.frameTopRadioPlayer) as RadioPlayerTopFragment
        val carousel = top.requireView().findViewById<RecyclerView>(ViewIds.recyclerCool)
        assertTrue(carousel.layoutManager is MyTurnLayoutManager)

        // The list arrives from the database off the main thread, so it is polled.
        waitFor { top.getStationListAdapter()?.currentList?.isNotEmpty() == true }
        assertEquals(View.VISIBLE, carousel.visibility)
        // A RecyclerView makes its child views only when it is laid out, so it is measured and
        // laid out by hand before its first child is clicked.
        carousel.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY))
        carousel.layout(0, 0, 1000, 300)
        carousel.getChildAt(0).performClick()
        idle()
        // The tapped station becomes the service's current station, and the radio panel shows.
        assertEquals("u9", service.getCurrentStation()?.stationuuid)
        assertTrue(activity.isRadioViewVisible())
    }
}
