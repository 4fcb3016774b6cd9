package common.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Network state and a shared pool for the blocking socket jobs (voice upload/download, location
 * and track playback loops).
 */
public class NetUtil {
    private static final ExecutorService EXECUTOR = Executors.newCachedThreadPool();

    /**
     * True when the phone has a connected network.
     */
    public static boolean checkNet(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getApplicationContext()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm == null) {
            return false;
        }
        NetworkInfo info = cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    /**
     * Runs the job on a pooled background thread and returns at once.
     */
    public static void execute(Runnable runnable) {
        EXECUTOR.execute(runnable);
    }
}
