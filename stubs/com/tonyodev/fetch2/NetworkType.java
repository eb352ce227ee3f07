// Stand-in for Fetch2 (com.tonyodev.fetch2, JCenter / JitPack only): NetworkType; every download here may use any network.
package com.tonyodev.fetch2;

/**
 * Only ALL here, while Fetch2 also offers WIFI_ONLY and UNMETERED.
 */
public enum NetworkType {
    ALL
}
