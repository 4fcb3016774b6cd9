package com.selravan.kids.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.support.v7.widget.RecyclerView;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.selravan.kids.AppHost;
import com.selravan.kids.R;
import com.selravan.kids.standin.StandInRule;
import com.selravan.kids.standin.Watch;

import common.zxing.ZxingUtil;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;
import java.util.List;

/** The watch's profile: each field edited on the profile screen is saved on the server and shown again after a reload. */
@RunWith(RobolectricTestRunner.class)
@Config(application = StandInRule.TestApp.class)
public class TerminalInfoActivityTest {
    @Rule public StandInRule standIn = new StandInRule();

    @Test
    public void eachEditedFieldIsSavedAndShownAgainAfterAReload() {
        standIn.server.addAccount("ann@example.com", "secret", null);
        Watch watch = standIn.server.addWatch("ann@example.com", "A1B2C3D4E5F6G7H8", "Tom");
        AppHost host = new AppHost();
        shadowOf(host.app).grantPermissions(Manifest.permission.CAMERA);
        host.logIn("ann@example.com", "secret");
        // Allows up to 20000 ms of the app's clock for the login to reach the home screen.
        Activity home = host.runUntil(SBMainActivity_.class, 20000);
        Activity profile = WatchUi.openProfile(host, home);

        profile.findViewById(R.id.setting_center_name_edit_btn).performClick();
        // type fills the name dialog the click above opened, and saved blocks until the update
        // toast. The next click therefore opens a new dialog instead of finding this one.
        type("Tommy");
        saved(host);
        profile.findViewById(R.id.phone_info_rl).performClick();
        Dialog number = ShadowDialog.getLatestDialog();
        // The country picker is a separate screen whose result is passed back to the profile by
        // hand. After that, the number dialog is again the latest dialog and receives the typed
        // number.
        number.findViewById(R.id.country_view).performClick();
        Activity countries = host.runUntil(RChooseCountryActivity_.class, 2000);
        countries.findViewById(R.id.am_rl).performClick();
        host.returnResult(profile, countries);
        type("66123456");
        saved(host);
        profile.findViewById(R.id.relation_info_rl).performClick();
        type("Dad");
        saved(host);
        profile.findViewById(R.id.gender_info_rl).performClick();
        ((RadioButton) ShadowDialog.getLatestDialog().findViewById(R.id.setgender_girl_radio_btn)).setChecked(true);
        // The gender confirm is reached with a down-and-up touch instead of performClick, so touch
        // listeners on the button get the event too.
        Ui.touch(ShadowDialog.getLatestDialog().findViewById(R.id.sure_btn));
        saved(host);
        profile.findViewById(R.id.birthday_info_rl).performClick();
        ((DatePicker) ShadowDialog.getLatestDialog().findViewById(R.id.date_picker)).updateDate(2015, 2, 7);
        ShadowDialog.getLatestDialog().findViewById(R.id.sure_btn).performClick();
        saved(host);
        profile.findViewById(R.id.height_info_rl).performClick();
        // The exact value the ruler stops at depends on its scroll limits, so only a range is
        // checked below.
        scrollRuler(host, R.id.height_sv, 0, Integer.MAX_VALUE / 2); // past the ruler's end
        saved(host);
        profile.findViewById(R.id.weight_info_rl).performClick();
        // The weight ruler scrolls sideways, so the large offset goes in x.
        scrollRuler(host, R.id.weight_hsv, Integer.MAX_VALUE / 2, 0);
        saved(host);

        JsonObject info = watch.binding(standIn.server.account("ann@example.com")).info;
        assertEquals("Tommy", info.get("name").getAsString());
        assertEquals("853", info.get("areacode").getAsString());
        assertEquals("66123456", info.get("mobile").getAsString());
        assertEquals("Dad", info.get("relation").getAsString());
        assertEquals(2, info.get("gender").getAsInt());
        assertEquals("2015-03-07", info.get("birthday").getAsString());
        // The saved height and weight are reused in the reload check, so that check does not
        // depend on where the rulers stopped.
        int height = info.get("height").getAsInt(), weight = info.get("weight").getAsInt();
        assertTrue(height + " cm", height >= 30 && height <= 200);
        assertTrue(weight + " kg", weight >= 5 && weight <= 185);

        // Leaves the profile; host.run(500) then yields the screen underneath, from which the
        // profile is opened and loaded again.
        profile.findViewById(R.id.title_bar_left_iv).performClick();
        List<String> shown = AppHost.texts(WatchUi.openProfile(host, host.run(500)).getWindow().getDecorView());
        // The area code and number show joined behind a plus, and height and weight carry their
        // units with no space.
        for (String text : new String[]{"Tommy", "+85366123456", "Dad", profile.getString(R.string.female), "2015-03-07",
                height + "cm", weight + "kg"}) {
            assertTrue(text + " in " + shown, shown.contains(text));
        }
    }

    @Test
    public void aPetsTypeIsChosenInPlaceOfItsGender() {
        standIn.server.addAccount("ann@example.com", "secret", null);
        Watch watch = standIn.server.addWatch("ann@example.com", "A1B2C3D4E5F6G7HA", "Rex"); // a pet's tracker
        AppHost host = new AppHost();
        shadowOf(host.app).grantPermissions(Manifest.permission.CAMERA);
        host.logIn("ann@example.com", "secret");
        Activity profile = WatchUi.openProfile(host, host.runUntil(SBMainActivity_.class, 20000));

        profile.findViewById(R.id.gender_info_rl).performClick();
        Dialog types = ShadowDialog.getLatestDialog();
        RecyclerView grid = (RecyclerView) types.findViewById(R.id.pet_type_rv);
        // Lets the grid lay out; before layout, findViewHolderForAdapterPosition can return null
        // for position 1.
        host.run(200);
        grid.findViewHolderForAdapterPosition(1).itemView.performClick(); // cat
        types.findViewById(R.id.sure_btn).performClick();
        saved(host);

        JsonObject info = watch.binding(standIn.server.account("ann@example.com")).info;
        // Picking grid position 1 saves pettype 1, leaves gender at 0, and the row shows the cat
        // name in place of a gender.
        assertEquals(1, info.get("pettype").getAsInt());
        assertEquals(0, info.get("gender").getAsInt());
        assertEquals(profile.getString(R.string.pet_name_cat), ((TextView) profile.findViewById(R.id.gender_tv)).getText().toString());
    }

    @Test
    public void theWatchQrCodeScansBackToTheWatchId() {
        standIn.server.addAccount("ann@example.com", "secret", null);
        standIn.server.addWatch("ann@example.com", "A1B2C3D4E5F6G7H8", "Tom");
        AppHost host = new AppHost();
        shadowOf(host.app).grantPermissions(Manifest.permission.CAMERA);
        host.logIn("ann@example.com", "secret");
        Activity profile = WatchUi.openProfile(host, host.runUntil(SBMainActivity_.class, 20000));

        profile.findViewById(R.id.qrcode_info_rl).performClick();
        Activity code = host.runUntil(QRCodeActivity_.class, 2000);
        assertEquals(QRCodeActivity_.class, code.getClass());
        Bitmap shown = ((BitmapDrawable) code.findViewById(R.id.qrcode_iv).getBackground()).getBitmap();
        // The drawn bitmap must decode back to the watch id, and the screen must also show the
        // name and the id behind CID:.
        assertEquals("A1B2C3D4E5F6G7H8", ZxingUtil.decode(shown));
        assertTrue(AppHost.texts(code.getWindow().getDecorView()).containsAll(Arrays.asList("Tom", "CID:A1B2C3D4E5F6G7H8")));
    }

    /**
     * Fills myEdit in the latest dialog and touches its sureBtn, so the caller must have just
     * opened a text dialog.
     */
    private static void type(String text) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.myEdit)).setText(text);
        Ui.touch(dialog.findViewById(R.id.sureBtn));
    }

    private static void scrollRuler(AppHost host, int ruler, int x, int y) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The dialog is laid out at its current value before the ruler is scrolled and confirmed.
        host.run(200); // laid out, at the current value
        dialog.findViewById(ruler).scrollTo(x, y);
        Ui.touch(dialog.findViewById(R.id.sure_btn));
    }

    /** Runs the app until the server has answered the save. */
    private static void saved(AppHost host) {
        // Fails unless the next toast, awaited for up to 10 s of app time, carries the
        // update-success text. A refused save and a missing toast both fail here.
        assertEquals(host.app.getString(R.string.info_update_success), WatchUi.awaitToast(host));
    }
}
