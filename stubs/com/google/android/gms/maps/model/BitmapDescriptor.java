// Stand-in for the Google Maps Android API: BitmapDescriptor (a stand-in). Keeps the image source it
// was made from: a drawable resource id, a Bitmap, or neither (the default marker).
package com.google.android.gms.maps.model;

import android.graphics.Bitmap;

public final class BitmapDescriptor {
    private final int resourceId;
    private final Bitmap bitmap;

    BitmapDescriptor(int resourceId, Bitmap bitmap) {
        this.resourceId = resourceId;
        this.bitmap = bitmap;
    }

    /** Test getter: the drawable resource id, or 0. */
    public int getResourceId() {
        return resourceId;
    }

    /** Test getter: the bitmap, or null. */
    public Bitmap getBitmap() {
        return bitmap;
    }

    @Override
    public String toString() {
        return "BitmapDescriptor{resourceId=" + resourceId + ", bitmap=" + bitmap + "}";
    }
}
