// Stand-in for the AMap location SDK: AMapLocationListener (a stand-in; see AMapLocationClient).
package com.amap.api.location;

public interface AMapLocationListener {
    void onLocationChanged(AMapLocation location);
}
