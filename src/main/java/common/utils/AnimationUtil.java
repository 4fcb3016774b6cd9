package common.utils;

import android.view.animation.AlphaAnimation;
import android.widget.ImageView;

/**
 * Small view animations.
 */
public class AnimationUtil {
    private static final long FADE_IN_MILLIS = 1000;

    /**
     * Fades the view in from transparent over one second; it stays visible afterwards.
     */
    public static void fadeIn(ImageView view) {
        AlphaAnimation animation = new AlphaAnimation(0f, 1f);
        animation.setDuration(FADE_IN_MILLIS);
        animation.setFillAfter(true);
        view.startAnimation(animation);
    }
}
