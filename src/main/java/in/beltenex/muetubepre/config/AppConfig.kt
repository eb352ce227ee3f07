package `in`.beltenex.muetubepre.config

import com.google.gson.Gson
import java.io.ByteArrayInputStream
import java.io.InputStream

/**
 * Values shared across the app: the Gson instance, the pref keys that several parts read, the
 * drawable state sets of the play/pause/stop buttons and the empty body given to blocked requests.
 * Files that say Constants import this object under that name.
 */
object AppConfig {

    /**
     * Gson instances are thread-safe, so this one instance serves every caller.
     */
    val gson: Gson = Gson()

    /** Pref key under which the site's domain name is stored. */
    const val dnisTag = "dnisTag"

    /** Pref key of the IA mode switch. */
    const val iaTag = "iaTag"

    /** Offset in milliseconds between the double-press slider's thumbs and the stored interval. */
    const val shortDelay = 100

    /** Pref key of the chosen search engine. */
    fun searchEnginePrefKey(): String = "searchEngine"

    /** A new empty body each time: a stream can be read only once. */
    val emptyStream: InputStream
        get() = ByteArrayInputStream(ByteArray(0))

    // Drawable states of the play buttons' state-list drawables: checked shows pause (main
    // player) or stop (radio), unchecked shows play.
    val stateArrayPlay: IntArray = intArrayOf(-android.R.attr.state_checked)
    /**
     * Pause and stop are the same state; only the drawable it is set on tells them apart.
     */
    val stateArrayPause: IntArray = intArrayOf(android.R.attr.state_checked)
    val stateArrayStop: IntArray = intArrayOf(android.R.attr.state_checked)
}
