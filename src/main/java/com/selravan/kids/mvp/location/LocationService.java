/*
 * Wraps an AMap location client set for high-accuracy, address-free, latest-single-fix requests
 * and republishes each good fix as a latitude/longitude array through an RxJava stream. Callers
 * subscribe through onLocationChanged and then call requestLocation, and the listener feeds fixes
 * into the shared PublishSubject. A PublishSubject does not replay, so a fix that arrives before
 * anyone subscribes is lost.
 */
package com.selravan.kids.mvp.location;

import android.content.Context;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.selravan.kids.mvp.video.Logger;

import rx.Observable;
import rx.functions.Action0;
import rx.subjects.PublishSubject;

public class LocationService {

    AMapLocationClient mLocationClient;
    PublishSubject<double[]> subject;
    Observable<double[]> locations;

    public LocationService(Context context) {
        mLocationClient = new AMapLocationClient(context.getApplicationContext());
        AMapLocationClientOption option = new AMapLocationClientOption();
        //使用高精度定位
        option.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
        //不要求详细地址信息
        option.setNeedAddress(false);
        //只获取最后一次定位
        option.setOnceLocationLatest(true);
        mLocationClient.setLocationOption(option);
        // mListener is a field initializer, so it is already set when the constructor body runs
        // here.
        mLocationClient.setLocationListener(mListener);

        subject = PublishSubject.create();
        // A subscriber that leaves releases the client.
        locations = subject.doOnUnsubscribe(new Action0() {
            @Override
            public void call() {
                mLocationClient.unRegisterLocationListener(mListener);
                mLocationClient.onDestroy();
            }
        });
    }

    /**
     * Returns the same wrapped observable on every call.
     */
    public Observable<double[]> onLocationChanged() {
        return locations;
    }

    public void requestLocation() {
       mLocationClient.startLocation();
    }

    /**
     * A null fix or a non-zero error code is dropped without any signal, so subscribers get no
     * error event, only silence.
     */
    private AMapLocationListener mListener = new AMapLocationListener() {
        @Override
        public void onLocationChanged(AMapLocation aMapLocation) {
            Logger.i("aMapLocation=" + aMapLocation);
            if (aMapLocation != null) {
                if (aMapLocation.getErrorCode() == 0) {
                    Logger.i("aMapLocation=" + aMapLocation.toString());
                    // Index 0 holds latitude and index 1 holds longitude.
                    double[] latLng = new double[2];
                    latLng[0] = aMapLocation.getLatitude();//获取纬度
                    latLng[1] = aMapLocation.getLongitude();//获取经度
                    subject.onNext(latLng);
                }
            }
        }
    };
}
