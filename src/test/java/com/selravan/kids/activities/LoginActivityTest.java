package com.selravan.kids.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.TextView;

import com.selravan.kids.AppHost;
import com.selravan.kids.R;
import com.selravan.kids.standin.StandInRule;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

/** Log in on the login screen with e-mail and password. */
@RunWith(RobolectricTestRunner.class)
@Config(application = StandInRule.TestApp.class)
public class LoginActivityTest {
    @Rule public StandInRule standIn = new StandInRule();

    @Test
    public void logInOpensTheHomeScreenWithTheWatches() {
        standIn.server.addAccount("ann@example.com", "secret", null);
        standIn.server.addWatch("ann@example.com", "123456789012345", "Tom");
        AppHost host = new AppHost();
        host.logIn("ann@example.com", "secret");
        Activity home = host.runUntil(() -> host.current() instanceof SBMainActivity_);
        assertEquals(SBMainActivity_.class, home.getClass());
        assertTrue(AppHost.texts(host.screen()).contains("Tom"));
    }

    @Test
    public void aWrongPasswordIsRefusedAndAnEmptyFieldIsNotSent() {
        standIn.server.addAccount("ann@example.com", "secret", null);
        AppHost host = new AppHost();
        Activity login = host.logIn("ann@example.com", "   ");
        assertEquals(LoginActivity.class, login.getClass());
        assertEquals(login.getString(R.string.input_empty), ShadowToast.getTextOfLatestToast());
        assertEquals(0, standIn.server.connections());

        ((TextView) login.findViewById(R.id.email_password_et)).setText("guess");
        login.findViewById(R.id.login_btn).performClick();
        String wrong = login.getString(R.string.account_password_wrong);
        host.runUntil(() -> wrong.equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(wrong, ShadowToast.getTextOfLatestToast());
        assertEquals(LoginActivity.class, host.current().getClass());
    }
}
