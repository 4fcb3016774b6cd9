/*
 * Tests the alarm list and its editor through WatchSettingsFixture. Each save is checked first on
 * the watch's alarm JSON held by the server (name, time, isopen, week), then on the list once
 * closeFinished lets it reload. The week field is a 7-bit mask with bit 0 for Sunday, so Monday is
 * 0b10 and Wednesday 0b1000. The fixture is built before each test and closed after it.
 */
package com.selravan.kids.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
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

import java.util.Calendar;

/** The watch's alarms: list, add, edit, switch off and on, delete; the weekday mask (bit 0 is Sunday). */
@RunWith(RobolectricTestRunner.class)
@Config(application = StandInRule.TestApp.class)
public class AlarmActivityTest {
    @Rule public StandInRule standIn = new StandInRule();
    /**
     * A fresh fixture for each test, built from the rule's server in seed and closed in close.
     */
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
    public void addEditSwitchAndDeleteAnAlarm() {
        f.openSettings();
        AlarmActivity alarms = (AlarmActivity) f.tap(R.id.alarm_rl);
        f.host.run(1000);
        // With no alarms on the watch, the empty text is visible.
        assertEquals(View.VISIBLE, alarms.findViewById(R.id.alarm_empty_tv).getVisibility());
        ListView list = (ListView) alarms.findViewById(R.id.alarm_lv);

        AlarmSettingActivity editor = (AlarmSettingActivity) f.tap(R.id.add_alarm_btn);
        ((EditText) editor.findViewById(R.id.alarm_name_et)).setText("School");
        f.tap(R.id.checkbox_monday);
        f.tap(R.id.checkbox_wednesday);
        f.tap(R.id.save_btn);
        // The server's alarm is read only after the editor has finished.
        f.await(editor::isFinishing);
        JsonObject alarm = f.watch.alarms.get(0).getAsJsonObject();
        assertEquals("School", alarm.get("name").getAsString());
        // No wheel was turned, so the new alarm keeps the editor's starting time of 07:00 and is
        // stored switched on.
        assertEquals("07:00", alarm.get("time").getAsString());
        assertEquals(1, alarm.get("isopen").getAsInt());
        // Monday is bit 1 (2) and Wednesday bit 3 (8): 2 + 8 = 10 = 0b0001010.
        assertEquals(0b0001010, alarm.get("week").getAsInt());
        f.host.closeFinished(); // the list loads again
        f.await(() -> list.getCount() == 1);
        View row = f.row(list, 0);
        assertEquals("07:00", text(row, R.id.alarm_time_tv));
        assertEquals("School", text(row, R.id.alarm_item_name_tv));
        // The row lists the chosen days by short name, weekdays first.
        assertEquals("Mon Wed", text(row, R.id.alarm_week_tv));

        f.tapRow(list, 0);
        editor = (AlarmSettingActivity) f.host.current();
        assertEquals("School", ((EditText) editor.findViewById(R.id.alarm_name_et)).getText().toString());
        f.turnWheel(editor.findViewById(R.id.wheelView_changeMinute), 5, 1); // the hour: 07 -> 08
        f.tap(R.id.checkbox_sunday);
        f.tap(R.id.save_btn);
        // Adding Sunday sets bit 0: 0b0001010 | 1 = 0b0001011 = 11.
        f.await(() -> f.watch.alarms.get(0).getAsJsonObject().get("week").getAsInt() == 0b0001011);
        assertEquals("08:00", f.watch.alarms.get(0).getAsJsonObject().get("time").getAsString());
        f.host.closeFinished();
        // Sunday is listed last, after the weekdays, although it is bit 0 in the mask.
        f.await(() -> "Mon Wed Sun".equals(text(f.row(list, 0), R.id.alarm_week_tv)));

        // The switch is taken from the row as it stands after the reload.
        CheckBox onOff = (CheckBox) f.row(list, 0).findViewById(R.id.alarm_switch_cb);
        onOff.performClick();
        f.await(() -> f.watch.alarms.get(0).getAsJsonObject().get("isopen").getAsInt() == 0);
        onOff.performClick();
        f.await(() -> f.watch.alarms.get(0).getAsJsonObject().get("isopen").getAsInt() == 1);

        // Pressing the row opens a dialog whose sureBtn deletes the alarm on the server and then
        // from the list.
        f.pressRow(list, 0);
        f.tapDialog(R.id.sureBtn);
        f.await(() -> f.watch.alarms.size() == 0);
        f.await(() -> list.getCount() == 0);
    }

    @Test
    public void theWeekdayMaskReadsBitZeroAsSunday() {
        JsonObject alarm = new JsonObject();
        alarm.addProperty("alarmid", "a1");
        alarm.addProperty("name", "Weekend");
        alarm.addProperty("time", "09:30");
        alarm.addProperty("isopen", 1);
        alarm.addProperty("ringid", 0);
        alarm.addProperty("week", 0b1000001); // Sunday and Saturday
        f.watch.alarms.add(alarm);
        f.openSettings();
        AlarmActivity alarms = (AlarmActivity) f.tap(R.id.alarm_rl);
        ListView list = (ListView) alarms.findViewById(R.id.alarm_lv);
        f.await(() -> list.getCount() == 1);
        // Bits 0 and 6 read as "Sat Sun", with Saturday before Sunday.
        assertEquals("Sat Sun", text(f.row(list, 0), R.id.alarm_week_tv));

        f.tapRow(list, 0);
        AlarmSettingActivity editor = (AlarmSettingActivity) f.host.current();
        assertTrue(checked(editor, R.id.checkbox_sunday));
        assertTrue(checked(editor, R.id.checkbox_saturday));
        // With only two days set, every other day box and the all-week box must be unchecked.
        for (int day : new int[]{R.id.checkbox_monday, R.id.checkbox_tuesday, R.id.checkbox_wednesday,
                R.id.checkbox_thursday, R.id.checkbox_firday, R.id.checkbox_allweek}) {
            assertFalse(checked(editor, day));
        }
        f.tap(R.id.checkbox_allweek); // every day
        f.tap(R.id.save_btn);
        // alarm is the same object that was added to f.watch.alarms, so its week is read straight
        // from the server's list; all seven bits make 0b1111111 = 127.
        f.await(() -> alarm.get("week").getAsInt() == 0b1111111);
        f.host.closeFinished();
        f.await(() -> "Every day".equals(text(f.row(list, 0), R.id.alarm_week_tv)));

        f.tapRow(list, 0);
        f.tap(R.id.checkbox_allweek); // no day at all: the alarm rings tomorrow
        f.tap(R.id.save_btn);
        Calendar tomorrow = Calendar.getInstance();
        tomorrow.add(Calendar.DAY_OF_MONTH, 1);
        // DAY_OF_WEEK runs from 1 (Sunday) to 7 (Saturday), so subtracting SUNDAY gives the bit
        // index; a Tuesday tomorrow gives 3 - 1 = 2, that is 0b100 = 4.
        int tomorrowBit = 1 << (tomorrow.get(Calendar.DAY_OF_WEEK) - Calendar.SUNDAY);
        f.await(() -> alarm.get("week").getAsInt() == tomorrowBit);
    }

    /**
     * Reads a TextView's current text under the given parent; a non-TextView id throws
     * ClassCastException.
     */
    static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    private static boolean checked(AlarmSettingActivity editor, int id) {
        return ((CheckBox) editor.findViewById(id)).isChecked();
    }
}
