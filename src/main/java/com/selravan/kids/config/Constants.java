package com.selravan.kids.config;

import android.os.Environment;

import com.selravan.kids.BuildConfig;
import com.selravan.kids.component.MyApplication;

import java.io.File;

/**
 * Working folders: avatars (ICON_PATH), temporary crop and download files (TEMP_PATH), voice
 * messages (CHAT_PATH) and chat pictures (IMG_PATH). They lie in the app's own external files
 * folder (internal files folder when there is no external storage). MyApplication creates them at
 * start.
 */
public class Constants {
    private static final String BASE_PATH = basePath();

    public static final String ICON_PATH = BASE_PATH + "/icon";
    public static final String TEMP_PATH = BASE_PATH + "/temp";
    public static final String CHAT_PATH = BASE_PATH + "/chat";
    public static final String IMG_PATH = BASE_PATH + "/img";

    private static String basePath() {
        MyApplication app = MyApplication.getInstance();
        if (app != null) {
            File dir = app.getExternalFilesDir(null);
            if (dir == null) {
                dir = app.getFilesDir();
            }
            return dir.getAbsolutePath();
        }
        // Only reached if the class is used before the application object exists.
        return Environment.getExternalStorageDirectory().getAbsolutePath()
                + "/Android/data/" + BuildConfig.APPLICATION_ID + "/files";
    }
}
