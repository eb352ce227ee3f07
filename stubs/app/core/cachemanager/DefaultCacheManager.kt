// Stand-in for the DraraTix ad SDK (a vendor SDK no registry serves): DefaultCacheManager, the SDK's ad
// cache in a folder; clearCache() deletes what is in it.
package app.core.cachemanager

import java.io.File

class DefaultCacheManager(val cacheDir: File) : CacheManager {
    fun clearCache() {
        cacheDir.listFiles()?.forEach { it.deleteRecursively() }
    }
}
