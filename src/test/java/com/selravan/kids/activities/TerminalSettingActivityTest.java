/*
 * Exercises the watch settings screen through WatchSettingsFixture, which seeds a parent and one
 * watch with every settings row turned on, then logs in. Commands the screen sends are appended in
 * order to the watch's commands list, so the tests wait for its size and then compare entries. A
 * second account bound without admin rights checks the refusals. Config overrides check which rows
 * are hidden.
 */
package com.selravan.kids.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.view.View;

import com.selravan.kids.R;
import com.selravan.kids.standin.StandInRule;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;


import java.util.Arrays;

/** The watch settings screen: the commands for the watch, and what a guardian may not do. */
@RunWith(RobolectricTestRunner.class)
@Config(application = StandInRule.TestApp.class)
public class TerminalSettingActivityTest {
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
    public void findRestartTurnOffAndClearTheWatch() {
        TerminalSettingActivity settings = f.openSettings();
        assertEquals(View.VISIBLE, settings.findViewById(R.id.search_rl).getVisibility());

        f.tap(R.id.search_rl);
        f.tapDialog(R.id.sureBtn);
        f.tap(R.id.power_reset_rl);
        f.tapDialog(R.id.sureBtn);
        // await polls up to 100 times with 100 ms of app time in between, then fails; the two
        // confirmed commands arrive in tap order.
        f.await(() -> f.watch.commands.size() == 2);
        assertEquals(Arrays.asList("search", "resetwatch"), f.watch.commands);

        // With schpower 2, the first shutdown sends the command followed by a date and time. The
        // second run ticks the no-restart option and sends a bare shutdown.
        f.tap(R.id.shutdown_rl); // schpower 2: the dialog with the power-on time
        f.tapDialog(R.id.sureBtn);
        f.tap(R.id.shutdown_rl);
        f.tapDialog(R.id.no_select_auto_restart_iv);
        f.tapDialog(R.id.sureBtn);
        f.await(() -> f.watch.commands.size() == 4);
        assertTrue(f.watch.commands.get(2).matches("shutdown \\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d"));
        assertEquals("shutdown", f.watch.commands.get(3));

        settings.findViewById(R.id.set_title_bar_right_iv).performClick();
        // The clear option sits in the title bar's popup and needs two confirmations. Afterwards
        // the settings screen finishes and the home screen is on top.
        shadowOf(f.host.app).getLatestPopupWindow().getContentView().findViewById(R.id.pop_reset_rl).performClick();
        f.tapDialog(R.id.sureBtn);
        f.tapDialog(R.id.sureBtn); // the second confirmation
        f.await(settings::isFinishing);
        assertEquals("resetterminal", f.watch.commands.get(4));
        assertEquals(SBMainActivity_.class, f.host.current().getClass());
    }

    @Test
    public void aGuardianMayNotRestartTurnOffOrClearTheWatch() {
        standIn.server.addAccount("dad@example.com", "secret34", null);
        // The false flag binds the second account without the rights the privileged rows check
        // for, so each of those rows answers with a toast.
        standIn.server.bind("dad@example.com", f.watch, false);
        TerminalSettingActivity settings = f.openSettings("dad@example.com", "secret34");
        Dialog shown = ShadowDialog.getLatestDialog();

        f.tap(R.id.power_reset_rl);
        assertEquals(settings.getString(R.string.only_admin_can_reset), ShadowToast.getTextOfLatestToast());
        f.tap(R.id.shutdown_rl);
        assertEquals(settings.getString(R.string.only_admin_can_shutdown), ShadowToast.getTextOfLatestToast());
        settings.findViewById(R.id.set_title_bar_right_iv).performClick();
        shadowOf(f.host.app).getLatestPopupWindow().getContentView().findViewById(R.id.pop_reset_rl).performClick();
        assertEquals(settings.getString(R.string.only_admin_can_clearup), ShadowToast.getTextOfLatestToast());
        // The same dialog is still the latest, so no confirmation opened. After another second of
        // app time, no command has reached the watch.
        assertSame(shown, ShadowDialog.getLatestDialog()); // no confirmation asked
        f.host.run(1000);
        assertTrue(f.watch.commands.isEmpty());
    }

    @Test
    public void opensTheProfileFamilyAndFencesAndHidesTheRowsTheConfigTurnsOff() {
        // addProperty replaces the fixture's 1 for each key, and the empty workmode replaces its
        // 2@1. With these values, seven rows must be gone while the fence row stays.
        for (String row : new String[]{"search_terminal", "volume", "alarm", "silent", "antioff", "time_set"}) {
            f.watch.config.addProperty(row, 0);
        }
        f.watch.config.addProperty("workmode", "");
        TerminalSettingActivity settings = f.openSettings();
        for (int row : new int[]{R.id.search_rl, R.id.volume_rl, R.id.alarm_rl, R.id.silence_btn, R.id.detach_rl,
                R.id.set_watch_time_rl, R.id.location_mode_btn}) {
            assertEquals(View.GONE, settings.findViewById(row).getVisibility());
        }
        assertEquals(View.VISIBLE, settings.findViewById(R.id.fencing_btn).getVisibility());

        // tap returns the screen on top after the click, so its class shows which screen the row
        // opened.
        assertEquals(TerminalInfoActivity_.class, f.tap(R.id.terminal_info_rl).getClass());
        back(f);
        assertEquals(FamilyActivity.class, f.tap(R.id.family_btn).getClass());
        back(f);
        assertEquals(FencingActivity.class, f.tap(R.id.fencing_btn).getClass());
    }

    /**
     * Finishes the screen on top and checks that the settings screen is back, ready for the next
     * row.
     */
    private static void back(WatchSettingsFixture f) {
        f.host.current().finish();
        assertEquals(TerminalSettingActivity_.class, f.host.closeFinished().getClass());
    }
}
