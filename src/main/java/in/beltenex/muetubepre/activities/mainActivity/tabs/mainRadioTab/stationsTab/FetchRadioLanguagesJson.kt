/*
 * Fetches the address's content as text on the calling thread. Failures are swallowed, so callers
 * receive an empty string instead.
 */
package `in`.beltenex.muetubepre.activities.mainActivity.tabs.mainRadioTab.stationsTab

import java.net.URL

internal object FetchRadioLanguagesJson {
  operator fun invoke(address: String): String {

    var result = ""

    try {

      result = URL(address).readText()

    } catch (e: Exception) {
    }

    return result
  }
}
