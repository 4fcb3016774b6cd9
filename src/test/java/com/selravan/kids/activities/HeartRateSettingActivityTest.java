/*
 * Covers the heart-rate settings screen reached from the heart-rate screen. The tests turn
 * automatic measuring on, choose an interval stop and a begin time, save, and compare the watch's
 * stored heartRateMode JSON. Reopening the screen checks that the saved state is shown again.
 * logInAndOpenSettings must run first because it sets the shared watch and host fields.
 * openSettings and save both wait for the progress indicator to clear.
 */
package com.selravan.kids.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TimePicker;

import com.selravan.kids.AppHost;
import com.selravan.kids.R;
import com.selravan.kids.standin.StandInRule;
import com.selravan.kids.standin.Watch;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

/** Heart-rate settings: automatic measuring on or off, the interval and the daily window, saved and shown again. */
@RunWith(RobolectricTestRunner.class)
@Config(application = StandInRule.TestApp.class)
public class HeartRateSettingActivityTest {
    @Rule public StandInRule standIn = new StandInRule();

    /**
     * Set by logInAndOpenSettings; openSettings and save read host, so that call must come first.
     */
    private Watch watch;
    private AppHost host;

    /**
     * Taps the settings button on whatever activity is in front, so it must be the heart-rate
     * screen. It then waits up to 50 × 200 ms = 10 s for loading to end.
     */
    private HeartRateSettingActivity openSettings() {
        host.current().findViewById(R.id.rate_title_setting).performClick();
        HeartRateSettingActivity settings = (HeartRateSettingActivity) host.runUntil(HeartRateSettingActivity_.class, 2000);
        for (int i = 0; i < 50 && settings.isProgressShow(); i++) {
            host.run(200);
        }
        return settings;
    }

    private HeartRateSettingActivity logInAndOpenSettings() {
        standIn.server.addAccount("ann@example.com", "secret1", null);
        watch = standIn.server.addWatch("ann@example.com", "123456789012345", "Tom");
        watch.config.addProperty("heart_rate", 1);
        host = new AppHost();
        host.logIn("ann@example.com", "secret1");
        host.runUntil(SBMainActivity_.class, 20000).findViewById(R.id.heart_rate_btn_iv).performClick();
        host.runUntil(HeartRateActivity_.class, 2000);
        return openSettings();
    }

    /**
     * Saves through the title bar's right icon and waits, as openSettings does, for the request's
     * progress to clear.
     */
    private void save(HeartRateSettingActivity settings) {
        settings.findViewById(R.id.title_bar_right_iv).performClick();
        for (int i = 0; i < 50 && settings.isProgressShow(); i++) {
            host.run(200);
        }
    }

    /** Touches the interval bar at stop (0 to 5). */
    private static void touchStop(View bar, int stop) {
        // A stop maps to a fraction of the width: with width 500, stop 3 gives x = 300.
        float x = bar.getWidth() * stop / 5f, y = bar.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        // A down and an up at the same point and time form a tap, not a drag.
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, x, y, 0));
    }

    @Test
    public void switchOnWithIntervalAndWindowIsSavedAndShownAgain() {
        HeartRateSettingActivity settings = logInAndOpenSettings();
        // The begin time defaults to 00:00 and automatic measuring starts switched off.
        assertEquals("00:00", settings.begin_time_tv.getText().toString());
        assertTrue(!settings.auto_rate_switch_iv.isSelected());

        settings.findViewById(R.id.open_layout).performClick();
        // Stop 3 stands for a 60-minute interval, as the table built in the next test shows.
        touchStop(settings.heart_rate_bar, 3);
        settings.findViewById(R.id.begin_time_layout).performClick();
        Dialog picker = ShadowDialog.getLatestDialog();
        TimePicker time = (TimePicker) picker.findViewById(R.id.time_picker);
        time.setCurrentHour(7);
        time.setCurrentMinute(5);
        // Confirming the dialog applies 07:05 as the begin time; the end time keeps its 23:59
        // default.
        picker.findViewById(R.id.sure_btn).performClick();
        save(settings);
        assertEquals("{\"btime\":\"07:05\",\"etime\":\"23:59\",\"mode\":\"60\",\"heartrateopen\":\"1\"}",
                watch.heartRateMode.toString());

        // Leaving returns to the heart-rate screen, so openSettings finds its settings button
        // again.
        settings.findViewById(R.id.title_bar_left_iv).performClick();
        HeartRateSettingActivity again = openSettings();
        assertTrue(again != settings);
        assertTrue(again.auto_rate_switch_iv.isSelected());
        assertEquals("07:05", again.begin_time_tv.getText().toString());
        assertEquals("23:59", again.end_time_tv.getText().toString());
        // mRate holds the interval in minutes restored from the watch.
        assertEquals(60, again.mRate);
    }

    @Test
    public void theIntervalIsOneOfSixChoices() {
        HeartRateSettingActivity settings = logInAndOpenSettings();
        String[] saved = new String[6];
        // Saves each stop in turn and records the mode the watch received, indexed by stop.
        for (int stop = 5; stop >= 0; stop--) {
            touchStop(settings.heart_rate_bar, stop);
            save(settings);
            saved[stop] = watch.heartRateMode.get("mode").getAsString();
        }
        // Stops 0 to 5 map to 15, 30, 45, 60, 90 and 120 minutes.
        assertEquals("[15, 30, 45, 60, 90, 120]", java.util.Arrays.toString(saved));

        // A stored interval that is not a choice shows the bar at its first stop and is kept until the bar moves.
        watch.heartRateMode.addProperty("mode", "20");
        settings.findViewById(R.id.title_bar_left_iv).performClick();
        HeartRateSettingActivity again = openSettings();
        // Saving without touching the bar must leave the stored 20 unchanged.
        save(again);
        assertEquals("20", watch.heartRateMode.get("mode").getAsString());
    }
}
