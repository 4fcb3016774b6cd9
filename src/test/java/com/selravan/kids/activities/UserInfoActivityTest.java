package com.selravan.kids.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioButton;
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
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;

/**
 * My profile: avatar from the album (cropped), nickname, gender and age, saved over HTTP and shown again.
 * Real graphics, so that the cropped avatar is a real PNG of its real size.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = StandInRule.TestApp.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class UserInfoActivityTest {
    @Rule public StandInRule standIn = new StandInRule();

    private AppHost host;
    private Account account;

    /**
     * Creates the account, logs in and walks from home through app settings to the profile,
     * setting the host and account fields as it goes. It then polls up to 50 times, 200 ms apart,
     * while the progress shows, so the fields are loaded before any edit.
     */
    private UserInfoActivity openProfile() {
        account = standIn.server.addAccount("ann@example.com", "secret1", null);
        host = new AppHost();
        host.logIn("ann@example.com", "secret1");
        host.runUntil(SBMainActivity_.class, 20000).findViewById(R.id.app_setting_btn).performClick();
        host.runUntil(AppSettingActivity_.class, 2000).findViewById(R.id.user_view).performClick();
        UserInfoActivity profile = (UserInfoActivity) host.runUntil(UserInfoActivity_.class, 2000);
        for (int i = 0; i < 50 && profile.isProgressShow(); i++) {
            host.run(200);
        }
        return profile;
    }

    /** Opens the edit dialog of the field, types the text and confirms with a tap. */
    private String edit(View field, String text) {
        field.performClick();
        host.run(200);
        Dialog dialog = ShadowDialog.getLatestDialog();
        EditText input = (EditText) dialog.findViewById(R.id.myEdit);
        input.setText(text);
        // Read after setText, so the caller sees any truncation by the field's input filter before
        // the dialog is confirmed.
        String kept = input.getText().toString();
        Ui.touch(dialog.findViewById(R.id.sureBtn));
        return kept;
    }

    @Test
    public void avatarNicknameGenderAndAgeAreSavedAndShownAgain() throws Exception {
        UserInfoActivity profile = openProfile();
        assertEquals("ann@example.com", profile.user_account_tv.getText().toString());

        edit(profile.user_name_tv, "Ann");
        edit(profile.user_age_tv, "36");
        // The gender dialog confirms with a plain click; checking the female button is stored as
        // sex 2.
        profile.user_gender_tv.performClick();
        Dialog gender = ShadowDialog.getLatestDialog();
        ((RadioButton) gender.findViewById(R.id.setgender2_female_rb)).setChecked(true);
        gender.findViewById(R.id.sure_btn).performClick();

        profile.user_header_iv.performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.choose_album_tv).performClick();
        host.run(200);
        // host.external records intents sent outside the app; the last one must be the album pick
        // from the phone's image store.
        Intent pick = host.external.get(host.external.size() - 1);
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        assertEquals(android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI, pick.getData()); // the phone's photos
        File photo = new File(profile.getCacheDir(), "photo.png");
        // A 400 × 300 solid red bitmap is written as PNG to the cache and handed back as the
        // album's result.
        Bitmap bitmap = Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.RED);
        try (FileOutputStream out = new FileOutputStream(photo)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        shadowOf(profile).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        Activity crop = host.runUntil(CropImageActivity_.class, 2000);
        // Gives the crop screen a second to load the image; the loop after the crop waits up to 5
        // s for it to finish.
        host.run(1000);
        crop.findViewById(R.id.cropButton).performClick();
        for (int i = 0; i < 50 && !crop.isFinishing(); i++) {
            host.run(100);
        }
        // The crop screen's result is forwarded to the profile by hand, with its request intent,
        // result code and data.
        shadowOf(profile).receiveResult(crop.getIntent(), shadowOf(crop).getResultCode(), shadowOf(crop).getResultIntent());

        // Going back saves the edits. The loop waits up to 10 s for the profile to finish, after
        // which the account must hold the name, sex 2, age 36 and a picture.
        profile.findViewById(R.id.title_bar_left_iv).performClick();
        for (int i = 0; i < 50 && !profile.isFinishing(); i++) {
            host.run(200);
        }
        assertEquals("Ann", account.name);
        assertEquals(2, account.sex);
        assertEquals(36, account.age);
        assertNotNull(account.picture);

        Activity settings = host.runUntil(AppSettingActivity_.class, 2000);
        // waitFor is given the saved nickname and later the age, so the reopened screen's fields
        // are read only after the reload.
        HeartRateActivityTest.waitFor(host, "Ann");
        settings.findViewById(R.id.user_view).performClick();
        UserInfoActivity again = (UserInfoActivity) host.runUntil(UserInfoActivity_.class, 2000);
        HeartRateActivityTest.waitFor(host, "36");
        assertEquals("Ann", again.user_name_tv.getText().toString());
        assertEquals(again.getString(R.string.female), again.user_gender_tv.getText().toString());
        // The reopened screen refers to the same picture id the account stored from the upload.
        assertEquals(account.pictureid, again.info.pictureid);
    }

    @Test
    public void nameAndAgeKeepTheirLimitsAndEmptyInputIsRefused() {
        host = new AppHost();
        // Started directly with nobody logged in, so only the dialogs' own limits are exercised.
        UserInfoActivity profile = (UserInfoActivity) host.start(new Intent(host.app, UserInfoActivity_.class));
        host.run(1000);

        // A 20-letter name keeps 16 letters, but the 11-character mixed name keeps only 9
        // characters. So the limit does not count each character as one.
        assertEquals("abcdefghijklmnop", edit(profile.user_name_tv, "abcdefghijklmnopqrst"));
        assertEquals("Ann小明小明小明", edit(profile.user_name_tv, "Ann小明小明小明小明"));
        assertEquals("Ann小明小明小明", profile.user_name_tv.getText().toString());
        // The age field keeps three digits, and the confirmed 123 becomes the int age.
        assertEquals("123", edit(profile.user_age_tv, "1234"));
        assertEquals(123, profile.info.age);

        // A name of only spaces is refused with the input-empty toast, and the earlier name stays.
        edit(profile.user_name_tv, "  ");
        assertEquals(profile.getString(R.string.input_empty), ShadowToast.getTextOfLatestToast());
        assertEquals("Ann小明小明小明", profile.info.name);
    }
}
