/*
 * Checks that RadioRecorder, started on a RadioPlayer that is streaming a station, writes the
 * stream's bytes to a file in the app's external Music folder named after the station and a
 * timestamp. A loopback HTTP server sends an MP3 response in stages: headers first, three bytes
 * half a second later, and then it holds the connection open for three more seconds. The test
 * waits for the player to report a content type before it starts recording. It then polls the file
 * length while idling the main looper, stops the recording, and compares the file with the bytes
 * the server sent.
 */
package `in`.beltenex.muetubepre.activities.recorder.core

import android.app.Activity
import android.content.ContentProvider
import android.content.ContentValues
import android.database.Cursor
import android.net.Uri
import android.os.Environment
import android.os.Looper
import android.provider.MediaStore
import com.sun.net.httpserver.HttpServer
import `in`.beltenex.muetubepre.activities.radioPlayer.player.RadioPlayer
import `in`.beltenex.muetubepre.database.radio.station.StationEntity
import org.junit.After
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowContentResolver
import org.robolectric.shadows.ShadowMediaPlayer
import java.net.InetAddress
import java.net.InetSocketAddress

@RunWith(RobolectricTestRunner::class)
class RadioRecorderTest {

    /**
     * Port 0 lets the system pick a free port, which the test reads back from server.address when
     * it builds the station URL.
     */
    private val server = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0).apply {
        createContext("/live") { exchange ->
            exchange.responseHeaders.add("Content-Type", "audio/mpeg")
            // A response length of 0 selects chunked transfer with no fixed length, so the client
            // reads the body as an open-ended stream.
            exchange.sendResponseHeaders(200, 0)
            exchange.responseBody.flush()
            // The half-second gap lets the test start recording before the three bytes are
            // written.
            Thread.sleep(500)
            exchange.responseBody.write(byteArrayOf(9, 8, 7))
            exchange.responseBody.flush()
            // Holding the connection open keeps the stream alive while the test polls the file and
            // calls stopRecording.
            Thread.sleep(3000)
            exchange.close()
        }
        start()
    }

    /**
     * A new server starts with each test instance, so each test stops its own server with no
     * delay.
     */
    @After
    fun stop() = server.stop(0)

    @Test
    fun recordsTheStationIntoTheMusicFolderUnderItsName() {
        // Gives every media source a 1000 ms duration and no preparation delay in the shadow
        // player.
        ShadowMediaPlayer.setMediaInfoProvider { ShadowMediaPlayer.MediaInfo(1000, 0) }
        Robolectric.buildActivity(Activity::class.java).setup()
        val app = RuntimeEnvironment.getApplication()
        // MediaStore takes no new entry here, so the recording goes to the app's own Music folder
        ShadowContentResolver.registerProviderInternal(MediaStore.AUTHORITY, object : ContentProvider() {
            override fun onCreate() = true
            override fun insert(uri: Uri, values: ContentValues?): Uri? = null
            override fun query(uri: Uri, p: Array<out String>?, s: String?, a: Array<out String>?, o: String?): Cursor? = null
            override fun getType(uri: Uri): String? = null
            override fun delete(uri: Uri, s: String?, a: Array<out String>?) = 0
            override fun update(uri: Uri, v: ContentValues?, s: String?, a: Array<out String>?) = 0
        })
        // The folder must be empty at the start, because single() below expects exactly one file;
        // the !! is needed because getExternalFilesDir can return null.
        val folder = app.getExternalFilesDir(Environment.DIRECTORY_MUSIC)!!

        val player = RadioPlayer(app)
        player.playStation(StationEntity(stationuuid = "u1", name = "Test FM", url = "http://127.0.0.1:${server.address.port}/live"), false)
        // Both wait loops share this deadline: the first loop waits up to three seconds, and the
        // second waits up to five seconds more.
        val end = System.currentTimeMillis() + 3000
        // Polls every 20 ms, so startRecording runs only after the player has read the content
        // type or three seconds have passed.
        while (player.contentType == null && System.currentTimeMillis() < end) Thread.sleep(20)
        RadioRecorder().startRecording(app, player)
        assertTrue(player.isRecording())
        // single() fails on zero files or on more than one, so startRecording must create the file
        // before it returns.
        val file = folder.listFiles()!!.single()
        // The name is the station name, a date with dashes and a time with dots, ending in .mp3;
        // the file name doubles as the assertion message.
        assertTrue(file.name, file.name.matches(Regex("Test FM \\d{4}-\\d\\d-\\d\\d \\d\\d\\.\\d\\d\\.\\d\\d\\.mp3")))

        // Idling the main looper between sleeps lets main-thread callbacks run until all three
        // bytes have reached the file.
        while (file.length() < 3 && System.currentTimeMillis() < end + 5000) { Thread.sleep(20); shadowOf(Looper.getMainLooper()).idle() }
        RadioRecorder().stopRecording(player)
        assertFalse(player.isRecording())
        // The file must hold exactly the served body bytes and nothing else.
        assertArrayEquals(byteArrayOf(9, 8, 7), file.readBytes())
        player.stop()
    }
}
