package `in`.beltenex.muetubepre.database.k

import `in`.beltenex.muetubepre.utils.normalize
import org.json.JSONArray
import org.json.JSONException
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale

/**
 * Stores the tunes of the day the configuration lists (entry `tuneOfTheDayJSONArray`): a JSON array,
 * newest first, of `{"tuneId", "tuneTitle", "tuneArtist", "addedDate": "yyyy-MM-dd"}` (no date: now).
 * They are stored in that order, so the newest is the first row the pager shows; the list below it
 * holds them all, newest first. Text that is no JSON array stores nothing.
 */
fun insertConfiguredTunes(json: String) {
    // Text that is not a JSON array returns here, and nothing is stored.
    val entries = try {
        JSONArray(json)
    } catch (e: JSONException) {
        return
    }
    val day = SimpleDateFormat("yyyy-MM-dd", Locale.US)
    // Entries that are not JSON objects are skipped.
    val tunes = (0 until entries.length()).mapNotNull { entries.optJSONObject(it) }.map {
        // optString gives "" for a missing key, so a tune with no title or artist is stored with
        // empty text.
        val title = it.optString("tuneTitle")
        val artist = it.optString("tuneArtist")
        TuneOfTheDayEntity(
            addedDate = runCatching { day.parse(it.optString("addedDate")) }.getOrNull() ?: Calendar.getInstance().time,
            tuneId = it.optString("tuneId"),
            tuneTitle = title, tuneTitleNormalised = normalize(title),
            tuneArtist = artist, tuneArtistNormalised = normalize(artist)
        )
    }
    // A single insert, in the array's order.
    TuneOfTheDayRepository().insertTunes(tunes = tunes)
}
