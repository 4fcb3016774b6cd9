/*
 * Drives the CID scan screen through the WatchCamera helpers. A valid 16-character code, either
 * shown to the camera or typed into the dialog, opens FillWatchInfoActivity_ with the code in its
 * "imei" extra. The first test reaches the scanner by a real login on an account with no watch;
 * the others open it directly with WatchCamera.openScanScreen. A refused code leaves the scan
 * screen current and shows the cid_format_error toast, and scanning carries on afterwards.
 */
package com.selravan.kids.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.widget.EditText;

import com.selravan.kids.AppHost;
import com.selravan.kids.R;
import com.selravan.kids.standin.StandInRule;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * Adding a watch starts on the scan screen: the watch's QR code held to the camera, or its code typed by
 * hand, opens the form for that watch; a code of another form is refused.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = StandInRule.TestApp.class)
public class AddWatchCidActivityTest {
    @Rule public StandInRule standIn = new StandInRule();

    @Test
    public void scanningTheWatchCodeOpensTheFormForThatWatch() throws Exception {
        standIn.server.addAccount("ann@example.com", "secret", null);
        AppHost host = new AppHost();
        // Granted before login, so the permission is already held by the time the scan screen
        // opens.
        shadowOf(host.app).grantPermissions(Manifest.permission.CAMERA);
        host.logIn("ann@example.com", "secret");
        Activity scan = host.runUntil(AddWatchCidActivity_.class, 20000); // no watch yet: the home screen opens it
        assertEquals(AddWatchCidActivity_.class, scan.getClass());

        // Every test here that scans calls createSurface before showCode.
        WatchCamera.createSurface(scan);
        WatchCamera.showCode(scan, "A1B2C3D4E5F6G7H8");
        Activity form = host.runUntil(FillWatchInfoActivity_.class, 5000);
        assertEquals(FillWatchInfoActivity_.class, form.getClass());
        // The CID travels under the extra key "imei", the same key the WID screen uses for its id.
        assertEquals("A1B2C3D4E5F6G7H8", form.getIntent().getStringExtra("imei"));
    }

    @Test
    public void theHelpTellsWhereTheCodeIsAndTypingTheCodeOpensTheForm() {
        AppHost host = new AppHost();
        Activity scan = WatchCamera.openScanScreen(host, AddWatchCidActivity_.class);

        // The help icon opens a dialog. Its text is searched for across the whole screen with
        // AppHost.texts rather than inside the dialog alone.
        scan.findViewById(R.id.question_iv).performClick();
        Dialog help = ShadowDialog.getLatestDialog();
        assertTrue(AppHost.texts(host.screen()).contains(scan.getString(R.string.qrcode_desc_content)));
        help.findViewById(R.id.sure_btn).performClick();
        assertFalse(help.isShowing());

        scan.findViewById(R.id.add_by_cid_btn).performClick();
        Dialog typing = ShadowDialog.getLatestDialog();
        ((EditText) typing.findViewById(R.id.add_device_et)).setText("A1B2C3D4E5F6G7H8");
        typing.findViewById(R.id.sure_btn).performClick();
        // Typed input needs no camera wait; 500 ms of host time is expected to bring up the form.
        Activity form = host.run(500);
        assertEquals(FillWatchInfoActivity_.class, form.getClass());
        assertEquals("A1B2C3D4E5F6G7H8", form.getIntent().getStringExtra("imei"));
    }

    @Test
    public void aCodeOfAnotherFormIsRefusedWhetherScannedOrTyped() throws Exception {
        AppHost host = new AppHost();
        Activity scan = WatchCamera.openScanScreen(host, AddWatchCidActivity_.class);
        WatchCamera.createSurface(scan);

        // The 15-digit id is one character short of the 16-character CID form, so it is refused
        // while the scan screen stays current.
        WatchCamera.showCode(scan, "123456789012345"); // a WID
        assertEquals(scan, host.run(1000));
        assertEquals(scan.getString(R.string.cid_format_error), ShadowToast.getTextOfLatestToast());
        WatchCamera.showCode(scan, "A1B2C3D4E5F6G7H8"); // scanning goes on
        assertEquals(FillWatchInfoActivity_.class, host.runUntil(FillWatchInfoActivity_.class, 5000).getClass());

        scan.findViewById(R.id.add_by_cid_btn).performClick();
        Dialog typing = ShadowDialog.getLatestDialog();
        // The first code is 15 characters, one short; the second has 16 but ends in '-', so both
        // the length and the characters are checked.
        for (String code : new String[]{"A1B2C3D4E5F6G7H", "A1B2C3D4E5F6G7H-"}) {
            ((EditText) typing.findViewById(R.id.add_device_et)).setText(code);
            typing.findViewById(R.id.sure_btn).performClick();
            // A refused code leaves the typing dialog open, so the same dialog takes the next try.
            assertTrue(code, typing.isShowing());
            assertEquals(scan.getString(R.string.cid_format_error), ShadowToast.getTextOfLatestToast());
        }
    }
}
