// Stand-in for the Google Maps Android API: Projection (a stand-in). Plain Web Mercator with 256-pixel
// tiles, the camera target at the centre of the map view; tilt and bearing are ignored.
package com.google.android.gms.maps;

import android.graphics.Point;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;

public final class Projection {
    static final double TILE_SIZE = 256.0;

    private final CameraPosition camera;
    private final int widthPx;
    private final int heightPx;

    Projection(CameraPosition camera, int widthPx, int heightPx) {
        this.camera = camera;
        this.widthPx = widthPx;
        this.heightPx = heightPx;
    }

    public LatLng fromScreenLocation(Point point) {
        double worldSize = TILE_SIZE * Math.pow(2.0, camera.zoom);
        double x = worldX(camera.target.longitude) + (point.x - widthPx / 2.0) / worldSize;
        double y = worldY(camera.target.latitude) + (point.y - heightPx / 2.0) / worldSize;
        return new LatLng(latitudeOf(y), longitudeOf(x));
    }

    public Point toScreenLocation(LatLng location) {
        double worldSize = TILE_SIZE * Math.pow(2.0, camera.zoom);
        double dx = (worldX(location.longitude) - worldX(camera.target.longitude)) * worldSize;
        double dy = (worldY(location.latitude) - worldY(camera.target.latitude)) * worldSize;
        return new Point((int) Math.round(widthPx / 2.0 + dx), (int) Math.round(heightPx / 2.0 + dy));
    }

    /** Longitude to a world fraction in [0, 1). */
    static double worldX(double longitude) {
        return (longitude + 180.0) / 360.0;
    }

    /** Latitude to a world fraction, 0 at the top. */
    static double worldY(double latitude) {
        double lat = Math.max(-85.05112878, Math.min(85.05112878, latitude));
        double sin = Math.sin(Math.toRadians(lat));
        return 0.5 - Math.log((1 + sin) / (1 - sin)) / (4 * Math.PI);
    }

    static double longitudeOf(double worldX) {
        return worldX * 360.0 - 180.0;
    }

    static double latitudeOf(double worldY) {
        return Math.toDegrees(Math.atan(Math.sinh(Math.PI * (1 - 2 * worldY))));
    }
}
