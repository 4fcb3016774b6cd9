/*
 * Checks the WID variant of the scan screen. A scanned 16-character CID is refused with
 * wid_format_error, and then a 15-digit id opens the form with that id as "imei" and finishes the
 * scan screen. Typed ids of 14 digits, or of 15 characters ending in a letter, are refused with
 * the dialog left open, until 15 digits are typed.
 */
package com.selravan.kids.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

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

/** The WID scan screen takes a watch id of 15 digits and refuses any other, scanned or typed. */
@RunWith(RobolectricTestRunner.class)
@Config(application = StandInRule.TestApp.class)
public class AddWatchWidActivityTest {
    @Rule public StandInRule standIn = new StandInRule();

    @Test
    public void scanningFifteenDigitsOpensTheFormAndACidIsRefused() throws Exception {
        AppHost host = new AppHost();
        Activity scan = WatchCamera.openScanScreen(host, AddWatchWidActivity_.class);
        WatchCamera.createSurface(scan);

        WatchCamera.showCode(scan, "A1B2C3D4E5F6G7H8");
        // host.run returning the scan screen itself shows that the refused code started no other
        // activity.
        assertEquals(scan, host.run(1000));
        assertEquals(scan.getString(R.string.wid_format_error), ShadowToast.getTextOfLatestToast());

        WatchCamera.showCode(scan, "123456789012345");
        Activity form = host.runUntil(FillWatchInfoActivity_.class, 5000);
        assertEquals(FillWatchInfoActivity_.class, form.getClass());
        assertEquals("123456789012345", form.getIntent().getStringExtra("imei"));
        // Unlike the refusal above, an accepted code finishes the scan screen.
        assertTrue(scan.isFinishing());
    }

    @Test
    public void typingAnIdOtherThanFifteenDigitsIsRefused() {
        AppHost host = new AppHost();
        Activity scan = WatchCamera.openScanScreen(host, AddWatchWidActivity_.class);
        // The manual entry button has the id add_by_cid_btn on this screen as well.
        scan.findViewById(R.id.add_by_cid_btn).performClick();
        Dialog typing = ShadowDialog.getLatestDialog();
        // 14 digits tests the length; 15 characters ending in 'A' tests that only digits pass.
        for (String code : new String[]{"12345678901234", "12345678901234A"}) {
            ((EditText) typing.findViewById(R.id.add_device_et)).setText(code);
            typing.findViewById(R.id.sure_btn).performClick();
            assertTrue(code, typing.isShowing());
            assertEquals(scan.getString(R.string.wid_format_error), ShadowToast.getTextOfLatestToast());
        }
        ((EditText) typing.findViewById(R.id.add_device_et)).setText("123456789012345");
        typing.findViewById(R.id.sure_btn).performClick();
        assertEquals(FillWatchInfoActivity_.class, host.run(500).getClass());
    }
}
