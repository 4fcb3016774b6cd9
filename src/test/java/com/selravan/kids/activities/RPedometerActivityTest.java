/*
 * Seeds a watch whose config enables the step counter, with a step count for today's date, then
 * logs in and waits for the SBMainActivity_ home screen. It opens the step screen from the home
 * screen's counter and checks that it shows that count.
 */
package com.selravan.kids.activities;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import com.selravan.kids.AppHost;
import com.selravan.kids.R;
import com.selravan.kids.standin.StandInRule;
import com.selravan.kids.standin.Watch;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.time.LocalDate;

/** Steps: the home screen's step counter opens today's steps as the stand-in holds them. */
@RunWith(RobolectricTestRunner.class)
@Config(application = StandInRule.TestApp.class)
public class RPedometerActivityTest {
    @Rule public StandInRule standIn = new StandInRule();

    @Test
    public void todaysStepsFromTheHomeScreen() {
        standIn.server.addAccount("ann@example.com", "secret1", null);
        Watch watch = standIn.server.addWatch("ann@example.com", "123456789012345", "Tom");
        // Config values set before login; the counter's visibility is asserted below.
        watch.config.addProperty("pedometer", 1);
        watch.config.addProperty("workmode", "2@1");
        // LocalDate.now() formats as yyyy-MM-dd in the default time zone, so the steps belong to
        // the day the test runs.
        watch.reportSteps(LocalDate.now().toString(), 4321);
        AppHost host = new AppHost();
        host.logIn("ann@example.com", "secret1");
        Activity home = host.runUntil(SBMainActivity_.class, 20000);
        View counter = home.findViewById(R.id.pedometer_ll);
        assertEquals(View.VISIBLE, counter.getVisibility());
        counter.performClick();
        Activity steps = host.runUntil(RPedometerActivity_.class, 2000);
        TextView count = (TextView) steps.findViewById(R.id.steps_tv);
        // The count arrives after the screen opens; this polls up to 50 times 200 and stops once
        // it reads 4321.
        for (int i = 0; i < 50 && !"4321".equals(count.getText().toString()); i++) {
            host.run(200);
        }
        assertEquals("4321", count.getText().toString());
    }
}
