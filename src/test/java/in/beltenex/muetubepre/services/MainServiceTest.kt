/*
 * Exercises MainService against a local HTTP server that sends a short icy stream.
 * ShadowMediaPlayer reports 1000 ms of media so the player can prepare without real audio. serve
 * runs before each test and stop shuts the server after it. The play test goes from playStation
 * through the stream's metadata to getDisplayText. It then sends the stop key through
 * onStartCommand and checks the player state and the broadcast passed on. The last test checks
 * which start intents keep the service sticky.
 */
package `in`.beltenex.muetubepre.services

import android.content.Intent
import android.os.Looper
import com.sun.net.httpserver.HttpServer
import `in`.beltenex.muetubepre.activities.radioPlayer.player.PlayState
import `in`.beltenex.muetubepre.database.radio.station.StationEntity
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
import org.robolectric.shadows.ShadowMediaPlayer
import java.net.InetAddress
import java.net.InetSocketAddress

/** MainService with a station served on 127.0.0.1 as an icy stream titled "Artist - Song". */
@RunWith(RobolectricTestRunner::class)
class MainServiceTest {

    private lateinit var server: HttpServer

    @Before
    fun serve() {
        // Every data source gets a 1000 ms duration and a 0 ms preparation delay, so prepare
        // completes at once.
        ShadowMediaPlayer.setMediaInfoProvider { ShadowMediaPlayer.MediaInfo(1000, 0) }
        // Port 0 lets the system pick a free port, read later through server.address.port.
        server = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0)
        server.createContext("/live") { exchange ->
            exchange.responseHeaders.add("Content-Type", "audio/mpeg")
            exchange.responseHeaders.add("icy-name", "Test FM")
            // With icy-metaint 4, a metadata block follows every 4 audio bytes.
            exchange.responseHeaders.add("icy-metaint", "4")
            // Length 0 sends a chunked response of open length, as a live stream has.
            exchange.sendResponseHeaders(200, 0)
            val block = ByteArray(32).also { "StreamTitle='Artist - Song';".toByteArray().copyInto(it) }
            exchange.responseBody.write(byteArrayOf(1, 2, 3, 4))
            // After the four audio bytes comes the length byte 2; under the icy format it means 2
            // × 16 = 32 metadata bytes, the size of the zero-padded block.
            exchange.responseBody.write(2)
            exchange.responseBody.write(block)
            exchange.responseBody.flush()
            // Holding the connection open for 3 s keeps the stream live while the test polls;
            // close then ends it.
            Thread.sleep(3000)
            exchange.close()
        }
        server.start()
    }

    @After
    fun stop() = server.stop(0)

    /**
     * Polls for up to 5 s, sleeping 20 ms and draining the main looper each turn so posted
     * callbacks run. It returns on timeout without failing, and the asserts after it report the
     * failure.
     */
    private fun waitFor(condition: () -> Boolean) {
        val end = System.currentTimeMillis() + 5000
        while (!condition() && System.currentTimeMillis() < end) {
            Thread.sleep(20)
            shadowOf(Looper.getMainLooper()).idle()
        }
    }

    @Test
    fun startsInTheForegroundWithThePlayerNotification() {
        val service = Robolectric.buildService(MainService::class.java).create().get()
        // The service must call startForeground with id 412 while it is being created.
        assertEquals(412, shadowOf(service).lastForegroundNotificationId)
        assertNotNull(shadowOf(service).lastForegroundNotification)
    }

    @Test
    fun playsAStationAndStopsItOnTheNotificationKey() {
        val controller = Robolectric.buildService(MainService::class.java).create()
        val service = controller.get()
        val station = StationEntity(stationuuid = "u1", name = "Test FM", url = "http://127.0.0.1:${server.address.port}/live")

        service.playStation(station)
        // The stream title "Artist - Song" is expected to show as "Song Artist".
        waitFor { service.getRadioPlayer()?.playState == PlayState.Playing && service.getDisplayText() == "Song Artist" }
        assertEquals(PlayState.Playing, service.getRadioPlayer()?.playState)
        assertEquals("Song Artist", service.getDisplayText())
        assertEquals("u1", service.getCurrentStation()?.stationuuid)

        val stop = Intent(RuntimeEnvironment.getApplication(), MainService::class.java)
            .putExtra("4il", "SERVICE_TO_MAIN_ACTIVITY_CALLBACK_METHOD_STOP_RADIO_IF_PLAYING")
        // startCommand delivers the intent with the 4il extra to onStartCommand on the same
        // service instance.
        controller.withIntent(stop).startCommand(0, 1)
        assertFalse(service.getRadioPlayer()!!.isPlaying())
        assertEquals(PlayState.Idle, service.getRadioPlayer()?.playState)
        // the key goes on to the activity
        assertTrue(shadowOf(RuntimeEnvironment.getApplication()).broadcastIntents.any {
            it.action == "SERVICE_TO_MAIN_ACTIVITY_CALLBACK_ID" && it.getStringExtra("4il") == "SERVICE_TO_MAIN_ACTIVITY_CALLBACK_METHOD_STOP_RADIO_IF_PLAYING"
        })
    }

    @Test
    fun stopKeysAreNotSticky() {
        val controller = Robolectric.buildService(MainService::class.java).create()
        // An intent with no 4il extra keeps the service sticky, while the stopService key makes it
        // not sticky.
        val plain = controller.get().onStartCommand(Intent(), 0, 1)
        assertEquals(android.app.Service.START_STICKY, plain)
        val kill = Intent().putExtra("4il", "stopService")
        assertEquals(android.app.Service.START_NOT_STICKY, controller.get().onStartCommand(kill, 0, 2))
    }
}
