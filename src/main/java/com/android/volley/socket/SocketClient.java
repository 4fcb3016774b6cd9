package com.android.volley.socket;

import android.content.Context;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.DiskBasedCache;

import java.io.File;

public class SocketClient {

    /**
     * Default on-disk cache directory.
     */
    private static final String DEFAULT_CACHE_DIR = "volley";
    private static final String SERVER_CONFIG = "/server_config";

    public static String filesDir = "/data/data/com.example.app/files";

    /**
     * Creates a default instance of the worker pool and calls {@link RequestQueue#start()} on it.
     *
     * @param context A {@link Context} to use for creating the cache dir.
     * @return A started {@link RequestQueue} instance.
     */
    public static RequestQueue newRequestQueue(Context context) {
        File cacheDir = new File(context.getCacheDir(), DEFAULT_CACHE_DIR);
        RequestQueue queue = new RequestQueue(new DiskBasedCache(cacheDir), initSocketNetwork(context));
        queue.start();
        return queue;
    }

    public static SocketNetwork initSocketNetwork(Context context) {
        filesDir = context.getFilesDir().getPath();
        return new SocketNetwork(filesDir + SERVER_CONFIG);
    }
}
