// Stand-in for youtubedl-android (com.github.yausername.youtubedl-android, JitPack only): DownloadProgressCallback.
package com.yausername.youtubedl_android;

public interface DownloadProgressCallback {
    /** progress in percent (0..100), eta in seconds (-1 while unknown). */
    void onProgressUpdate(float progress, long etaInSeconds);
}
