package com.selravan.kids.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import com.selravan.kids.AppHost;
import com.selravan.kids.R;
import com.selravan.kids.standin.StandInRule;
import com.selravan.kids.standin.Account;
import com.selravan.kids.standin.StandInServer;
import com.selravan.kids.standin.Watch;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.Collections;

/** Binding a watch from the form: the server decides what the account becomes, and the form shows it. */
@RunWith(RobolectricTestRunner.class)
@Config(application = StandInRule.TestApp.class)
public class FillWatchInfoActivityTest {
    /**
     * JUnit builds a new test object for each method, so each test starts with an empty server of
     * its own.
     */
    @Rule public StandInRule standIn = new StandInRule();

    @Test
    public void bindingAWatchThatNobodyHoldsMakesMeItsAdminAndTheHomeScreenShowsIt() throws Exception {
        standIn.server.addAccount("ann@example.com", "secret", null);
        Watch watch = standIn.server.addWatch("A1B2C3D4E5F6G7H8");
        AppHost host = new AppHost();
        // The camera permission is granted through Robolectric's shadow application before login,
        // so the scan screen finds it already held.
        shadowOf(host.app).grantPermissions(Manifest.permission.CAMERA);
        host.logIn("ann@example.com", "secret");
        Activity scan = host.runUntil(AddWatchCidActivity_.class, 20000);
        WatchCamera.createSurface(scan);
        // The code shown to the camera equals the id given to addWatch above, so the form that
        // follows is for that watch.
        WatchCamera.showCode(scan, "A1B2C3D4E5F6G7H8");
        Activity form = host.runUntil(FillWatchInfoActivity_.class, 5000);

        ((EditText) form.findViewById(R.id.watch_name_et)).setText("Tom");
        form.findViewById(R.id.country_view).performClick();
        Activity countries = host.runUntil(RChooseCountryActivity_.class, 2000);
        countries.findViewById(R.id.hk_rl).performClick();
        // returnResult hands the picker's result back to the form, as the system would when the
        // picker finishes; only after that does the country view read "+852".
        host.returnResult(form, countries);
        assertEquals("+852", ((TextView) form.findViewById(R.id.country_view)).getText().toString());
        ((EditText) form.findViewById(R.id.watch_phone_num_et)).setText("61234567");
        // The first press of the title bar's right button is followed by use of the relation grid,
        // and the second press sends the form.
        form.findViewById(R.id.title_bar_right_iv).performClick();
        GridView relations = (GridView) form.findViewById(R.id.set_relation_gv);
        relations.performItemClick(null, 1, 1); // Mom
        form.findViewById(R.id.title_bar_right_iv).performClick();

        Dialog added = WatchUi.awaitDialog(host, form.getString(R.string.add_terminal_success), 20000);
        // The binding is read from the server's side; owner is true because no account held this
        // watch before.
        Watch.Binding binding = watch.binding(standIn.server.account("ann@example.com"));
        assertTrue(binding.owner);
        assertEquals("Mom", binding.info.get("relation").getAsString());
        // The form shows "+852" but the server stores the area code as "852", without the plus
        // sign.
        assertEquals("852", binding.info.get("areacode").getAsString());
        assertEquals("61234567", binding.info.get("mobile").getAsString());

        Ui.touch(added.findViewById(R.id.sureBtn));
        Activity home = host.runUntil(SBMainActivity_.class, 5000);
        // A further run after the home screen appears gives it time to fill in before its texts
        // are read; "Tom" is the name typed into the form.
        host.run(1000);
        assertTrue(AppHost.texts(home.getWindow().getDecorView()).contains("Tom"));
    }

    @Test
    public void theServerDecidesWhatTheAccountBecomesAndTheFormShowsIt() {
        StandInServer server = standIn.server;
        server.addAccount("ann@example.com", "secret", null);
        server.addAccount("bob@example.com", "secret", null);
        Watch open = server.addWatch("bob@example.com", "B1B2C3D4E5F6G7H8", "Lily");
        // Without this property, as on closed below, a join becomes a request to the admin and not
        // a binding.
        open.config.addProperty("confirmstate", 1); // the admin lets others follow it
        Watch closed = server.addWatch("bob@example.com", "C1B2C3D4E5F6G7H8", "Max");
        Watch full = server.addWatch("bob@example.com", "D1B2C3D4E5F6G7H8", "Sam");
        full.config.addProperty("confirmstate", 1);
        // i runs from 1 to 29, so 29 extra accounts are bound to full without ownership, on top of
        // bob's.
        for (int i = 1; i < 30; i++) {
            server.bind(server.addAccount("p" + i + "@example.com", "secret", null).username, full, false);
        }
        AppHost host = new AppHost();
        shadowOf(host.app).grantPermissions(Manifest.permission.CAMERA);
        host.logIn("ann@example.com", "secret");
        // This only waits for login to get past the home screen; bind opens the form directly with
        // an intent and never scans.
        host.runUntil(AddWatchCidActivity_.class, 20000);
        Account ann = server.account("ann@example.com");

        assertEquals(host.app.getString(R.string.add_success), bind(host, "B1B2C3D4E5F6G7H8"));
        assertFalse(open.binding(ann).owner);
        assertEquals(host.app.getString(R.string.cid_apply_success_content), bind(host, "C1B2C3D4E5F6G7H8"));
        assertEquals(null, closed.binding(ann));
        // closed.requests records ann as the one account asking to join, while no binding exists
        // yet.
        assertEquals(Collections.singletonList(ann), closed.requests);
        assertEquals(host.app.getString(R.string.add_watch_too_many_people), bind(host, "D1B2C3D4E5F6G7H8"));
        assertEquals(null, full.binding(ann));
        for (int i = 0; i < 5; i++) {
            assertEquals(host.app.getString(R.string.cid_invalied), bind(host, "E1B2C3D4E5F6G7H8")); // nobody made it
        }
        // After the five failures a known id is refused too, so the refusal counts attempts across
        // ids and not per id.
        assertEquals(host.app.getString(R.string.add_too_much_times), bind(host, "B1B2C3D4E5F6G7H8"));
    }

    /** Fills in the form for the watch id and binds it; returns the message of the prompt that answers. */
    private static String bind(AppHost host, String imei) {
        // The "imei" extra gives the form its watch id, in place of a scan.
        Activity form = host.start(new Intent(host.app, FillWatchInfoActivity_.class).putExtra("imei", imei));
        ((EditText) form.findViewById(R.id.watch_name_et)).setText("Tom");
        form.findViewById(R.id.country_view).performClick();
        Activity countries = host.runUntil(RChooseCountryActivity_.class, 2000);
        countries.findViewById(R.id.china_rl).performClick();
        host.returnResult(form, countries);
        ((EditText) form.findViewById(R.id.watch_phone_num_et)).setText("13900001111");
        form.findViewById(R.id.title_bar_right_iv).performClick();
        // Two presses: the first leads to the relation step, and the second sends with no relation
        // picked here.
        form.findViewById(R.id.title_bar_right_iv).performClick();
        Dialog prompt = WatchUi.awaitPrompt(host, 20000);
        String message = ((TextView) prompt.findViewById(R.id.dialog_msg_tv)).getText().toString();
        prompt.dismiss();
        // The prompt is dismissed and the form finished so that the next call's awaitPrompt and
        // form do not meet this call's leftovers.
        form.finish();
        return message;
    }
}
