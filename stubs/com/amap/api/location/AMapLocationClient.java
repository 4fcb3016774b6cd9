// Stand-in for the AMap location SDK: AMapLocationClient (a stand-in). A phone gets its position from
// its radios; this machine has none, so the client hands on only what a run or a test gives it through
// setTestLocation(lat, lng, address). startLocation() posts to the listeners, on the main looper, an
// AMapLocation with error code 0 built from that position, or one with ERROR_CODE_NO_POSITION when no
// position was given. There is no built-in position.
package com.amap.api.location;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class AMapLocationClient {

    private static final Object LOCK = new Object();
    private static double testLatitude;
    private static double testLongitude;
    private static String testAddress;
    private static boolean hasTestLocation;
    /** Started clients in continuous mode; each gets every new position handed in. */
    private static final List<AMapLocationClient> RUNNING = new ArrayList<AMapLocationClient>();

    private final Context context;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final List<AMapLocationListener> listeners = new CopyOnWriteArrayList<AMapLocationListener>();
    private AMapLocationClientOption option = new AMapLocationClientOption();
    private volatile boolean started;
    private volatile boolean destroyed;

    public AMapLocationClient(Context context) {
        this.context = context;
    }

    public void setLocationOption(AMapLocationClientOption option) {
        this.option = option != null ? option : new AMapLocationClientOption();
    }

    public void setLocationListener(AMapLocationListener listener) {
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void unRegisterLocationListener(AMapLocationListener listener) {
        listeners.remove(listener);
    }

    public void startLocation() {
        if (destroyed) {
            return;
        }
        started = true;
        if (!option.isOnceLocationLatest()) {
            synchronized (LOCK) {
                if (!RUNNING.contains(this)) {
                    RUNNING.add(this);
                }
            }
        }
        postFix(currentFix());
    }

    public void stopLocation() {
        started = false;
        synchronized (LOCK) {
            RUNNING.remove(this);
        }
        mainHandler.removeCallbacksAndMessages(null);
    }

    public void onDestroy() {
        stopLocation();
        listeners.clear();
        destroyed = true;
    }

    public boolean isStarted() {
        return started;
    }

    /** Record getter: the option last set. */
    public AMapLocationClientOption getLocationOption() {
        return option;
    }

    // ---- hand-in (for runs and tests) ----

    /** Sets the device position; started continuous clients get it at once (posted). */
    public static void setTestLocation(double latitude, double longitude, String address) {
        List<AMapLocationClient> running;
        synchronized (LOCK) {
            testLatitude = latitude;
            testLongitude = longitude;
            testAddress = address;
            hasTestLocation = true;
            running = new ArrayList<AMapLocationClient>(RUNNING);
        }
        for (AMapLocationClient client : running) {
            client.postFix(client.currentFix());
        }
    }

    /** Forgets the position: later starts report ERROR_CODE_NO_POSITION. */
    public static void clearTestLocation() {
        synchronized (LOCK) {
            hasTestLocation = false;
            testAddress = null;
        }
    }

    private AMapLocation currentFix() {
        AMapLocation location = new AMapLocation("stand-in");
        synchronized (LOCK) {
            if (hasTestLocation) {
                location.setLatitude(testLatitude);
                location.setLongitude(testLongitude);
                location.setTime(System.currentTimeMillis());
                location.setAddress(option.isNeedAddress() && testAddress != null ? testAddress : "");
            } else {
                location.setErrorCode(AMapLocation.ERROR_CODE_NO_POSITION);
                location.setErrorInfo("no position: none was handed in (AMapLocationClient.setTestLocation)");
            }
        }
        return location;
    }

    private void postFix(final AMapLocation location) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (!started || destroyed) {
                    return;
                }
                if (option.isOnceLocationLatest()) {
                    started = false;
                }
                for (AMapLocationListener listener : listeners) {
                    listener.onLocationChanged(location);
                }
            }
        });
    }
}
