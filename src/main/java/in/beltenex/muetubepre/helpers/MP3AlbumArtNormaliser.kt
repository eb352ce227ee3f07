/*
 * Finishes audio downloads by embedding a cover picture and handing the file to the media store,
 * and also reads and writes tags. normaliseAlbumArt opens the MP3 with mp3agic: files that cannot
 * be opened are either marked DS3 in VideoDownloadRepository or moved anyway, files that already
 * have a cover or have no ID3v2 tag are moved at once, and the rest get a thumbnail fetched by
 * Glide. AlbumArtTarget receives that bitmap, embeds it, saves a tagged copy, swaps it in for the
 * original and then moves it. moveToMediaStore does the move on an IO coroutine. readTags and
 * writeTags use jaudiotagger and are not called from this flow.
 */
package `in`.beltenex.muetubepre.helpers

import android.graphics.Bitmap
import android.graphics.drawable.Drawable
import android.net.Uri
import android.text.TextUtils
import android.util.Log
import com.mpatric.mp3agic.ID3v2
import com.mpatric.mp3agic.InvalidDataException
import com.mpatric.mp3agic.Mp3File
import com.mpatric.mp3agic.NotSupportedException
import com.mpatric.mp3agic.UnsupportedTagException
import `in`.beltenex.muetubepre.App
import `in`.beltenex.muetubepre.database.l.VideoDownloadEntity
import `in`.beltenex.muetubepre.database.l.VideoDownloadRepository
import `in`.beltenex.muetubepre.models.MyID3V2Item
import `in`.beltenex.muetubepre.utils.StringUtils
import java.io.ByteArrayOutputStream
import java.io.File
import java.io.FileNotFoundException
import java.io.IOException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import org.jaudiotagger.audio.AudioFile
import org.jaudiotagger.audio.AudioFileIO
import org.jaudiotagger.tag.FieldKey
import org.jaudiotagger.tag.Tag
import org.jaudiotagger.tag.id3.valuepair.ImageFormats
import org.jaudiotagger.tag.images.AndroidArtwork
import org.jaudiotagger.tag.images.Artwork
import org.jaudiotagger.tag.reference.PictureTypes

object MP3AlbumArtNormaliser{
    private fun moveToMediaStore(
        downloadItem: VideoDownloadEntity
    ){
        // Runs off the caller's thread, so the caller returns before the move has happened and
        // before the entity is marked done.
        CoroutineScope(kotlinx.coroutines.Dispatchers.IO).launch {
            // The path is rebuilt from the record: folder, separator, title, then .mp4 if
            // requestMp4ToDownload is set, else .mp3; folder /x and title Song give /x/Song.mp3.
            val file = File(downloadItem.downloadFullPath + File.separator + downloadItem.videoTitleToDownload +
                    if(downloadItem.requestMp4ToDownload){ ".mp4" }else{".mp3"})
            val mediaUri : Uri? = VideoRepository(
                App.AppContext
            ).moveToMediaStore(file)
            // Only a returned URI sets status DS4, saves the record and opens the URI; a null URI
            // leaves the record unchanged.
            if(mediaUri != null){
                val repository = VideoDownloadRepository()
                downloadItem.downloadStatus = "DS4"
                repository.update(downloadItem)
                FunctionHelper.openMediaUri(mediaUri)
            }
        }
    }
    /**
     * Takes the first album, artist, genre, title and track values and the first embedded picture.
     * Any exception or Error, while reading the file or its fields, gives null rather than a
     * partial item; a file without a tag gives an item of empty strings and a null cover.
     */
    fun readTags(
        downloadItem: VideoDownloadEntity? = null, path : String
    ): MyID3V2Item? {
        var tag: Tag? = null
        try{
            val audioFile: AudioFile? = AudioFileIO.read(File(path))
            tag = audioFile?.tag
        }catch (e : Exception){
            return null
        }catch (e : Error){
            return null
        }
        var albumI = ""
        var artistI = ""
        var genreI = ""
        var titleI = ""
        var trackI = ""
        var yearI = ""
        var albumCoverI : ByteArray? = null
        try{
            albumI = tag?.getFirst(FieldKey.ALBUM) ?: ""
            artistI = tag?.getFirst(FieldKey.ARTIST) ?: ""
            genreI = tag?.getFirst(FieldKey.GENRE) ?: ""
            titleI = tag?.getFirst(FieldKey.TITLE) ?: ""
            trackI = tag?.getFirst(FieldKey.TRACK) ?: ""
            // A track that is not purely digits, such as "3/12", is cleared to an empty string.
            if (trackI.isNullOrEmpty() || !TextUtils.isDigitsOnly(trackI))
                trackI = ""
            yearI = tag?.getFirst(FieldKey.YEAR) ?: ""
            if (yearI.isNullOrEmpty() || !TextUtils.isDigitsOnly(yearI))
                yearI = ""
            // A null artwork list or an empty one both leave the cover null.
            val albumCoverList = if(tag != null){ tag.getArtworkList() }else{ null }
            val albumCover: Artwork? = if(albumCoverList != null){
                albumCoverList.firstOrNull()
            }else{
                null
            }
            albumCoverI = albumCover?.binaryData
        }catch (e : Exception){
            return null
        }catch (e : Error){
            return null
        }
        return MyID3V2Item(
            albumCoverI, albumI, artistI, genreI, titleI, trackI
        )
    }
    @Throws(
        UnsupportedTagException::class,
        InvalidDataException::class,
        IOException::class,
        NotSupportedException::class
    )
    /**
     * The path here is always folder + separator + title + .mp3, without the .mp4 case that
     * moveToMediaStore handles.
     */
    fun normaliseAlbumArt(downloadItemToUpdate: VideoDownloadEntity) {
        val mp3FilePath : String = downloadItemToUpdate.downloadFullPath + File.separator +
                downloadItemToUpdate.videoTitleToDownload + ".mp3"
        val mp3File : Mp3File
        try {
            // Each catch returns, so the tag handling below runs only on a parsed file. Both
            // missing-file exceptions set the record to DS3 with 0 percent, while
            // NoClassDefFoundError and IllegalArgumentException still send the file to the media
            // store.
            mp3File = Mp3File(mp3FilePath)
        } catch (e: InvalidDataException) {
            Log.e("AlbumArt","InvalidDataException")
            val file = File(mp3FilePath)

            // A file that exists but will not parse is still handed to the media store; an empty
            // one means the download failed and its record is marked so.
            if((file.length() > 0)){
                moveToMediaStore(downloadItemToUpdate)
            }
            else {
                val repository = VideoDownloadRepository()
                downloadItemToUpdate.downloadStatus = "DS3"
                downloadItemToUpdate.downloadPercentage = 0
                repository.update(downloadItemToUpdate)
            }
            return
        } catch (e: FileNotFoundException) {
            Log.e("AlbumArt","FileNotFoundException")
            val repository = VideoDownloadRepository()
            downloadItemToUpdate.downloadStatus = "DS3"
            downloadItemToUpdate.downloadPercentage = 0
            repository.update(downloadItemToUpdate)
            return
        }catch (e: NoSuchFileException) {
            Log.e("AlbumArt","NoSuchFileException")
            val repository = VideoDownloadRepository()
            downloadItemToUpdate.downloadStatus = "DS3"
            downloadItemToUpdate.downloadPercentage = 0
            repository.update(downloadItemToUpdate)
            return
        }catch (e: NoClassDefFoundError) {
            Log.e("AlbumArt","NoClassDefFoundError")
            moveToMediaStore(downloadItemToUpdate)
            return
        }catch (e: IllegalArgumentException) {
            Log.e("AlbumArt","IllegalArgumentException")
            moveToMediaStore(downloadItemToUpdate)
            return
        }
        // Debug logging only; nothing in this block changes the file.
        if (mp3File.hasId3v2Tag()) {
            val id3v2Tag = mp3File.id3v2Tag
            Log.d("mp3", "Track: " + id3v2Tag.getTrack())
            Log.d("mp3", "Artist: " + id3v2Tag.getArtist())
            Log.d("mp3", "Title: " + id3v2Tag.getTitle())
            Log.d("mp3", "Album: " + id3v2Tag.getAlbum())
            Log.d("mp3", "Year: " + id3v2Tag.getYear())
            Log.d(
                "mp3", "Genre: " + id3v2Tag.getGenre() + " (" + id3v2Tag.getGenreDescription() + ")"
            )
            Log.d("mp3", "Comment: " + id3v2Tag.getComment())
            Log.d("mp3", "Composer: " + id3v2Tag.getComposer())
            Log.d("mp3", "Publisher: " + id3v2Tag.getPublisher())
            Log.d("mp3", "Original artist: " + id3v2Tag.getOriginalArtist())
            Log.d("mp3", "Album artist: " + id3v2Tag.getAlbumArtist())
            Log.d("mp3", "Copyright: " + id3v2Tag.getCopyright())
            Log.d("mp3", "URL: " + id3v2Tag.getUrl())
            Log.d("mp3", "Encoder: " + id3v2Tag.getEncoder())
        }
        // A file without an ID3v2 tag goes straight to the media store.
        if (mp3File.hasId3v2Tag()) {
            val id3v2Tag = mp3File.id3v2Tag
            // A null albumImage means the tag carries no embedded picture.
            val imageData = id3v2Tag.albumImage
            if(imageData != null){
                FunctionHelper.showDebugToast("ALREADY HAS imageData HORRAYY!!")
                moveToMediaStore(downloadItemToUpdate)
            }else{
                FunctionHelper.showDebugToast("DOESNT HAVE imageData DAMMM!!")
                // The cover URL is built by WebScriptHelper from App fields and the video id.
                // Glide loads it as a bitmap, caches it on disk, scales and center-crops it to 240
                // by 135 and hands it to AlbumArtTarget; this method returns before that, so the
                // move happens later in the target's callbacks.
                val url = WebScriptHelper
                    .injectPlaceholders(
                        javaScript = App.ownerName,
                        domain = App.searchURL,
                        videoId = downloadItemToUpdate.videoIdToDownload)
                // Fetch a cover image and embed it once it has loaded
                com.bumptech.glide.Glide
                    .with(App.AppContext)
                    .asBitmap()
                    .load(url)
                    .diskCacheStrategy(com.bumptech.glide.load.engine.DiskCacheStrategy.ALL)
                    .override(240, 135)
                    .centerCrop()
                    .into(AlbumArtTarget(id3v2Tag, downloadItemToUpdate, mp3File))

            }
        } else {
            moveToMediaStore(downloadItemToUpdate)
        }
    }
    /**
     * Writes artist, album, genre, title and track from the item, replaces any artwork when the
     * item has a cover, and returns the File that jaudiotagger read. A failure while reading or
     * setting fields returns null; a failure while setting artwork or writing is swallowed, and
     * the file is still returned, possibly without the new tags.
     */
    fun writeTags(
        downloadItem: VideoDownloadEntity? = null, path : String, toSetMyID3V2Item: MyID3V2Item
    ): File? {
        try {
            var eFile : File? = null
            val audioFile = AudioFileIO.read(File(path))
            // Creates a default tag when the file has none, so the setters below have something to
            // write into.
            val tag = audioFile?.tagOrCreateAndSetDefault
            // With a null tag the elvis turns the check into "already has it", so addField is
            // tried only on a tag lacking the field, and its failures are ignored.
            if(!(tag?.hasField(FieldKey.ARTIST) ?: true)){
                try{
                    tag?.addField(FieldKey.ARTIST)
                }catch ( e : Exception){
                }
            }
            tag?.setField(FieldKey.ARTIST, toSetMyID3V2Item.artist)
            if(!(tag?.hasField(FieldKey.ALBUM) ?: true)){
                try{
                    tag?.addField(FieldKey.ALBUM)
                }catch ( e : Exception){
                }
            }
            tag?.setField(FieldKey.ALBUM, toSetMyID3V2Item.album)
            if(!(tag?.hasField(FieldKey.GENRE) ?: true)){
                try{
                    tag?.addField(FieldKey.GENRE)
                }catch ( e : Exception){
                }
            }
            tag?.setField(FieldKey.GENRE, toSetMyID3V2Item.genre)
            if(!(tag?.hasField(FieldKey.TITLE) ?: true)){
                try{
                    tag?.addField(FieldKey.TITLE)
                }catch ( e : Exception){
                }
            }
            tag?.setField(FieldKey.TITLE, toSetMyID3V2Item.title)
            if(!(tag?.hasField(FieldKey.TRACK) ?: true)){
                try{
                    tag?.addField(FieldKey.TRACK)
                }catch ( e : Exception){
                }
            }
            tag?.setField(FieldKey.TRACK, toSetMyID3V2Item.trackNumber)
            try{
                // Set Album Art Here
                if(toSetMyID3V2Item.albumCover != null){
                    val artwork = AndroidArtwork()
                    artwork.setBinaryData(toSetMyID3V2Item.albumCover)
                    // ImageFormats picks the MIME type from the image bytes' own signature, not
                    // from any file name.
                    artwork.setMimeType(
                        ImageFormats.getMimeTypeForBinarySignature(
                            toSetMyID3V2Item.albumCover))
                    artwork.setDescription("")
                    artwork.setPictureType(PictureTypes.DEFAULT_ID)
                    // Existing artwork is deleted first so the new picture replaces it rather than
                    // joining it.
                    tag?.deleteArtworkField()
                    tag?.setField(artwork)
                }
                AudioFileIO.write(audioFile)
            }catch (e :Exception){
               e.message
               e.message
            }catch (e :Throwable){
                // Any other failure while writing still hands back the file below
            }
            eFile = audioFile?.file
            return eFile
        }catch (e :Exception){
            e.message
            e.message
            return null
        }
        catch (e :Error){
            e.message
            e.message
            return null
        }
    }

    /**
     * Holds the parsed tag, record and MP3 from normaliseAlbumArt until Glide responds. A failed
     * load moves the file without a cover; a loaded bitmap is embedded and the tagged copy is then
     * moved.
     */
    private class AlbumArtTarget(
        val id3v2Tag: ID3v2,
        val downloadItem: VideoDownloadEntity,
        val mp3File: Mp3File)
        : com.bumptech.glide.request.target.CustomTarget<Bitmap>(){

        override fun onLoadFailed(
            errorDrawable: Drawable?
        ) {
                moveToMediaStore(downloadItem)
        }

        /**
         * The bitmap is not kept beyond onResourceReady, so there is nothing to release when Glide
         * clears the target.
         */
        override fun onLoadCleared(placeholder: Drawable?) {
        }

        override fun onResourceReady(
            resource: Bitmap,
            transition: com.bumptech.glide.request.transition.Transition<in Bitmap>?
        ) {
            val stream = ByteArrayOutputStream()
            // Re-encodes as JPEG at quality 100 and stores it with the "image/jpg" type.
            resource.compress(Bitmap.CompressFormat.JPEG, 100, stream)
            val byteArray: ByteArray = stream.toByteArray()
            id3v2Tag.setAlbumImage(byteArray, "image/jpg")
            // The title is sanitised and cut to its first 100 characters, so a 130-character title
            // keeps characters 1 to 100 and the final path is folder/name.mp3.
            val nameOfSongMax100Chars = org.apache.commons.lang3.StringUtils.left(
                StringUtils.sanitizeFileName(downloadItem.videoTitleToDownload), 100
            )
            var existingFilePath = downloadItem.downloadFullPath +
                    File.separator + nameOfSongMax100Chars + ".mp3"
            // Save the tagged copy beside the target, then swap it in for the original
            val outputPath = existingFilePath + "_a"
            try {
                // If saving fails, any partial copy is deleted and the original is moved without a
                // cover.
                mp3File.save(outputPath)
            } catch (e: Exception) {
                Log.e("AlbumArt", "Saving tagged copy failed")
                File(outputPath).delete()
                moveToMediaStore(downloadItem)
                return
            }
            // The original is the file mp3agic opened, which can differ from existingFilePath when
            // sanitising or truncation changed the title. After deleting it the copy is renamed to
            // existingFilePath, and the record's title is updated so moveToMediaStore rebuilds
            // that same path; if the delete fails, the copy is removed and no move is started.
            val existingFile = File(mp3File.filename)
            if (existingFile.exists()) {
                if (existingFile.delete()) {
                    val newFile = File(outputPath)
                    newFile.renameTo(File(existingFilePath))
                    downloadItem.videoTitleToDownload = nameOfSongMax100Chars
                    downloadItem.videoMp3EditedDownloadName = nameOfSongMax100Chars
                    moveToMediaStore(downloadItem)
                } else {
                    val newFile = File(outputPath)
                    if (newFile.exists()) {
                        newFile.delete()
                    }
                }
            }
        }

    }
}
