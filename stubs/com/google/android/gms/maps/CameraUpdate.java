// Stand-in for the Google Maps Android API: CameraUpdate (a stand-in). Keeps what was asked for;
// the stand-in GoogleMap applies it to its recorded camera.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

public final class CameraUpdate {

    /** What kind of move was asked for. */
    public enum Kind { NEW_LAT_LNG, NEW_LAT_LNG_ZOOM, ZOOM_TO, NEW_LAT_LNG_BOUNDS, NEW_CAMERA_POSITION }

    private final Kind kind;
    private final LatLng target;
    private final float zoom;
    private final LatLngBounds bounds;
    private final int padding;
    private final CameraPosition cameraPosition;

    CameraUpdate(Kind kind, LatLng target, float zoom, LatLngBounds bounds, int padding, CameraPosition cameraPosition) {
        this.kind = kind;
        this.target = target;
        this.zoom = zoom;
        this.bounds = bounds;
        this.padding = padding;
        this.cameraPosition = cameraPosition;
    }

    /**
     * Unlike the Play services CameraUpdate, which exposes nothing of what it holds, this stub
     * shows its kind, target, zoom, bounds, padding and position through getters, and applyTo
     * works out the resulting camera itself instead of leaving it to the map.
     */
    public Kind getKind() { return kind; }
    /** The target asked for, or null (ZOOM_TO, NEW_LAT_LNG_BOUNDS). */
    public LatLng getTarget() { return target; }
    /** The zoom asked for, or NaN when the update keeps the zoom. */
    public float getZoom() { return zoom; }
    public LatLngBounds getBounds() { return bounds; }
    public int getPadding() { return padding; }
    public CameraPosition getCameraPosition() { return cameraPosition; }

    /** The camera after this update, for a map view of the given size in pixels. */
    CameraPosition applyTo(CameraPosition current, int widthPx, int heightPx) {
        switch (kind) {
            case NEW_LAT_LNG:
                return new CameraPosition(target, current.zoom, current.tilt, current.bearing);
            case NEW_LAT_LNG_ZOOM:
                return new CameraPosition(target, zoom, current.tilt, current.bearing);
            case ZOOM_TO:
                return new CameraPosition(current.target, zoom, current.tilt, current.bearing);
            case NEW_CAMERA_POSITION:
                return cameraPosition;
            case NEW_LAT_LNG_BOUNDS:
            default:
                return fitBounds(current, widthPx, heightPx);
        }
    }

    private CameraPosition fitBounds(CameraPosition current, int widthPx, int heightPx) {
        double x1 = Projection.worldX(bounds.southwest.longitude);
        double x2 = Projection.worldX(bounds.northeast.longitude);
        double y1 = Projection.worldY(bounds.northeast.latitude);
        double y2 = Projection.worldY(bounds.southwest.latitude);
        LatLng center = new LatLng(Projection.latitudeOf((y1 + y2) / 2.0), Projection.longitudeOf((x1 + x2) / 2.0));
        double availW = widthPx - 2.0 * padding;
        double availH = heightPx - 2.0 * padding;
        float newZoom = current.zoom;
        if (availW > 0 && availH > 0) {
            double spanX = (x2 - x1) * Projection.TILE_SIZE;
            double spanY = (y2 - y1) * Projection.TILE_SIZE;
            double scale = Double.POSITIVE_INFINITY;
            if (spanX > 0) {
                scale = Math.min(scale, availW / spanX);
            }
            if (spanY > 0) {
                scale = Math.min(scale, availH / spanY);
            }
            double z = Double.isInfinite(scale) ? GoogleMap.MAX_ZOOM : Math.log(scale) / Math.log(2.0);
            newZoom = (float) Math.max(GoogleMap.MIN_ZOOM, Math.min(GoogleMap.MAX_ZOOM, z));
        }
        return new CameraPosition(center, newZoom, current.tilt, current.bearing);
    }

    @Override
    public String toString() {
        return "CameraUpdate{" + kind + ", target=" + target + ", zoom=" + zoom + ", bounds=" + bounds
                + ", padding=" + padding + ", position=" + cameraPosition + "}";
    }
}
