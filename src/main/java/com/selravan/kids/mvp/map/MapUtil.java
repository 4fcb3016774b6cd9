package com.selravan.kids.mvp.map;

import android.graphics.Color;
import android.view.View;

import com.selravan.kids.component.MyApplication;
import com.selravan.kids.config.userdefault.AppDefault;
import com.selravan.kids.config.userdefault.UserDefault;
import com.selravan.kids.network.socket.response.FencingListResult;
import com.selravan.kids.network.socket.response.LocationResult;
import com.selravan.kids.network.socket.response.LocusResult;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.UiSettings;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.CircleOptions;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PolygonOptions;
import com.google.android.gms.maps.model.PolylineOptions;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

/**
 * Map drawing for the watch screens, and the conversion between the server's coordinates and map
 * positions. The server sends degrees times 1,000,000 as integers (22543096 is 22.543096) and
 * fence descriptions as "lat,lng" pairs of such integers.
 */
public class MapUtil {

    /**
     * z-index of the next ordinary track point. Each drawn point takes the next value, so later
     * points lie on top; the screen resets it to 2 whenever it clears the map.
     */
    public static int OTHER_POINT_Z_INDEX = 2;

    private static final float PHONE_Z_INDEX = 1;
    private static final float START_END_Z_INDEX = 100000;
    private static final float LOCATION_ZOOM = 15f;
    private static final double EARTH_RADIUS = 6378137.0;
    private static final int LINE_COLOR = Color.parseColor("#3385FF");
    private static final int FENCE_FILL_COLOR = 0x5533AAFF;
    private static final int FENCE_STROKE_COLOR = 0x9933AAFF;

    /**
     * The map position of a server coordinate pair.
     */
    static LatLng toLatLng(int lat, int lng) {
        return new LatLng(lat / 1e6, lng / 1e6);
    }

    /**
     * One "lat,lng" pair of a fence description, e.g. "39904200,116407400" gives 39.9042,
     * 116.4074. Anything after a third comma (a circle's radius) is ignored.
     */
    public static LatLng LatLng(String pair) {
        String[] parts = pair.trim().split(",");
        return new LatLng(Double.parseDouble(parts[0].trim()) / 1e6, Double.parseDouble(parts[1].trim()) / 1e6);
    }

    /**
     * Great-circle distance in metres.
     */
    public static float calculateLineDistance(double lat1, double lng1, double lat2, double lng2) {
        double radLat1 = Math.toRadians(lat1);
        double radLat2 = Math.toRadians(lat2);
        double dLat = radLat2 - radLat1;
        double dLng = Math.toRadians(lng2 - lng1);
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2)
                + Math.cos(radLat1) * Math.cos(radLat2) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
        return (float) (2 * EARTH_RADIUS * Math.asin(Math.min(1, Math.sqrt(a))));
    }

    /**
     * Gestures that the screens do not use are turned off, and the user's map type is applied.
     */
    public static void setupMap(GoogleMap googleMap) {
        if (googleMap == null) {
            return;
        }
        UiSettings uiSettings = googleMap.getUiSettings();
        uiSettings.setTiltGesturesEnabled(false);
        uiSettings.setRotateGesturesEnabled(false);
        uiSettings.setZoomControlsEnabled(false);
        uiSettings.setMapToolbarEnabled(false);
        String userid = new AppDefault().getUserid();
        applyMapType(googleMap, userid == null ? null : new UserDefault(userid).getMapUISettings());
    }

    /**
     * The user picked a map type: type is "2D", "3D" or "SATELLITE" (anything else is 2D). It is
     * kept as the user's choice for every map. The map has no true 3D view, so 3D shows the
     * terrain map.
     */
    public static void changeMapType(GoogleMap googleMap, String type) {
        String userid = new AppDefault().getUserid();
        if (userid != null) {
            new UserDefault(userid).setMapUISettings("SATELLITE".equals(type) || "3D".equals(type) ? type : "2D");
        }
        applyMapType(googleMap, type);
    }

    private static void applyMapType(GoogleMap googleMap, String type) {
        if (googleMap == null) {
            return;
        }
        if ("SATELLITE".equals(type)) {
            googleMap.setMapType(GoogleMap.MAP_TYPE_SATELLITE);
        } else if ("3D".equals(type)) {
            googleMap.setMapType(GoogleMap.MAP_TYPE_TERRAIN);
        } else {
            googleMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);
        }
    }

    /**
     * Draws every fence: type 1 as a circle ("lat,lng,radius"), any other type as the polygon of
     * its "lat,lng;lat,lng;..." corners. A fence whose description cannot be read is skipped.
     */
    public static void showFencings(GoogleMap googleMap, List<FencingListResult.Data> fencings) {
        if (googleMap == null || fencings == null) {
            return;
        }
        for (FencingListResult.Data fencing : fencings) {
            if (fencing == null || fencing.fencingdesc == null) {
                continue;
            }
            try {
                if (fencing.fencingtype == 1) {
                    String[] parts = fencing.fencingdesc.split(",");
                    googleMap.addCircle(new CircleOptions()
                            .center(LatLng(parts[0] + "," + parts[1]))
                            .radius(Double.valueOf(parts[2]).intValue())
                            .fillColor(FENCE_FILL_COLOR)
                            .strokeColor(FENCE_STROKE_COLOR)
                            .strokeWidth(2));
                } else {
                    PolygonOptions options = new PolygonOptions()
                            .fillColor(FENCE_FILL_COLOR)
                            .strokeColor(FENCE_STROKE_COLOR)
                            .strokeWidth(2);
                    for (String pair : fencing.fencingdesc.split(";")) {
                        options.add(LatLng(pair));
                    }
                    googleMap.addPolygon(options);
                }
            } catch (RuntimeException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Marks the watch at its reported position and sets location.latlng. With moveCamera the map
     * is centred on it at street zoom.
     */
    public static Marker showLocation(GoogleMap googleMap, LocationResult.Data location, boolean moveCamera) {
        location.latlng = toLatLng(location.googleLat, location.googleLng);
        if (googleMap == null) {
            return null;
        }
        Marker marker = googleMap.addMarker(new MarkerOptions()
                .position(location.latlng)
                .anchor(0.5f, 1)
                .icon(watchIcon())
                .zIndex(START_END_Z_INDEX));
        if (moveCamera) {
            googleMap.animateCamera(CameraUpdateFactory.newLatLngZoom(location.latlng, LOCATION_ZOOM));
        }
        return marker;
    }

    /**
     * Marks the phone's own position.
     */
    public static Marker showPhoneLocation(GoogleMap googleMap, LatLng latLng) {
        if (googleMap == null || latLng == null) {
            return null;
        }
        return googleMap.addMarker(new MarkerOptions()
                .position(latLng)
                .anchor(0.5f, 0.5f)
                .icon(BitmapHolder.getBluePoint())
                .zIndex(PHONE_Z_INDEX));
    }

    /**
     * Prepares a day's track for playback: points without a position are dropped, the rest are
     * ordered by time, given their map position and linked through pre/next. The first point is
     * the start (positiontype 0), the last the end (1). A point at the same place as the one
     * before it is a dummy: playback passes it, but it gets no marker of its own.
     */
    public static void processLocusData(List<LocusResult.Data> datas) {
        if (datas == null) {
            return;
        }
        Iterator<LocusResult.Data> iterator = datas.iterator();
        while (iterator.hasNext()) {
            LocusResult.Data data = iterator.next();
            if (data == null) {
                iterator.remove();
                continue;
            }
            if (data.googleLat == 0 || data.googleLng == 0) {
                data.googleLat = data.origilat;
                data.googleLng = data.origilng;
            }
            if (data.googleLat == 0 || data.googleLng == 0) {
                iterator.remove();
            }
        }
        sortByTime(datas);
        LocusResult.Data pre = null;
        int size = datas.size();
        for (int i = 0; i < size; i++) {
            LocusResult.Data data = datas.get(i);
            data.latlng = toLatLng(data.googleLat, data.googleLng);
            data.pre = pre;
            data.next = null;
            data.polyline = null;
            data.polylinePoints = null;
            data.positiontype = i == size - 1 && i != 0 ? 1 : 0;
            data.isDummy = pre != null && i != size - 1 && pre.googleLat == data.googleLat && pre.googleLng == data.googleLng;
            if (pre != null) {
                pre.next = data;
            }
            pre = data;
        }
    }

    private static void sortByTime(List<LocusResult.Data> datas) {
        // Insertion sort keeps points with equal or missing times in the server's order.
        for (int i = 1; i < datas.size(); i++) {
            LocusResult.Data current = datas.get(i);
            int j = i - 1;
            while (j >= 0 && compareTime(datas.get(j).dateTime, current.dateTime) > 0) {
                datas.set(j + 1, datas.get(j));
                j--;
            }
            datas.set(j + 1, current);
        }
    }

    private static int compareTime(String a, String b) {
        if (a == null || b == null) {
            return 0;
        }
        return digits(a).compareTo(digits(b));
    }

    /**
     * Draws one track point during playback: the line from the point before it (when isLine) and
     * its marker, and keeps it in view. Returns null for a dummy point, which has no marker.
     */
    public static Marker showLocus(GoogleMap googleMap, LocusResult.Data data, boolean isLine, View mapView, int polyLineWidth) {
        if (googleMap == null || data == null) {
            return null;
        }
        if (data.latlng == null) {
            data.latlng = toLatLng(data.googleLat, data.googleLng);
        }
        if (isLine && data.pre != null && data.pre.latlng != null && data.polyline == null) {
            List<LatLng> points = new ArrayList<>();
            points.add(data.pre.latlng);
            points.add(data.latlng);
            data.polylinePoints = points;
            data.polyline = googleMap.addPolyline(new PolylineOptions()
                    .addAll(points)
                    .width(polyLineWidth)
                    .color(LINE_COLOR)
                    .zIndex(1));
        }
        if (!isInView(googleMap, mapView, data.latlng)) {
            googleMap.animateCamera(CameraUpdateFactory.newLatLng(data.latlng));
        }
        if (data.isDummy) {
            return null;
        }
        BitmapDescriptor icon;
        float zIndex;
        if (data.pre == null) {
            icon = BitmapHolder.getStartPoint();
            zIndex = START_END_Z_INDEX;
        } else if (data.next == null) {
            icon = BitmapHolder.getEndPoint();
            zIndex = START_END_Z_INDEX;
        } else {
            icon = BitmapHolder.getVioletPoint();
            zIndex = OTHER_POINT_Z_INDEX++;
        }
        MarkerOptions options = new MarkerOptions()
                .position(data.latlng)
                .icon(icon)
                .zIndex(zIndex);
        if (data.pre == null || data.next == null) {
            options.anchor(0.5f, 1);
        } else {
            options.anchor(0.5f, 0.5f);
        }
        return googleMap.addMarker(options);
    }

    private static boolean isInView(GoogleMap googleMap, View mapView, LatLng latLng) {
        if (mapView == null || mapView.getWidth() == 0 || mapView.getHeight() == 0) {
            return false;
        }
        android.graphics.Point point = googleMap.getProjection().toScreenLocation(latLng);
        return point.x >= 0 && point.y >= 0 && point.x <= mapView.getWidth() && point.y <= mapView.getHeight();
    }

    /**
     * The time a clock sync reported, in the form of a fix time ("yyyyMMddHHmmss"), so it can
     * replace the shown time of the watch's last fix. Without a readable time the phone's clock is
     * used.
     */
    public static String getDateTime(String terminalid, String curdatetime) {
        if (curdatetime != null) {
            String digits = digits(curdatetime);
            if (digits.length() >= 14) {
                return digits.substring(0, 14);
            }
            if (digits.length() == 12) {
                return digits + "00";
            }
        }
        return new SimpleDateFormat("yyyyMMddHHmmss", Locale.US).format(new Date());
    }

    static String digits(String s) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            if (c >= '0' && c <= '9') {
                sb.append(c);
            }
        }
        return sb.toString();
    }

    private static BitmapDescriptor watchIcon() {
        MyApplication application = MyApplication.getInstance();
        if (application != null && new AppDefault().isPetMode()) {
            return BitmapHolder.getPetTrackPoint();
        }
        return BitmapHolder.getTrackPoint();
    }
}
