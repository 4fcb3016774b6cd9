/*
 * Checks both places where the app language is changed. From the login screen, picking row 5 and
 * confirming returns to LoginActivity with French in its configuration. After login, picking
 * "Deutsch" by name from app settings and confirming brings up SBMainActivity_ again in German,
 * and the settings screen then shows Deutsch. Each test checks the locale on the resources of the
 * activity that comes back.
 */
package com.selravan.kids.activities;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;
import com.selravan.kids.AppHost;
import com.selravan.kids.R;
import com.selravan.kids.config.userdefault.AppDefault;
import com.selravan.kids.standin.StandInRule;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The language chosen from the login screen, and from the app settings (the home screen restarts in it). */
@RunWith(RobolectricTestRunner.class)
@Config(application = StandInRule.TestApp.class)
public class AppLanguageActivityTest {
    @Rule public StandInRule standIn = new StandInRule();

    @Test
    public void theChosenLanguageAppliesToTheLoginScreenThatComesBack() {
        AppHost host = new AppHost();
        // Stored before launch; the login screen, with its language button, is then expected after
        // 2 s of host time.
        new AppDefault().setGuidePicVersion(1);
        host.launch();
        Activity login = host.run(2000);
        login.findViewById(R.id.language_tv).performClick();
        Activity languages = host.run(100);
        assertEquals(AppLanguageActivity_.class, languages.getClass());

        ListView list = (ListView) languages.findViewById(R.id.listview);
        // This picks by position, so French must stay at index 5 in the list; the second test
        // matches by name instead.
        list.getChildAt(5).findViewById(R.id.it_language_rl).performClick(); // Français
        // The right title-bar icon confirms the choice.
        languages.findViewById(R.id.title_bar_right_iv).performClick();
        Activity back = host.run(100);
        assertEquals(LoginActivity.class, back.getClass());
        // The locale is read from the returned activity's own resources, which shows that the new
        // configuration reached that screen.
        assertEquals("fr", back.getResources().getConfiguration().getLocales().get(0).getLanguage());
    }

    @Test
    public void theHomeScreenRestartsInTheChosenLanguage() {
        standIn.server.addAccount("ann@example.com", "secret1", null);
        AppHost host = new AppHost();
        host.logIn("ann@example.com", "secret1");
        Activity home = host.runUntil(SBMainActivity_.class, 20000);
        home.findViewById(R.id.app_setting_btn).performClick();
        host.runUntil(AppSettingActivity_.class, 2000).findViewById(R.id.multi_language).performClick();
        Activity languages = host.runUntil(AppLanguageActivity_.class, 2000);
        ListView list = (ListView) languages.findViewById(R.id.listview);
        // Only rows already laid out are scanned. If Deutsch were not among them, nothing would be
        // clicked and the locale check would fail.
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            if ("Deutsch".equals(((TextView) row.findViewById(R.id.name_tv)).getText().toString())) {
                row.findViewById(R.id.it_language_rl).performClick();
            }
        }
        languages.findViewById(R.id.title_bar_right_iv).performClick();
        Activity restarted = host.run(1000);
        // A home screen comes back, and the locale of its resources is now German.
        assertEquals(SBMainActivity_.class, restarted.getClass());
        assertEquals("de", restarted.getResources().getConfiguration().getLocales().get(0).getLanguage());

        restarted.findViewById(R.id.app_setting_btn).performClick();
        TextView shown = (TextView) host.runUntil(AppSettingActivity_.class, 2000).findViewById(R.id.show_app_language_tv);
        assertEquals("Deutsch", shown.getText().toString());
    }
}
