/*
 * Opens MyDateTimePickerDialog2 on a plain activity with a start time one day ahead, a limit of 3
 * days and a TextView to fill, then sets the date and time pickers and presses the confirm button.
 * A refused pick must leave result[0] null, the TextView empty and the dialog open. An accepted
 * one fills the view as yyyy-MM-dd HH:mm, hands the listener yyyyMMddHHmm and closes the dialog.
 */
package com.selravan.kids.view.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.widget.DatePicker;
import android.widget.TextView;
import android.widget.TimePicker;

import com.selravan.kids.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

/**
 * The watch's scheduled power-on time (ShutDownDialog) must lie after now and within the given
 * number of days; only such a time reaches the text view and the listener.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class MyDateTimePickerDialog2Test {
    private TextView timeTv;
    /**
     * A one-slot array lets the anonymous listener store what the test reads; null means the
     * listener was never called.
     */
    private final String[] result = new String[1];
    private MyDateTimePickerDialog2 dialog;

    @Before
    public void showDialog() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        timeTv = new TextView(activity);
        Calendar tomorrow = Calendar.getInstance();
        tomorrow.add(Calendar.DAY_OF_MONTH, 1);
        // The start uses the same yyyyMMddHHmm form the listener returns; Locale.US keeps the
        // digits ASCII.
        String start = new SimpleDateFormat("yyyyMMddHHmm", Locale.US).format(tomorrow.getTime());
        dialog = new MyDateTimePickerDialog2(activity, new MyDateTimePickerDialog2.OnDateTimeSetListener() {
            @Override
            public void onDateTimeSet(String resultDateStr) {
                result[0] = resultDateStr;
            }
        }, start, 3, timeTv);
        dialog.show();
        // Lets the dialog finish showing, so findViewById finds the pickers and button.
        ShadowLooper.idleMainLooper();
    }

    private void pick(Calendar day, int hour, int minute) {
        ((DatePicker) dialog.findViewById(R.id.date_picker)).updateDate(day.get(Calendar.YEAR),
                day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH));
        TimePicker timePicker = (TimePicker) dialog.findViewById(R.id.time_picker);
        timePicker.setCurrentHour(hour);
        timePicker.setCurrentMinute(minute);
        // The confirm button runs the check; the idle after it runs anything it posts before the
        // assertions read the result.
        dialog.findViewById(R.id.sure_btn).performClick();
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void timesOutsideNowToThreeDaysAreRefusedAndOneInsideIsTaken() {
        // midnight today has passed
        pick(Calendar.getInstance(), 0, 0);
        Calendar lastDay = Calendar.getInstance();
        lastDay.add(Calendar.DAY_OF_MONTH, 3);
        // the last minute of the third day lies beyond now + 3 days
        pick(lastDay, 23, 59);
        // Both bad picks are checked at once: neither reached the listener or the view, and the
        // dialog stayed open for another try.
        assertNull(result[0]);
        assertEquals("", timeTv.getText().toString());
        assertTrue(dialog.isShowing());

        Calendar tomorrow = Calendar.getInstance();
        tomorrow.add(Calendar.DAY_OF_MONTH, 1);
        // 07:05 tomorrow lies after now and within 3 days, so it is taken: for a day D the view
        // shows "D 07:05" and the listener gets D without dashes followed by 0705.
        pick(tomorrow, 7, 5);
        String day = new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(tomorrow.getTime());
        assertEquals(day + " 07:05", timeTv.getText().toString());
        assertEquals(day.replace("-", "") + "0705", result[0]);
        assertTrue(!dialog.isShowing());
    }
}
