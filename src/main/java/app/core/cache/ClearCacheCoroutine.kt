/*
 * Clears the cache held by the cache manager in the controller's service module.
 */
package app.core.cache

import app.core.cachemanager.DefaultCacheManager
import kotlinx.coroutines.CoroutineScope

internal class ClearCacheCoroutine(private val controller: DraraTixController) {
    suspend fun clearCache(scope: CoroutineScope) {
        // The cast below throws ClassCastException unless this manager is a DefaultCacheManager.
        val cacheManager = controller.serviceModule.cacheManager
        (cacheManager as DefaultCacheManager).clearCache()
    }
}
