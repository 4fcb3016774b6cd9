/*
 * Resolves coordinates to an address text. The coordinates are rounded to five decimals to form a
 * key, which is first looked up in a shared cache of 64 entries. On a miss, the geocoder runs on
 * an io thread and the result is delivered on the main thread.
 */
package com.selravan.kids.mvp.map;

import android.location.Address;
import android.location.Geocoder;
import android.support.v4.util.LruCache;

import com.selravan.kids.component.MyApplication;

import java.util.List;
import java.util.Locale;
import java.util.concurrent.Callable;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * Turns a position into a street address with the platform geocoder, off the main thread. The
 * observable never fails: when no address is found it emits the coordinates as text, so callers
 * that subscribe with an action alone are safe.
 */
public class GMapGeocodeModel {

    /**
     * Shared by all instances. It holds only addresses that were found, so a failed lookup is
     * tried again on the next request.
     */
    private static final LruCache<String, String> CACHE = new LruCache<>(64);

    public Observable<String> getAddress(final double latitude, final double longitude) {
        // Five decimals make nearby fixes share one key, and Locale.US keeps a dot as the decimal
        // separator, e.g. 22.5430964, 114.1 gives "22.54310,114.10000".
        final String key = String.format(Locale.US, "%.5f,%.5f", latitude, longitude);
        String cached = CACHE.get(key);
        if (cached != null) {
            // A cached address is emitted at once, with no thread switch.
            return Observable.just(cached);
        }
        return Observable.fromCallable(new Callable<String>() {
            @Override
            public String call() {
                String address = lookUp(latitude, longitude);
                if (address == null) {
                    // The rounded coordinates stand in for the address and are not cached.
                    return key;
                }
                CACHE.put(key, address);
                return address;
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
    }

    private static String lookUp(double latitude, double longitude) {
        MyApplication application = MyApplication.getInstance();
        // Returns null when there is no application context or no platform geocoder; the caller
        // then emits the coordinate text.
        if (application == null || !Geocoder.isPresent()) {
            return null;
        }
        try {
            List<Address> addresses = new Geocoder(application, Locale.getDefault()).getFromLocation(latitude, longitude, 1);
            if (addresses == null || addresses.isEmpty()) {
                return null;
            }
            Address address = addresses.get(0);
            StringBuilder sb = new StringBuilder();
            // The maximum index is inclusive, so every line is read; when it is -1 there are no
            // lines and the loop does nothing.
            for (int i = 0; i <= address.getMaxAddressLineIndex(); i++) {
                String line = address.getAddressLine(i);
                if (line != null && !line.isEmpty()) {
                    if (sb.length() > 0) {
                        sb.append(' ');
                    }
                    sb.append(line);
                }
            }
            // The feature name is used only when no address line had text.
            if (sb.length() == 0 && address.getFeatureName() != null) {
                sb.append(address.getFeatureName());
            }
            return sb.length() == 0 ? null : sb.toString();
        } catch (Exception e) {
            // Any geocoder failure, such as an IOException without network, counts as not found.
            e.printStackTrace();
            return null;
        }
    }
}
