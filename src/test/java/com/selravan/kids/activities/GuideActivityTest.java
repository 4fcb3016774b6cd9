/*
 * Checks the launch path on a first run: the guide appears, paging left twice reveals the start
 * button, and the agreement checkbox decides whether starting leaves the guide. Swipes are
 * synthesized as raw touch events, with the main looper's clock advanced between them so the pager
 * sees a real drag and settles.
 */
package com.selravan.kids.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;

import com.selravan.kids.AppHost;
import com.selravan.kids.R;
import com.selravan.kids.standin.StandInRule;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.time.Duration;

/** The start: a first run shows the guide, and accepting the agreement on its last page opens the login screen. */
@RunWith(RobolectricTestRunner.class)
@Config(application = StandInRule.TestApp.class)
public class GuideActivityTest {
    @Rule public StandInRule standIn = new StandInRule();

    @Test
    public void firstRunShowsTheGuideAndAcceptingOpensLogin() {
        AppHost host = new AppHost();
        host.launch();
        // After 3000 ms of run time, the activity in front must be the generated guide class.
        Activity guide = host.run(3000);
        assertEquals(GuideActivity_.class, guide.getClass());

        View pager = guide.findViewById(R.id.viewpager);
        // Two swipes from the first page reach the last page, the only one expected to show the
        // start button.
        swipeLeft(pager);
        swipeLeft(pager);
        View start = guide.findViewById(R.id.guide_over_btn);
        assertEquals(View.VISIBLE, start.getVisibility());

        CheckBox agreement = (CheckBox) guide.findViewById(R.id.agreement_cb);
        // The box may start checked; unchecking it makes the next tap a refused start.
        if (agreement.isChecked()) {
            agreement.performClick();
        }
        start.performClick();
        assertEquals(GuideActivity_.class, host.run(500).getClass()); // not accepted: stays

        agreement.performClick();
        start.performClick();
        assertEquals(LoginActivity.class, host.run(500).getClass());
        assertTrue(guide.isFinishing());
    }

    /**
     * Drags from 90% of the width leftward in eight steps of 10% and releases at 10%. With a width
     * of 1000 the moves go to 800, 700, down to 100. After the release, 100 frames of 16 ms (about
     * 1.6 s) with computeScroll let the settle animation finish.
     */
    private static void swipeLeft(View pager) {
        long down = SystemClock.uptimeMillis();
        float y = pager.getHeight() / 2f, from = pager.getWidth() * 0.9f;
        pager.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, from, y, 0));
        for (int i = 1; i <= 8; i++) {
            // Advancing the clock 10 ms per move gives each event a later time, so the pager
            // measures a drag velocity.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            pager.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_MOVE,
                    from - i * pager.getWidth() * 0.1f, y, 0));
        }
        pager.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP,
                pager.getWidth() * 0.1f, y, 0));
        for (int i = 0; i < 100; i++) { // let the page settle, frame by frame
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
            pager.computeScroll();
        }
    }
}
