/*
 * Plays a station with RadioPlayer against a local HTTP server that mimics an icy stream, checking
 * the reported station and title, recording and failure. The server sends audio bytes 1 to 4, then
 * a metadata block only if the client asked for one, then bytes 5 to 8, and keeps the connection
 * open for 3 s. The listener stores every play state in order and the last ShoutcastInfo and
 * StreamLiveInfo it gets; waitFor polls these while idling the main looper.
 */
package `in`.beltenex.muetubepre.activities.radioPlayer.player

import android.os.Looper
import com.sun.net.httpserver.HttpServer
import `in`.beltenex.muetubepre.activities.radioPlayer.stations.live.ShoutcastInfo
import `in`.beltenex.muetubepre.activities.radioPlayer.stations.live.StreamLiveInfo
import `in`.beltenex.muetubepre.database.radio.station.StationEntity
import org.junit.After
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowMediaPlayer
import java.io.ByteArrayOutputStream
import java.net.InetAddress
import java.net.InetSocketAddress

/** A station served on 127.0.0.1 as an icy stream: 4 audio bytes, a title block, 4 audio bytes. */
@RunWith(RobolectricTestRunner::class)
class RadioPlayerTest {

    private lateinit var server: HttpServer
    /**
     * Every reported state in order, null included, so tests can check the sequence as well as the
     * last one.
     */
    private val states = mutableListOf<PlayState?>()
    private var shoutcast: ShoutcastInfo? = null
    private var live: StreamLiveInfo? = null

    private val listener = object : RadioPlayer.Listener {
        override fun onPlayStateChanged(playState: PlayState?, error: Int) { states.add(playState) }
        override fun onPlayerStatus(status: Int) {}
        override fun onPlayerEvent(event: Int) {}
        override fun onShoutcastInfoReceived(info: ShoutcastInfo?, changed: Boolean) { shoutcast = info }
        override fun onStreamLiveInfoReceived(info: StreamLiveInfo?) { live = info }
    }

    @Before
    fun serve() {
        // Gives every data source Robolectric's MediaPlayer sees a 1000 ms duration and no
        // preparation delay, so preparing the stream can succeed.
        ShadowMediaPlayer.setMediaInfoProvider { ShadowMediaPlayer.MediaInfo(1000, 0) }
        server = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0)
        server.createContext("/live") { exchange ->
            val asksMetadata = exchange.requestHeaders.getFirst("Icy-MetaData") == "1"
            exchange.responseHeaders.add("Content-Type", "audio/mpeg")
            exchange.responseHeaders.add("icy-name", "Test FM")
            exchange.responseHeaders.add("icy-description", "Hits")
            // icy-metaint 4 tells the client a metadata block follows every 4 audio bytes.
            if (asksMetadata) exchange.responseHeaders.add("icy-metaint", "4")
            exchange.sendResponseHeaders(200, 0)
            // Flushing sends the headers before any body; the pause then holds the audio back for
            // 300 ms.
            exchange.responseBody.flush()
            Thread.sleep(300)
            val title = "StreamTitle='Artist - Song';".toByteArray()
            // The title is zero-padded to 32 bytes, the size the length byte 2 announces in
            // 16-byte units.
            val block = ByteArray(32).also { title.copyInto(it) }
            exchange.responseBody.write(byteArrayOf(1, 2, 3, 4))
            if (asksMetadata) { exchange.responseBody.write(2); exchange.responseBody.write(block) }
            exchange.responseBody.write(byteArrayOf(5, 6, 7, 8))
            exchange.responseBody.flush()
            // Holding the connection keeps the stream alive while the tests wait.
            Thread.sleep(3000)
            exchange.close()
        }
        server.start()
    }

    @After
    fun stop() = server.stop(0)

    private fun station() = StationEntity(stationuuid = "u1", name = "Test FM", url = "http://127.0.0.1:${server.address.port}/live")

    private fun waitFor(condition: () -> Boolean) {
        val end = System.currentTimeMillis() + 5000
        while (!condition() && System.currentTimeMillis() < end) {
            Thread.sleep(20)
            shadowOf(Looper.getMainLooper()).idle()
        }
    }

    @Test
    fun playsTheStreamAndReportsItsStationAndTitle() {
        val player = RadioPlayer(RuntimeEnvironment.getApplication())
        player.setListener(listener)
        player.playStation(station(), false)
        // PrepareStream is set at once, before any network answer.
        assertEquals(PlayState.PrepareStream, player.playState)

        waitFor { live != null && player.playState == PlayState.Playing }
        assertEquals("Test FM", shoutcast?.name)
        assertEquals("Hits", shoutcast?.details)
        // "Artist - Song" from StreamTitle is split at " - " into artist and track.
        assertEquals("Artist", live?.artist)
        assertEquals("Song", live?.track)
        assertTrue(player.isPlaying())

        player.stop()
        assertFalse(player.isPlaying())
        // stop() must leave Idle as the last reported state.
        assertEquals(PlayState.Idle, states.last())
    }

    @Test
    fun recordsTheAudioWithoutTheMetadata() {
        val player = RadioPlayer(RuntimeEnvironment.getApplication())
        val recorded = ByteArrayOutputStream()
        player.setListener(listener)
        player.playStation(station(), false)
        // Recording starts straight after playStation; the server's 300 ms pause means no audio
        // has been sent yet.
        player.startRecording(recorded)
        assertTrue(player.isRecording())
        waitFor { recorded.size() >= 8 }
        // The 33 metadata bytes, length byte plus block, must stay out of the recording, leaving
        // exactly the eight audio bytes.
        assertArrayEquals(byteArrayOf(1, 2, 3, 4, 5, 6, 7, 8), recorded.toByteArray())
    }

    @Test
    fun anUnreachableStationFallsBackToIdleWithAnError() {
        val player = RadioPlayer(RuntimeEnvironment.getApplication())
        player.setListener(listener)
        // With the server stopped nothing listens on its port, so connecting fails.
        server.stop(0)
        player.playStation(station(), false)
        waitFor { states.last() == PlayState.Idle }
        // distinct() folds repeats, so states may be reported more than once but must only be
        // PrepareStream, then Idle.
        assertEquals(listOf(PlayState.PrepareStream, PlayState.Idle), states.distinct())
        assertFalse(player.isPlaying())
    }
}
