/*
 * Lays a GestureLockView out as a 300 px square, so its nine dots sit in a 3 by 3 grid of 100 px
 * cells, and records each finish callback as "success:key". draw() presses on the first dot's
 * centre, moves straight to each next centre and lifts on the last. The tests then check the key's
 * digits, their order and the success flag.
 */
package com.selravan.kids.view.gesturelock;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

/** The key and success flag that the lock reports for the pattern a finger draws. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class GestureLockViewTest {
    private static final int SIZE = 300;
    private static final int CELL = SIZE / 3;

    private GestureLockView lock;
    /**
     * One entry per finished gesture, in order, so a test that draws twice reads index 0 and then
     * 1.
     */
    private final List<String> results = new ArrayList<>();

    @Before
    public void setUp() {
        lock = new GestureLockView(RuntimeEnvironment.getApplication(), null);
        lock.measure(View.MeasureSpec.makeMeasureSpec(SIZE, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(SIZE, View.MeasureSpec.EXACTLY));
        lock.layout(0, 0, SIZE, SIZE);
        lock.setOnGestureFinishListener(new GestureLockView.OnGestureFinishListener() {
            @Override
            public void OnGestureFinish(boolean success, String key) {
                results.add(success + ":" + key);
            }
        });
    }

    /** Draws through the given dots (1 to 9), moving straight from one dot's centre to the next. */
    private void draw(int... dots) {
        long t = SystemClock.uptimeMillis();
        lock.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x(dots[0]), y(dots[0]), 0));
        for (int i = 1; i < dots.length; i++) {
            t += 30;
            lock.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, x(dots[i]), y(dots[i]), 0));
        }
        int last = dots[dots.length - 1];
        lock.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, x(last), y(last), 0));
    }

    private static float x(int dot) {
        // Dots run 1 to 9 row by row: dot 6 gives column 5 % 3 = 2, so x = 2.5 × 100 = 250, and
        // row 5 / 3 = 1 in y(), so y = 150.
        return ((dot - 1) % 3 + 0.5f) * CELL;
    }

    private static float y(int dot) {
        return ((dot - 1) / 3 + 0.5f) * CELL;
    }

    @Test
    public void reportsTheDotsInDrawingOrderAndAcceptsFourOrMore() {
        draw(5, 2, 3, 6, 9);
        // Five dots is four or more, so success is true; the key lists them in drawing order.
        assertEquals("true:52369", results.get(0));
    }

    @Test
    public void takesInADotPassedOverAndCountsEachDotOnce() {
        // 1 to 9 passes over 5, 9 to 7 over 8; 7 to 3 passes over 5, which is already in.
        draw(1, 9, 7, 3);
        // 1, then 5 and 9 from the first stroke, 8 and 7 from the second, then 3; 5 is passed
        // again but not added twice.
        assertEquals("true:159873", results.get(0));
    }

    @Test
    public void aPatternOfFewerThanFourDotsFailsAndATouchOffTheDotsGivesAnEmptyKey() {
        draw(1, 3);
        long t = SystemClock.uptimeMillis();
        // (100, 100) is the corner shared by cells 1, 2, 4 and 5, away from every dot's centre, so
        // no dot is taken and the key comes back empty.
        lock.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, CELL, CELL, 0));
        lock.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, CELL, CELL, 0));
        // 1 to 3 passes over 2, giving 123: three dots, fewer than four, so it fails.
        assertEquals("false:123", results.get(0));
        assertEquals("false:", results.get(1));
    }
}
