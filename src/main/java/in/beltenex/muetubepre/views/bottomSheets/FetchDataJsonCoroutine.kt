package `in`.beltenex.muetubepre.views.bottomSheets

import kotlin.jvm.internal.Ref
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import java.net.URL

/**
 * Reads the URL on the IO dispatcher; any failure, including a malformed URL, yields "" rather
 * than an exception.
 */
suspend fun fetchDataJson(urlRef: Ref.ObjectRef<String>) = withContext(Dispatchers.IO) {
    var response = ""
    try {
        val url = URL(urlRef.element)
        response = url.readText()
    } catch (e: Exception) {
        // An empty response is returned when the request fails
    }
    response
}
