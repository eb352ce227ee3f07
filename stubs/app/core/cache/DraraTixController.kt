// Stand-in for the DraraTix ad SDK (a vendor SDK no registry serves): DraraTixController, the SDK's entry
// point holding its services; its ad cache is the "draratix" folder in the app's cache.
package app.core.cache

import android.content.Context
import app.core.cachemanager.DefaultCacheManager
import java.io.File

class DraraTixController(context: Context) {
    val serviceModule = ServiceModule(DefaultCacheManager(File(context.cacheDir, "draratix")))
}
