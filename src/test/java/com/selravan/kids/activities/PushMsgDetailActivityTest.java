package com.selravan.kids.activities;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.model.Circle;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.gson.JsonObject;
import com.selravan.kids.AppHost;
import com.selravan.kids.R;
import com.selravan.kids.config.userdefault.CacheEntry;
import com.selravan.kids.standin.FencingCommands;
import com.selravan.kids.standin.StandInRule;
import com.selravan.kids.standin.Watch;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.List;

/** An alert's details: a watch that left a fence, on the map with its address and the fence, in the map type chosen there. */
@RunWith(RobolectricTestRunner.class)
@Config(application = StandInRule.TestApp.class)
public class PushMsgDetailActivityTest {
    @Rule public StandInRule standIn = new StandInRule();

    @Test
    public void aFenceAlertShowsThePointAndTheFence() {
        standIn.server.addAccount("ann@example.com", "secret1", null);
        Watch watch = standIn.server.addWatch("ann@example.com", "861234567890123", "Tom");
        // A second fence, so the single-circle assertion shows that only the fence whose id the
        // alert carries is drawn.
        FencingCommands.addFence(watch, "Home", 1, "39950000,116300000,300", 2);
        // As the circle assertions read it back, the string holds latitude and longitude times a
        // million, then the radius: 39904200 gives 39.9042, and the radius is 250.
        JsonObject park = FencingCommands.addFence(watch, "Park", 1, "39904200,116407400,250", 0);
        AppHost host = new AppHost();
        Activity home = host.logIn("ann@example.com", "secret1");
        // host.run returns the activity on screen; this polls up to 40 times 500 for the
        // SBMainActivity_ home and stops as soon as it appears.
        for (int i = 0; i < 40 && !(home instanceof SBMainActivity_); i++) {
            home = host.run(500);
        }

        // as the chat's card and the notification open it
        Intent intent = new Intent(home, PushMsgDetailActivity.class)
                .putExtra("type", 62)
                .putExtra("desc", "Tom left Park")
                .putExtra("time", "2026-05-01 14:23:45")
                .putExtra("terminalid", watch.terminalid)
                .putExtra("userterminalid", watch.binding(standIn.server.account("ann@example.com")).userterminalid)
                .putExtra("origilat", 39910000)
                .putExtra("origilng", 116420000)
                .putExtra("fencingid", park.get("fencingid").getAsString());
        Activity detail = host.start(intent);
        // Gives the screen time for its pending work, such as fetching the fence, before anything
        // is read.
        host.run(2000);

        assertEquals("Left safe zone", text(detail, R.id.title_bar_title_tv));
        // Only the hour and minute of the time extra are kept, put before the description with two
        // spaces.
        assertEquals("14:23  Tom left Park", text(detail, R.id.pushmsg_detail_desc_tv));
        // The alert's point, divided by a million and printed with five decimals: 39910000 gives
        // 39.91000.
        assertEquals("39.91000,116.42000", text(detail, R.id.pushmsg_detail_address_tv));
        GoogleMap map = ((MapFragment) detail.getFragmentManager().findFragmentById(R.id.map)).peekMap();
        List<Marker> markers = map.getMarkers();
        assertEquals(1, markers.size());
        assertEquals(new LatLng(39.91, 116.42), markers.get(0).getPosition());
        List<Circle> circles = map.getCircles();
        assertEquals(1, circles.size());
        assertEquals(new LatLng(39.9042, 116.4074), circles.get(0).getCenter());
        assertEquals(250, circles.get(0).getRadius(), 0);

        // The settings button opens a chooser outside the detail activity's views, so its
        // satellite button is found through host.screen().
        detail.findViewById(R.id.map_uisettings_btn).performClick();
        host.screen().findViewById(R.id.uisettings_satellite_btn).performClick();
        assertEquals(GoogleMap.MAP_TYPE_SATELLITE, map.getMapType());
    }

    /**
     * Reads the text of a TextView found by id in the given activity.
     */
    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}
