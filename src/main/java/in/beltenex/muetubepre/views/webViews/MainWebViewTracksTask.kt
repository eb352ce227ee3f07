/*
 * Parses a JSON array of strings on the Default dispatcher, then passes the trimmed, non-empty
 * entries to showTracksInVideo on the Main dispatcher.
 */
package `in`.beltenex.muetubepre.views.webViews

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import org.json.JSONArray
import org.json.JSONException

class MainWebViewTracksTask(private val videosJson: String?) : Runnable {

    override fun run() {

        // A null or empty string skips parsing, so showTracksInVideo is never called.
        if (!videosJson.isNullOrEmpty()) {

            CoroutineScope(Dispatchers.Default).launch {

                val videosList = ArrayList<String>()

                try {

                    val videosJsonArray = JSONArray(videosJson)

                    for (i in 0 until videosJsonArray.length()) {

                        // Entries are trimmed before the emptiness check, so whitespace-only items
                        // are dropped.
                        val videoText = videosJsonArray.getString(i).trim()

                        if (!videoText.isNullOrEmpty()) {

                            videosList.add(videoText)

                        }

                    }

                } catch (e: JSONException) {

                    // Keep the entries parsed before the error

                } finally {

                    // Because this sits in finally, the list is handed over even when parsing
                    // throws, and that list may be empty.
                    CoroutineScope(Dispatchers.Main).launch { showTracksInVideo(videosList) }

                }

            }



        }

    }

}
