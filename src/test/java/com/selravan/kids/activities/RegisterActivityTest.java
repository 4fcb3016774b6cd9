package com.selravan.kids.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import com.selravan.kids.AppHost;
import com.selravan.kids.R;
import com.selravan.kids.standin.Account;
import com.selravan.kids.standin.StandInRule;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

/** RegisterActivity, as the login screens open it: registering by phone, and on its e-mail tab; switching tabs, and a
 * refusal. */
@RunWith(RobolectricTestRunner.class)
@Config(application = StandInRule.TestApp.class)
public class RegisterActivityTest {
    @Rule public StandInRule standIn = new StandInRule();

    private final AppHost host = new AppHost();

    @Test
    public void registeringByPhoneWithTheDiallingCodeAndTheSmsCode() {
        Activity register = host.start(new Intent(host.app, RegisterActivity.class));
        ViewPager pager = (ViewPager) register.findViewById(R.id.pager);
        // Switches to the phone tab before any number is entered.
        register.findViewById(R.id.phone_regist_tv).performClick();
        host.run(500);
        page(pager).findViewById(R.id.choose_country_rl).performClick();
        // Choosing a country opens a chooser activity, which host.run returns once it is on
        // screen.
        Activity chooser = host.run(500);
        chooser.findViewById(R.id.hk_rl).performClick();
        // Closes the chooser and delivers its result to the register screen.
        host.returnResult(register, chooser);
        // Hong Kong's row fills in +852.
        assertEquals("+852", text(page(pager), R.id.choosed_contry_number_et));
        type(page(pager), R.id.register_username_et, "61234567");
        click(page(pager), R.id.next_step_btn);

        host.runUntil(() -> pager.getCurrentItem() == 2, 10000);
        // sentCode reads the code the server sent to that number, as a user would from the
        // message.
        type(page(pager), R.id.register_validcode_et, standIn.server.sentCode("61234567"));
        click(page(pager), R.id.next_step_btn);
        host.run(500);
        type(page(pager), R.id.register_password_et, "secret2");
        click(page(pager), R.id.next_step_btn);

        host.runUntil(() -> pager.getCurrentItem() == 4, 10000);
        Account account = standIn.server.account("61234567");
        // The server stores the dialling code without the plus.
        assertEquals("852", account.country);
        assertEquals("secret2", account.password);
        click(page(pager), R.id.next_step_btn);
        assertTrue(register.isFinishing());
        assertEquals(200, shadowOf(register).getResultCode()); // a new account has no watch: add one
    }

    @Test
    public void registeringOnTheEmailTab() {
        Activity register = host.start(new Intent(host.app, RegisterActivity.class));
        ViewPager pager = (ViewPager) register.findViewById(R.id.pager);
        // The e-mail tab is the page shown on opening; it takes both an address and a phone
        // number, and the title bar's next arrow advances it.
        type(page(pager), R.id.register_username_et, "bob@example.org");
        type(page(pager), R.id.phone_number_et, "61234567");
        register.findViewById(R.id.title_next_iv).performClick();

        host.runUntil(() -> pager.getCurrentItem() == 2, 10000);
        type(page(pager), R.id.register_validcode_et, standIn.server.sentCode("bob@example.org"));
        click(page(pager), R.id.next_step_btn);
        host.run(500);
        type(page(pager), R.id.register_password_et, "secret3");
        click(page(pager), R.id.next_step_btn);

        host.runUntil(() -> pager.getCurrentItem() == 4, 10000);
        assertEquals("secret3", standIn.server.account("bob@example.org").password);
        click(page(pager), R.id.next_step_btn);
        assertEquals(200, shadowOf(register).getResultCode());
    }

    /** The page on screen: the pager lays page i out at i widths from its left. */
    static View page(ViewPager pager) {
        for (int i = 0; i < pager.getChildCount(); i++) {
            // Picks the child whose left edge sits at currentItem times the pager's width: with
            // width 480 and item 2, the child at left 960.
            if (pager.getChildAt(i).getLeft() == pager.getCurrentItem() * pager.getWidth()) {
                return pager.getChildAt(i);
            }
        }
        // Reached when no child sits at that offset, for example before the pager has laid out the
        // new page.
        throw new AssertionError("page " + pager.getCurrentItem() + " not laid out");
    }

    static String text(View page, int id) {
        return ((TextView) page.findViewById(id)).getText().toString();
    }

    static void type(View page, int id, String text) {
        ((TextView) page.findViewById(id)).setText(text);
    }

    /** A tap on a button, which a user can only do while it is enabled. */
    static void click(View page, int id) {
        View button = page.findViewById(id);
        // Fails fast when a step has not enabled its button instead of clicking a disabled view.
        assertTrue("enabled", button.isEnabled());
        button.performClick();
    }

    @Test
    public void afterTheEmailCodeStepThePhoneTabSendsItsOwnCode() {
        Activity register = host.start(new Intent(host.app, RegisterActivity.class));
        ViewPager pager = (ViewPager) register.findViewById(R.id.pager);
        type(page(pager), R.id.register_username_et, "bob@example.org");
        type(page(pager), R.id.phone_number_et, "61234567");
        register.findViewById(R.id.title_next_iv).performClick();
        host.runUntil(() -> pager.getCurrentItem() == 2, 10000);
        // Goes back from the e-mail code page to the first step.
        register.findViewById(R.id.title_bar_left_iv).performClick(); // back to the first step

        // After that back step, the phone tab must still reach its own code page for the number.
        phoneCodePage(register, pager, "61234567");
        assertTrue(page(pager).findViewById(R.id.register_validcode_et) != null);
    }

    @Test
    public void aNumberRegisteredMeanwhileIsReported() {
        Activity register = host.start(new Intent(host.app, RegisterActivity.class));
        ViewPager pager = (ViewPager) register.findViewById(R.id.pager);
        phoneCodePage(register, pager, "61234567");
        type(page(pager), R.id.register_validcode_et, standIn.server.sentCode("61234567"));
        click(page(pager), R.id.next_step_btn);
        host.run(500);
        // The number gets registered between the code step and the password step, so the final
        // request meets an existing account.
        standIn.server.addAccount("61234567", "other", "852");
        type(page(pager), R.id.register_password_et, "secret2");
        click(page(pager), R.id.next_step_btn);
        String exists = register.getString(R.string.username_exists);
        assertTrue(host.runUntil(() -> exists.equals(ShadowToast.getTextOfLatestToast()), 10000));
        // The refusal leaves the pager on the password page.
        assertEquals(3, pager.getCurrentItem());
    }

    /** The phone tab, Hong Kong, the number and next: the SMS code page. */
    private void phoneCodePage(Activity register, ViewPager pager, String number) {
        // Picks Hong Kong in the chooser, types the number and waits for the code page.
        register.findViewById(R.id.phone_regist_tv).performClick();
        host.run(500);
        page(pager).findViewById(R.id.choose_country_rl).performClick();
        Activity chooser = host.run(500);
        chooser.findViewById(R.id.hk_rl).performClick();
        host.returnResult(register, chooser);
        type(page(pager), R.id.register_username_et, number);
        click(page(pager), R.id.next_step_btn);
        host.runUntil(() -> pager.getCurrentItem() == 2, 10000);
    }
}
