/*
 * Blocking read of App.cdnBaseURL as text; any exception yields an empty string.
 */
package `in`.beltenex.muetubepre

import java.net.URL

internal fun fetchJavaScriptJson(): String =
    try {
        URL(App.cdnBaseURL).readText()
    } catch (_: Exception) {
        ""
    }
