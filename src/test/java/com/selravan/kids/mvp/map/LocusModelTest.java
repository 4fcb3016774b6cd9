/*
 * Checks LocusModel.dayRange, which takes a start, an end and the current time in milliseconds and
 * returns the range to ask for, in the same text format it was given.
 */
package com.selravan.kids.mvp.map;

import static org.junit.Assert.assertArrayEquals;

import org.junit.Test;

import java.util.Calendar;

/**
 * A day's track covers that day from midnight; today's ends now, an earlier day's at 23:59:59.
 */
public class LocusModelTest {

    @Test
    public void anEarlierDayIsAskedForWhole() {
        // later falls days after the asked day, so the range ends at 23:59:59 of the start's day,
        // not at the given end.
        long later = millis(2016, 3, 9, 8, 0, 0);
        assertArrayEquals(new String[]{"2016-03-05 00:00:00", "2016-03-05 23:59:59"},
                LocusModel.dayRange("2016-03-05 07:30:00", "2016-03-06 10:00:00", later));
    }

    @Test
    public void todayEndsNow() {
        // now is on the start's day, so the end is cut to 10:20:30.
        long now = millis(2016, 3, 5, 10, 20, 30);
        assertArrayEquals(new String[]{"20160305000000", "20160305102030"},
                LocusModel.dayRange("20160305000000", "20160305235959", now));
    }

    private static long millis(int year, int month, int day, int hour, int minute, int second) {
        Calendar calendar = Calendar.getInstance();
        // clear() drops the current milliseconds so the times are exact; months are zero-based,
        // hence month - 1.
        calendar.clear();
        calendar.set(year, month - 1, day, hour, minute, second);
        return calendar.getTimeInMillis();
    }
}
