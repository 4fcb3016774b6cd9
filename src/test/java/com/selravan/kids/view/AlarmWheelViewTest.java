/*
 * Builds an AlarmWheelView at a fixed 200 by 500 px size with five rows, adapter, cyclic flag and
 * current item all set before measure and layout, then checks which item it settles on after a
 * drag or a direct setCurrentItem. drag() stands in for a finger and for the frames that follow
 * the lift, so each drag can be read right after it returns. The first test checks
 * NumericWheelAdapter on its own, with no view.
 */
package com.selravan.kids.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Application;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.selravan.kids.view.wheelview.NumericWheelAdapter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** The time wheels: a NumericWheelAdapter's range, and how a drag moves the wheel, wrapping or not. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class AlarmWheelViewTest {
    private static final int HEIGHT = 500;
    private static final int ROWS = 5;
    /**
     * ROW = 500 / 5 = 100 px; every drag distance below is counted in these rows.
     */
    private static final int ROW = HEIGHT / ROWS;

    private AlarmWheelView wheel(int max, boolean cyclic, int current) {
        AlarmWheelView wheel = new AlarmWheelView(RuntimeEnvironment.getApplication(), null);
        wheel.setAdapter(new NumericWheelAdapter(0, max));
        wheel.setCyclic(cyclic);
        wheel.setCurrentItem(current);
        wheel.setTextSizeAndItemCount(30, ROWS);
        // Sizing comes last, so layout already sees the adapter, the current item and the row
        // count.
        wheel.measure(View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(HEIGHT, View.MeasureSpec.EXACTLY));
        wheel.layout(0, 0, 200, HEIGHT);
        return wheel;
    }

    /**
     * Drags the finger by dy px in small steps, holds still, then lifts it (no fling) and lets the
     * wheel slide into place, as its next frames would.
     */
    private static void drag(View view, int dy) {
        long t = SystemClock.uptimeMillis();
        float y = HEIGHT / 2f;
        view.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, y, 0));
        int steps = 10;
        for (int i = 1; i <= steps; i++) {
            t += 50;
            // Ten moves of dy / 10 each, 50 ms apart; the float division keeps fractional steps,
            // e.g. dy = -233 gives -23.3 px a step.
            view.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 100, y + dy * i / (float) steps, 0));
        }
        t += 500;
        view.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 100, y + dy, 0));
        view.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 100, y + dy, 0));
        // Under Robolectric this sleep moves the test clock on by a second, so the one
        // computeScroll call runs with the settle time already passed.
        SystemClock.sleep(1000);
        view.computeScroll();
    }

    @Test
    public void numericAdapterCoversItsRangeWithTwoDigitItems() {
        NumericWheelAdapter hours = new NumericWheelAdapter(0, 23);
        assertEquals(24, hours.getItemsCount());
        assertEquals("00", hours.getItem(0));
        assertEquals("09", hours.getItem(9));
        assertEquals("23", hours.getItem(23));
        assertNull(hours.getItem(24));
    }

    @Test
    public void dragSettlesOnTheNearestItemAndACyclicWheelWrapsPastItsEnds() {
        AlarmWheelView minutes = wheel(59, true, 0);
        drag(minutes, ROW);               // items move down one row: the one before 0 comes in
        assertEquals(59, minutes.getCurrentItem());
        // ROW * 2 + ROW / 3 = 233 px up: two rows from 59 wrap through 0 to 1, and the extra 33 px
        // is under half a row, so it goes back to 1.
        drag(minutes, -(ROW * 2 + ROW / 3)); // up a little over two rows: nearest is two on
        assertEquals(1, minutes.getCurrentItem());

        AlarmWheelView hours = wheel(23, true, 0);
        // 24 is one past the last hour, so a cyclic wheel wraps it to 0.
        hours.setCurrentItem(24);
        assertEquals(0, hours.getCurrentItem());
    }

    @Test
    public void aWheelThatIsNotCyclicStopsAtItsEnds() {
        AlarmWheelView wheel = wheel(23, false, 0);
        // Two rows down from item 0 has nothing before it on a wheel that does not wrap, so it
        // stays at 0.
        drag(wheel, ROW * 2);
        assertEquals(0, wheel.getCurrentItem());
        // 30 lies past the last item, 23, so it is clamped to 23.
        wheel.setCurrentItem(30);
        assertEquals(23, wheel.getCurrentItem());
        // Three rows up from the end stay at 23; the drag after it, one row down, moves back by
        // one to 22.
        drag(wheel, -ROW * 3);
        assertEquals(23, wheel.getCurrentItem());
        drag(wheel, ROW);
        assertEquals(22, wheel.getCurrentItem());
    }
}
