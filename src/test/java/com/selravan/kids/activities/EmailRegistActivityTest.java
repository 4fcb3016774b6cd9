/*
 * Walks e-mail registration from the login screen through its pager steps against the rule's
 * server. Step one takes the address and phone number. Step two takes the code the server sent,
 * step three the password, and the last step offers to add a watch. One test follows this path
 * into the main screen and checks an account exists. The other enters a code that differs from the
 * sent one and checks that a refusal toast shows and no account is made.
 */
package com.selravan.kids.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.app.Activity;
import android.view.View;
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

/** Register by e-mail from the login screen, steps 1 to 4. */
@RunWith(RobolectricTestRunner.class)
@Config(application = StandInRule.TestApp.class)
public class EmailRegistActivityTest {
    @Rule public StandInRule standIn = new StandInRule();

    private AppHost host;
    private Activity login;

    /** Opens the registration from the login screen and fills step 1. */
    private Activity stepOne() {
        host = new AppHost();
        new com.selravan.kids.config.userdefault.AppDefault().setGuidePicVersion(1);
        host.launch();
        // Whatever activity is in front after two seconds is taken as the login screen; its
        // register link opens the registration.
        login = host.run(2000);
        login.findViewById(R.id.rigister_tv).performClick();
        Activity regist = host.run(100);
        assertEquals(EmailRegistActivity.class, regist.getClass());
        ((TextView) regist.findViewById(R.id.register_username_et)).setText("bob@example.com");
        ((TextView) regist.findViewById(R.id.phone_number_et)).setText("5551234");
        // Every step page has a next button with the same id, so the button is looked up on the
        // page holding the username field.
        onPageOf(regist, R.id.register_username_et, R.id.next_step_btn).performClick();
        // The code field appearing is what marks that step two is on screen; runUntil keeps the
        // looper going until then.
        host.runUntil(() -> regist.findViewById(R.id.register_validcode_et) != null); // step 2 shows
        return regist;
    }

    /** The view id on the step page that holds field (the steps share their button ids). */
    static View onPageOf(Activity regist, int field, int id) {
        // Climbs from the field through its parents until the parent is the pager itself; that
        // view is the step page. The field must lie inside the pager, or the climb runs past the
        // root.
        View page = regist.findViewById(field);
        while (page.getParent() != regist.findViewById(R.id.pager)) {
            page = (View) page.getParent();
        }
        return page.findViewById(id);
    }

    /**
     * Fills one field and presses the next button on that field's own page, which moves the pager
     * on by one step.
     */
    static void enter(Activity regist, int field, String text) {
        ((TextView) regist.findViewById(field)).setText(text);
        onPageOf(regist, field, R.id.next_step_btn).performClick();
    }

    @Test
    public void registerLogsInAndOffersToAddAWatch() {
        Activity regist = stepOne();
        enter(regist, R.id.register_validcode_et, standIn.server.sentCode("bob@example.com"));
        enter(regist, R.id.register_password_et, "secret1");
        // The username text only exists on the last page, so its appearance means the password
        // step went through.
        host.runUntil(() -> regist.findViewById(R.id.register_username_tv) != null);
        TextView choice = (TextView) onPageOf(regist, R.id.register_username_tv, R.id.next_step_btn);
        assertEquals(regist.getString(R.string.add_watch), choice.getText().toString());
        assertNotNull(standIn.server.account("bob@example.com"));

        choice.performClick();
        host.run(100);
        // The registration's result is handed back to its caller, which lets the flow go on to the
        // main screen.
        host.returnResult(regist);
        assertEquals(SBMainActivity_.class, host.runUntil(() -> host.current() instanceof SBMainActivity_).getClass());
    }

    @Test
    public void aCodeThatDoesNotMatchIsRefused() {
        Activity regist = stepOne();
        String code = standIn.server.sentCode("bob@example.com");
        // Picks a code sure to differ from the one sent: 000000, or 111111 when 000000 happened to
        // be sent.
        enter(regist, R.id.register_validcode_et, code.equals("000000") ? "111111" : "000000");
        enter(regist, R.id.register_password_et, "secret1");
        String wrong = regist.getString(R.string.validcode_wrong);
        // The refusal arrives only as a toast after the password step, so the test waits for that
        // text before checking that no account was created.
        host.runUntil(() -> wrong.equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(wrong, ShadowToast.getTextOfLatestToast());
        assertNull(standIn.server.account("bob@example.com"));
    }
}
