// Stand-in for the Google Maps Android API: CameraUpdateFactory (a stand-in; each update keeps what was asked).
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

/**
 * Builds CameraUpdate records that keep the kind and arguments asked for; unlike the real factory,
 * no maps initialization is needed first.
 */
public final class CameraUpdateFactory {
    private CameraUpdateFactory() {
    }

    public static CameraUpdate newLatLng(LatLng target) {
        return new CameraUpdate(CameraUpdate.Kind.NEW_LAT_LNG, target, Float.NaN, null, 0, null);
    }

    public static CameraUpdate newLatLngZoom(LatLng target, float zoom) {
        return new CameraUpdate(CameraUpdate.Kind.NEW_LAT_LNG_ZOOM, target, zoom, null, 0, null);
    }

    public static CameraUpdate zoomTo(float zoom) {
        return new CameraUpdate(CameraUpdate.Kind.ZOOM_TO, null, zoom, null, 0, null);
    }

    /** Padding in pixels on every side. */
    public static CameraUpdate newLatLngBounds(LatLngBounds bounds, int padding) {
        return new CameraUpdate(CameraUpdate.Kind.NEW_LAT_LNG_BOUNDS, null, Float.NaN, bounds, padding, null);
    }

    public static CameraUpdate newCameraPosition(CameraPosition position) {
        return new CameraUpdate(CameraUpdate.Kind.NEW_CAMERA_POSITION, position.target, position.zoom, null, 0, position);
    }
}
