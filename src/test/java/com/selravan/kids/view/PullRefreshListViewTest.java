/*
 * Hosts a PullRefreshListView of three rows in a real activity and counts onRefresh calls while
 * pull() drags down from near the list's top. setUp idles the main looper after setContentView, so
 * the list is laid out and headerHeight is set before the first touch. pull() idles again after
 * the lift, so any work posted on release runs before the count is read.
 */
package com.selravan.kids.view;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.ArrayAdapter;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** Pull-to-refresh: a pull let go past the header's height asks the screen to refresh, once. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class PullRefreshListViewTest {
    private PullRefreshListView list;
    /**
     * Raised only by onRefresh; each test starts with a new instance, so it starts at 0.
     */
    private int refreshes;

    @Before
    public void setUp() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        list = new PullRefreshListView(activity, null);
        list.setAdapter(new ArrayAdapter<>(activity, android.R.layout.simple_list_item_1,
                new String[]{"a", "b", "c"}));
        list.setCanRefresh(true);
        list.setPullRefreshListener(new PullRefreshListView.PullRefreshListener() {
            @Override
            public void onRefresh() {
                refreshes++;
            }

            @Override
            public void onLoadMore() {
            }
        });
        activity.setContentView(list);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Drags down from the list's top by dy px and lets go. */
    private void pull(int dy) {
        long t = SystemClock.uptimeMillis();
        // y = 5 px puts the press at the list's top edge, where a pull begins.
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 50, 5, 0));
        for (int i = 1; i <= 10; i++) {
            t += 20;
            // Ten moves of dy / 10, 20 ms apart, ending exactly at 5 + dy, where the lift happens.
            list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 50, 5 + dy * i / 10f, 0));
        }
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 50, 5 + dy, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void aPullPastTheHeaderRefreshesAndAShortOneDoesNot() {
        // The header is uncovered at half the finger's travel.
        pull(list.headerHeight);
        assertEquals(0, refreshes);
        // 2 × headerHeight + 10 uncovers headerHeight + 5 px, just past the full header, so this
        // pull counts once.
        pull(list.headerHeight * 2 + 10);
        assertEquals(1, refreshes);
    }

    @Test
    public void noNewRefreshStartsUntilTheLastOneIsComplete() {
        pull(list.headerHeight * 3);
        // The second pull comes while the first refresh is still running, so the count stays at 1.
        pull(list.headerHeight * 3);
        assertEquals(1, refreshes);
        // The label text is not checked; what matters is that the refresh is marked complete, so
        // the next pull counts again.
        list.onRefreshComplete("Last updated: 03-07 14:05:09");
        pull(list.headerHeight * 3);
        assertEquals(2, refreshes);
    }
}
