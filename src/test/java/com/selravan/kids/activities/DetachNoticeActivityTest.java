/*
 * Checks that the take-off alert's period and days are saved to the rule's server and shown again
 * when the screen reopens. A WatchSettingsFixture is built from that server before the test and
 * closed after it. The test opens the alert from the watch settings and checks the defaults. It
 * then sets the start time to 07:30, unticks Sunday and Saturday and saves. It checks the JSON the
 * watch received, then reopens the screen and checks the same choices are shown.
 */
package com.selravan.kids.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.widget.CheckBox;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.selravan.kids.R;
import com.selravan.kids.standin.StandInRule;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

/** The take-off alert's period and days: saved on the server and shown again. */
@RunWith(RobolectricTestRunner.class)
@Config(application = StandInRule.TestApp.class)
public class DetachNoticeActivityTest {
    @Rule public StandInRule standIn = new StandInRule();
    private WatchSettingsFixture f;

    @Before
    public void seed() {
        f = new WatchSettingsFixture(standIn.server);
    }

    @After
    public void close() {
        f.close();
    }

    @Test
    public void theTakeOffAlertIsSavedAndShownAgain() {
        f.openSettings();
        DetachNoticeActivity notice = (DetachNoticeActivity) f.tap(R.id.detach_rl);
        // A fresh alert starts at 00:00 with every day ticked, so the all-week box is on.
        assertEquals("00:00", ((TextView) notice.findViewById(R.id.begin_time_tv)).getText().toString());
        assertTrue(((CheckBox) notice.findViewById(R.id.checkbox_allweek)).isChecked());

        f.tap(R.id.begin_time_tv);
        TimePickerDialog picker = (TimePickerDialog) ShadowDialog.getLatestDialog();
        picker.updateTime(7, 30);
        // Pressing the picker's positive button is what writes 07:30 back into the start field;
        // updateTime alone only moves the picker.
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        f.tap(R.id.checkbox_sunday);
        f.tap(R.id.checkbox_saturday);
        f.tap(R.id.save_btn);
        // Saving ends the screen only after the request returns, so the stored JSON is read once
        // the activity is finishing.
        f.await(notice::isFinishing);
        JsonObject saved = f.watch.detachNotice;
        assertEquals("07:30", saved.get("begintime").getAsString());
        assertEquals("23:59", saved.get("endtime").getAsString());
        assertEquals(1, saved.get("isopen").getAsInt());
        // The week is a bit mask: 0b0111110 (62) has only the two outer bits clear, matching the
        // two days unticked above, while the end time stays at its default 23:59.
        assertEquals(0b0111110, saved.get("week").getAsInt());
        f.host.closeFinished();

        notice = (DetachNoticeActivity) f.tap(R.id.detach_rl);
        // The second opening shows the saved start time and days, and with one day off the
        // all-week box is no longer ticked.
        assertEquals("07:30", ((TextView) notice.findViewById(R.id.begin_time_tv)).getText().toString());
        assertFalse(((CheckBox) notice.findViewById(R.id.checkbox_sunday)).isChecked());
        assertTrue(((CheckBox) notice.findViewById(R.id.checkbox_monday)).isChecked());
        assertFalse(((CheckBox) notice.findViewById(R.id.checkbox_allweek)).isChecked());
    }
}
