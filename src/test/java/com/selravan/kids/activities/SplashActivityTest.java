/*
 * Launches the app from the splash screen against the rule's server and follows where start-up
 * leads. A saved account that the server accepts reaches the home screen, and one it refuses lands
 * on the login screen. An update offer holds start-up until it is accepted, after which the
 * downloaded file goes to the installer and start-up goes on. Before any launch, the Before method
 * stores guide version 1 and mounts external storage; saveAccount writes the fields that a log-in
 * leaves.
 */
package com.selravan.kids.activities;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Environment;

import com.selravan.kids.AppHost;
import com.selravan.kids.R;
import com.selravan.kids.config.userdefault.AppDefault;
import com.selravan.kids.standin.Account;
import com.selravan.kids.standin.StandInRule;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.nio.file.Files;

/** The start: automatic log-in with the saved account, and the update check. */
@RunWith(RobolectricTestRunner.class)
@Config(application = StandInRule.TestApp.class)
public class SplashActivityTest {
    @Rule public StandInRule standIn = new StandInRule();

    @Before
    public void aPhoneThatHasSeenTheGuide() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED); // the update check runs
        new AppDefault().setGuidePicVersion(1);
    }

    /** What a log-in leaves on the phone. */
    private static void saveAccount(Account account, String password) {
        AppDefault saved = new AppDefault();
        // The password is passed on its own because it may differ from the server's, which is how
        // the refusal test sets up a rejected log-in.
        saved.setUsername(account.username);
        saved.setPassword(password);
        saved.setUserid(account.userid);
    }

    @Test
    public void aSavedAccountLogsInByItselfWhenNoUpdateIsOffered() {
        Account ann = standIn.server.addAccount("ann@example.com", "secret", null);
        // A watch named Tom lets the test confirm that the home screen loaded this account's
        // watches.
        standIn.server.addWatch(ann.username, "123456789012345", "Tom");
        saveAccount(ann, "secret");
        AppHost host = new AppHost();
        host.launch();
        Activity home = host.runUntil(() -> host.current() instanceof SBMainActivity_);
        assertEquals(SBMainActivity_.class, home.getClass());
        assertTrue(AppHost.texts(host.screen()).contains("Tom"));
    }

    @Test
    public void anAccountThatTheServerRefusesLandsOnTheLoginScreen() {
        Account ann = standIn.server.addAccount("ann@example.com", "changed", null);
        // The server's password is "changed" but the phone saved "secret", so the automatic log-in
        // is refused.
        saveAccount(ann, "secret");
        AppHost host = new AppHost();
        host.launch();
        host.runUntil(() -> host.current() instanceof LoginActivity);
        host.run(2000); // the display time has passed: the home screen stays shut
        assertEquals(LoginActivity.class, host.current().getClass());
        assertEquals(2, host.activities.size()); // the splash and the login screen: no home screen
    }

    @Test
    public void anOfferedUpdateIsDownloadedFromTheGivenAddressAndStartUpGoesOn() throws Exception {
        byte[] apk = "a newer app".getBytes("UTF-8");
        // url is the address the download must come from; the check below ties the saved file's
        // name to its last segment.
        String url = standIn.server.offerApp(41200, "kids-4.1.2.apk", apk);
        AppHost host = new AppHost();
        host.launch();
        host.runUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        Dialog offer = ShadowDialog.getLatestDialog();
        assertTrue(AppHost.texts(host.screen()).contains(offer.getContext().getString(R.string.update_now)));
        host.run(2000);
        assertEquals(SplashActivity_.class, host.current().getClass()); // held while the offer shows

        offer.findViewById(R.id.sure_btn).performClick();
        host.runUntil(() -> installOffer(host) != null);
        Intent install = installOffer(host);
        // The saved file matches the url's last segment by name and the offered bytes exactly, so
        // it is the offered file, stored unchanged.
        assertTrue(url.endsWith("/" + new File(install.getData().getPath()).getName()));
        assertArrayEquals(apk, Files.readAllBytes(new File(install.getData().getPath()).toPath()));
        // Start-up continued after the download and, with no saved account, reached the login
        // screen.
        assertEquals(LoginActivity.class, host.current().getClass());
    }

    /** The intent that hands the downloaded file to the installer, or null. */
    static Intent installOffer(AppHost host) {
        // Returns the first ACTION_VIEW intent and skips every other intent the app handed out.
        for (Intent intent : host.external) {
            if (Intent.ACTION_VIEW.equals(intent.getAction())) {
                return intent;
            }
        }
        return null;
    }
}
