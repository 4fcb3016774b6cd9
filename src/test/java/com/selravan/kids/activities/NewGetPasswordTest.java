package com.selravan.kids.activities;

import static com.selravan.kids.activities.RegisterActivityTest.click;
import static com.selravan.kids.activities.RegisterActivityTest.page;
import static com.selravan.kids.activities.RegisterActivityTest.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;

import com.selravan.kids.AppHost;
import com.selravan.kids.R;
import com.selravan.kids.standin.StandInRule;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.time.Duration;

/** NewGetPassword, as the login screens open it: resetting the password by phone, and on its e-mail tab with the code
 * sent again; back and the other tab. */
@RunWith(RobolectricTestRunner.class)
@Config(application = StandInRule.TestApp.class)
public class NewGetPasswordTest {
    @Rule public StandInRule standIn = new StandInRule();

    /**
     * JUnit builds a new test instance per test, so each test gets its own host.
     */
    private final AppHost host = new AppHost();

    @Test
    public void resettingByPhoneWithTheSmsCode() {
        standIn.server.addAccount("13800000000", "old-secret", "86");
        // An empty username extra starts the reset with nothing filled in.
        Activity reset = host.start(new Intent(host.app, NewGetPassword.class).putExtra("username", ""));
        ViewPager pager = (ViewPager) reset.findViewById(R.id.pager);
        phoneNumberStep(reset, pager, "13800000000");

        finish(pager, "13800000000", "new-secret");
        assertEquals("new-secret", standIn.server.account("13800000000").password);
        assertEquals(100, shadowOf(reset).getResultCode());
    }

    @Test
    public void resettingOnTheEmailTabWithTheCodeSentAgain() {
        standIn.server.addAccount("ann@example.org", "old-secret", null);
        Activity reset = host.start(new Intent(host.app, NewGetPassword.class).putExtra("username", ""));
        ViewPager pager = (ViewPager) reset.findViewById(R.id.pager);
        type(page(pager), R.id.register_username_et, "ann@example.org");
        click(page(pager), R.id.next_step_btn);
        host.runUntil(() -> pager.getCurrentItem() == 2, 10000);
        String first = standIn.server.sentCode("ann@example.org");
        // Moves the main looper's clock 121 s ahead so the resend button accepts a tap.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(121)); // the countdown ends
        click(page(pager), R.id.get_validcode_btn);
        // A resent code differs from the first one recorded by the server.
        assertTrue(host.runUntil(() -> !first.equals(standIn.server.sentCode("ann@example.org")), 10000));

        finish(pager, "ann@example.org", "new-secret");
        assertEquals("new-secret", standIn.server.account("ann@example.org").password);
        assertEquals(100, shadowOf(reset).getResultCode());
    }

    /** The phone tab, China, the number and next. */
    private void phoneNumberStep(Activity reset, ViewPager pager, String number) {
        // Switches to the phone tab and lets it show before the country is chosen.
        reset.findViewById(R.id.phone_regist_tv).performClick();
        host.run(500);
        page(pager).findViewById(R.id.choose_country_rl).performClick();
        Activity chooser = host.run(500);
        chooser.findViewById(R.id.china_rl).performClick();
        // Hands the chooser's China result back to the reset screen.
        host.returnResult(reset, chooser);
        type(page(pager), R.id.register_username_et, number);
        click(page(pager), R.id.next_step_btn);
    }

    /** The code page, the new password, the done page. */
    private void finish(ViewPager pager, String username, String password) {
        // Waits up to 10 s for the code page before reading the code the server sent.
        host.runUntil(() -> pager.getCurrentItem() == 2, 10000);
        type(page(pager), R.id.register_validcode_et, standIn.server.sentCode(username));
        click(page(pager), R.id.next_step_btn);
        host.run(500);
        type(page(pager), R.id.register_password_et, password);
        click(page(pager), R.id.next_step_btn);
        host.runUntil(() -> pager.getCurrentItem() == 4, 10000);
        // Leaving the done page sets result code 100, which both reset tests assert.
        click(page(pager), R.id.next_step_btn);
    }

    @Test
    public void backKeepsTheTabAndThePhoneTabTakesOverFromTheEmailSteps() {
        standIn.server.addAccount("ann@example.org", "old-secret", null);
        standIn.server.addAccount("13800000000", "old-secret", "86");
        Activity reset = host.start(new Intent(host.app, NewGetPassword.class).putExtra("username", ""));
        ViewPager pager = (ViewPager) reset.findViewById(R.id.pager);
        type(page(pager), R.id.register_username_et, "ann@example.org");
        click(page(pager), R.id.next_step_btn);
        host.runUntil(() -> pager.getCurrentItem() == 2, 10000);
        // Back from the e-mail tab's code page.
        reset.findViewById(R.id.title_bar_left_iv).performClick();

        // The phone tab must still work after the e-mail steps were left halfway.
        phoneNumberStep(reset, pager, "13800000000");
        host.runUntil(() -> pager.getCurrentItem() == 2, 10000);
        reset.findViewById(R.id.title_bar_left_iv).performClick();
        assertEquals(1, pager.getCurrentItem()); // the phone tab's first step

        // After back, the number is typed again and the steps are repeated to the end.
        type(page(pager), R.id.register_username_et, "13800000000");
        click(page(pager), R.id.next_step_btn);
        finish(pager, "13800000000", "new-secret");
        assertEquals("new-secret", standIn.server.account("13800000000").password);
    }
}
