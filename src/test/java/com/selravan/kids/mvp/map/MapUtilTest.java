/*
 * Checks MapUtil's conversion from the server's integer micro-degrees to map degrees, both when a
 * fence's text pair is parsed and when a reported fix is placed on a map.
 */
package com.selravan.kids.mvp.map;

import static org.junit.Assert.assertEquals;

import com.selravan.kids.network.socket.response.LocationResult;
import com.selravan.kids.standin.StandInRule;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * The server speaks in micro-degrees (integers); the map in degrees.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = StandInRule.TestApp.class)
public class MapUtilTest {

    @Test
    public void aFencePairBecomesAMapPosition() {
        // Each integer is divided by 1,000,000: 39904200 becomes 39.9042.
        assertEquals(new LatLng(39.9042, 116.4074), MapUtil.LatLng("39904200,116407400"));
    }

    @Test
    public void aReportedPositionIsMarkedInDegrees() {
        LocationResult.Data fix = new LocationResult.Data();
        fix.googleLat = 22543096;
        // A negative longitude keeps its sign, -114057865 becoming -114.057865.
        fix.googleLng = -114057865;

        Marker marker = MapUtil.showLocation(new GoogleMap(), fix, false);

        // showLocation also writes the converted position back onto the fix.
        assertEquals(new LatLng(22.543096, -114.057865), fix.latlng);
        assertEquals(fix.latlng, marker.getPosition());
    }
}
