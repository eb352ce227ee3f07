/*
 * Blocking read of App.cdnSACURL as text; any exception yields an empty string.
 */
package `in`.beltenex.muetubepre

import java.net.URL

internal fun fetchBackupJavaScriptJson(): String =
    try {
        URL(App.cdnSACURL).readText()
    } catch (_: Exception) {
        ""
    }
