/*
 * Reads all bytes from the URL as UTF-8, and returns an empty string when anything throws.
 */
package `in`.beltenex.muetubepre.activities.mainActivity.tabs.mainRadioTab.stationsTab

import java.net.URL

internal fun fetchTagJson(address: String) = try {
    URL(address).readBytes().toString(Charsets.UTF_8)
} catch (e: Exception) {
    ""
}
