// Stand-in for the DraraTix ad SDK (a vendor SDK no registry serves): ServiceModule, the SDK's services.
package app.core.cache

import app.core.cachemanager.CacheManager

class ServiceModule(val cacheManager: CacheManager)
