package common.utils;

import android.util.Log;

import com.selravan.kids.BuildConfig;

/**
 * Two named loggers (jLog and kLog) that write at info level. Messages often hold whole request
 * and reply JSON with user keys, so nothing is written unless the build's LogDebug flag is on.
 */
public class MyLogger {
    private static final MyLogger J_LOG = new MyLogger("jLog");
    private static final MyLogger K_LOG = new MyLogger("kLog");

    private final String tag;

    private MyLogger(String tag) {
        this.tag = tag;
    }

    public static MyLogger jLog() {
        return J_LOG;
    }

    public static MyLogger kLog() {
        return K_LOG;
    }

    /**
     * A null message is written as "null".
     */
    public void i(String msg) {
        if (BuildConfig.LogDebug) {
            Log.i(tag, String.valueOf(msg));
        }
    }
}
