// Stand-in for the Google Maps Android API: GoogleMap (a stand-in; the real renderer lives in Google Play
// services, which no machine here has). It draws nothing: it RECORDS what the app asks (markers, circles,
// polygons, polylines, camera, map type, UI settings, listeners) and has perform*/setCameraTarget methods
// through which a run or a test hands it the user's map events.
package com.google.android.gms.maps;

import android.os.Handler;
import android.os.Looper;
import android.view.View;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.Circle;
import com.google.android.gms.maps.model.CircleOptions;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polygon;
import com.google.android.gms.maps.model.PolygonOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class GoogleMap {
    public static final int MAP_TYPE_NONE = 0;
    public static final int MAP_TYPE_NORMAL = 1;
    public static final int MAP_TYPE_SATELLITE = 2;
    public static final int MAP_TYPE_TERRAIN = 3;
    public static final int MAP_TYPE_HYBRID = 4;

    static final float MIN_ZOOM = 2f;
    static final float MAX_ZOOM = 21f;

    public interface OnMapClickListener {
        void onMapClick(LatLng point);
    }

    public interface OnMarkerClickListener {
        /** @return true when the click is consumed (no default info window / centring). */
        boolean onMarkerClick(Marker marker);
    }

    public interface OnMarkerDragListener {
        void onMarkerDragStart(Marker marker);

        void onMarkerDrag(Marker marker);

        void onMarkerDragEnd(Marker marker);
    }

    public interface OnCameraChangeListener {
        void onCameraChange(CameraPosition position);
    }

    public interface OnCameraIdleListener {
        void onCameraIdle();
    }

    public interface InfoWindowAdapter {
        View getInfoWindow(Marker marker);

        View getInfoContents(Marker marker);
    }

    private final MapFragment fragment;
    private int viewWidth;
    private int viewHeight;

    private final List<Marker> markers = new ArrayList<Marker>();
    private final List<Circle> circles = new ArrayList<Circle>();
    private final List<Polygon> polygons = new ArrayList<Polygon>();
    private final List<Polyline> polylines = new ArrayList<Polyline>();
    private final List<CameraUpdate> cameraUpdates = new ArrayList<CameraUpdate>();
    private int nextId;

    private CameraPosition camera = new CameraPosition(new LatLng(0, 0), MIN_ZOOM, 0f, 0f);
    private int mapType = MAP_TYPE_NORMAL;
    private boolean myLocationEnabled;
    private final UiSettings uiSettings = new UiSettings();

    private OnMapClickListener onMapClickListener;
    private OnMarkerClickListener onMarkerClickListener;
    private OnMarkerDragListener onMarkerDragListener;
    private OnCameraChangeListener onCameraChangeListener;
    private OnCameraIdleListener onCameraIdleListener;
    private InfoWindowAdapter infoWindowAdapter;

    GoogleMap(MapFragment fragment) {
        this.fragment = fragment;
    }

    /** A map with no fragment (for tests of map-drawing code); see setViewSize. */
    public GoogleMap() {
        this(null);
    }

    // ---- drawing ----

    public final Marker addMarker(MarkerOptions options) {
        Marker marker = new Marker("m" + nextId++, options);
        markers.add(marker);
        return marker;
    }

    public final Circle addCircle(CircleOptions options) {
        Circle circle = new Circle("c" + nextId++, options);
        circles.add(circle);
        return circle;
    }

    public final Polygon addPolygon(PolygonOptions options) {
        Polygon polygon = new Polygon("pg" + nextId++, options);
        polygons.add(polygon);
        return polygon;
    }

    public final Polyline addPolyline(PolylineOptions options) {
        Polyline polyline = new Polyline("pl" + nextId++, options);
        polylines.add(polyline);
        return polyline;
    }

    /** Removes every marker, circle, polygon and polyline (each is marked removed). */
    public final void clear() {
        for (Marker m : markers) {
            m.remove();
        }
        for (Circle c : circles) {
            c.remove();
        }
        for (Polygon p : polygons) {
            p.remove();
        }
        for (Polyline p : polylines) {
            p.remove();
        }
        markers.clear();
        circles.clear();
        polygons.clear();
        polylines.clear();
    }

    // ---- camera ----

    /**
     * Records the update and applies it to the camera at once; as on the real map, the camera
     * listeners hear of the new position afterwards (posted to the main looper), once per move that
     * no later move replaced.
     */
    public final void moveCamera(CameraUpdate update) {
        cameraUpdates.add(update);
        final CameraPosition moved = update.applyTo(camera, getViewWidth(), getViewHeight());
        camera = moved;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (camera == moved) {
                    cameraChanged();
                }
            }
        });
    }

    /** Same as moveCamera: there is no animation here. */
    public final void animateCamera(CameraUpdate update) {
        moveCamera(update);
    }

    public final CameraPosition getCameraPosition() {
        return camera;
    }

    public final Projection getProjection() {
        return new Projection(camera, getViewWidth(), getViewHeight());
    }

    public final float getMaxZoomLevel() {
        return MAX_ZOOM;
    }

    public final float getMinZoomLevel() {
        return MIN_ZOOM;
    }

    // ---- settings ----

    public final void setMapType(int type) {
        mapType = type;
    }

    public final int getMapType() {
        return mapType;
    }

    public final UiSettings getUiSettings() {
        return uiSettings;
    }

    public final void setMyLocationEnabled(boolean enabled) {
        myLocationEnabled = enabled;
    }

    public final boolean isMyLocationEnabled() {
        return myLocationEnabled;
    }

    // ---- listeners ----

    public final void setOnMapClickListener(OnMapClickListener listener) { onMapClickListener = listener; }
    public final void setOnMarkerClickListener(OnMarkerClickListener listener) { onMarkerClickListener = listener; }
    public final void setOnMarkerDragListener(OnMarkerDragListener listener) { onMarkerDragListener = listener; }
    public final void setOnCameraChangeListener(OnCameraChangeListener listener) { onCameraChangeListener = listener; }
    public final void setOnCameraIdleListener(OnCameraIdleListener listener) { onCameraIdleListener = listener; }
    public final void setInfoWindowAdapter(InfoWindowAdapter adapter) { infoWindowAdapter = adapter; }

    // ---- record getters (for tests) ----

    /** Markers on the map now (not removed), in the order added. */
    public List<Marker> getMarkers() {
        List<Marker> out = new ArrayList<Marker>();
        for (Marker m : markers) {
            if (!m.isRemoved()) out.add(m);
        }
        return out;
    }
    public List<Circle> getCircles() {
        List<Circle> out = new ArrayList<Circle>();
        for (Circle c : circles) {
            if (!c.isRemoved()) out.add(c);
        }
        return out;
    }
    public List<Polygon> getPolygons() {
        List<Polygon> out = new ArrayList<Polygon>();
        for (Polygon p : polygons) {
            if (!p.isRemoved()) out.add(p);
        }
        return out;
    }
    public List<Polyline> getPolylines() {
        List<Polyline> out = new ArrayList<Polyline>();
        for (Polyline p : polylines) {
            if (!p.isRemoved()) out.add(p);
        }
        return out;
    }
    /** Every CameraUpdate given to moveCamera/animateCamera, oldest first. */
    public List<CameraUpdate> getCameraUpdates() { return Collections.unmodifiableList(new ArrayList<CameraUpdate>(cameraUpdates)); }
    public CameraUpdate getLastCameraUpdate() { return cameraUpdates.isEmpty() ? null : cameraUpdates.get(cameraUpdates.size() - 1); }
    public OnMapClickListener getOnMapClickListener() { return onMapClickListener; }
    public OnMarkerClickListener getOnMarkerClickListener() { return onMarkerClickListener; }
    public OnMarkerDragListener getOnMarkerDragListener() { return onMarkerDragListener; }
    public OnCameraChangeListener getOnCameraChangeListener() { return onCameraChangeListener; }
    public OnCameraIdleListener getOnCameraIdleListener() { return onCameraIdleListener; }
    public InfoWindowAdapter getInfoWindowAdapter() { return infoWindowAdapter; }

    // ---- hand-in events (for runs and tests) ----

    /** Size used by getProjection/newLatLngBounds when the map has no laid-out fragment view. */
    public void setViewSize(int widthPx, int heightPx) {
        viewWidth = widthPx;
        viewHeight = heightPx;
    }

    /** A tap on the map: closes info windows, then calls the map click listener. */
    public void performMapClick(LatLng point) {
        for (Marker m : markers) {
            m.hideInfoWindow();
        }
        if (onMapClickListener != null) {
            onMapClickListener.onMapClick(point);
        }
    }

    /**
     * A tap on a marker: calls the marker click listener; when there is none or it returns false,
     * does the default (shows the marker's info window and centres the camera on it, firing the
     * camera listeners). Returns what the listener returned (false without listener).
     */
    public boolean performMarkerClick(Marker marker) {
        boolean consumed = onMarkerClickListener != null && onMarkerClickListener.onMarkerClick(marker);
        if (!consumed) {
            marker.showInfoWindow();
            setCameraTarget(marker.getPosition(), camera.zoom);
        }
        return consumed;
    }

    /** A drag of a draggable marker to a new position; false (nothing fired) when it is not draggable. */
    public boolean performMarkerDrag(Marker marker, LatLng to) {
        if (!marker.isDraggable() || marker.isRemoved()) {
            return false;
        }
        if (onMarkerDragListener != null) {
            onMarkerDragListener.onMarkerDragStart(marker);
        }
        marker.setPosition(to);
        if (onMarkerDragListener != null) {
            onMarkerDragListener.onMarkerDrag(marker);
            onMarkerDragListener.onMarkerDragEnd(marker);
        }
        return true;
    }

    /** The user moved the camera: sets it, then fires onCameraChange and onCameraIdle. */
    public void setCameraTarget(LatLng target, float zoom) {
        camera = new CameraPosition(target, zoom, camera.tilt, camera.bearing);
        cameraChanged();
    }

    private void cameraChanged() {
        if (onCameraChangeListener != null) {
            onCameraChangeListener.onCameraChange(camera);
        }
        if (onCameraIdleListener != null) {
            onCameraIdleListener.onCameraIdle();
        }
    }

    /** Same as setCameraTarget(target, current zoom). */
    public void setCameraTarget(LatLng target) {
        setCameraTarget(target, camera.zoom);
    }

    private int getViewWidth() {
        View v = fragment != null ? fragment.getView() : null;
        return v != null && v.getWidth() > 0 ? v.getWidth() : viewWidth;
    }

    private int getViewHeight() {
        View v = fragment != null ? fragment.getView() : null;
        return v != null && v.getHeight() > 0 ? v.getHeight() : viewHeight;
    }
}
