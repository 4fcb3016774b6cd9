/*
 * Logs in, then checks that HeartService.lastSendHeartCommandTime, a static stamp, moves only
 * while a screen is resumed. The stamp is zeroed before each phase, so any non-zero value
 * afterwards proves a new send. A HeartCommand built from the app's stored server address and the
 * logged-in user's id and key is run by hand twice: first with every activity paused, then with
 * the home screen resumed. It returns 200 both times, so being behind changes only whether a beat
 * is recorded, not the command's result.
 */
package com.selravan.kids.component;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import androidx.test.platform.app.InstrumentationRegistry;

import com.android.volley.socket.SocketAddressSwitcher;
import com.selravan.kids.AppHost;
import com.selravan.kids.activities.SBMainActivity_;
import com.selravan.kids.component.command.HeartCommand;
import com.selravan.kids.config.userdefault.AppDefault;
import com.selravan.kids.standin.StandInRule;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The heartbeat keeps the session alive while the app is in front, and stays quiet behind. */
@RunWith(RobolectricTestRunner.class)
@Config(application = StandInRule.TestApp.class)
public class HeartServiceTest {
    @Rule public StandInRule standIn = new StandInRule();

    @Test
    public void theServerHearsTheAppWhileItIsInFrontOnly() {
        AppHost host = new AppHost();
        standIn.server.addAccount("dad@example.com", "secret", null);
        standIn.server.addWatch("dad@example.com", "861234567890123", "Tom");
        // The field is static and outlives earlier tests; clearing it lets the wait below see this
        // run's first beat.
        HeartService.lastSendHeartCommandTime = 0;
        host.logIn("dad@example.com", "secret");
        assertTrue(host.runUntil(() -> host.current() instanceof SBMainActivity_, 30000));
        assertTrue(host.runUntil(() -> HeartService.lastSendHeartCommandTime != 0, 10000)); // at once

        Activity home = host.current();
        AppDefault appDefault = new AppDefault();
        // Built from the same server address file, user id and key that the app uses, so this beat
        // belongs to the logged-in session.
        HeartCommand beat = new HeartCommand(new SocketAddressSwitcher(host.app.getFilesDir() + "/server_config")
                .getServerAddress(), appDefault.getUserid(), appDefault.getUserkey());
        for (Activity screen : host.activities) { // the phone shows another app
            // Every activity is paused, not just the top one, so none is left in front.
            InstrumentationRegistry.getInstrumentation().callActivityOnPause(screen);
        }
        HeartService.lastSendHeartCommandTime = 0;
        assertEquals(200, beat.execute());
        assertEquals(0, HeartService.lastSendHeartCommandTime); // behind: nothing sent

        // Resuming the home screen alone is enough for the app to count as in front again.
        InstrumentationRegistry.getInstrumentation().callActivityOnResume(home);
        assertEquals(200, beat.execute());
        assertNotEquals(0, HeartService.lastSendHeartCommandTime);
    }
}
