package com.selravan.kids.mvp.video;

import android.util.Log;

import com.selravan.kids.BuildConfig;

/**
 * Info log of the video-call and language code. Silent unless the build's LogDebug flag is on.
 */
public class Logger {
    private static final String TAG = "video";

    public static void i(String msg) {
        if (BuildConfig.LogDebug) {
            Log.i(TAG, String.valueOf(msg));
        }
    }
}
