package com.selravan.kids.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import com.prolificinteractive.materialcalendarview.CalendarDay;
import com.selravan.kids.AppHost;
import com.selravan.kids.R;
import com.selravan.kids.standin.StandInRule;
import com.selravan.kids.standin.Watch;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.lang.reflect.Method;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;

/** Heart rate: a day's readings in the chart and the list, another day from the date picker, measure now. */
@RunWith(RobolectricTestRunner.class)
@Config(application = StandInRule.TestApp.class)
public class HeartRateActivityTest {
    @Rule public StandInRule standIn = new StandInRule();

    @Test
    public void showsTheDayPicksAnotherAndAddsTheMeasuredReading() throws Exception {
        standIn.server.addAccount("ann@example.com", "secret1", null);
        Watch watch = standIn.server.addWatch("ann@example.com", "123456789012345", "Tom");
        // Enables the heart_rate property in the watch's config before the app logs in and reads
        // it.
        watch.config.addProperty("heart_rate", 1);
        LocalDate today = LocalDate.now();
        // One reading today and one yesterday; the day view must show only the first.
        watch.reportHeartRate(LocalDateTime.of(today, LocalTime.of(8, 30)), 72);
        watch.reportHeartRate(LocalDateTime.of(today.minusDays(1), LocalTime.of(21, 15)), 65);
        AppHost host = new AppHost();
        host.logIn("ann@example.com", "secret1");
        host.runUntil(SBMainActivity_.class, 20000).findViewById(R.id.heart_rate_btn_iv).performClick();
        HeartRateActivity heart = (HeartRateActivity) host.runUntil(HeartRateActivity_.class, 2000);
        waitFor(host, "72 BPM");
        assertTrue(AppHost.texts(heart.recyclerView).contains("08:30:00"));
        // A single charted point confirms yesterday's reading is excluded.
        assertEquals(1, heart.chart.getLineChartData().getLines().get(0).getValues().size());

        heart.findViewById(R.id.rate_title_remote).performClick();
        // Polls up to 100 times with 100 ms of run time each, about 10 s, until the watch has seen
        // the request.
        for (int i = 0; i < 100 && !watch.measureRequested(); i++) {
            host.run(100);
        }
        // The watch takes its time to measure; meanwhile the app keeps the stream alive.
        for (long until = System.currentTimeMillis() + 2500; System.currentTimeMillis() < until; ) {
            host.run(100);
        }
        // The reading the watch reports after measuring must reach the open screen as a second
        // point.
        watch.reportHeartRate(LocalDateTime.now(), 88);
        waitFor(host, "88 BPM");
        assertEquals(2, heart.chart.getLineChartData().getLines().get(0).getValues().size());

        heart.findViewById(R.id.locus_search_btn).performClick();
        host.run(500);
        // CalendarDay months count from zero, hence the minus one: 15 March becomes month 2.
        assertEquals(CalendarDay.from(today.getYear(), today.getMonthValue() - 1, today.getDayOfMonth()),
                heart.calendarView.getMaximumDate());
        LocalDate earliest = today.minusMonths(3);
        assertEquals(CalendarDay.from(earliest.getYear(), earliest.getMonthValue() - 1, earliest.getDayOfMonth()),
                heart.calendarView.getMinimumDate());
        LocalDate yesterday = today.minusDays(1);
        CalendarDay day = CalendarDay.from(yesterday.getYear(), yesterday.getMonthValue() - 1, yesterday.getDayOfMonth());
        // Showing the target month first lets the day cell exist and lay out before it is tapped.
        heart.calendarView.setCurrentDate(day);
        host.run(500);
        dayView(heart.calendarView, day).performClick();
        waitFor(host, "65 BPM");
        // After the tap, the list holds only yesterday's reading.
        assertEquals("[21:15:00, 65 BPM]", AppHost.texts(heart.recyclerView).toString());
        // The date button's text begins with the picked day's year.
        assertTrue(AppHost.texts(heart.locus_today_btn).get(0).startsWith(yesterday.getYear() + ""));
    }

    @Test
    public void leavingWhileTheWatchMeasuresHangsUpTheWait() {
        standIn.server.addAccount("ann@example.com", "secret1", null);
        Watch watch = standIn.server.addWatch("ann@example.com", "123456789012345", "Tom");
        watch.config.addProperty("heart_rate", 1);
        AppHost host = new AppHost();
        host.logIn("ann@example.com", "secret1");
        host.runUntil(SBMainActivity_.class, 20000).findViewById(R.id.heart_rate_btn_iv).performClick();
        HeartRateActivity heart = (HeartRateActivity) host.runUntil(HeartRateActivity_.class, 2000);
        heart.findViewById(R.id.rate_title_remote).performClick();
        // Waits up to 10 s for the watch to register the measuring request.
        assertTrue(host.runUntil(watch::measureRequested, 10000));

        heart.finish(); // back to the home screen before the watch answers
        // Destroying the finished activity is what should make the app withdraw its pending
        // request.
        host.closeFinished();
        assertTrue(host.runUntil(() -> !watch.measureRequested(), 5000));
    }

    /**
     * Polls up to 100 times with 200 ms of run time each, about 20 s, for the text anywhere in the
     * front window. It then asserts, listing the screen's texts in the failure message.
     */
    static void waitFor(AppHost host, String text) {
        for (int i = 0; i < 100 && !AppHost.texts(host.current().getWindow().getDecorView()).contains(text); i++) {
            host.run(200);
        }
        assertTrue(text + " in " + AppHost.texts(host.current().getWindow().getDecorView()),
                AppHost.texts(host.current().getWindow().getDecorView()).contains(text));
    }

    /** The calendar's cell of the day, as a finger would tap it. */
    private static View dayView(View view, CalendarDay day) throws Exception {
        // Matches the calendar's cell class by simple name and reads its date by reflection.
        // isShown skips cells on month pages that are not on screen.
        if ("DayView".equals(view.getClass().getSimpleName()) && view.isShown()) {
            Method getDate = view.getClass().getMethod("getDate");
            getDate.setAccessible(true);
            if (day.equals(getDate.invoke(view))) {
                return view;
            }
        }
        // Depth-first search that returns the first shown match, or null when the tree holds none.
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = dayView(((ViewGroup) view).getChildAt(i), day);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
