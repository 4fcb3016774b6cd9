package com.selravan.kids.activities;

import static com.selravan.kids.activities.EmailRegistActivityTest.enter;
import static com.selravan.kids.activities.EmailRegistActivityTest.onPageOf;
import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.widget.TextView;

import com.selravan.kids.AppHost;
import com.selravan.kids.R;
import com.selravan.kids.config.userdefault.AppDefault;
import com.selravan.kids.standin.Account;
import com.selravan.kids.standin.StandInRule;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** Reset the password by e-mail from the login screen, which then logs in with the new one. */
@RunWith(RobolectricTestRunner.class)
@Config(application = StandInRule.TestApp.class)
public class ResetPasswordByEmailTest {
    @Rule public StandInRule standIn = new StandInRule();

    @Test
    public void resetThenLogInWithTheNewPassword() {
        Account ann = standIn.server.addAccount("ann@example.com", "forgotten", null);
        standIn.server.addWatch(ann.username, "123456789012345", "Tom");
        AppHost host = new AppHost();
        // Written before launch so that the setting is in place when the app starts.
        new AppDefault().setGuidePicVersion(1);
        host.launch();
        // host.run returns the activity on screen after 2000 of running, expected to be the login
        // screen.
        Activity login = host.run(2000);
        ((TextView) login.findViewById(R.id.username_et)).setText("ann@example.com");
        // The address typed here is what the reset screen's first page receives.
        login.findViewById(R.id.forgotPassword_tv).performClick();
        Activity reset = host.run(100);
        assertEquals(ResetPasswordByEmail.class, reset.getClass());

        onPageOf(reset, R.id.register_username_et, R.id.next_step_btn).performClick(); // the address came along
        host.runUntil(() -> reset.findViewById(R.id.register_validcode_et) != null);
        enter(reset, R.id.register_validcode_et, standIn.server.sentCode("ann@example.com"));
        enter(reset, R.id.register_password_et, "remembered");
        host.runUntil(() -> reset.findViewById(R.id.register_username_tv) != null);
        // The same Account object the server holds, so this shows the server changed the password
        // in place.
        assertEquals("remembered", ann.password);

        onPageOf(reset, R.id.register_username_tv, R.id.next_step_btn).performClick();
        host.run(100);
        // Closes the reset screen and hands its result to login, which then logs in with the new
        // password.
        host.returnResult(reset);
        Activity home = host.runUntil(() -> host.current() instanceof SBMainActivity_);
        assertEquals(SBMainActivity_.class, home.getClass());
    }
}
