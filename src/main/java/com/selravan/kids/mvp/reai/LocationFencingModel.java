/*
 * Polls the server for one terminal's location every 40 seconds and publishes, through two shared
 * subjects, the latest location data and a status text naming the fence that the terminal's stored
 * fencing IDs resolve to. locationChange stops any running poll, switches the terminal and starts
 * a new one; start, stop and reStart manage that single subscription, and running prevents two at
 * once. Each tick fetches the location and drops it with a status text when the terminal is
 * powered off or not in automatic location mode. Otherwise it starts CmdIntentService, looks the
 * stored fence IDs up in the server's fence list and publishes the first name found, or null.
 * Every network call goes through loadData, which blocks, logs the JSON and returns null on
 * failure.
 */
package com.selravan.kids.mvp.reai;

import android.content.Intent;

import com.android.volley.NetworkResponse;
import com.android.volley.socket.SocketClient;
import com.android.volley.socket.SocketNetwork;
import com.selravan.kids.component.CmdIntentService;
import com.selravan.kids.component.MyApplication;
import com.selravan.kids.config.TerminalConfig;
import com.selravan.kids.config.userdefault.AppDefault;
import com.selravan.kids.config.userdefault.TerminalDefault;
import com.selravan.kids.mvp.map.ILocationFencingModel;
import com.selravan.kids.mvp.map.MapUtil;
import com.selravan.kids.network.Parser;
import com.selravan.kids.network.SocketRequest;
import com.selravan.kids.network.socket.request.BasicParams;
import com.selravan.kids.network.socket.request.FencingListParams;
import com.selravan.kids.network.socket.request.LocationParams;
import com.selravan.kids.network.socket.request.LocusParams;
import com.selravan.kids.network.socket.response.FencingListResult;
import com.selravan.kids.network.socket.response.LocationResult;
import com.selravan.kids.network.socket.response.LocusResult;
import com.google.android.gms.maps.model.LatLng;

import common.utils.MyLogger;
import common.utils.NetUtil;
import common.utils.TimeUtil;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.concurrent.TimeUnit;

import rx.Observable;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.subjects.PublishSubject;

public class LocationFencingModel implements ILocationFencingModel{
    /**
     * Number of mode slots that refreshHistory fills.
     */
    private static final int HISTORY_SIZE = 3;
    /**
     * The terminal being watched. Each pipeline compares its own captured copy with this field to
     * drop results after a switch.
     */
    String terminalid;
    SocketNetwork socketNetwork = SocketClient.initSocketNetwork(MyApplication.getInstance());
    String userkey;
    String userid;
    Subscription subscription;
    /**
     * True between start and stop. It keeps start from building a second subscription and tells
     * reStart whether anything is running.
     */
    boolean running;
    /**
     * Both subjects are created once and outlive every pipeline, so subscribers keep receiving
     * across stop, start and terminal switches.
     */
    PublishSubject<LocationResult.Data> addressSubject;
    PublishSubject<String> locationSubject;

    public LocationFencingModel() {
        // The user key and ID are read once, so later changes in AppDefault do not reach this
        // instance.
        AppDefault appDefault = new AppDefault();
        userkey = appDefault.getUserkey();
        userid = appDefault.getUserid();
        addressSubject = PublishSubject.create();
        locationSubject = PublishSubject.create();
    }

    @Override
    public Observable<String> locationChange(String terminalid) {
        stop();
        this.terminalid = terminalid;
        start();
        // The subject is shared by all terminals, so a caller may still get values sent before
        // this call. A status equal to the one this caller got last is dropped; any other status
        // in between (powered off, manual mode, null) lets the same fence name through again.
        return locationSubject.asObservable().distinctUntilChanged().observeOn(AndroidSchedulers.mainThread());
    }

    @Override
    public Observable<LocationResult.Data> addressChange() {
        // Repeats are dropped as judged by LocationResult.Data equality, and results are delivered
        // on the main thread.
        return addressSubject.asObservable().distinctUntilChanged().observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * Null data is ignored, so callers may pass a missing location.
     */
    private void fetchAddress(LocationResult.Data location){
         if(location != null){
            addressSubject.onNext(location);
        }

    }


    /**
     * Parses a 14-digit yyyyMMddHHmmss time in the device time zone and loads the track from ten
     * minutes before it to one second before it. It returns the modes of the last HISTORY_SIZE
     * points, aligned to the end of the array. Earlier slots stay null when fewer points come
     * back, and the whole array stays null when the request fails or code is not 0.
     */
    private String[] refreshHistory(String timeStr){
        String[] history = new String[HISTORY_SIZE];
        int year = Integer.parseInt(timeStr.substring(0,4));
        int month = Integer.parseInt(timeStr.substring(4,6));
        int day =  Integer.parseInt(timeStr.substring(6,8));
        int hour =  Integer.parseInt(timeStr.substring(8,10));
        int minute =  Integer.parseInt(timeStr.substring(10,12));
        int second =  Integer.parseInt(timeStr.substring(12,14));
        Calendar calendar = Calendar.getInstance();
        calendar.set(year,month-1,day,hour,minute,second);
        long time = calendar.getTimeInMillis();
        long startTime = time - 600 * 1000;
        long endTime = time - 1000;
        LocusResult locusResult = null;
        locusResult = loadData(new LocusParams(userkey, terminalid, TimeUtil.millisToFormatStr(startTime), TimeUtil.millisToFormatStr(endTime), 0), LocusResult.class);

        if (locusResult != null && locusResult.code == 0) {
            int size = locusResult.result.size();
            // Walks from the last point backwards. With 5 points, i=4, 3 and 2 fill slots 2, 1 and
            // 0, and i=1 gives pos -1, which ends the walk. With 2 points, slots 2 and 1 are
            // filled and slot 0 stays null.
            for(int i= size-1;i>=0 ;i--){
                int pos =  HISTORY_SIZE-size+i;
                if(pos<0){
                    return history;
                }
                history[pos] = locusResult.result.get(i).mode;
            }
            return history;
        }
        return history;
    }
    @Override
    public void start(){
        if(!running) {
            running = true;
            // Copies the terminal ID so this pipeline keeps working on the terminal it was started
            // for. The tid.equals(terminalid) checks below suppress output once locationChange has
            // moved on, which covers a tick still running after stop.
            final String tid = terminalid;
            // The first tick fires at once, then every 40 seconds. interval runs on RxJava's
            // computation scheduler, so the blocking loadData calls stay off the main thread.
            subscription = Observable.interval(0, 40, TimeUnit.SECONDS)
                    .filter(new Func1<Long, Boolean>() {
                        @Override
                        public Boolean call(Long aLong) {
                            // With no terminal set at start, every tick is dropped until the
                            // pipeline is rebuilt.
                            return tid != null;
                        }
                    })
                    .map(new Func1<Long, LocationResult.Data>() {
                        @Override
                        public LocationResult.Data call(Long aLong) {
                            LocationResult locationResult = null;
                            locationResult = loadData(new LocationParams(userkey, tid), LocationResult.class);
                            LocationResult.Data data =null;
                            // Only the first result entry is used, and its original coordinates
                            // are copied into the google fields before it is published. Null is
                            // passed on when the request failed, code was not 0 or the list was
                            // empty.
                            if (locationResult != null && locationResult.code == 0&&locationResult.result!=null&&!locationResult.result.isEmpty()) {
                                locationResult.result.get(0).googleLat = locationResult.result.get(0).origilat;
                                locationResult.result.get(0).googleLng = locationResult.result.get(0).origilng;
                                data  = locationResult.result.get(0);
                            }
                            return data;
                        }
                    })
                    .filter(new Func1<LocationResult.Data, Boolean>() {
                        @Override
                        public Boolean call(LocationResult.Data data) {
                            // Status 2 publishes the address and the powered-off text, then ends
                            // the tick.
                            if (data!=null&&data.status == 2) {
                                if(tid.equals(terminalid)){
                                    fetchAddress(data);
                                    locationSubject.onNext("已关机");
                                }

                                return false;
                            }
                            // The work mode comes from the terminal's stored config, not from the
                            // server reply. A non-automatic mode publishes the manual-mode text
                            // and ends the tick even when data is null.
                            TerminalDefault terminalDefault = new TerminalDefault(tid);
                            TerminalConfig config = terminalDefault.getConfig();
                            String workmode = config.workmode;

                            if(!TerminalConfig.isAutoLocationMode(workmode)){
                                if(tid.equals(terminalid)){
                                    locationSubject.onNext("手动模式");
                                }
                                return false;
                            }
                            // In automatic mode, null data still passes on, so the fence lookup
                            // runs without an address.
                            if(data != null){
                                fetchAddress(data);
                            }
                            return true;
                        }
                    })
                    .map(new Func1<LocationResult.Data, String>() {
                        @Override
                        public String call(LocationResult.Data location) {
                            // Starts CmdIntentService with ACTION_FETCH on every tick that reaches
                            // this step.
                            Intent intent = new Intent(MyApplication.getInstance(), CmdIntentService.class);
                            intent.setAction(CmdIntentService.ACTION_FETCH);
                            MyApplication.getInstance().startService(intent);
                            TerminalDefault terminalDefault = new TerminalDefault(tid);
                            // With no stored IDs, the lookup is skipped and null is published when
                            // there is a location.
                            List<String> fencingIds = terminalDefault.getFencingIds();
                            if (!fencingIds.isEmpty()) {
                                FencingListResult fencingListResult = null;
                                fencingListResult = loadData(new FencingListParams(userkey, tid), FencingListResult.class);
                                if (fencingListResult != null && fencingListResult.code == 0) {
                                    ArrayList<String> remainingFencingIds = new ArrayList<String>();
                                    for(int i = 0;i<fencingIds.size();i++){
                                        remainingFencingIds.add(fencingIds.get(i));
                                    }

                                    // IDs are tried from the last stored one back to the first,
                                    // and the first one with a matching entry in the server list
                                    // wins. Example: stored [A, B, C] with only A on the server
                                    // drops C and B from remainingFencingIds, A matches, the
                                    // stored list is rewritten as [A] and A's name is returned.
                                    for (int position = fencingIds.size() - 1;position>=0;position--)   {
                                        String fencingId = fencingIds.get(position);
                                        String fencingName = null;
                                        for (int i = 0, size = fencingListResult.result.size(); i < size; i++) {
                                            FencingListResult.Data data = fencingListResult.result.get(i);
                                            if (fencingId.equals(data.fencingid)) {
                                                fencingName = data.fencingname;
                                                break;
                                            }
                                        }
                                        if(fencingName!= null) {
                                            // Storage is rewritten only when an ID was dropped
                                            // before the match. When no ID matches, the loop ends
                                            // without rewriting it.
                                            if(remainingFencingIds.size()<fencingIds.size()){
                                                //尝试清理垃圾数据
                                                new TerminalDefault(tid).setFencingIds(remainingFencingIds);
                                            }

                                            return fencingName;
                                        }else{
                                            //该围栏ID对应的围栏已停用 或 删除
                                            remainingFencingIds.remove(fencingId);
                                        }
                                    }
                                }else{
                                    // A failed fence request also publishes null, but only for the
                                    // current terminal.
                                    if(tid.equals(terminalid)){
                                        fetchAddress(location);
                                        locationSubject.onNext(null);
                                    }
                                    return null;
                                }
                            }
                            // Reached when no stored ID matches or none are stored; with a null
                            // location, nothing is published.
                            if(location!=null&&tid.equals(terminalid)){
                                fetchAddress(location);
                                locationSubject.onNext(null);
                            }
                            return null;
                        }
                    })
                    .filter(new Func1<String, Boolean>() {
                        @Override
                        public Boolean call(String string) {
                            // Null is sent straight to locationSubject above.
                            return string != null;
                        }
                    })
                    .subscribe(new Action1<String>() {
                        @Override
                        public void call(String string) {
                            if(tid.equals(terminalid)){
                                locationSubject.onNext(string);
                            }
                        }
                    });
        }
    }

    @Override
    public void stop(){
        if(subscription!=null&&!subscription.isUnsubscribed()){
            subscription.unsubscribe();
        }
        running = false;
    }

    @Override
    public void reStart(){
        if(running){
            stop();
            start();
        }
    }

    /**
     * Blocks until the socket response arrives. Returns null with no network or on any exception
     * while requesting or parsing, so callers check both null and code.
     */
    private <T> T loadData(BasicParams params,Class<T> clazz){
        if(NetUtil.checkNet(MyApplication.getInstance())){
            try {
                NetworkResponse networkResponse = socketNetwork.performRequest(new SocketRequest<>(params,null));

                // Decodes with the platform default charset only for the log line; parsing uses
                // the raw response.
                String json = new String(networkResponse.data);
                MyLogger.kLog().i("json==========================" + json);
                return Parser.parse(networkResponse,clazz);
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
        return null;
    }





    /**
     * Splits the description on ';' into points, widens the min and max bounds to each point, then
     * tests the given point with strict comparisons, so a point on an edge counts as outside.
     */
    private boolean isPointInRectangle(String fencingdesc ,LatLng latLng){
        String[] latlngs = fencingdesc.split(";");
        double min_lng = 0;
        double max_lng = 0;
        double max_lat = 0;
        double min_lat = 0;
        for(int i=0;i<latlngs.length;i++){
            LatLng ll = MapUtil.LatLng(latlngs[i]);
            if(ll.longitude<min_lng){
                min_lng = ll.longitude;
            }
            if(ll.longitude>max_lng){
                max_lng = ll.longitude;
            }
            if(ll.latitude>max_lat){
                max_lat = ll.latitude;
            }
            if(ll.latitude<min_lat){
                min_lat = ll.latitude;
            }
        }
        return latLng.latitude < max_lat && latLng.latitude >min_lat&& latLng.longitude < max_lng && latLng.longitude >min_lng;
    }


    /**
     * Uses a strict comparison, so a point at exactly the radius counts as outside.
     */
    private boolean isPointInCircle(String fencingdesc,LatLng latLng){
        String[] parts = fencingdesc.split(",");
        // Expects "lat,lng,radius" with coordinates in degrees times 1,000,000, and cuts the
        // radius to a whole number first. Example: "22500000,114000000,300.8" gives the centre
        // (22.5, 114.0) and radius 300.
        double radius = Double.valueOf(parts[2]).intValue();
        //获取圆心坐标
        LatLng centerPoint = new LatLng(Double.valueOf(parts[0]) / 1000000,Double.valueOf(parts[1]) / 1000000);
        //通过经纬度计算两点距离
        float distance = MapUtil.calculateLineDistance(centerPoint.latitude, centerPoint.longitude, latLng.latitude, latLng.longitude);
        //判断是否在圆形范围内
        return radius > distance;
    }
}
