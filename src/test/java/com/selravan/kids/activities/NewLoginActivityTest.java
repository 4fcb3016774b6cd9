package com.selravan.kids.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import com.selravan.kids.AppHost;
import com.selravan.kids.R;
import com.selravan.kids.standin.StandInRule;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** NewLoginActivity: logging in by e-mail opens the home screen RMainActivity_, also with an account handed back. */
@RunWith(RobolectricTestRunner.class)
@Config(application = StandInRule.TestApp.class)
public class NewLoginActivityTest {
    /**
     * The rule supplies standIn.server, where each test seeds accounts and watches before any
     * screen starts, so the login has something to find.
     */
    @Rule public StandInRule standIn = new StandInRule();

    @Test
    public void loggingInOpensRMain() {
        standIn.server.addAccount("ann@example.org", "secret1", null);
        // The watch's name, Mia, is what the home screen's name field is expected to show at the
        // end.
        standIn.server.addWatch("ann@example.org", "862000000000001", "Mia");
        AppHost host = new AppHost();
        Activity login = host.start(new Intent(host.app, NewLoginActivity.class));
        ((TextView) login.findViewById(R.id.username_et)).setText("ann@example.org");
        ((TextView) login.findViewById(R.id.email_password_et)).setText("secret1");
        login.findViewById(R.id.login_btn).performClick();

        // Lets the app's pending work run until an RMainActivity_ is on screen, with 30000 as the
        // limit, and returns that activity.
        Activity home = host.runUntil(RMainActivity_.class, 30000);
        assertEquals(RMainActivity_.class, home.getClass());
        // The login screen is expected to close itself once home opens.
        assertTrue(login.isFinishing());
        assertEquals("Mia", ((TextView) home.findViewById(R.id.terminal_name_tv)).getText().toString());
    }

    @Test
    public void anAccountHandedBackByAResetScreenLogsIn() {
        standIn.server.addAccount("ann@example.org", "secret1", null);
        AppHost host = new AppHost();
        Activity login = host.start(new Intent(host.app, NewLoginActivity.class));
        // The click starts the reset screen; the test never runs it, only takes its intent so it
        // can answer it below.
        login.findViewById(R.id.forgotPassword_tv).performClick();
        Intent reset = shadowOf(login).getNextStartedActivity();
        // as the SMS reset hands back its account when it closes
        shadowOf(login).receiveResult(reset, 1, new Intent().putExtra("username", "ann@example.org")
                .putExtra("password", "secret1"));
        // Nothing was typed before this click, so the login can only use the username and password
        // that the result handed back.
        login.findViewById(R.id.login_btn).performClick();
        assertEquals(RMainActivity_.class, host.runUntil(RMainActivity_.class, 30000).getClass());
    }
}
