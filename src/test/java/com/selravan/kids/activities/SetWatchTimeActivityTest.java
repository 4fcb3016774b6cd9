/*
 * Checks that a clock sync started from the watch-time screen ends in the done state and shows a
 * full date and time. A WatchSettingsFixture built per test on the rule's server provides the taps
 * and waits, and openSettings must run before a setting row is tapped.
 */
package com.selravan.kids.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import com.selravan.kids.R;
import com.selravan.kids.standin.StandInRule;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** Setting the watch's clock: the clock-sync stream, and the time the watch took. */
@RunWith(RobolectricTestRunner.class)
@Config(application = StandInRule.TestApp.class)
public class SetWatchTimeActivityTest {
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
    public void theWatchTakesTheNetworkTime() {
        f.openSettings();
        SetWatchTimeActivity clock = (SetWatchTimeActivity) f.tap(R.id.set_watch_time_rl);
        TextView state = (TextView) clock.findViewById(R.id.sync_state_tv);
        TextView watchTime = (TextView) clock.findViewById(R.id.watch_time_tv);

        f.tap(R.id.sync_time_btn);
        // Waits until the state leaves the sending text, then requires done, so any failure text
        // fails the test.
        f.await(() -> !clock.getString(R.string.set_watch_time_sending).equals(state.getText().toString()));
        assertEquals(clock.getString(R.string.set_watch_time_done), state.getText().toString());
        // Only the yyyy-MM-dd HH:mm:ss form is checked, not the time itself.
        assertTrue(watchTime.getText().toString().matches("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d"));
    }
}
