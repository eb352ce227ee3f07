/*
 * Starts MainActivity from the launcher intent under Robolectric and feeds it configuration,
 * either straight through parseStandardApplicationCheckVariables or through a loopback HTTP
 * server. It then looks up the CustomMessagePopup by its fragment tag. App's static version and
 * configuration addresses are read when each test instance is made and put back in tearDown, and
 * the static activity reference is cleared so no test sees another's activity.
 */
package `in`.beltenex.muetubepre

import android.net.Uri
import android.os.Looper
import com.sun.net.httpserver.HttpServer
import `in`.beltenex.muetubepre.activities.mainActivity.MainActivity
import `in`.beltenex.muetubepre.utils.Prefs
import `in`.beltenex.muetubepre.views.dialogs.CustomMessagePopup
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.net.InetSocketAddress

/** Messages the configuration asks for, and the update prompt, show over the main screen. */
@RunWith(RobolectricTestRunner::class)
class ConfiguredMessagesTest {
    private val app get() = RuntimeEnvironment.getApplication()
    private val server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)
    /**
     * JUnit makes a new instance for each test, so these hold the values from before that test.
     */
    private val oldVersionUrl = App.versionURL
    private val oldConfigUrl = App.cdnBaseURL

    @After
    fun tearDown() {
        server.stop(0)
        App.versionURL = oldVersionUrl
        App.cdnBaseURL = oldConfigUrl
        App.mainActivityRef = null
    }

    private fun start(): MainActivity {
        val intent = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        return Robolectric.buildActivity(MainActivity::class.java, intent).setup().get()
    }

    /**
     * Runs the tasks queued on the main looper; the popup is shown by posted work, so assertions
     * come after this.
     */
    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    private fun popupOf(main: MainActivity) =
        main.supportFragmentManager.findFragmentByTag("CustomMessagePopupFragmentDialog") as CustomMessagePopup?

    private fun configure(message: String) {
        App.parseStandardApplicationCheckVariables("""{"customMessage": $message}""", false)
        idle()
    }

    @Test
    fun configuredMessageShowsUntilItsYesIsPressed() {
        val main = start()
        configure("""{"id":"m1","title":"News","message":"Hello","yesButtonText":"Got it","show":true}""")
        val popup = popupOf(main)!!
        assertEquals("News", popup.customPopupTitle.text.toString())

        popup.buttonYesOk.performClick()
        idle()
        // Pressing yes stores true under the message id, and a message with that id is not shown
        // again.
        assertTrue(Prefs.getBoolean(app, "m1"))
        assertNull(popupOf(main))
        configure("""{"id":"m1","title":"News","message":"Hello","yesButtonText":"Got it","show":true}""")
        assertNull(popupOf(main))
    }

    @Test
    fun configuredMessageWaitsForItsOpensItsCountryAndItsShowFlag() {
        val main = start()
        // After a single start a minOpen of 5 is not met while 1 is; a country code that does not
        // match, and show false, also keep the popup away.
        configure("""{"id":"m2","title":"Later","minOpen":5,"show":true}""")
        assertNull(popupOf(main))
        configure("""{"id":"m3","title":"Elsewhere","iso3C":"ZZZ","show":true}""")
        assertNull(popupOf(main))
        configure("""{"id":"m4","title":"Off","show":false}""")
        assertNull(popupOf(main))
        configure("""{"id":"m5","title":"Now","minOpen":1,"show":true}""")
        assertEquals("Now", popupOf(main)!!.customPopupTitle.text.toString())
    }

    @Test
    fun aMessageWithAClosingBracketButNoLinkShowsAsWritten() {
        val main = start()
        // The > is not taken as the end of a link, so the text stays as written.
        configure("""{"id":"m7","title":"Maths","message":"5 > 3","show":true}""")
        assertEquals("5 > 3", popupOf(main)!!.customPopupMessage.text.toString())
    }

    @Test
    fun configuredMessageServedBeforeTheMainScreenExistsShowsOverItAndItsYesOpensItsUrl() {
        server.createContext("/config.txt") { exchange ->
            val bytes = """{"customMessage": {"id":"m6","title":"Early","url":"https://example.org/news","yesButtonText":"Read","show":true}}""".toByteArray()
            exchange.sendResponseHeaders(200, bytes.size.toLong())
            exchange.responseBody.use { it.write(bytes) }
        }
        server.start()
        App.cdnBaseURL = "http://127.0.0.1:${server.address.port}/config.txt"
        // The fetch finishes before any MainActivity exists; the popup still appears once the main
        // screen starts, so the message is held until then.
        runBlocking { App.getStandardApplicationCheckVariables(false) }

        val main = start()
        idle()
        val popup = popupOf(main)!!
        assertEquals("Early", popup.customPopupTitle.text.toString())
        popup.buttonYesOk.performClick()
        // The yes button opens the message's url, and the start is recorded on the application.
        assertEquals(Uri.parse("https://example.org/news"), shadowOf(app).nextStartedActivity.data)
    }

    @Test
    fun newerVersionIsOfferedAndUpdateOpensTheStorePage() {
        // A version above any the app could carry, so an update is offered.
        server.createContext("/version.txt") { exchange ->
            val bytes = "99.0".toByteArray()
            exchange.sendResponseHeaders(200, bytes.size.toLong())
            exchange.responseBody.use { it.write(bytes) }
        }
        server.start()
        val main = start()
        App.versionURL = "http://127.0.0.1:${server.address.port}/version.txt"

        runBlocking { App.checkForUpdate() }
        idle()
        val popup = popupOf(main)!!
        assertEquals(app.getString(R.string.update), popup.customPopupTitle.text.toString())

        popup.buttonYesOk.performClick()
        // Update opens the store's details page for this package, started from the activity.
        assertEquals(Uri.parse("market://details?id=${app.packageName}"), shadowOf(main).nextStartedActivity.data)
    }
}
