// Stand-in for Fetch2 (com.tonyodev.fetch2, JCenter / JitPack only): Error, why a download failed.
package com.tonyodev.fetch2;

/**
 * Fetch2's Error has many more values than these.
 */
public enum Error {
    NONE, UNKNOWN, REQUEST_NOT_SUCCESSFUL, CONNECTION_TIMED_OUT, NO_NETWORK_CONNECTION, WRITE_PERMISSION_DENIED,
    FILE_NOT_CREATED, EMPTY_RESPONSE_FROM_SERVER
}
