package com.selravan.kids.activities;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.widget.ListView;

import com.selravan.kids.AppHost;
import com.selravan.kids.R;
import com.selravan.kids.config.userdefault.AppDefault;
import com.selravan.kids.standin.StandInRule;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The language chosen from the login screen. */
@RunWith(RobolectricTestRunner.class)
@Config(application = StandInRule.TestApp.class)
public class AppLanguageActivityTest {
    @Rule public StandInRule standIn = new StandInRule();

    @Test
    public void theChosenLanguageAppliesToTheLoginScreenThatComesBack() {
        AppHost host = new AppHost();
        new AppDefault().setGuidePicVersion(1);
        host.launch();
        Activity login = host.run(2000);
        login.findViewById(R.id.language_tv).performClick();
        Activity languages = host.run(100);
        assertEquals(AppLanguageActivity_.class, languages.getClass());

        ListView list = (ListView) languages.findViewById(R.id.listview);
        list.getChildAt(5).findViewById(R.id.it_language_rl).performClick(); // Français
        languages.findViewById(R.id.title_bar_right_iv).performClick();
        Activity back = host.run(100);
        assertEquals(LoginActivity.class, back.getClass());
        assertEquals("fr", back.getResources().getConfiguration().getLocales().get(0).getLanguage());
    }
}
