/*
 * Opens the model list screen twice in one AppHost and taps row 0, then row 1, checking which
 * scanner activity each tap starts. It also checks that the list screen finishes itself once a
 * model is chosen. choose starts a fresh AddWatchActivity on each call, so the two picks never
 * share a screen.
 */
package com.selravan.kids.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;

import com.selravan.kids.AppHost;
import com.selravan.kids.R;
import com.selravan.kids.standin.StandInRule;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** AddWatchActivity: the first model opens the WID scanner, the second the CID scanner. */
@RunWith(RobolectricTestRunner.class)
@Config(application = StandInRule.TestApp.class)
public class AddWatchActivityTest {
    @Rule public StandInRule standIn = new StandInRule();

    @Test
    public void choosingTheModelOpensItsScanner() {
        AppHost host = new AppHost();
        assertEquals(AddWatchWidActivity_.class, choose(host, 0).getClass());
        assertEquals(AddWatchCidActivity_.class, choose(host, 1).getClass());
    }

    /**
     * Starts a new model list and runs 300 ms so the rows lay out. It clicks the given row with
     * its adapter id, runs 500 ms and returns the activity the host reports then.
     */
    private static Activity choose(AppHost host, int row) {
        Activity models = host.start(new Intent(host.app, AddWatchActivity.class));
        ListView list = (ListView) models.findViewById(R.id.listview);
        host.run(300);
        // Exactly two models are expected; the row indexes 0 and 1 used by the test rely on this.
        assertEquals(2, list.getChildCount());
        list.performItemClick(list.getChildAt(row), row, list.getAdapter().getItemId(row));
        Activity scanner = host.run(500);
        assertTrue(models.isFinishing());
        return scanner;
    }
}
