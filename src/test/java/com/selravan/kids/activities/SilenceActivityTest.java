/*
 * Exercises the silence-period list and its editor, reading the saved periods directly from the
 * watch's silences array on the server. Each change is made in the editor and saved, and the list
 * is checked after closeFinished clears the finished editor. The week is a bitmask: the assertions
 * tie Mon to Fri to 0b0111110 and adding Saturday to 0b1111110. The second test checks that saving
 * is refused for any end that is not strictly later than the start, including an end one minute
 * earlier.
 */
package com.selravan.kids.activities;

import static com.selravan.kids.activities.AlarmActivityTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.view.View;
import android.widget.ListView;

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
import org.robolectric.shadows.ShadowToast;

/** Class-time silence: list, add a period with its weekdays, edit, delete; a period must end after it starts. */
@RunWith(RobolectricTestRunner.class)
@Config(application = StandInRule.TestApp.class)
public class SilenceActivityTest {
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
    public void addEditAndDeleteAPeriod() {
        f.openSettings();
        SilenceActivity silence = (SilenceActivity) f.tap(R.id.silence_btn);
        f.host.run(1000);
        // A new watch has no periods, so the empty label shows.
        assertEquals(View.VISIBLE, silence.findViewById(R.id.silence_empty_tv).getVisibility());
        ListView list = (ListView) silence.findViewById(R.id.silence_lv);

        SilenceSettingActivity editor = (SilenceSettingActivity) f.tap(R.id.add_silence_btn); // 08:00-12:00, Mon-Fri
        // Moves the end hour from 12 to 13, as the saved endtime confirms.
        f.turnWheel(editor.findViewById(R.id.wheelView_changeHour2), 3, 1); // ends at 13:00
        f.tap(R.id.save_btn);
        f.await(editor::isFinishing);
        JsonObject period = f.watch.silences.get(0).getAsJsonObject();
        assertEquals("08:00", period.get("begintime").getAsString());
        assertEquals("13:00", period.get("endtime").getAsString());
        assertEquals(1, period.get("isopen").getAsInt());
        // Bits 1 to 5 are set and bits 0 and 6 clear, matching Mon to Fri in the row below.
        assertEquals(0b0111110, period.get("week").getAsInt());
        // The list is awaited only after the finished editor is closed.
        f.host.closeFinished();
        f.await(() -> list.getCount() == 1);
        assertEquals("08:00 - 13:00", text(f.row(list, 0), R.id.silence_time_tv));
        assertEquals("Mon Tue Wed Thu Fri", text(f.row(list, 0), R.id.silence_week_tv));

        // Tapping the row opens the editor on that period.
        f.tapRow(list, 0);
        editor = (SilenceSettingActivity) f.host.current();
        f.tap(R.id.checkbox_saturday);
        f.tap(R.id.save_btn);
        // Adding Saturday sets bit 6, so 0b0111110 becomes 0b1111110.
        f.await(() -> period.get("week").getAsInt() == 0b1111110);
        f.host.closeFinished();
        f.await(() -> "Mon Tue Wed Thu Fri Sat".equals(text(f.row(list, 0), R.id.silence_week_tv)));

        // The long press offers deletion and sureBtn confirms it.
        f.pressRow(list, 0);
        f.tapDialog(R.id.sureBtn);
        f.await(() -> f.watch.silences.size() == 0);
        f.await(() -> list.getCount() == 0);
    }

    @Test
    public void aPeriodThatDoesNotEndAfterItStartsIsRefused() {
        f.openSettings();
        f.tap(R.id.silence_btn);
        SilenceSettingActivity editor = (SilenceSettingActivity) f.tap(R.id.add_silence_btn); // 08:00-12:00
        String refused = editor.getString(R.string.endtime_later_than_starttime);

        // Start hour moved to 12, equal to the end, which is refused because the end must be
        // later.
        f.turnWheel(editor.findViewById(R.id.wheelView_changeHour), 3, 4); // 12:00-12:00
        f.tap(R.id.save_btn);
        assertEquals(refused, ShadowToast.getTextOfLatestToast());
        f.turnWheel(editor.findViewById(R.id.wheelView_changeHour), 3, 1); // 13:00-12:00
        // Reset so that the next assertion cannot pass on the earlier toast.
        ShadowToast.reset();
        f.tap(R.id.save_btn);
        assertEquals(refused, ShadowToast.getTextOfLatestToast());
        // A second later the editor is still open and nothing was saved, so a refused save neither
        // closes it nor stores a period.
        f.host.run(1000);
        assertFalse(editor.isFinishing());
        assertEquals(0, f.watch.silences.size());

        f.turnWheel(editor.findViewById(R.id.wheelView_changeMinute2), 3, 1); // 13:00-12:01: still before
        ShadowToast.reset();
        f.tap(R.id.save_btn);
        assertEquals(refused, ShadowToast.getTextOfLatestToast());
        f.turnWheel(editor.findViewById(R.id.wheelView_changeHour2), 3, 1); // 13:00-13:01
        f.tap(R.id.save_btn);
        f.await(editor::isFinishing);
        // 13:01 is the earliest end this start allows.
        assertEquals("13:01", f.watch.silences.get(0).getAsJsonObject().get("endtime").getAsString());
    }
}
