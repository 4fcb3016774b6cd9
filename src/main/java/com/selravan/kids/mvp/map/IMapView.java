/*
 * Declares the callbacks a map screen implements so that a presenter can push the last device
 * location, the phone position, track history, toasts and the enable state for locating.
 */
package com.selravan.kids.mvp.map;

import com.selravan.kids.network.socket.response.LocationResult;
import com.selravan.kids.network.socket.response.LocusResult;
import com.google.android.gms.maps.model.LatLng;

import java.util.List;

public interface IMapView {
    void updateLastLocation(String sn, boolean messageStatus);

    void updatePhoneLocation(LatLng target);

    void setLocationEnable(boolean b);

    void showLocus(List<LocusResult.Data> locusList);

    void showToast(int resId);

    void showLocation(LocationResult.Data data);
}
