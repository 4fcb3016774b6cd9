package com.selravan.kids.activities;

import static org.junit.Assert.assertEquals;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.SeekBar;

import com.selravan.kids.R;
import com.selravan.kids.standin.StandInRule;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The watch's ring and call volume: dragged to a level, saved on the server and shown again. */
@RunWith(RobolectricTestRunner.class)
@Config(application = StandInRule.TestApp.class)
public class WatchVolumeActivityTest {
    @Rule public StandInRule standIn = new StandInRule();
    private WatchSettingsFixture f;

    @Before
    public void seed() {
        f = new WatchSettingsFixture(standIn.server);
    }

    @After
    public void close() {
        f.close();
    }

    @Test
    public void volumesAreSavedAndShownAgain() {
        f.watch.config.addProperty("ring_vol", 1);
        f.watch.config.addProperty("call_vol", 1);
        f.openSettings();
        WatchVolumeActivity volume = (WatchVolumeActivity) f.tap(R.id.volume_rl);
        SeekBar ring = (SeekBar) volume.findViewById(R.id.ring_progress);
        SeekBar call = (SeekBar) volume.findViewById(R.id.call_progress);
        assertEquals(50, ring.getProgress());

        drag(ring, 0.95f); // near the loud end: level 2
        f.await(() -> f.watch.config.get("ring_vol").getAsInt() == 2);
        drag(call, 0.1f);  // near the quiet end: level 0
        f.await(() -> f.watch.config.get("call_vol").getAsInt() == 0);
        assertEquals(2, f.watch.config.get("ring_vol").getAsInt()); // both levels go on every change
        assertEquals(100, ring.getProgress());
        assertEquals(0, call.getProgress());

        volume.finish();
        f.host.closeFinished();
        volume = (WatchVolumeActivity) f.tap(R.id.volume_rl);
        f.host.run(1000);
        assertEquals(100, ((SeekBar) volume.findViewById(R.id.ring_progress)).getProgress());
        assertEquals(0, ((SeekBar) volume.findViewById(R.id.call_progress)).getProgress());
    }

    /** A finger put on the bar at the given part of its width and lifted there. */
    private void drag(SeekBar bar, float at) {
        long now = SystemClock.uptimeMillis();
        float x = bar.getWidth() * at, y = bar.getHeight() / 2f;
        bar.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(now, now + 100, MotionEvent.ACTION_UP, x, y, 0));
        f.host.run(300);
    }
}
