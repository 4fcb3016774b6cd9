package common.utils;

import android.content.Context;

/**
 * dp to pixel conversion and a text size that follows the screen width.
 */
public class DensityUtil {

    public static int dip2px(Context context, float dpValue) {
        float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }

    /**
     * Text size in pixels for the time wheels: one twentieth of the screen width, at least 10.
     */
    public static int adjustFontSize(int screenWidth) {
        return Math.max(10, screenWidth / 20);
    }
}
