package com.selravan.kids;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.Service;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * Plays the part of the phone's system for tests and the starter: launches the manifest's launcher
 * activity, starts each activity and service that the app starts, and lets the main looper's clock
 * run while the app's own threads talk to the stand-in server.
 */
public class AppHost {
    public final Application app = RuntimeEnvironment.getApplication();
    public final List<Activity> activities = new ArrayList<>();
    public final List<Intent> external = new ArrayList<>();

    public Activity launch() {
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
        ActivityInfo info = app.getPackageManager().resolveActivity(launcher, 0).activityInfo;
        return start(launcher.setClassName(info.packageName, info.name));
    }

    public Activity start(Intent intent) {
        try {
            Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            Activity activity = Robolectric.buildActivity(type, intent).setup().get();
            activities.add(activity);
            return activity;
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * A returning user on a phone that has seen the guide: launches the app, logs in on the login screen
     * and runs the start-up until the home screen.
     */
    public Activity logIn(String username, String password) {
        new com.selravan.kids.config.userdefault.AppDefault().setGuidePicVersion(1);
        launch();
        final Activity login = run(2000);
        ((TextView) login.findViewById(R.id.username_et)).setText(username);
        ((TextView) login.findViewById(R.id.email_password_et)).setText(password);
        login.findViewById(R.id.login_btn).performClick();
        return runUntil(() -> current() != login);
    }

    /** Runs the app for the given time of its clock: delayed messages, started activities and services. */
    public Activity run(long millis) {
        for (long t = 0; t < millis; t += 100) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Intent service;
            while ((service = shadowOf(app).getNextStartedService()) != null) {
                startService(service);
            }
            Intent next;
            while ((next = shadowOf(app).getNextStartedActivity()) != null) {
                if (next.getComponent() != null) {
                    start(next);
                } else {
                    external.add(next); // another app's screen (dial, maps, share ...)
                }
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
        return current();
    }

    private void startService(Intent intent) {
        try {
            Class<? extends Service> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Service.class);
            Robolectric.buildService(type, intent).create().startCommand(0, 1);
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The newest activity that is not finishing. */
    public Activity current() {
        for (int i = activities.size() - 1; i >= 0; i--) {
            if (!activities.get(i).isFinishing() && !activities.get(i).isDestroyed()) {
                return activities.get(i);
            }
        }
        return null;
    }

    /** The root of what shows: the latest dialog if one is showing, else the current activity. */
    public View screen() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            return dialog.getWindow().getDecorView();
        }
        return current().getWindow().getDecorView();
    }

    /** The texts of the visible TextViews (buttons and edit fields included) under the view. */
    public static List<String> texts(View view) {
        List<String> texts = new ArrayList<>();
        collect(view, texts);
        return texts;
    }

    private static void collect(View view, List<String> texts) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            CharSequence hint = ((TextView) view).getHint();
            if (text != null && text.length() > 0) {
                texts.add(text.toString());
            } else if (hint != null && hint.length() > 0) {
                texts.add("(" + hint + ")");
            }
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }

    public static void screenshot(View view, String path) throws IOException {
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream(path)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    /** Runs the app until done holds, for at most the given time of its clock; returns whether it holds. */
    public boolean runUntil(BooleanSupplier done, long millis) {
        for (long t = 0; t < millis && !done.getAsBoolean(); t += 100) {
            run(100);
        }
        return done.getAsBoolean();
    }

    /**
     * Runs the app until done holds, for at most a minute of real time (the stand-in's replies and the
     * app's own threads take real time, more on a busy machine); returns the current activity.
     */
    public Activity runUntil(java.util.function.BooleanSupplier done) {
        long deadline = System.currentTimeMillis() + 60000;
        while (!done.getAsBoolean() && System.currentTimeMillis() < deadline) {
            run(100);
        }
        return current();
    }

    /** The system's part when an activity started for a result finishes: its result goes back to the caller. */
    public void returnResult(Activity caller, Activity finished) {
        shadowOf(caller).receiveResult(finished.getIntent(), shadowOf(finished).getResultCode(),
                shadowOf(finished).getResultIntent());
    }

    /** The user allows the permissions that the activity asked for last. */
    public void allowPermissions(Activity activity) {
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        shadowOf(app).grantPermissions(request.requestedPermissions);
        int[] results = new int[request.requestedPermissions.length];
        Arrays.fill(results, PackageManager.PERMISSION_GRANTED);
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, results);
    }

    private final List<ShadowActivity.IntentForResult> forResults = new ArrayList<>();

    /**
     * What the system does with the screens that have finished: each is paused, its result goes to
     * the screen below it when that one started it for a result, then it is stopped and destroyed.
     * Returns the screen now on top.
     */
    public Activity closeFinished() {
        ShadowActivity.IntentForResult request;
        while (!activities.isEmpty() && (request = shadowOf(activities.get(0)).getNextStartedActivityForResult()) != null) {
            forResults.add(request);
        }
        for (int i = activities.size() - 1; i >= 0; i--) {
            Activity finished = activities.get(i);
            if (!finished.isFinishing() || finished.isDestroyed()) {
                continue;
            }
            ActivityController<?> controller = ReflectionHelpers.getField(shadowOf(finished), "controller");
            controller.pause();
            Activity below = null;
            for (int j = i - 1; j >= 0 && below == null; j--) {
                below = activities.get(j).isFinishing() ? null : activities.get(j);
            }
            for (ShadowActivity.IntentForResult asked : forResults) {
                if (below != null && asked.requestCode >= 0 && asked.intent.filterEquals(finished.getIntent())) {
                    forResults.remove(asked);
                    shadowOf(below).receiveResult(finished.getIntent(), shadowOf(finished).getResultCode(),
                            shadowOf(finished).getResultIntent());
                    break;
                }
            }
            controller.stop().destroy();
        }
        return run(100);
    }

    /**
     * As the system does when a screen started for a result finishes: hands its result to the screen
     * below it, which started it.
     */
    public void returnResult(Activity finished) {
        Activity caller = null;
        for (Activity activity : activities) {
            if (activity == finished) {
                break;
            }
            if (!activity.isFinishing()) {
                caller = activity;
            }
        }
        returnResult(caller, finished);
    }

    /**
     * Runs the app (as run does) until an activity of the given class is the current one, for at
     * most maxMillis of its clock: for what waits on the stand-in's replies in real time.
     */
    public Activity runUntil(Class<? extends Activity> type, long maxMillis) {
        for (long t = 0; t < maxMillis && !type.isInstance(current()); t += 200) {
            run(200);
        }
        return current();
    }

    /**
     * Ends the app as the phone does when its process goes: pauses, stops and destroys every started
     * activity still there (so none of them hears the next test's events).
     */
    public void close() {
        android.app.Instrumentation instrumentation = androidx.test.platform.app.InstrumentationRegistry.getInstrumentation();
        for (int i = activities.size() - 1; i >= 0; i--) {
            Activity activity = activities.get(i);
            if (!activity.isDestroyed()) {
                try {
                    instrumentation.callActivityOnPause(activity);
                    instrumentation.callActivityOnStop(activity);
                    instrumentation.callActivityOnDestroy(activity);
                } catch (RuntimeException e) {
                    e.printStackTrace(); // a screen that fails to close does not keep the others open
                }
            }
        }
    }
}
