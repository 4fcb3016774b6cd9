/*
 * Opens the help screen directly and checks that its web view loads the English help index from
 * the app's bundled assets. It also checks that this asset exists and begins like an HTML page.
 */
package com.selravan.kids.activities;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;

import com.selravan.kids.AppHost;
import com.selravan.kids.R;
import com.selravan.kids.standin.StandInRule;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.InputStream;

/** Help shows the bundled help pages of the app's language. */
@RunWith(RobolectricTestRunner.class)
@Config(application = StandInRule.TestApp.class)
public class HelpActivityTest {

    @Test
    public void showsTheHelpPages() throws Exception {
        AppHost host = new AppHost();
        HelpActivity help = (HelpActivity) host.start(new Intent(host.app, HelpActivity_.class));
        String url = shadowOf((WebView) help.findViewById(R.id.webview)).getLastLoadedUrl();
        // The English folder is chosen under the test's default locale.
        assertEquals("file:///android_asset/help_english/index.html", url);
        // Stripping the asset URL prefix leaves the asset path; opening it fails if the page is
        // not bundled.
        try (InputStream page = help.getAssets().open(url.substring("file:///android_asset/".length()))) {
            assertEquals('<', page.read());
        }
    }
}
