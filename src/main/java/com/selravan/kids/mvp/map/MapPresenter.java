/*
 * Runs the map screen for one terminal: it fetches the watch's position, shows history tracks,
 * asks the watch to locate itself on demand and follows the phone's own position, handing each
 * result to the attached IMapView. startTrack starts three sources that stopTrack ends: an RxJava
 * poll every 2 s for the first 38 s, a Timer poll every 40 s after that, and platform location
 * updates for the phone. Once a non-empty track is shown, isPlayingLocus keeps polled positions
 * from being fetched or drawn until an active-locate attempt ends. The position callbacks check
 * view for null, so results that arrive after detachView are dropped.
 */
package com.selravan.kids.mvp.map;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.SystemClock;
import android.support.v4.app.ActivityCompat;

import com.selravan.kids.R;
import com.selravan.kids.component.MyApplication;
import com.selravan.kids.config.TerminalConfig;
import com.selravan.kids.config.userdefault.AppDefault;
import com.selravan.kids.config.userdefault.TerminalDefault;
import com.selravan.kids.mvp.Presenter;
import com.selravan.kids.mvp.location.LocationCallBack;
import com.selravan.kids.mvp.location.MyLocationClient;
import com.selravan.kids.network.socket.response.LocationResult;
import com.selravan.kids.network.socket.response.LocusResult;
import com.selravan.kids.network.socket.response.TerminalConfigResult;
import com.google.android.gms.maps.model.LatLng;

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.TimeUnit;

import rx.Observable;
import rx.Subscription;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

public class MapPresenter extends LocationCallBack implements
		Presenter<IMapView> , LocationEventHandler,LocusEventHandler,LocationListener{

	IMapView view;
	ILocusModel locusModel;
	private final String userid;
	private final String userkey;
	LocationManager locationManager;
	private final AppDefault appDefault;
	/**
	 * Set only when onLocusSuccess shows a track; cleared only by the timeout, success and failure
	 * branches of onReceiveLocation.
	 */
	boolean isPlayingLocus;//是否在播放轨迹
	/**
	 * 正在请求定位数据
	 */
	private boolean locationActiveRunning;
	private boolean locusRequestRunning;


	ILocationModel locationModel;
	Timer timer;
	/**
	 * 学生id
	 */
	String terminalid;
	private boolean isStop;
	private Subscription subscription;
	/**
	 * 是否需要校时:在自动定位模式会进行校时
	 */
	private boolean needSyncTime = true;

	/**
	 * With needSyncTime false, syncTime sends nothing and a 101 reply leaves the last-location
	 * time alone; userid and userkey are read once here.
	 */
	public MapPresenter(String terminalid,boolean needSyncTime){
		this.terminalid = terminalid;
		this.needSyncTime = needSyncTime;
		locationModel = new LocationModel();
		locusModel = new LocusModel();
		appDefault = new AppDefault();
		userid = appDefault.getUserid();
		userkey = appDefault.getUserkey();
		locationManager= (LocationManager) MyApplication.getInstance().getSystemService(Context.LOCATION_SERVICE);
	}

	@Override
	public void attachView(IMapView view) {
		this.view = view;
		//进入页面时如果正在轮训请求轨迹，则停止轮训请求
		if(locusSubscription != null && !locusSubscription.isUnsubscribed()){
			locusSubscription.unsubscribe();
		}
	}

	@Override
	public void detachView() {
		this.view = null;
		invalidate();
	}

	/**
	 * Only forwards to the models; the timer, the Rx poll and phone updates keep running until
	 * stopTrack.
	 */
	public void onStop(){
		locationModel.onStop();
		locusModel.onStop();
	}
	/********************位置同步******************************/

	public void locationSync(){
		locationModel.locationSync(terminalid,this);
	}

	@Override
	public void onLocationSyncSuccess(LocationResult.Data locationResult) {
		//更新手表经纬度
		TerminalDefault td = new TerminalDefault(terminalid);
		td.setLat(String.valueOf(locationResult.googleLat));
		td.setLng(String.valueOf(locationResult.googleLng));
		if (null != view) {
			view.showLocation(locationResult);
		}
	}


	/********************开始/停止自动轨迹定时器******************************/

	private LocationResult.Data preLocation;

	public void startTrack(){
		//开启轮询请求手表位置定时器
		if(timer != null){
			timer.cancel();
		}
		timer=new Timer("location");
		// First run after 40 s, then every 40 s on the Timer's thread; unlike the Rx path, this
		// one also shows repeated positions.
		timer.schedule(new TimerTask() {
			@Override
			public void run() {
				LocationResult.Data data = location();
				if (data != null){
					showLocation(data);
				}
			}
		}, 40000, 40000);//每40秒轮询一次

		if(subscription != null && !subscription.isUnsubscribed()){
			subscription.unsubscribe();
		}
		// interval emits 0 to 18 every 2 s, so these 19 polls fall at 2, 4 … 38 s, before the
		// Timer's first run at 40 s; a null from location() while a track plays is passed on and
		// removed by the filter.
		subscription = Observable.interval(2, TimeUnit.SECONDS).take(19).switchMap(new Func1<Long, Observable<LocationResult.Data>>() {

            @Override
            public Observable<LocationResult.Data> call(Long aLong) {
                return Observable.just(location());
            }
        }).filter(new Func1<LocationResult.Data, Boolean>() {
            @Override
            public Boolean call(LocationResult.Data location) {
                // A position passes only when it is non-null and its datetime differs from the
                // previous one; e.g. A, A, B gives A then B, while A, null, A gives A twice, since
                // the null also replaces preLocation.
                boolean result = (location != null && (preLocation == null
                        || ! preLocation.datetime.equals(location.datetime)));

                preLocation = location;
                return result;
            }
        }).subscribeOn(Schedulers.io()).observeOn(Schedulers.io()).subscribe(new Action1<LocationResult.Data>() {
            @Override
            public void call(LocationResult.Data data) {
                showLocation(data);
            }
        });
		startScan();
	}
	/**
	 * Each source is checked before it is stopped, so a call before startTrack or a second call
	 * does nothing more.
	 */
	public void stopTrack(){
		//关闭轮询请求
		if (null != timer){
			timer.cancel();
			timer = null;
		}
		if(subscription != null && !subscription.isUnsubscribed()){
			subscription.unsubscribe();
			subscription = null;
		}
		stopScan();
	}



	private LocationResult.Data location(){
		return !isPlayingLocus ? locationModel.location(terminalid) : null;

	}



	/**
	 * isPlayingLocus is checked again because a fetch may end after a track has started.
	 */
	private void showLocation(LocationResult.Data data){
		if (null != view
				&& !isPlayingLocus) {
			view.showLocation(data);
		}
	}

    @Override
    public void onLocationError() {

    }

/**********************请求轨迹******************************/

	private Subscription locusSubscription;

	@Override
	public void onLocusError() {

	}

	@Override
	public void onLocusSuccess(List<LocusResult.Data> locusResult) {
		//没有数据，或只有一条且没有经纬度时，表示没有轨迹
		int size = locusResult.size();
		// A list of one point with googleLat 0 counts as no track, like an empty list; two points
		// are shown even if both are 0.
		if (size != 0
				&& !(size == 1 && locusResult.get(0).googleLat == 0)){
			isPlayingLocus = true;
			view.showLocus(locusResult);
		}else{
			view.showToast(R.string.not_track_info);
		}
	}


	/**
	 * Switches to track mode: locationActiveRunning is dropped so a later locationActive call can
	 * send again, and the locate button is re-enabled before the inherited invalidate() and the
	 * request.
	 */
	public void locus(String beginTime,String endTime, int positiontype) {
		locusRequestRunning = true;
		locationActiveRunning = false;
		view.setLocationEnable(true);
		invalidate();
		locusModel.locus(terminalid, beginTime, endTime, positiontype, this);
	}

	/**********************立即定位******************************/

	public void locationActive() {
		view.setLocationEnable(false);
		// Taps are ignored while a request is out; the flag is cleared by replies 102, 200, 1 and
		// 2 or by locus().
		if (!locationActiveRunning){
			locationActiveRunning = true;
			locusRequestRunning = false;
			init();
			isStop = false;
			MyLocationClient.requestLocation(this, userkey, userid, terminalid);
		}
	}

	/**
	 * Only makes onReceiveLocation ignore later replies; the sent request and
	 * locationActiveRunning are left as they are.
	 */
	public void stopLocationActive(){
		isStop = true;
	}
	@Override
	public void onReceiveLocation(int state, LocationResult.Data content) {
        if (null != view && !isStop){
			switch (state){
				//已下发
				case 101:
					// A 101 reply is acted on only while getCurrentState() is not 101 and
					// getTimeout() is positive; it then records 101, so repeats are skipped.
					if (getCurrentState() != 101 && getTimeout() > 0){
						setCurrentState(101);
						holdOn();
						view.setLocationEnable(true);
						if (needSyncTime){
							view.updateLastLocation(MapUtil.getDateTime(terminalid, content.curdatetime), true);
						}
					}
					break;
				//定位超时
				case 102:
					locationActiveRunning = false;
					isPlayingLocus = false;
					view.setLocationEnable(true);
					view.updateLastLocation(null, true);
					break;
				//成功
				case 200:
					isPlayingLocus = false;
					locationActiveRunning = false;
					view.setLocationEnable(true);
					view.showLocation(content);
					break;
				// Case 1 has no break: it shows the no-connection toast and then runs the same
				// reset as case 2; other codes are ignored.
				case 1:
					view.showToast(R.string.app_no_connection);
				case 2:
					locationActiveRunning = false;
					isPlayingLocus = false;
					view.setLocationEnable(true);
					view.updateLastLocation(null, true);
					break;

			}

		}
	}

	public void syncTime() {
		if (needSyncTime){
			MyLocationClient.syncTime(new LocationCallBack() {
				@Override
				public void onReceiveLocation(int state, LocationResult.Data content) {
					if (null != view && state == 101){
						view.updateLastLocation(MapUtil.getDateTime(terminalid, content.curdatetime), false);
					}
				}
			}, userkey, userid, terminalid);
		}
	}

	/**
	 * Static, so the 5 s window is shared by every presenter and terminal; elapsedRealtime is not
	 * moved by wall-clock changes.
	 */
	private static long lastSyncTimeMillis;

	public static void syncTime(String userkey, String userid, String terminalid) {

		long currentTimeMillis = SystemClock.elapsedRealtime();
		// E.g. calls at 10 000 ms and 13 000 ms: the second is skipped (3 000 < 5 000), while one
		// at 15 000 ms goes through.
		if (currentTimeMillis - lastSyncTimeMillis >= 5000){
			// The time is stored before the work-mode check, so a call for a terminal outside auto
			// mode also starts the window.
			lastSyncTimeMillis = currentTimeMillis;
			TerminalConfigResult.Data config = new TerminalDefault(terminalid).getConfig();
			boolean needSyncTime = TerminalConfig.isAutoLocationMode(config.workmode);
			if (needSyncTime){
				MyLocationClient.syncTime(new LocationCallBack() {
					@Override
					public void onReceiveLocation(int state, LocationResult.Data content) {
					}
				}, userkey, userid, terminalid);
			}
		}
	}

	private void startScan() {
		// Either fine or coarse permission is enough. Fused provider,
		// every 5000 ms, no minimum distance.
		if (ActivityCompat.checkSelfPermission(MyApplication.getInstance(), Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
				|| ActivityCompat.checkSelfPermission(MyApplication.getInstance(), Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {//定位授权
			locationManager.requestLocationUpdates("fused", 5000, 0, this);
		}
	}

	private void stopScan() {
		if (ActivityCompat.checkSelfPermission(MyApplication.getInstance(), Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
				|| ActivityCompat.checkSelfPermission(MyApplication.getInstance(), Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {//定位授权
			locationManager.removeUpdates(this);
		}
	}

	@Override
	public void onLocationChanged(Location location) {
		if (null != location){
			LatLng latLng = new LatLng(location.getLatitude(), location.getLongitude());
			// Saved as "lat,lng", e.g. 22.5,114.1.
			appDefault.setPhoneLatLng(location.getLatitude() + "," + location.getLongitude());
			if (null != view){
				view.updatePhoneLocation(latLng);
			}
		}
	}

	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {

	}

	@Override
	public void onProviderEnabled(String provider) {

	}

	@Override
	public void onProviderDisabled(String provider) {

	}
}
