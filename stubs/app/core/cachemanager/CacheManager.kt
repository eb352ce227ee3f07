// Stand-in for the DraraTix ad SDK (a vendor SDK no registry serves): CacheManager, the SDK's ad cache.
package app.core.cachemanager

interface CacheManager
