/*
 * Runs App's remote start-up steps against a small HTTP server on the loopback interface, whose
 * port the system picks. Before each test the four remote addresses App reads are pointed at paths
 * on it, and each test serves only the paths it needs.
 */
package `in`.beltenex.muetubepre

import com.sun.net.httpserver.HttpServer
import `in`.beltenex.muetubepre.config.AppConfig
import `in`.beltenex.muetubepre.utils.Prefs
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.net.InetSocketAddress

/** The start's remote bootstrap, against a configuration server on this machine. */
@RunWith(RobolectricTestRunner::class)
class AppBootstrapTest {
    /**
     * Port 0 lets the system choose a free port; base reads it after the server is bound.
     */
    private val server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)
    private val base get() = "http://127.0.0.1:${server.address.port}"

    /** Serves [body] at [path]; paths not served answer 404. */
    private fun serve(path: String, body: String) = server.createContext(path) { exchange ->
        val bytes = body.toByteArray()
        exchange.sendResponseHeaders(200, bytes.size.toLong())
        exchange.responseBody.use { it.write(bytes) }
    }

    @Before
    fun start() {
        server.start()
        // domain.txt is never served, so the main lookup gets 404 and the backup address must
        // supply the domain.
        App.domainSuffix = "$base/domain.txt"
        App.cdnDomainURL = "$base/domain-backup.txt"
        App.cdnBaseURL = "$base/config.txt"
        App.cdnSACURL = "$base/sac.txt"
    }

    @After
    fun stop() = server.stop(0)

    @Test
    fun domainComesFromTheBackupWhenTheMainAddressGivesNothing() = runBlocking {
        // The padding and newline show that the served text is trimmed.
        serve("/domain-backup.txt", "  example\n")
        App.loadMainDomain()
        assertEquals("example", Prefs.getString(App.AppContext, AppConfig.dnisTag))
        assertEquals("example", App.searchURL)
        assertEquals(1, Prefs.getInt(App.AppContext, "nottahbo222"))

        // The web view's reading of the backup's page comes back as a quoted, escaped script string.
        unescapedHtmlCallback.onReceiveValue("\"\\u003Cpre>other\\u003C/pre>\\n\"")
        // The pre wrapper, the escaping, the quotes and the trailing newline are all stripped,
        // leaving the bare domain.
        assertEquals("other", App.searchURL)
    }

    @Test
    fun configurationEntriesAreStoredUnderTheirKeysWithTheirTypes() = runBlocking {
        serve("/sac.txt", """{"mainJS": "run();", "isStandard": true, "privacyPolicyURL": null}""")
        Prefs.put(App.AppContext, "privacyPolicyURL", "old")
        App.getStandardApplicationCheckVariables(false)
        assertEquals("run();", Prefs.getString(App.AppContext, "mainJS"))
        // isStandard is stored under App.STANDARD_KEY rather than under its own name.
        assertTrue(Prefs.getBoolean(App.AppContext, App.STANDARD_KEY))
        // A null entry removes the key: the stored old value is gone and the default comes back.
        assertEquals("absent", Prefs.getString(App.AppContext, "privacyPolicyURL", "absent"))

        // Text without a JSON object leaves what is stored.
        App.parseStandardApplicationCheckVariables("<p>down for maintenance</p>", false)
        assertEquals("run();", Prefs.getString(App.AppContext, "mainJS"))
    }
}
