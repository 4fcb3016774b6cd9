package com.selravan.kids.activities;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;

import com.selravan.kids.AppHost;
import com.selravan.kids.R;

import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The user's finger and eyes on the add-watch and profile screens. */
final class WatchUi {
    private WatchUi() {
    }

    /** Runs the app until a dialog that shows the text is up, for at most maxMillis of its clock. */
    static Dialog awaitDialog(AppHost host, String text, long maxMillis) {
        for (long t = 0; t < maxMillis; t += 500) {
            Dialog dialog = ShadowDialog.getLatestDialog();
            if (dialog != null && dialog.isShowing() && AppHost.texts(dialog.getWindow().getDecorView()).contains(text)) {
                return dialog;
            }
            host.run(500);
        }
        throw new AssertionError("no dialog with " + text + " but " + AppHost.texts(host.screen()));
    }

    /** Runs the app until a prompt (a dialog with an OK button, sureBtn) is up, for at most maxMillis of its clock. */
    static Dialog awaitPrompt(AppHost host, long maxMillis) {
        for (long t = 0; t < maxMillis; t += 500) {
            Dialog dialog = ShadowDialog.getLatestDialog();
            if (dialog != null && dialog.isShowing() && dialog.findViewById(R.id.sureBtn) != null) {
                return dialog;
            }
            host.run(500);
        }
        throw new AssertionError("no prompt but " + AppHost.texts(host.screen()));
    }

    /** Opens the profile of the watch selected on the home screen (its picture), once the profile has loaded. */
    static Activity openProfile(AppHost host, Activity home) {
        home.findViewById(R.id.header_iv).performClick();
        Activity profile = host.runUntil(TerminalInfoActivity_.class, 5000);
        for (int i = 0; i < 20 && ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing(); i++) {
            host.run(500); // the progress shows until the profile arrives
        }
        return profile;
    }

    /** Runs the app until a toast shows, for at most 10 s of its clock; returns its text. */
    static String awaitToast(AppHost host) {
        int before = ShadowToast.shownToastCount();
        for (int i = 0; i < 40 && ShadowToast.shownToastCount() == before; i++) {
            host.run(250);
        }
        return ShadowToast.getTextOfLatestToast();
    }
}
