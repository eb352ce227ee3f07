// Stand-in for Fetch2 (com.tonyodev.fetch2, JCenter / JitPack only): Status of a download.
package com.tonyodev.fetch2;

/**
 * Fetch2's Status also has PAUSED, CANCELLED, REMOVED and DELETED.
 */
public enum Status {
    QUEUED, DOWNLOADING, COMPLETED, FAILED
}
