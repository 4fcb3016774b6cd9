/*
 * Inflates the about screen's layout under Robolectric with a plain Application and checks that
 * each view the screen looks up is present, with the title and version views being TextViews.
 */
package com.selravan.kids.activities;

import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.selravan.kids.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** The resource package that aapt built loads, and AboutActivity's layout holds the views that it looks up. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class AboutLayoutTest {
    @Test
    public void aboutLayoutHoldsTheViewsAboutActivityLooksUp() {
        // With a null parent the root's XML layout params are not applied; only the view tree
        // matters for these lookups.
        View root = LayoutInflater.from(RuntimeEnvironment.getApplication()).inflate(R.layout.activity_about, null);
        assertTrue(root.findViewById(R.id.title_bar_title_tv) instanceof TextView);
        assertTrue(root.findViewById(R.id.version_tv) instanceof TextView);
        // These ids are only checked to exist, not for their view type.
        for (int id : new int[]{R.id.title_bar_left_iv, R.id.about_agreement_layout, R.id.big_icon_iv,
                R.id.check_update_rl, R.id.scan_download_rl}) {
            assertTrue(root.findViewById(id) != null);
        }
    }
}
