/*
 * Builds a Volley request queue for the HTTP API, with a disk cache under the app cache directory
 * and an HttpNetwork given the path of the server setting file.
 */
package com.android.volley.http;

import android.content.Context;

import com.android.volley.RequestQueue;
import com.android.volley.socket.ServerConfig;
import com.android.volley.toolbox.DiskBasedCache;

import java.io.File;

/**
 * The Volley queue of the HTTP API, beside SocketClient's socket queue.
 */
public class HttpClient {

    private static final String DEFAULT_CACHE_DIR = "volley-http";

    public static RequestQueue newRequestQueue(Context context) {
        File cacheDir = new File(context.getCacheDir(), DEFAULT_CACHE_DIR);
        String configPath = new File(context.getFilesDir(), ServerConfig.FILE_NAME).getPath();
        RequestQueue queue = new RequestQueue(new DiskBasedCache(cacheDir), new HttpNetwork(configPath));
        // Started here, so callers can add requests at once.
        queue.start();
        return queue;
    }
}
