package com.selravan.kids.activities;

import static com.selravan.kids.activities.RegisterActivityTest.click;
import static com.selravan.kids.activities.RegisterActivityTest.page;
import static com.selravan.kids.activities.RegisterActivityTest.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.ViewPager;

import com.selravan.kids.AppHost;
import com.selravan.kids.R;
import com.selravan.kids.config.userdefault.AppDefault;
import com.selravan.kids.standin.StandInRule;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

/** GetMessageActivity, as the login screen opens it in phone mode: resetting the password with the SMS code; a refused
 * step can be sent again. */
@RunWith(RobolectricTestRunner.class)
@Config(application = StandInRule.TestApp.class)
public class GetMessageActivityTest {
    @Rule public StandInRule standIn = new StandInRule();

    @Test
    public void resettingThePasswordByPhoneWithTheSmsCode() {
        // The account is stored under the bare number with country "86", while the intent passes
        // "+86".
        standIn.server.addAccount("13800000000", "old-secret", "86");
        AppHost host = new AppHost();
        Activity reset = host.start(new Intent(host.app, GetMessageActivity.class).putExtra("phoneNumber", "13800000000")
                .putExtra("countryCode", "+86").putExtra("countryName", "Mainland China"));
        ViewPager pager = (ViewPager) reset.findViewById(R.id.pager);
        // The first step asks the server for an SMS code for the number in the extras; page 1 is
        // where the code is entered.
        click(page(pager), R.id.next_step_btn);

        host.runUntil(() -> pager.getCurrentItem() == 1, 10000);
        // The code is read back from the server's record of what it sent, so it always matches.
        type(page(pager), R.id.register_validcode_et, standIn.server.sentCode("13800000000"));
        click(page(pager), R.id.next_step_btn);
        // Gives the accepted code time to move the pager on before the password is typed into the
        // next page.
        host.run(500);
        type(page(pager), R.id.register_password_et, "new-secret");
        click(page(pager), R.id.next_step_btn);

        // Page 3 is the done page; it appears only after the server has taken the new password.
        host.runUntil(() -> pager.getCurrentItem() == 3, 10000);
        assertEquals("new-secret", standIn.server.account("13800000000").password);
        // The app's own saved password, read through AppDefault, is updated as well as the
        // server's.
        assertEquals("new-secret", new AppDefault().getPassword());
        click(page(pager), R.id.next_step_btn);
        assertEquals(100, shadowOf(reset).getResultCode()); // the login screen logs in
    }

    @Test
    public void aRefusedNumberOrCodeLeavesTheStepsButtonForAnotherTry() {
        standIn.server.addAccount("13800000000", "old-secret", "86");
        AppHost host = new AppHost();
        // The extras carry 13900000000, which has no account, so the first step must be refused.
        Activity reset = host.start(new Intent(host.app, GetMessageActivity.class).putExtra("phoneNumber", "13900000000")
                .putExtra("countryCode", "+86").putExtra("countryName", "Mainland China"));
        ViewPager pager = (ViewPager) reset.findViewById(R.id.pager);
        click(page(pager), R.id.next_step_btn);
        String unknown = reset.getString(R.string.phonenumber_not_exist);
        assertTrue(host.runUntil(() -> unknown.equals(ShadowToast.getTextOfLatestToast()), 10000));
        // A refused step re-enables the button, which is what lets the user retry from the same
        // page.
        assertTrue(page(pager).findViewById(R.id.next_step_btn).isEnabled());

        type(page(pager), R.id.register_username_et, "13800000000");
        click(page(pager), R.id.next_step_btn);
        host.runUntil(() -> pager.getCurrentItem() == 1, 10000);
        String code = standIn.server.sentCode("13800000000");
        // Picks whichever of two fixed codes differs from the one sent, so the entered code is
        // always wrong.
        type(page(pager), R.id.register_validcode_et, code.equals("000000") ? "111111" : "000000");
        click(page(pager), R.id.next_step_btn);
        host.run(500);
        type(page(pager), R.id.register_password_et, "new-secret");
        click(page(pager), R.id.next_step_btn);
        String wrong = reset.getString(R.string.validcode_wrong);
        assertTrue(host.runUntil(() -> wrong.equals(ShadowToast.getTextOfLatestToast()), 10000));
        assertTrue(page(pager).findViewById(R.id.next_step_btn).isEnabled());
        // After a wrong code the server still holds the old password.
        assertEquals("old-secret", standIn.server.account("13800000000").password);
    }
}
