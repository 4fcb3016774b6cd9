// Stand-in for the Google Maps Android API: OnMapReadyCallback (a stand-in; the real renderer lives in Play services).
package com.google.android.gms.maps;

public interface OnMapReadyCallback {
    void onMapReady(GoogleMap googleMap);
}
