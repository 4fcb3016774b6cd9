/*
 * Logs in to an account that has a watch and gives the account a push id. It then logs out from
 * settings and checks that the server cleared the push id, that the login screen shows, and that a
 * fresh launch goes to login rather than home.
 */
package com.selravan.kids.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Activity;

import com.selravan.kids.AppHost;
import com.selravan.kids.R;
import com.selravan.kids.standin.Account;
import com.selravan.kids.standin.StandInRule;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** Log out from the app settings. */
@RunWith(RobolectricTestRunner.class)
@Config(application = StandInRule.TestApp.class)
public class AppSettingActivityTest {
    @Rule public StandInRule standIn = new StandInRule();

    @Test
    public void logOutStopsPushesAndTheNextStartShowsTheLoginScreen() {
        Account ann = standIn.server.addAccount("ann@example.com", "secret", null);
        standIn.server.addWatch(ann.username, "123456789012345", "Tom");
        AppHost host = new AppHost();
        host.logIn("ann@example.com", "secret");
        Activity home = host.runUntil(() -> host.current() instanceof SBMainActivity_);
        ann.pushId = "client-1"; // pushes on, as the push service registered them
        home.findViewById(R.id.app_setting_btn).performClick();
        Activity settings = host.run(100);
        assertEquals(AppSettingActivity_.class, settings.getClass());

        settings.findViewById(R.id.exit_account).performClick();
        // Logging out is checked on the server's account object, waiting until its pushId is
        // cleared.
        host.runUntil(() -> ann.pushId == null);
        assertNull(ann.pushId);
        assertEquals(LoginActivity.class, host.run(100).getClass());

        // The count is taken here so that the screens created by the next launch can be counted
        // alone.
        int before = host.activities.size();
        host.launch();
        assertEquals(LoginActivity.class, host.run(3000).getClass());
        assertEquals(before + 2, host.activities.size()); // the splash and the login screen: no home screen
    }
}
