/*
 * Blocking read of App.domainSuffix used as a full URL; any exception, including a malformed URL,
 * yields an empty string.
 */
package `in`.beltenex.muetubepre

import java.net.URL

internal fun fetchMainDomain(): String =
    try {
        URL(App.domainSuffix).readText()
    } catch (_: Exception) {
        ""
    }
