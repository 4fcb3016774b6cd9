package com.selravan.kids.activities;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

import com.selravan.kids.AppHost;
import com.selravan.kids.R;
import com.selravan.kids.config.userdefault.CacheEntry;
import com.selravan.kids.standin.StandInServer;
import com.selravan.kids.standin.Watch;

import org.robolectric.shadows.ShadowDialog;

import java.util.function.BooleanSupplier;

/**
 * A parent with one watch ("Mia") whose config turns on every row of the watch settings screen,
 * logged in through the login screen; opens the settings screen from the home screen.
 */
final class WatchSettingsFixture {
    static final String USER = "mum@example.com";
    static final String PASSWORD = "secret12";

    final AppHost host = new AppHost();
    final StandInServer server;
    final Watch watch;

    WatchSettingsFixture(StandInServer server) {
        this.server = server;
        server.addAccount(USER, PASSWORD, null);
        watch = server.addWatch(USER, "358240051111110", "Mia");
        for (String row : new String[]{"search_terminal", "reboot", "volume", "alarm", "silent", "antioff", "time_set", "gps"}) {
            watch.config.addProperty(row, 1);
        }
        watch.config.addProperty("schpower", 2);
        watch.config.addProperty("workmode", "2@1");
    }

    /** Logs in as user and opens the settings screen with the home screen's control button. */
    TerminalSettingActivity openSettings(String user, String password) {
        host.logIn(user, password);
        await(() -> host.current() instanceof SBMainActivity_); // the start-up may take longer on a busy machine
        Activity home = host.current();
        shadowOf(host.app).grantPermissions(Manifest.permission.READ_CONTACTS);
        home.findViewById(R.id.control_btn).performClick();
        return (TerminalSettingActivity) host.run(500);
    }

    TerminalSettingActivity openSettings() {
        return openSettings(USER, PASSWORD);
    }

    /** Taps a view of the current screen and lets the app run. */
    Activity tap(int id) {
        host.current().findViewById(id).performClick();
        return host.run(500);
    }

    /** Leaves the app: every screen is closed (as the home screen closes, it forgets the user in memory). */
    void close() {
        for (Activity activity : host.activities) {
            activity.finish();
        }
        host.closeFinished();
    }

    /** Touches a view of the dialog on top with a finger (down and up in its middle). */
    void tapDialog(int id) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        Ui.touch(dialog.findViewById(id));
        host.run(300);
    }

    /** Lets the app run until what the test waits for has come. */
    void await(BooleanSupplier done) {
        for (int i = 0; i < 100; i++) {
            if (done.getAsBoolean()) {
                return;
            }
            host.run(100);
        }
        fail("it did not come");
    }

    /** A finger that drags the wheel up by the given number of rows (later items come to the middle) and lets go. */
    void turnWheel(View wheel, int visibleRows, int rows) {
        float dy = rows * wheel.getHeight() / (float) visibleRows, y = wheel.getHeight() / 2f, x = wheel.getWidth() / 2f;
        long t = SystemClock.uptimeMillis();
        wheel.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        for (int i = 1; i <= 10; i++) {
            t += 50;
            wheel.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, x, y - dy * i / 10, 0));
        }
        t += 500;
        wheel.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, x, y - dy, 0));
        wheel.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, x, y - dy, 0));
        host.run(500);
    }

    /** The row of a list at the position, once the list has laid it out. */
    View row(ListView list, int position) {
        host.run(200);
        return list.getChildAt(position - list.getFirstVisiblePosition());
    }

    void tapRow(ListView list, int position) {
        list.performItemClick(row(list, position), position, list.getItemIdAtPosition(position));
        host.run(500);
    }

    /** A long press on a row, as the list hands it on. */
    void pressRow(ListView list, int position) {
        list.getOnItemLongClickListener().onItemLongClick(list, row(list, position), position,
                list.getItemIdAtPosition(position));
        host.run(300);
    }
}
