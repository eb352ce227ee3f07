package `in`.beltenex.muetubepre.activities.radioPlayer.player

import android.content.Context
import android.media.AudioAttributes
import android.media.MediaPlayer
import android.os.Handler
import android.os.Looper
import android.os.PowerManager
import `in`.beltenex.muetubepre.activities.radioPlayer.stations.live.ShoutcastInfo
import `in`.beltenex.muetubepre.activities.radioPlayer.stations.live.StreamLiveInfo
import `in`.beltenex.muetubepre.database.radio.station.StationEntity
import java.io.IOException
import java.io.InputStream
import java.io.OutputStream
import java.net.HttpURLConnection
import java.net.InetAddress
import java.net.ServerSocket
import java.net.Socket
import java.net.URL

/**
 * Plays a station's stream. The stream is fetched here (asking for icy metadata), the station's
 * icy headers and the in-stream titles go to the [Listener], and the audio alone is handed to a
 * MediaPlayer through a local socket; a recorder can take a copy of the same audio.
 */
class RadioPlayer(private val context: Context) {

    interface Listener {
        /**
         * error is 0 when nothing failed; otherwise it is the MediaPlayer's error code, or -1 when
         * the stream or the player setup failed.
         */
        fun onPlayStateChanged(playState: PlayState?, error: Int)
        fun onPlayerStatus(status: Int)
        fun onPlayerEvent(event: Int)
        fun onShoutcastInfoReceived(info: ShoutcastInfo?, changed: Boolean)
        fun onStreamLiveInfoReceived(info: StreamLiveInfo?)
    }

    /**
     * The pump thread posts everything that touches the player or the listener to the main thread.
     */
    private val mainHandler = Handler(Looper.getMainLooper())
    private var listener: Listener? = null
    private var mediaPlayer: MediaPlayer? = null
    private var stream: StreamPump? = null
    private var volume = 1f
    var playState = PlayState.Idle
        private set
    var station: StationEntity? = null
        private set
    /**
     * Set and cleared by callers but read on the pump thread.
     */
    @Volatile
    private var recording: OutputStream? = null
    /** The content type the station's server gave its audio. */
    var contentType: String? = null
        private set

    fun setListener(listener: Listener?) { this.listener = listener }

    fun setVolume(volume: Float) {
        this.volume = volume
        mediaPlayer?.setVolume(volume, volume)
    }

    fun isPlaying(): Boolean = playState == PlayState.PrePlaying || playState == PlayState.Playing

    fun isRecording(): Boolean = recording != null

    /** Milliseconds played of the current stream, 0 when nothing plays. */
    fun getCurrentPosition(): Long = try { mediaPlayer?.currentPosition?.toLong() ?: 0L } catch (e: IllegalStateException) { 0L }

    /** The audio session of the MediaPlayer that plays the stream, 0 when none plays. */
    fun getAudioSessionId(): Int = try { mediaPlayer?.audioSessionId ?: 0 } catch (e: IllegalStateException) { 0 }

    fun playStation(station: StationEntity, isAlarm: Boolean) {
        // The previous pump and player are closed, and Idle is reported, before the new station
        // starts.
        stop()
        this.station = station
        // The first non-empty of playableUrl, urlResolved and url.
        val url = station.playableUrl.ifEmpty { station.urlResolved.ifEmpty { station.url } }
        setState(PlayState.PrepareStream, 0)
        stream = StreamPump(url, isAlarm).also { it.start() }
    }

    fun stop() {
        stream?.close()
        stream = null
        mediaPlayer?.let {
            // stop() throws IllegalStateException while the player is not yet prepared; it is
            // released either way.
            try { it.stop() } catch (e: IllegalStateException) { }
            it.release()
        }
        mediaPlayer = null
        stopRecording()
        // Idle is reported only on a change, so repeated stops stay silent.
        if (playState != PlayState.Idle) setState(PlayState.Idle, 0)
    }

    /** Copies the audio from now on to [output] until [stopRecording]. */
    fun startRecording(output: OutputStream) { recording = output }

    fun stopRecording() {
        // A no-op when not recording; cleared before closing, so isRecording is already false.
        val output = recording ?: return
        recording = null
        try { output.close() } catch (e: IOException) { }
    }

    private fun setState(state: PlayState, error: Int) {
        playState = state
        listener?.onPlayStateChanged(state, error)
    }

    /** Runs on the main thread once the stream answered, with the local address to play. */
    private fun startMediaPlayer(pump: StreamPump, localUrl: String, isAlarm: Boolean) {
        // Posted from the pump thread, so stop() or another playStation may have replaced this
        // pump by now; a stale pump starts no player.
        if (pump !== stream) return
        val player = MediaPlayer()
        mediaPlayer = player
        player.setWakeMode(context, PowerManager.PARTIAL_WAKE_LOCK)
        player.setAudioAttributes(
            AudioAttributes.Builder()
                .setUsage(if (isAlarm) AudioAttributes.USAGE_ALARM else AudioAttributes.USAGE_MEDIA)
                .setContentType(AudioAttributes.CONTENT_TYPE_MUSIC)
                .build()
        )
        player.setVolume(volume, volume)
        player.setOnPreparedListener {
            // Callbacks from a player that has since been released or replaced are ignored.
            if (it === mediaPlayer) {
                it.start()
                setState(PlayState.Playing, 0)
            }
        }
        player.setOnErrorListener { mp, what, _ ->
            if (mp === mediaPlayer) {
                // stop() reports Idle with 0 first; the next line reports Idle again with the
                // MediaPlayer's error code.
                stop()
                listener?.onPlayStateChanged(PlayState.Idle, what)
            }
            // Returning true marks the error as handled, so the MediaPlayer does not go on to call
            // its completion listener.
            true
        }
        try {
            player.setDataSource(localUrl)
            setState(PlayState.PrePlaying, 0)
            player.prepareAsync()
        } catch (e: Exception) {
            stop()
            listener?.onPlayStateChanged(PlayState.Idle, -1)
        }
    }

    private fun onStreamFailed(pump: StreamPump) {
        if (pump !== stream) return
        stop()
        listener?.onPlayStateChanged(PlayState.Idle, -1)
    }

    /**
     * Reads the station's stream on its own thread: strips the icy metadata blocks (reporting their
     * titles), writes the audio to the MediaPlayer connected to the local socket and to the
     * recording, if any.
     */
    private inner class StreamPump(private val url: String, private val isAlarm: Boolean) : Thread("RadioStream") {
        @Volatile
        private var closed = false
        /**
         * Port 0 lets the system pick a free port, on the loopback address only, with a backlog of
         * one connection.
         */
        private val server = ServerSocket(0, 1, InetAddress.getLoopbackAddress())
        @Volatile
        private var client: Socket? = null
        private var connection: HttpURLConnection? = null

        fun close() {
            // Set first, so the errors that closing the sockets and the connection raise on the
            // other threads are taken as a stop and are not reported.
            closed = true
            try { server.close() } catch (e: IOException) { }
            try { client?.close() } catch (e: IOException) { }
            connection?.disconnect()
        }

        override fun run() {
            try {
                val conn = URL(url).openConnection() as HttpURLConnection
                connection = conn
                // Asks the server to put a metadata block after every icy-metaint bytes of audio.
                conn.setRequestProperty("Icy-MetaData", "1")
                conn.connectTimeout = 10000
                conn.readTimeout = 15000
                conn.connect()
                if (conn.responseCode !in 200..299) throw IOException("HTTP " + conn.responseCode)
                val info = ShoutcastInfo.parse(conn)
                val contentType = conn.contentType ?: "audio/mpeg"
                this@RadioPlayer.contentType = contentType
                mainHandler.post { if (this === stream) listener?.onShoutcastInfoReceived(info, true) }
                // The server socket already listens, so the player may connect before the accept
                // loop runs; the connection waits in the backlog.
                AcceptThread(contentType).start()
                mainHandler.post { startMediaPlayer(this, "http://127.0.0.1:" + server.localPort + "/", isAlarm) }
                // An interval of 0 means the stream has no metadata blocks and all of it is audio.
                pump(conn.inputStream, info?.metadataInterval ?: 0)
            } catch (e: Exception) {
                // After close(), failures are expected and are not reported.
                if (!closed) mainHandler.post { onStreamFailed(this) }
            }
        }

        private fun pump(input: InputStream, metaint: Int) {
            val buffer = ByteArray(8192)
            // With no metadata, Int.MAX_VALUE lets minOf always pick the buffer size.
            var untilMeta = if (metaint > 0) metaint else Int.MAX_VALUE
            while (!closed) {
                // A read never runs past the next metadata block, so untilMeta reaches exactly 0.
                // With metaint 16000 the reads are at most 8192, then 7808, then the block is
                // read.
                val read = input.read(buffer, 0, minOf(buffer.size, untilMeta))
                if (read < 0) throw IOException("end of stream")
                // Audio that arrives before the MediaPlayer connects is dropped.
                write(buffer, read)
                if (metaint > 0) {
                    untilMeta -= read
                    if (untilMeta == 0) {
                        readMetadata(input)
                        untilMeta = metaint
                    }
                }
            }
        }

        private fun write(buffer: ByteArray, count: Int) {
            client?.let {
                // A failed player connection is dropped until the player connects again; a failed
                // recording stops the copy.
                try { it.getOutputStream().write(buffer, 0, count) } catch (e: IOException) { client = null }
            }
            recording?.let {
                try { it.write(buffer, 0, count) } catch (e: IOException) { recording = null }
            }
        }

        private fun readMetadata(input: InputStream) {
            // The length byte counts 16-byte units: byte 2 gives 32 bytes. A 0 byte means no
            // metadata this time, and end of stream (-1) gives -16, which also returns.
            val length = input.read() * 16
            if (length <= 0) return
            val data = ByteArray(length)
            var offset = 0
            while (offset < length) {
                val read = input.read(data, offset, length - offset)
                if (read < 0) throw IOException("end of stream")
                offset += read
            }
            // The block is padded with zero bytes up to its multiple of 16.
            val text = String(data, Charsets.UTF_8).trimEnd('\u0000')
            val metadata = HashMap<String, String>()
            // Pairs such as StreamTitle='...'; the value is non-greedy, so it ends at the first
            // "';".
            Regex("(\\w+)='(.*?)';").findAll(text).forEach { metadata[it.groupValues[1]] = it.groupValues[2] }
            val info = StreamLiveInfo(metadata)
            mainHandler.post { if (this === stream) listener?.onStreamLiveInfoReceived(info) }
        }

        /** Answers each connection of the MediaPlayer with the audio from now on. */
        private inner class AcceptThread(private val contentType: String) : Thread("RadioStreamLocal") {
            override fun run() {
                while (!closed) {
                    try {
                        val socket = server.accept()
                        val request = socket.getInputStream().bufferedReader()
                        // Skips the request headers up to the blank line or the end of the
                        // request.
                        while (!request.readLine().isNullOrEmpty()) { }
                        // An HTTP/1.0 reply with no length: the body runs until the socket is
                        // closed.
                        socket.getOutputStream().write("HTTP/1.0 200 OK\r\nContent-Type: $contentType\r\n\r\n".toByteArray())
                        // A new connection from the player replaces the previous one, which is
                        // closed.
                        client?.close()
                        client = socket
                    } catch (e: IOException) {
                        if (closed) return
                    }
                }
            }
        }
    }
}
