package `in`.beltenex.muetubepre.activities.mainActivity.tabs.mainLibraryTab.downloadsTab

import android.media.MediaCodec
import android.media.MediaExtractor
import android.media.MediaFormat
import android.media.MediaMuxer
import `in`.beltenex.muetubepre.database.l.VideoDownloadEntity
import java.io.File
import java.nio.ByteBuffer

/**
 * Copies the audio and/or video tracks of a media file into a new MPEG-4 file, between startMs and
 * endMs (-1 for the start or the end of the input), without re-encoding.
 */
class AudioTrimmer {

    /**
     * The callback runs on the calling thread, after both the muxer and the extractor are released
     * and before the file is returned. If writing throws, the callback never runs.
     */
    fun trimAndRemux(
        inputPath: String, outputPath: String, startMs: Int, endMs: Int, useAudio: Boolean, useVideo: Boolean,
        dbItem: VideoDownloadEntity, callback: ((File, VideoDownloadEntity) -> Unit)?
    ): File {
        val extractor = MediaExtractor()
        extractor.setDataSource(inputPath)
        val muxer = MediaMuxer(outputPath, MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4)
        val trackMap = HashMap<Int, Int>()
        // Starts at 1 MiB and grows to the largest KEY_MAX_INPUT_SIZE among the chosen tracks. For
        // example, a track declaring 2,097,152 raises it to 2 MiB, so each sample fits.
        var bufferSize = 1024 * 1024
        for (i in 0 until extractor.trackCount) {
            val format = extractor.getTrackFormat(i)
            // A track with no MIME type is neither selected nor muxed.
            val mime = format.getString(MediaFormat.KEY_MIME) ?: continue
            if ((useAudio && mime.startsWith("audio/")) || (useVideo && mime.startsWith("video/"))) {
                extractor.selectTrack(i)
                // Maps the extractor's track index to the muxer's track index. Only selected
                // tracks are read, and a sample whose index is missing here is skipped.
                trackMap[i] = muxer.addTrack(format)
                if (format.containsKey(MediaFormat.KEY_MAX_INPUT_SIZE)) {
                    bufferSize = maxOf(bufferSize, format.getInteger(MediaFormat.KEY_MAX_INPUT_SIZE))
                }
            }
        }
        // Converts ms to µs, for example 90,000 ms to 90,000,000 µs. The closest sync sample can
        // fall before or after startMs, so the output may not begin exactly there. A startMs of 0
        // or -1 reads from the beginning.
        if (startMs > 0) extractor.seekTo(startMs * 1000L, MediaExtractor.SEEK_TO_CLOSEST_SYNC)
        val buffer = ByteBuffer.allocate(bufferSize)
        val info = MediaCodec.BufferInfo()
        // Must follow every addTrack call, since a started muxer takes no new tracks.
        muxer.start()
        try {
            while (true) {
                info.offset = 0
                info.size = extractor.readSampleData(buffer, 0)
                // A negative size marks the end of the input.
                if (info.size < 0) break
                info.presentationTimeUs = extractor.sampleTime
                // An endMs of 0 or -1 reads to the end. The Long multiply avoids Int overflow, for
                // example 3,000,000 ms gives 3,000,000,000 µs. The first sample of any track past
                // endMs ends the copy for all tracks.
                if (endMs > 0 && info.presentationTimeUs > endMs * 1000L) break
                info.flags = extractor.sampleFlags
                trackMap[extractor.sampleTrackIndex]?.let { muxer.writeSampleData(it, buffer, info) }
                extractor.advance()
            }
        } finally {
            // Runs even when reading or writing throws, and the exception then still propagates.
            muxer.stop()
            muxer.release()
            extractor.release()
        }
        val output = File(outputPath)
        callback?.invoke(output, dbItem)
        return output
    }
}
