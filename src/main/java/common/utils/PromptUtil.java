/*
 * All three entry points go through show, which shows the toast at once when called on the main
 * thread. Otherwise it posts the toast to MAIN, a handler bound to the main looper. Context and
 * text are captured as they are at the call.
 */
package common.utils;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

/**
 * Short and long toasts. Calls from a background thread are moved to the main thread.
 */
public class PromptUtil {
    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    public static void toast(Context context, int resId) {
        show(context, context.getString(resId), Toast.LENGTH_SHORT);
    }

    public static void toast(Context context, String text) {
        show(context, text, Toast.LENGTH_SHORT);
    }

    public static void longToast(Context context, String text) {
        show(context, text, Toast.LENGTH_LONG);
    }

    private static void show(final Context context, final String text, final int duration) {
        // Compares loopers rather than threads, so a background thread that has its own looper
        // still posts.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            Toast.makeText(context, text, duration).show();
        } else {
            MAIN.post(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(context, text, duration).show();
                }
            });
        }
    }
}
