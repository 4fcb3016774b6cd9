/*
 * Provides map marker icons as Google Maps BitmapDescriptors built from bundled drawables, for
 * start and end points, violet and blue points, and two kinds of track image.
 */
package com.selravan.kids.mvp.map;

import com.selravan.kids.R;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;

public class BitmapHolder {

    /**
     * Each call builds a new descriptor and this class keeps none, and BitmapDescriptorFactory
     * needs the Maps SDK to be initialized before it is used.
     */
    public static BitmapDescriptor getStartPoint() {
        return BitmapDescriptorFactory.fromResource(R.drawable.start_point);
    }

    public static BitmapDescriptor getEndPoint() {
        return BitmapDescriptorFactory.fromResource(R.drawable.end_point);
    }

    public static BitmapDescriptor getVioletPoint() {
        return BitmapDescriptorFactory.fromResource(R.drawable.violet_point);
    }

    public static BitmapDescriptor getBluePoint() {
        return BitmapDescriptorFactory.fromResource(R.drawable.blue_point);
    }

    public static BitmapDescriptor getTrackPoint(){
        return BitmapDescriptorFactory.fromResource(R.drawable.track_image);
    }

    public static BitmapDescriptor getPetTrackPoint(){
        return BitmapDescriptorFactory.fromResource(R.drawable.pet_track_image);
    }
}
