// Stand-in for the Google Maps Android API: Marker (a stand-in). Holds the values it was added with
// and the ones set later; remove() marks it removed and GoogleMap stops listing it.
package com.google.android.gms.maps.model;

/**
 * Holds a marker's values copied from the options plus later changes; info-window display and
 * removal are only flags, which the map reads in its hand-in click and drag events.
 */
public final class Marker {
    private final String id;
    private LatLng position;
    private float anchorU;
    private float anchorV;
    private BitmapDescriptor icon;
    private String title;
    private String snippet;
    private boolean draggable;
    private boolean visible;
    private boolean flat;
    private float rotation;
    private float zIndex;
    private Object tag;
    private boolean infoWindowShown;
    private boolean removed;

    /** Built by the stand-in GoogleMap.addMarker. */
    public Marker(String id, MarkerOptions options) {
        this.id = id;
        position = options.getPosition();
        anchorU = options.getAnchorU();
        anchorV = options.getAnchorV();
        icon = options.getIcon();
        title = options.getTitle();
        snippet = options.getSnippet();
        draggable = options.isDraggable();
        visible = options.isVisible();
        flat = options.isFlat();
        rotation = options.getRotation();
        zIndex = options.getZIndex();
    }

    public String getId() { return id; }

    public LatLng getPosition() { return position; }
    public void setPosition(LatLng position) { this.position = position; }

    public void setAnchor(float u, float v) { anchorU = u; anchorV = v; }
    public float getAnchorU() { return anchorU; }
    public float getAnchorV() { return anchorV; }

    public void setIcon(BitmapDescriptor icon) { this.icon = icon; }
    /** Test getter: the icon last given. */
    public BitmapDescriptor getIcon() { return icon; }

    public String getTitle() { return title; }
    public void setTitle(String title) { this.title = title; }
    public String getSnippet() { return snippet; }
    public void setSnippet(String snippet) { this.snippet = snippet; }

    public boolean isDraggable() { return draggable; }
    public void setDraggable(boolean draggable) { this.draggable = draggable; }
    public boolean isVisible() { return visible; }
    public void setVisible(boolean visible) { this.visible = visible; }
    public boolean isFlat() { return flat; }
    public void setFlat(boolean flat) { this.flat = flat; }
    public float getRotation() { return rotation; }
    public void setRotation(float rotation) { this.rotation = rotation; }
    public float getZIndex() { return zIndex; }
    public void setZIndex(float zIndex) { this.zIndex = zIndex; }

    public Object getTag() { return tag; }
    public void setTag(Object tag) { this.tag = tag; }

    /**
     * Sets the flag unless the marker was removed, ignoring visibility, whereas the real marker
     * shows its info window only when it is visible.
     */
    public void showInfoWindow() { if (!removed) infoWindowShown = true; }
    public void hideInfoWindow() { infoWindowShown = false; }
    public boolean isInfoWindowShown() { return infoWindowShown; }

    public void remove() {
        removed = true;
        infoWindowShown = false;
    }

    /** Test getter: true after remove() or GoogleMap.clear(). */
    public boolean isRemoved() { return removed; }

    @Override
    public String toString() {
        return "Marker{" + id + " at " + position + (removed ? ", removed" : "") + "}";
    }
}
