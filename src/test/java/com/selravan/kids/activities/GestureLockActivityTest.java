/*
 * Robolectric tests of the gesture lock: setting a pattern, changing it, switching it off, and the
 * unlock screen shown when the app comes back to the front. A lifecycle callback records which
 * activities are started, so backToTheFront can pause and stop all of them and then restart only
 * the top one, as leaving by the home key would. draw turns dot numbers into touch events at the
 * centres of a 3 by 3 grid on the lock view and waits for the screen to react. The lock settings
 * are reached from home through the app settings screen.
 */
package com.selravan.kids.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.app.Instrumentation;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.test.platform.app.InstrumentationRegistry;

import com.selravan.kids.AppHost;
import com.selravan.kids.R;
import com.selravan.kids.standin.StandInRule;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * Gesture lock: switched on with a pattern drawn and confirmed, changed, switched off; with it on, the app
 * coming back to the front asks for the pattern.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = StandInRule.TestApp.class)
public class GestureLockActivityTest {
    @Rule public StandInRule standIn = new StandInRule();

    /**
     * Set by logIn, so each test has to call logIn before any other helper.
     */
    private AppHost host;
    /** The activities started and not stopped, as the system would stop them when the app goes to the back. */
    private final Set<Activity> started = new LinkedHashSet<>();

    private Activity logIn() {
        host = new AppHost();
        // Registered before login so that every activity of the session is tracked from its start.
        host.app.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            @Override public void onActivityCreated(Activity activity, Bundle state) { }
            @Override public void onActivityStarted(Activity activity) { started.add(activity); }
            @Override public void onActivityResumed(Activity activity) { }
            @Override public void onActivityPaused(Activity activity) { }
            @Override public void onActivityStopped(Activity activity) { started.remove(activity); }
            @Override public void onActivitySaveInstanceState(Activity activity, Bundle state) { }
            @Override public void onActivityDestroyed(Activity activity) { }
        });
        standIn.server.addAccount("ann@example.com", "secret1", null);
        host.logIn("ann@example.com", "secret1");
        return host.runUntil(SBMainActivity_.class, 20000);
    }

    /** The user leaves the app (home key) and comes back to the screen on top. */
    private Activity backToTheFront() {
        Instrumentation instrumentation = InstrumentationRegistry.getInstrumentation();
        Activity top = host.current();
        // The loop runs over a copy because onActivityStopped removes each activity from started
        // as it stops.
        for (Activity activity : new ArrayList<>(started)) {
            instrumentation.callActivityOnPause(activity);
            instrumentation.callActivityOnStop(activity);
        }
        // Only the activity that was on top is restarted, started and resumed again.
        instrumentation.callActivityOnRestart(top);
        instrumentation.callActivityOnStart(top);
        instrumentation.callActivityOnResume(top);
        // Returns whatever is on top after the app has had 500 to react, such as the lock screen.
        return host.run(500);
    }

    private GestureLockControlActivity openLockSettings() {
        // From the home screen the settings button is pressed first; when the settings screen is
        // already on top, as after a pattern is set, the helper goes straight to its gesture lock
        // row.
        if (host.current() instanceof SBMainActivity_) {
            host.current().findViewById(R.id.app_setting_btn).performClick();
        }
        host.runUntil(AppSettingActivity_.class, 2000).findViewById(R.id.gesture_lock).performClick();
        return (GestureLockControlActivity) host.runUntil(GestureLockControlActivity_.class, 2000);
    }

    /** Draws through the dots (1 to 9, row by row) on the lock of the current screen. */
    private void draw(int... dots) {
        View lock = host.current().findViewById(R.id.gesture_glv);
        // The grid is square, sized to the shorter side and centred: on 900 by 600 the cell is
        // 200, left is 150 and top is 0, so dot 6 sits at x = 150 + 2.5 * 200 = 650 and y = 0 +
        // 1.5 * 200 = 300.
        float cell = Math.min(lock.getWidth(), lock.getHeight()) / 3f;
        float left = (lock.getWidth() - 3 * cell) / 2, top = (lock.getHeight() - 3 * cell) / 2;
        long t = SystemClock.uptimeMillis();
        int action = MotionEvent.ACTION_DOWN;
        for (int dot : dots) {
            float x = left + ((dot - 1) % 3 + 0.5f) * cell, y = top + ((dot - 1) / 3 + 0.5f) * cell;
            // The first dot is touched with ACTION_DOWN and each later dot with ACTION_MOVE, every
            // event 30 later than the one before.
            lock.dispatchTouchEvent(MotionEvent.obtain(t, t += 30, action, x, y, 0));
            action = MotionEvent.ACTION_MOVE;
        }
        float x = left + ((dots[dots.length - 1] - 1) % 3 + 0.5f) * cell, y = top + ((dots[dots.length - 1] - 1) / 3 + 0.5f) * cell;
        // The finger lifts at the last dot, which ends the pattern.
        lock.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, x, y, 0));
        // 1200 of run lets the screen react, for example by showing a hint or finishing.
        host.run(1200);
    }

    @Test
    public void switchOnChangeSwitchOffAndUnlockOnReturn() {
        logIn();
        GestureLockControlActivity control = openLockSettings();
        // The on/off switch is hidden while no pattern exists.
        assertEquals(View.GONE, control.alarm_checkbox_switch.getVisibility());
        control.create_gesture_lock_rl.performClick();
        host.runUntil(GestureLockActivity_.class, 2000);
        draw(1, 2, 3, 6);
        // Drawn twice: once to set the pattern, once to confirm it.
        draw(1, 2, 3, 6);
        assertTrue(host.current() instanceof AppSettingActivity_);

        control = openLockSettings();
        assertTrue(control.alarm_checkbox_switch.isChecked());
        control.alarm_checkbox_switch.performClick();
        control.onBackPressed();
        host.run(200);
        // With the lock off, coming back to the front shows the settings again and no unlock
        // screen.
        assertTrue(backToTheFront() instanceof AppSettingActivity_);

        control = openLockSettings();
        control.alarm_checkbox_switch.performClick();
        control.change_gesture_ll.performClick();
        host.runUntil(GestureLockActivity_.class, 2000);
        // The new pattern, again drawn and then confirmed.
        draw(7, 8, 9, 6, 3);
        draw(7, 8, 9, 6, 3);

        assertTrue(backToTheFront() instanceof GestureLockLoginActivity_);
        draw(7, 8, 9, 6, 3);
        // The right pattern passes the unlock screen.
        assertTrue(host.current() instanceof RMainActivity_);
    }

    @Test
    public void aPatternNeedsFourDotsAndFiveWrongTriesAskForThePassword() {
        logIn();
        openLockSettings().create_gesture_lock_rl.performClick();
        GestureLockActivity set = (GestureLockActivity) host.runUntil(GestureLockActivity_.class, 2000);
        // Three dots are too few; the hint says so.
        draw(1, 2, 3);
        assertEquals(set.getString(R.string.gesture_too_short), set.gesture_hint_tv.getText().toString());
        draw(1, 2, 3, 5);
        draw(1, 2, 3, 6);
        // A confirmation that differs from the first drawing is rejected with this hint.
        assertEquals(set.getString(R.string.gesture_not_match), set.gesture_hint_tv.getText().toString());
        // Drawing the first pattern again completes the confirmation, so the first drawing is kept
        // after the mismatch.
        draw(1, 2, 3, 5);
        assertTrue(set.isFinishing());

        GestureLockLoginActivity lock = (GestureLockLoginActivity) backToTheFront();
        for (int i = 1; i <= 4; i++) {
            draw(1, 2, 3, 6);
            assertFalse(lock.isFinishing());
        }
        // After four wrong tries the remaining-tries text contains "1".
        assertTrue(lock.try_times_tv.getText().toString().contains("1"));
        draw(1, 2, 3, 6);
        assertTrue(lock.isFinishing());
        // The fifth wrong try closes the lock screen, and the login screen follows.
        assertTrue(host.run(500) instanceof LoginActivity);
    }
}
