/*
 * Tests the watch's location-mode screen, opened from the watch settings through
 * WatchSettingsFixture. Choosing a mode must reach the watch's workmode config on the server. The
 * home screen below it must follow a switch to manual mode. A mode the server refuses must leave
 * the previous selection shown and stored.
 */
package com.selravan.kids.activities;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.widget.ImageView;

import com.selravan.kids.R;
import com.selravan.kids.standin.StandInRule;
import com.selravan.kids.standin.StandInServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

/** The watch's location mode: saved on the server, followed by the home screen, shown again. */
@RunWith(RobolectricTestRunner.class)
@Config(application = StandInRule.TestApp.class)
public class LocationModeActivityTest {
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
    public void aModeIsSavedAndTheHomeScreenFollowsIt() {
        TerminalSettingActivity settings = f.openSettings();
        // The home screen is the activity just below the settings screen in the host's list.
        Activity home = f.host.activities.get(f.host.activities.indexOf(settings) - 1);
        // The manual marker is hidden while the watch is not in manual mode.
        assertEquals(View.GONE, home.findViewById(R.id.manual_tv).getVisibility());
        LocationModeActivity mode = (LocationModeActivity) f.tap(R.id.location_mode_btn);
        // At the start the exact mode is selected, matching the initial workmode "2@1" checked in
        // the second test.
        assertEquals(R.drawable.mode_select, imageOf(mode, R.id.exactly_iv));

        f.tap(R.id.save_power_rl);
        // Each choice is awaited until the server's stored workmode changes.
        f.await(() -> "3@10".equals(f.watch.config.get("workmode").getAsString()));
        f.tap(R.id.manually_rl);
        f.await(() -> "4@0".equals(f.watch.config.get("workmode").getAsString()));
        f.host.run(500);
        // Choosing manual mode ends with the location_promote toast.
        assertEquals(mode.getString(R.string.location_promote), ShadowToast.getTextOfLatestToast());

        mode.finish();
        f.host.closeFinished(); // event 19: the home screen takes the watch's new mode
        assertEquals(View.VISIBLE, home.findViewById(R.id.manual_tv).getVisibility());

        mode = (LocationModeActivity) f.tap(R.id.location_mode_btn);
        f.host.run(1000);
        // Reopening shows the mode saved on the server, not the screen's default.
        assertEquals(R.drawable.mode_select, imageOf(mode, R.id.manually_iv));
        assertEquals(R.drawable.mode_no_select, imageOf(mode, R.id.exactly_iv));
        assertEquals(R.drawable.mode_no_select, imageOf(mode, R.id.save_power_iv));
    }

    @Test
    public void aModeTheServerRefusesIsNotShown() {
        // Replaces the server's setlocmode handler with a reply of code 1, which the app must
        // treat as a refusal.
        f.server.command("setlocmode", (request, link) -> StandInServer.reply(1, "refused"));
        f.openSettings();
        LocationModeActivity mode = (LocationModeActivity) f.tap(R.id.location_mode_btn);
        f.tap(R.id.save_power_rl);
        f.host.run(1000);
        assertEquals(R.drawable.mode_select, imageOf(mode, R.id.exactly_iv));
        assertEquals(R.drawable.mode_no_select, imageOf(mode, R.id.save_power_iv));
        assertEquals("2@1", f.watch.config.get("workmode").getAsString());
    }

    private static int imageOf(Activity activity, int id) {
        return shadowOf(((ImageView) activity.findViewById(id)).getDrawable()).getCreatedFromResId();
    }
}
