// Stand-in for youtubedl-android's FFmpeg module (com.github.yausername.youtubedl-android:ffmpeg, JitPack
// only), which unpacks native ffmpeg binaries. Here there is nothing to unpack: init() only records it.
package com.yausername.ffmpeg;

import android.content.Context;

import com.yausername.youtubedl_android.YoutubeDLException;

public class FFmpeg {
    private static final FFmpeg INSTANCE = new FFmpeg();
    private boolean initialized = false;

    private FFmpeg() {
    }

    public static FFmpeg getInstance() {
        return INSTANCE;
    }

    public synchronized void init(Context appContext) throws YoutubeDLException {
        initialized = true;
    }

    public boolean isInitialized() {
        return initialized;
    }
}
