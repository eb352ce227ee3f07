/*
 * Reads the whole body at a URL as text, blocking the calling thread, and returns an empty string
 * if any exception is thrown.
 */
package `in`.beltenex.muetubepre.activities.mainActivity.tabs.mainQueueTab.playlistTab

import java.net.URL

internal fun fetchJsonText(thumbnailUrl: String): String {
    return try {
        URL(thumbnailUrl).readText()
    } catch (e: Exception) {
        ""
    }
}
