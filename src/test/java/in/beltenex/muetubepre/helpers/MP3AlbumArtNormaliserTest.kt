/*
 * Checks that MP3AlbumArtNormaliser writes ID3 fields into a tagless MP3 and reads them back. Each
 * test first builds a file of silent frames in the Robolectric application's cache directory with
 * silentMp3. It then calls writeTags and readTags on the same path, so each read depends on the
 * write before it.
 */
package `in`.beltenex.muetubepre.helpers

import `in`.beltenex.muetubepre.models.MyID3V2Item
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import java.io.File

@RunWith(RobolectricTestRunner::class)
class MP3AlbumArtNormaliserTest {

    /** Silent MPEG-1 layer III frames, 128 kbit/s at 44.1 kHz (417 bytes each), without tags. */
    private fun silentMp3(): File {
        // Only the first three header bytes are set, giving the frame the format the doc comment
        // states; the other 414 bytes stay zero.
        val frame = ByteArray(417).also { it[0] = 0xFF.toByte(); it[1] = 0xFB.toByte(); it[2] = 0x90.toByte() }
        return File(RuntimeEnvironment.getApplication().cacheDir, "song.mp3").apply {
            // Writing an empty array first truncates any file left by an earlier test, since
            // appendBytes alone would only grow it.
            writeBytes(ByteArray(0))
            // 40 frames of 417 bytes give 16,680 bytes of audio.
            repeat(40) { appendBytes(frame) }
        }
    }

    @Test
    fun editedTagsAreWrittenAndReadBack() {
        val song = silentMp3()
        // cover is null when the resource is absent; MyID3V2Item also accepts a null image, as the
        // second test passes.
        val cover = javaClass.getResourceAsStream("/cover.png")?.readBytes()
        val written = MP3AlbumArtNormaliser.writeTags(
            path = song.path,
            toSetMyID3V2Item = MyID3V2Item(cover, "Album", "Artist", "Rock", "Title", "7")
        )
        assertNotNull(written)

        val read = MP3AlbumArtNormaliser.readTags(path = song.path)!!
        assertEquals(listOf("Album", "Artist", "Rock", "Title", "7"),
            listOf(read.album, read.artist, read.genre, read.title, read.trackNumber))
    }

    @Test
    fun unreadableFilesGiveNullAndOnlyDigitTracksAreRead() {
        assertNull(MP3AlbumArtNormaliser.readTags(path = File("missing.mp3").absolutePath))

        val song = silentMp3()
        MP3AlbumArtNormaliser.writeTags(path = song.path,
            toSetMyID3V2Item = MyID3V2Item(null, "Album", "Artist", "Rock", "Title", "seven"))
        val read = MP3AlbumArtNormaliser.readTags(path = song.path)!!
        assertEquals("Title", read.title)
        // A track number that is not all digits, here "seven", reads back as an empty string
        // rather than null.
        assertEquals("", read.trackNumber)
    }
}
