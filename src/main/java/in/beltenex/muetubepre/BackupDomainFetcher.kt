/*
 * Blocking read of App.cdnDomainURL as text; any exception yields an empty string.
 */
package `in`.beltenex.muetubepre

import java.net.URL

internal fun fetchBackupDomain(): String =
    try {
        URL(App.cdnDomainURL).readText()
    } catch (_: Exception) {
        ""
    }
