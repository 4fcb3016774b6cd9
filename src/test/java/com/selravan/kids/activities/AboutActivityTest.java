package com.selravan.kids.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.TextView;
import com.selravan.kids.AppHost;
import com.selravan.kids.BuildConfig;
import com.selravan.kids.R;
import com.selravan.kids.standin.StandInRule;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWindowManagerImpl;

/** About: the version, the version notes, the update check and the app's share screen. */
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
        // The expected toast comes from the string resource rather than a literal, so the check
        // follows whatever the app shows for "no newer version".
        String upToDate = about.getString(R.string.about_have_update);
        host.runUntil(() -> upToDate.equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(upToDate, ShadowToast.getTextOfLatestToast());

        // With a newer build on offer the same click must now open the update dialog instead of
        // the toast.
        standIn.server.offerApp(41200, "kids-4.1.2.apk", "a newer app".getBytes("UTF-8"));
        about.findViewById(R.id.check_update_rl).performClick();
        host.runUntil(() -> ShadowDialog.getLatestDialog() instanceof com.selravan.kids.view.dialog.MyUpdateCommitDialog);
        Dialog offer = ShadowDialog.getLatestDialog();
        assertTrue(offer.isShowing());
        // Accepting starts the download; the test then waits until SplashActivityTest.installOffer
        // finds the install intent, whose data path ends with the offered file name.
        offer.findViewById(R.id.sure_btn).performClick();
        host.runUntil(() -> SplashActivityTest.installOffer(host) != null);
        assertTrue(SplashActivityTest.installOffer(host).getData().getPath().endsWith("/kids-4.1.2.apk"));
    }

    @Test
    public void versionNotesAndShare() {
        standIn.server.addAccount("ann@example.com", "secret1", null);
        AppHost host = new AppHost();
        host.logIn("ann@example.com", "secret1");
        // Start-up goes through the server's replies, so the main screen may take up to 20000 ms
        // of the app's clock.
        host.runUntil(SBMainActivity_.class, 20000).findViewById(R.id.app_setting_btn).performClick();
        host.runUntil(AppSettingActivity_.class, 2000).findViewById(R.id.about).performClick();
        Activity about = host.runUntil(AboutActivity.class, 2000);
        assertTrue(AppHost.texts(about.getWindow().getDecorView()).contains("Version " + BuildConfig.VERSION_NAME));

        // Five taps open the version notes in a window added through the window manager rather
        // than inside the activity's views, so the test searches every view the shadow window
        // manager holds for the web view.
        for (int i = 0; i < 5; i++) {
            about.findViewById(R.id.big_icon_iv).performClick();
        }
        host.run(200);
        WindowManager windows = (WindowManager) about.getSystemService(Context.WINDOW_SERVICE);
        WebView notes = null;
        for (View window : ((ShadowWindowManagerImpl) Shadow.extract(windows)).getViews()) {
            if (window.findViewById(R.id.agreement_webview) != null) {
                notes = (WebView) window.findViewById(R.id.agreement_webview);
            }
        }
        // The notes come from a bundled asset page, so no network is involved.
        assertEquals("file:///android_asset/VsersionDesc.html", shadowOf(notes).getLastLoadedUrl());

        about.findViewById(R.id.scan_download_rl).performClick();
        Activity share = host.runUntil(ShareAppActivity.class, 2000);
        String url = ((TextView) share.findViewById(R.id.download_url_tv)).getText().toString();
        // The download link shown ends with the app's package name.
        assertTrue(url.endsWith(host.app.getPackageName()));
        share.findViewById(R.id.share_btn).performClick();
        host.run(200);
        // A chooser has no component, so AppHost.run puts it in external rather than starting it;
        // the last entry is the newest.
        Intent chooser = host.external.get(host.external.size() - 1);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser wraps the share intent under EXTRA_INTENT, and that intent's text must carry
        // the link shown on the screen.
        assertTrue(((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT).contains(url));
    }
}
