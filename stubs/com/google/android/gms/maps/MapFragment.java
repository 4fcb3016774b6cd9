// Stand-in for the Google Maps Android API: MapFragment (a stand-in; the real renderer lives in Play services).
// An android.app.Fragment whose view is a plain View; getMapAsync posts one recording GoogleMap per
// fragment to the callback on the main looper.
package com.google.android.gms.maps;

import android.app.Fragment;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class MapFragment extends Fragment {

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private GoogleMap map;

    public MapFragment() {
    }

    public static MapFragment newInstance() {
        return new MapFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return new View(inflater.getContext());
    }

    public void getMapAsync(final OnMapReadyCallback callback) {
        final GoogleMap googleMap = peekMap();
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                callback.onMapReady(googleMap);
            }
        });
    }

    /** Test/run hook: the map this fragment hands out (created on first use). */
    public synchronized GoogleMap peekMap() {
        if (map == null) {
            map = new GoogleMap(this);
        }
        return map;
    }
}
