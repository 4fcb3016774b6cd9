// Stand-in for the Google Maps Android API: CircleOptions (a stand-in builder keeping its values).
package com.google.android.gms.maps.model;

/**
 * Builder that only stores each value; its defaults (black stroke, width 10, transparent fill,
 * visible) match the real options.
 */
public final class CircleOptions {
    private LatLng center;
    private double radius;
    private int fillColor;
    private int strokeColor = 0xff000000;
    private float strokeWidth = 10f;
    private float zIndex;
    private boolean visible = true;

    public CircleOptions() {
    }

    public CircleOptions center(LatLng center) { this.center = center; return this; }
    /** Radius in metres. */
    public CircleOptions radius(double radius) { this.radius = radius; return this; }
    public CircleOptions fillColor(int color) { this.fillColor = color; return this; }
    public CircleOptions strokeColor(int color) { this.strokeColor = color; return this; }
    public CircleOptions strokeWidth(float width) { this.strokeWidth = width; return this; }
    public CircleOptions zIndex(float zIndex) { this.zIndex = zIndex; return this; }
    public CircleOptions visible(boolean visible) { this.visible = visible; return this; }

    public LatLng getCenter() { return center; }
    public double getRadius() { return radius; }
    public int getFillColor() { return fillColor; }
    public int getStrokeColor() { return strokeColor; }
    public float getStrokeWidth() { return strokeWidth; }
    public float getZIndex() { return zIndex; }
    public boolean isVisible() { return visible; }
}
