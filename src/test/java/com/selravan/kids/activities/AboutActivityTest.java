package com.selravan.kids.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Environment;

import com.selravan.kids.AppHost;
import com.selravan.kids.R;
import com.selravan.kids.standin.StandInRule;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

/** The update check in About. */
@RunWith(RobolectricTestRunner.class)
@Config(application = StandInRule.TestApp.class)
public class AboutActivityTest {
    @Rule public StandInRule standIn = new StandInRule();

    @Test
    public void checkForUpdateSaysUpToDateOrOffersTheNewerApp() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        AppHost host = new AppHost();
        Activity about = host.start(new Intent(host.app, AboutActivity.class));
        about.findViewById(R.id.check_update_rl).performClick();
        String upToDate = about.getString(R.string.about_have_update);
        host.runUntil(() -> upToDate.equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(upToDate, ShadowToast.getTextOfLatestToast());

        standIn.server.offerApp(41200, "kids-4.1.2.apk", "a newer app".getBytes("UTF-8"));
        about.findViewById(R.id.check_update_rl).performClick();
        host.runUntil(() -> ShadowDialog.getLatestDialog() instanceof com.selravan.kids.view.dialog.MyUpdateCommitDialog);
        Dialog offer = ShadowDialog.getLatestDialog();
        assertTrue(offer.isShowing());
        offer.findViewById(R.id.sure_btn).performClick();
        host.runUntil(() -> SplashActivityTest.installOffer(host) != null);
        assertTrue(SplashActivityTest.installOffer(host).getData().getPath().endsWith("/kids-4.1.2.apk"));
    }
}
