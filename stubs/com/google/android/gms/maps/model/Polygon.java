// Stand-in for the Google Maps Android API: Polygon (a stand-in holding its values; remove() marks it removed).
package com.google.android.gms.maps.model;

import java.util.ArrayList;
import java.util.List;

public final class Polygon {
    private final String id;
    private List<LatLng> points;
    private int fillColor;
    private int strokeColor;
    private float strokeWidth;
    private float zIndex;
    private boolean visible;
    private boolean removed;

    /** Built by the stand-in GoogleMap.addPolygon. */
    public Polygon(String id, PolygonOptions options) {
        this.id = id;
        points = new ArrayList<LatLng>(options.getPoints());
        fillColor = options.getFillColor();
        strokeColor = options.getStrokeColor();
        strokeWidth = options.getStrokeWidth();
        zIndex = options.getZIndex();
        visible = options.isVisible();
    }

    public String getId() { return id; }
    public List<LatLng> getPoints() { return new ArrayList<LatLng>(points); }
    public void setPoints(List<LatLng> points) { this.points = new ArrayList<LatLng>(points); }
    public int getFillColor() { return fillColor; }
    public void setFillColor(int color) { this.fillColor = color; }
    public int getStrokeColor() { return strokeColor; }
    public void setStrokeColor(int color) { this.strokeColor = color; }
    public float getStrokeWidth() { return strokeWidth; }
    public void setStrokeWidth(float width) { this.strokeWidth = width; }
    public float getZIndex() { return zIndex; }
    public void setZIndex(float zIndex) { this.zIndex = zIndex; }
    public boolean isVisible() { return visible; }
    public void setVisible(boolean visible) { this.visible = visible; }

    /**
     * Only sets the flag that isRemoved reads, and the polygon keeps all its values. In the Maps
     * API, remove() takes the polygon off the map.
     */
    public void remove() { removed = true; }

    /** Test getter: true after remove() or GoogleMap.clear(). */
    public boolean isRemoved() { return removed; }
}
