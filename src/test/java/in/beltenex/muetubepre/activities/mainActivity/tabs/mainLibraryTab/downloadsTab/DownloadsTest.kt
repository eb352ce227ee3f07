/*
 * Tests downloads end to end in a launched MainActivity: the standard variant's video URL template
 * points at a local HttpServer, so each download fetches /media/<id>, and FakeMediaStore receives
 * the files the app publishes. setUp builds a tagged MP3 as the served body, starts a server that
 * sends half the body, pauses 700 ms and sends the rest, registers the fake store and sets the
 * prefs before launching. Tests drive MainActivity's download methods and the
 * DownloadsViewFragment, then read results from four places: the DAO through row, the adapter
 * snapshot through listed, the request paths, and the store's rows. tearDown stops the server and
 * resets the standard-domain flag, the activity reference and the database.
 */
package `in`.beltenex.muetubepre.activities.mainActivity.tabs.mainLibraryTab.downloadsTab

import android.content.ContentProvider
import android.content.ContentUris
import android.content.ContentValues
import android.content.pm.ProviderInfo
import android.database.Cursor
import android.database.MatrixCursor
import android.net.Uri
import android.os.Looper
import android.provider.MediaStore
import android.widget.Button
import com.google.android.material.textfield.TextInputEditText
import com.sun.net.httpserver.HttpServer
import `in`.beltenex.muetubepre.App
import `in`.beltenex.muetubepre.R
import `in`.beltenex.muetubepre.ViewIds
import `in`.beltenex.muetubepre.activities.mainActivity.MainActivity
import `in`.beltenex.muetubepre.database.AppDatabase
import `in`.beltenex.muetubepre.database.l.VideoDownloadEntity
import `in`.beltenex.muetubepre.helpers.MP3AlbumArtNormaliser
import `in`.beltenex.muetubepre.models.MyID3V2Item
import `in`.beltenex.muetubepre.utils.Prefs
import `in`.beltenex.muetubepre.views.dialogs.SongTagDialogFragment
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowContentResolver
import org.robolectric.shadows.ShadowStatFs
import org.robolectric.shadows.ShadowToast
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.net.InetSocketAddress
import java.util.Collections
import java.util.Date

/** Downloads from the launched app: queue, youtube-dl stand-in, progress, MediaStore, and the list's actions. */
@RunWith(RobolectricTestRunner::class)
class DownloadsTest {
    private val app get() = RuntimeEnvironment.getApplication()
    /**
     * The server's handler thread adds to this while the test reads it, hence the synchronized
     * list.
     */
    private val requests: MutableList<String> = Collections.synchronizedList(ArrayList())
    /**
     * The handler reads this field on each request, so a test may replace it before triggering a
     * download and the new bytes are served.
     */
    private lateinit var song: ByteArray
    /**
     * Each test instance gets its own server on a free loopback port.
     */
    private val server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)
    private val store = FakeMediaStore()
    private lateinit var activity: MainActivity

    /** The device's media collections: rows with a name, folder and file, as MediaStore keeps them. */
    class FakeMediaStore : ContentProvider() {
        /**
         * collection is the insert URI's second path segment: "audio" for
         * MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, "video" for the video collection.
         */
        class Row(val collection: String, val name: String, val folder: String, val file: File)
        /**
         * Insertion-ordered map from row id to row.
         */
        val rows = LinkedHashMap<Long, Row>()
        /**
         * Ids start at 1 and only grow, so an id is never reused after a delete.
         */
        private var next = 1L
        /**
         * Each row's bytes live in a file in this folder named by the row's id.
         */
        private val dir = File(RuntimeEnvironment.getApplication().cacheDir, "mediastore").apply { mkdirs() }

        /**
         * First row in insert order with that collection and display name, or null; tests use null
         * to check a deletion or a rename.
         */
        fun named(collection: String, name: String) = rows.values.firstOrNull { it.collection == collection && it.name == name }

        override fun onCreate() = true
        override fun insert(uri: Uri, values: ContentValues?): Uri {
            // Both DISPLAY_NAME and RELATIVE_PATH must be present: Row takes non-null strings, so
            // a missing one fails here.
            val id = next++
            val row = Row(uri.pathSegments[1], values!!.getAsString(MediaStore.MediaColumns.DISPLAY_NAME),
                values.getAsString(MediaStore.MediaColumns.RELATIVE_PATH), File(dir, "$id").apply { createNewFile() })
            rows[id] = row
            val itemUri = ContentUris.withAppendedId(uri, id)
            // The entry's bytes are its file's (Robolectric opens no descriptors of a provider's files).
            shadowOf(RuntimeEnvironment.getApplication().contentResolver).apply {
                // Suppliers open a new stream on each call, so every write starts the file over
                // from its start and every read sees the whole file.
                registerOutputStreamSupplier(itemUri) { FileOutputStream(row.file) }
                registerInputStreamSupplier(itemUri) { FileInputStream(row.file) }
            }
            return itemUri
        }

        override fun query(uri: Uri, p: Array<out String>?, s: String?, a: Array<out String>?, o: String?): Cursor {
            // With no projection the cursor has _ID and DISPLAY_NAME.
            val columns = p ?: arrayOf(MediaStore.MediaColumns._ID, MediaStore.MediaColumns.DISPLAY_NAME)
            val cursor = MatrixCursor(columns)
            // A numeric last segment selects that single row; otherwise all rows of the URI's
            // collection are returned.
            val id = uri.lastPathSegment?.toLongOrNull()
            rows.filter { (key, row) -> if (id != null) key == id else row.collection == uri.pathSegments[1] }.forEach { (key, row) ->
                cursor.addRow(columns.map { if (it == MediaStore.MediaColumns.DISPLAY_NAME) row.name else key })
            }
            return cursor
        }

        override fun getType(uri: Uri) = if (uri.pathSegments[1] == "video") "video/mp4" else "audio/mpeg"
        /**
         * Takes the trailing id of an item URI and removes that row, returning 1 if it existed;
         * the file in the cache folder is left on disk.
         */
        override fun delete(uri: Uri, s: String?, a: Array<out String>?) = if (rows.remove(ContentUris.parseId(uri)) != null) 1 else 0
        /**
         * Reports one row updated but changes nothing.
         */
        override fun update(uri: Uri, v: ContentValues?, s: String?, a: Array<out String>?) = 1
    }

    /** Silent MPEG-1 layer III frames, without tags. */
    private fun silentFrames(): ByteArray {
        // Each 417-byte frame has its first three bytes set and the rest zero.
        val frame = ByteArray(417).also { it[0] = 0xFF.toByte(); it[1] = 0xFB.toByte(); it[2] = 0x90.toByte() }
        // Repeats the frame 40 times by index modulo 417, giving 16,680 bytes.
        return ByteArray(40 * frame.size) { frame[it % frame.size] }
    }

    /** Silent MPEG-1 layer III frames with an ID3v2 tag that has a cover, as youtube-dl's --add-metadata leaves them. */
    private fun taggedMp3(title: String): ByteArray {
        // writeTags works on a path, so the frames go to a temporary file that is tagged in place,
        // read back and deleted.
        val file = File(app.cacheDir, "made.mp3").apply { writeBytes(silentFrames()) }
        // The cover image comes from the test resources; the !! fails if it is missing.
        val cover = javaClass.getResourceAsStream("/cover.png")!!.readBytes()
        // The title given here is what the tag dialog later shows: setUp passes "Song One".
        MP3AlbumArtNormaliser.writeTags(path = file.path, toSetMyID3V2Item = MyID3V2Item(cover, "Album", "Artist", "Pop", title, "1"))
        return file.readBytes().also { file.delete() }
    }

    @Before
    fun setUp() {
        song = taggedMp3("Song One")
        // The /media/ context catches every /media/<id> request.
        server.createContext("/media/") { exchange ->
            requests.add(exchange.requestURI.path)
            // The full length is announced up front although the body arrives in two parts.
            exchange.sendResponseHeaders(200, song.size.toLong())
            exchange.responseBody.use { out ->
                out.write(song, 0, song.size / 2)
                out.flush()
                Thread.sleep(700)
                // The second part takes the remainder, so an odd size such as 16,681 splits into
                // 8,340 and 8,341 bytes.
                out.write(song, song.size / 2, song.size - song.size / 2)
            }
        }
        server.start()
        // 1,048,576 blocks in total with 524,288 free and available.
        ShadowStatFs.registerStats(app.filesDir, 1 shl 20, 1 shl 19, 1 shl 19)
        // attachInfo gives the provider its context and authority before it is registered with the
        // resolver.
        store.attachInfo(app, ProviderInfo().apply { authority = MediaStore.AUTHORITY; exported = true })
        ShadowContentResolver.registerProviderInternal(MediaStore.AUTHORITY, store)
        AppDatabase.setInstance(null)
        // The configuration: the standard variant, and video addresses on this machine.
        Prefs.put(app, App.STANDARD_KEY, true)
        // The placeholder is replaced by the video id, so song1 is fetched from /media/song1.
        Prefs.put(app, "standardVideoURL", "http://127.0.0.1:${server.address.port}/media/>>MUETUBE_VIDEO_ID<<")
        App.isStandardDomain(true)
        val intent = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        activity = Robolectric.buildActivity(MainActivity::class.java, intent).setup().get()
        idle()
    }

    @After
    fun tearDown() {
        server.stop(0)
        App.isStandardDomain(false)
        App.mainActivityRef = null
        AppDatabase.getInstance()?.close()
        AppDatabase.setInstance(null)
    }

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /** Runs the main looper until the condition holds (downloads, Room and paging work on other threads). */
    private fun waitFor(seconds: Int = 10, done: () -> Boolean) {
        val end = System.currentTimeMillis() + seconds * 1000
        while (!done() && System.currentTimeMillis() < end) {
            idle()
            Thread.sleep(20)
        }
        idle()
    }

    private val dao get() = AppDatabase.getDatabase(app).getVideoDownloadDao()

    /**
     * Blocks on the DAO lookup; any exception becomes null, so a missing row and a failed query
     * look the same here.
     */
    private fun row(id: String, video: Boolean): VideoDownloadEntity? =
        try { dao.observeDownloadByVideoId(id, video).blockingGet() } catch (e: Exception) { null }

    /**
     * Searches the child fragments of every top-level fragment; single() throws unless exactly one
     * DownloadsViewFragment is found.
     */
    private fun page(): DownloadsViewFragment =
        activity.supportFragmentManager.fragments.flatMap { it.childFragmentManager.fragments }
            .filterIsInstance<DownloadsViewFragment>().single()

    private fun listed() = page().adapter.snapshot().items

    @Test
    fun audioAndVideoAreFetchedTrackedAndEndInMusicAndMoviesAndAnEmptyIdIsRefused() {
        // The first argument picks audio or video: song1 is checked later as an audio row, clip1
        // as a video row.
        activity.triggerDownload(true, "Song One", "song1", false, null)
        activity.triggerDownload(false, "Clip One", "clip1", false, null)
        val seen = HashSet<String>()
        // Records every id:status pair seen on each poll, so the running state that the 700 ms
        // pause keeps visible is caught too.
        waitFor(20) {
            listed().forEach { seen.add(it.videoIdToDownload + ":" + it.downloadStatus) }
            row("song1", false)?.downloadStatus == "DS4" && row("clip1", true)?.downloadStatus == "DS4"
        }
        assertEquals("DS4" to "DS4", row("song1", false)?.downloadStatus to row("clip1", true)?.downloadStatus)
        // Each id was requested once and nothing else was fetched.
        assertEquals(setOf("/media/song1", "/media/clip1"), requests.toSet())
        // The list showed the downloads running, then done.
        assertTrue(seen.toString(), "song1:DS1" in seen && "clip1:DS1" in seen)
        waitFor { listed().all { it.downloadStatus == "DS4" } && listed().size == 2 }
        assertEquals(setOf("song1:DS4", "clip1:DS4"), listed().map { it.videoIdToDownload + ":" + it.downloadStatus }.toSet())
        val audio = store.named("audio", "song1.mp3")!!
        val video = store.named("video", "clip1.mp4")!!
        assertEquals("Music" to "Movies", audio.folder to video.folder)
        // Both published files hold the served bytes unchanged.
        assertTrue(audio.file.readBytes().contentEquals(song) && video.file.readBytes().contentEquals(song))

        // An empty id makes no request and no row, and shows the cant_find_song toast.
        activity.triggerDownload(true, "Nothing", "", false, null)
        waitFor(1) { false }
        assertEquals(2, requests.size)
        assertNull(row("", false))
        assertEquals(app.getString(R.string.cant_find_song), ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun aSongWithoutAnId3v2TagAlsoEndsInMusic() {
        // The handler now serves frames without a tag.
        song = silentFrames()
        activity.triggerDownload(true, "Plain", "plain1", false, null)
        waitFor(20) { row("plain1", false)?.downloadStatus == "DS4" }
        assertEquals("DS4", row("plain1", false)?.downloadStatus)
        assertTrue(store.named("audio", "plain1.mp3")!!.file.readBytes().contentEquals(song))
    }

    @Test
    fun progressKeepsTheRowAndSwipeDeletesItUntilUndone() {
        // Inserted straight into the database with path, download id and failure count set; the
        // next checks show a progress update leaves these three fields unchanged.
        dao.insert(VideoDownloadEntity(videoIdToDownload = "v1", videoTitleToDownload = "One", requestMp4ToDownload = false,
            downloadFullPath = "files/Music/v1", videoDownloadId = 3, downloadFailedCount = 1))
        waitFor { listed().size == 1 }

        // 42 percent gives status DS1 with that percentage; 100 percent gives DS2.
        activity.updateDownloadPercentage("v1", true, "One", 42)
        waitFor { row("v1", false)?.downloadPercentage == 42 }
        assertEquals("DS1" to 42, row("v1", false)!!.let { it.downloadStatus to it.downloadPercentage })
        assertEquals(listOf("files/Music/v1", 3, 1), row("v1", false)!!.let { listOf(it.downloadFullPath, it.videoDownloadId, it.downloadFailedCount) })
        activity.updateDownloadPercentage("v1", true, "One", 100)
        waitFor { row("v1", false)?.downloadStatus == "DS2" }
        assertEquals("DS2", row("v1", false)?.downloadStatus)

        // A swipe hands the row to the page, which removes it and offers an undo.
        page().onVideoSelected(listed().single())
        waitFor { row("v1", false) == null && listed().isEmpty() }
        assertNull(row("v1", false))
        // The undo is the Material snackbar's action button, found from the page's root view.
        page().requireView().rootView.findViewById<Button>(com.google.android.material.R.id.snackbar_action).performClick()
        waitFor { row("v1", false) != null }
        assertEquals("One", row("v1", false)?.videoTitleToDownload)
    }

    @Test
    fun aRunningRowIsNotQueuedTwiceAFailedOneIsQueuedAgainAndADoneOneDeletedWithItsFile() {
        dao.insert(VideoDownloadEntity(videoIdToDownload = "busy", videoTitleToDownload = "Busy"))
        dao.insert(VideoDownloadEntity(videoIdToDownload = "song2", videoTitleToDownload = "Two", downloadStatus = "DS3"))
        waitFor { listed().size == 2 }
        // "busy" has a row with the default status, so triggering it again only shows
        // already_downloading; the later request check confirms it was never fetched.
        activity.triggerDownload(true, "Busy", "busy", false, null)
        waitFor(2) { false }
        assertEquals(app.getString(R.string.already_downloading), ShadowToast.getTextOfLatestToast())

        val failed = listed().single { it.videoIdToDownload == "song2" }
        val menu = activity.showDownloadQueueMenu(page().requireView(), 0, failed)
        // For the DS3 row the menu hides the open item.
        assertEquals(false, menu.menu.findItem(ViewIds.downloadOpen).isVisible)
        menu.menu.performIdentifierAction(R.id.downloadRetry, 0)
        waitFor(20) { row("song2", false)?.downloadStatus == "DS4" }
        // Retry fetches song2 once; no other request has been made in this test.
        assertEquals(listOf("/media/song2"), requests)
        assertTrue(store.named("audio", "song2.mp3") != null)

        val done = row("song2", false)!!
        // Deleting the finished row removes both its database row and its media-store entry.
        activity.showDownloadQueueMenu(page().requireView(), 0, done).menu.performIdentifierAction(ViewIds.downloadDelete, 0)
        waitFor { row("song2", false) == null && store.named("audio", "song2.mp3") == null && listed().size == 1 }
        assertNull(row("song2", false))
        assertNull(store.named("audio", "song2.mp3"))
        assertEquals("busy", listed().single().videoIdToDownload)
    }

    @Test
    fun filterSortAndSearchChangeTheList() {
        // Added dates of 1000, 3000 and 2000 ms; only "b" is a video.
        dao.insert(VideoDownloadEntity(videoIdToDownload = "a", videoTitleToDownload = "Beta song", downloadAddedDate = Date(1000)))
        dao.insert(VideoDownloadEntity(videoIdToDownload = "b", videoTitleToDownload = "Alpha clip", requestMp4ToDownload = true, downloadAddedDate = Date(3000)))
        dao.insert(VideoDownloadEntity(videoIdToDownload = "c", videoTitleToDownload = "Gamma song", downloadAddedDate = Date(2000)))
        val view = page().requireView()
        fun titles() = listed().map { it.videoTitleToDownload }
        // Each tap is followed by a two-second wait so the paged list can reload.
        fun tap(id: Int) { view.findViewById<android.view.View>(id).performClick(); waitFor(2) { false } }
        waitFor { titles().size == 3 }
        // First start: all, by date, newest first.
        assertEquals(listOf("Alpha clip", "Gamma song", "Beta song"), titles())
        tap(ViewIds.playlistsOrderByAsc)
        assertEquals(listOf("Beta song", "Gamma song", "Alpha clip"), titles())
        tap(ViewIds.playlistFilterName)
        // After the name filter the titles run Z to A; the next asc tap turns them A to Z.
        assertEquals(listOf("Gamma song", "Beta song", "Alpha clip"), titles())
        tap(ViewIds.playlistsOrderByAsc)
        assertEquals(listOf("Alpha clip", "Beta song", "Gamma song"), titles())
        tap(ViewIds.playlistFilterAudio)
        // Audio keeps the two rows not requested as mp4; video keeps only "b".
        assertEquals(listOf("Beta song", "Gamma song"), titles())
        tap(ViewIds.playlistFilterVideo)
        assertEquals(listOf("Alpha clip"), titles())
        tap(ViewIds.playlistFilterAll)
        // "song gam" matches only "Gamma song": "Beta song" has "song" but not "gam", and word
        // order does not matter.
        view.findViewById<androidx.appcompat.widget.SearchView>(ViewIds.downloadsFilterBox).setQuery("song gam", false)
        waitFor { titles().size == 1 }
        assertEquals(listOf("Gamma song"), titles())
    }

    @Test
    fun aDownloadedSongOpensAndItsEditedTagsAreWrittenIntoIt() {
        // Goes through the resolver into FakeMediaStore as song3.mp3 in Music.
        val uri = app.contentResolver.insert(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, ContentValues().apply {
            put(MediaStore.MediaColumns.DISPLAY_NAME, "song3.mp3"); put(MediaStore.MediaColumns.RELATIVE_PATH, "Music")
        })!!
        // The stored bytes are setUp's tagged song, whose title tag is "Song One".
        app.contentResolver.openOutputStream(uri)!!.use { it.write(song) }
        val entity = VideoDownloadEntity(videoIdToDownload = "song3", videoTitleToDownload = "song3", downloadStatus = "DS4", videoMp3EditedDownloadName = "song3")
        dao.insert(entity)
        waitFor { listed().size == 1 }
        activity.showDownloadQueueMenu(page().requireView(), 0, listed().single()).menu.performIdentifierAction(ViewIds.downloadOpen, 0)
        waitFor { shadowOf(app).peekNextStartedActivity() != null }
        // Opening the finished row starts an activity on exactly this MediaStore URI.
        assertEquals(uri, shadowOf(app).nextStartedActivity.data)
        activity.showDownloadQueueMenu(page().requireView(), 0, listed().single()).menu.performIdentifierAction(R.id.downloadEditTags, 0)
        // Waits until the tag dialog with tag "songTag" has a view to fill in.
        waitFor { activity.supportFragmentManager.findFragmentByTag("songTag")?.view != null }
        val dialog = activity.supportFragmentManager.findFragmentByTag("songTag") as SongTagDialogFragment
        assertEquals("Song One", dialog.titleEditText.text.toString())
        dialog.titleEditText.setText("New Title")
        dialog.artistEditText.setText("Someone")
        // Saving must leave a "New Title.mp3" entry, no "song3.mp3" entry, and the row's edited
        // name set to "New Title".
        dialog.nextButton.performClick()
        waitFor { store.named("audio", "New Title.mp3") != null && store.named("audio", "song3.mp3") == null &&
            row("song3", false)?.videoMp3EditedDownloadName == "New Title" }
        val edited = store.named("audio", "New Title.mp3")!!
        assertNull(store.named("audio", "song3.mp3"))
        // readTags takes a path, so the edited bytes are copied to a cache file first.
        val copy = File(app.cacheDir, "read.mp3").apply { writeBytes(edited.file.readBytes()) }
        val tags = MP3AlbumArtNormaliser.readTags(path = copy.path)!!
        assertEquals("New Title" to "Someone", tags.title to tags.artist)
        assertEquals("New Title", row("song3", false)?.videoMp3EditedDownloadName)
    }
}
