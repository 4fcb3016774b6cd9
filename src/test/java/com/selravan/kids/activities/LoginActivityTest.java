package com.selravan.kids.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.TextView;

import com.selravan.kids.AppHost;
import com.selravan.kids.R;
import com.selravan.kids.config.userdefault.AppDefault;
import com.selravan.kids.config.userdefault.CacheEntry;
import com.selravan.kids.standin.StandInRule;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

/** Log in on the login screen with e-mail and password, or with a phone number. */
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
        // Waits until the home screen is in front, using runUntil's default limit.
        Activity home = host.runUntil(() -> host.current() instanceof SBMainActivity_);
        assertEquals(SBMainActivity_.class, home.getClass());
        assertTrue(AppHost.texts(host.screen()).contains("Tom"));
    }

    @Test
    public void aWrongPasswordIsRefusedAndAnEmptyFieldIsNotSent() {
        standIn.server.addAccount("ann@example.com", "secret", null);
        AppHost host = new AppHost();
        // A password of spaces counts as empty, so nothing is sent.
        Activity login = host.logIn("ann@example.com", "   ");
        assertEquals(LoginActivity.class, login.getClass());
        assertEquals(login.getString(R.string.input_empty), ShadowToast.getTextOfLatestToast());
        // Zero connections proves the empty check happens before any network call.
        assertEquals(0, standIn.server.connections());

        ((TextView) login.findViewById(R.id.email_password_et)).setText("guess");
        login.findViewById(R.id.login_btn).performClick();
        String wrong = login.getString(R.string.account_password_wrong);
        // The wait's result is not checked, so the next line asserts the toast itself.
        host.runUntil(() -> wrong.equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(wrong, ShadowToast.getTextOfLatestToast());
        assertEquals(LoginActivity.class, host.current().getClass());
    }

    @Test
    public void thePasswordIsKeptEncipheredAndReadBackForTheNextStart() {
        standIn.server.addAccount("ann@example.com", "secret", null);
        AppHost host = new AppHost();
        host.logIn("ann@example.com", "secret");
        host.runUntil(() -> host.current() instanceof SBMainActivity_);
        // Dumps the app_config preferences, opened with mode 0 (MODE_PRIVATE), to show the plain
        // password is absent.
        String saved = host.app.getSharedPreferences("app_config", 0).getAll().toString();
        assertFalse(saved, saved.contains("secret"));
        CacheEntry.clear(); // a new process: the automatic log-in reads it back
        assertEquals("secret", new AppDefault().getPassword());
    }

    @Test
    public void thePromptSwitchesToLoggingInWithAPhoneNumber() {
        standIn.server.addAccount("13800000000", "secret", "86");
        AppHost host = new AppHost();
        // Marks the guide as seen, so the launch reaches the login screen instead of the guide.
        new AppDefault().setGuidePicVersion(1);
        host.launch();
        Activity login = host.run(2000);
        TextView prompt = (TextView) login.findViewById(R.id.choose_login_tv);
        // One tap switches to phone login, and the prompt then offers e-mail instead.
        prompt.performClick();
        assertEquals(login.getString(R.string.login_email_notice), prompt.getText().toString());
        login.findViewById(R.id.choose_country_rl).performClick();
        Activity chooser = host.run(500);
        chooser.findViewById(R.id.china_rl).performClick();
        // Delivers the chooser's result to the login screen as the system would on return.
        host.returnResult(login, chooser);
        ((TextView) login.findViewById(R.id.username_et)).setText("13800000000");
        ((TextView) login.findViewById(R.id.email_password_et)).setText("secret");
        login.findViewById(R.id.login_btn).performClick();
        assertEquals(SBMainActivity_.class, host.runUntil(() -> host.current() instanceof SBMainActivity_).getClass());
        // The chosen country is saved as "86" alongside the login.
        assertEquals("86", new AppDefault().getCountry());
    }
}
