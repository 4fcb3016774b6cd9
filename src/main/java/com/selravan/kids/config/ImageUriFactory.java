package com.selravan.kids.config;

import android.net.Uri;

import com.android.volley.socket.ServerConfig;
import com.selravan.kids.BuildConfig;

import java.io.File;

/**
 * URIs that Fresco's image views load: a local file, a bundled asset, a drawable, or a user's
 * avatar on the HTTP API server by its picture id.
 */
public class ImageUriFactory {

    /**
     * The user's avatar by the picture id from getuserinfo: "&lt;API_URL&gt;/picture/&lt;id&gt;". An id
     * that already is an http(s) address is used as it is.
     */
    public static Uri getUri(String pictureid) {
        if (pictureid == null) {
            return null;
        }
        if (pictureid.startsWith("http://") || pictureid.startsWith("https://")) {
            return Uri.parse(pictureid);
        }
        return Uri.parse(apiUrl()).buildUpon().appendPath("picture").appendPath(pictureid).build();
    }

    public static Uri getFileUri(String path) {
        if (path == null) {
            return null;
        }
        return Uri.fromFile(new File(path));
    }

    /**
     * An asset of the app by its file name, e.g. "relationship_9.png".
     */
    public static Uri getAssetsUri(String name) {
        if (name == null) {
            return null;
        }
        return Uri.parse("asset:///" + name);
    }

    public static Uri getResUri(int resId) {
        return new Uri.Builder().scheme("res").path(String.valueOf(resId)).build();
    }

    /**
     * Base address of the HTTP API: the server setting's, else the build's.
     */
    private static String apiUrl() {
        return ServerConfig.current().get(ServerConfig.API, BuildConfig.API_URL);
    }
}
