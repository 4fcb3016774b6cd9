/*
 * Fetches a device's current location from the server over the socket network, keyed by the stored
 * user key and a serial number. location runs the request synchronously on the caller's thread and
 * returns the data or null. locationSync queues the request through loadDataFromServer and reports
 * through a LocationEventHandler. Both count success only as code 0 with at least one entry, copy
 * the original coordinates into that first entry's google fields, and ignore any further entries.
 */
package com.selravan.kids.mvp.map;

import com.android.volley.NetworkResponse;
import com.android.volley.VolleyError;
import com.android.volley.socket.SocketClient;
import com.android.volley.socket.SocketNetwork;
import com.selravan.kids.component.MyApplication;
import com.selravan.kids.config.userdefault.AppDefault;
import com.selravan.kids.mvp.NetworkModel;
import com.selravan.kids.network.NetworkListener;
import com.selravan.kids.network.Parser;
import com.selravan.kids.network.SocketRequest;
import com.selravan.kids.network.socket.request.LocationParams;
import com.selravan.kids.network.socket.response.LocationResult;

import common.utils.MyLogger;
import common.utils.NetUtil;

public class LocationModel extends NetworkModel implements ILocationModel {
    /**
     * The user key is read once when the model is built, so a key changed later is not picked up
     * by this instance.
     */
    private final String userkey = new AppDefault().getUserkey();
    private final SocketNetwork socketNetwork;

    public LocationModel(){
        socketNetwork = SocketClient.initSocketNetwork(MyApplication.getInstance());
    }

    @Override
    public LocationResult.Data location(String sn) {
        // With no network, null is returned and no request is made.
        if (!NetUtil.checkNet(MyApplication.getInstance())) return null;
        LocationParams params = new LocationParams(userkey,sn);
        try {
            // There is no listener because the response is read directly from performRequest,
            // which blocks until the server answers.
            NetworkResponse networkResponse = socketNetwork.performRequest(new SocketRequest<>(params, null));
            LocationResult data = Parser.parse(networkResponse, LocationResult.class);
            MyLogger.kLog().i("locationResult_1");
            if (data.code == 0) {//服务器成功返回
                if (data.result.size() != 0) {//并且有数据
                    data.result.get(0).googleLat = data.result.get(0).origilat;
                    data.result.get(0).googleLng = data.result.get(0).origilng;
                    return data.result.get(0);}
            }
        } catch (Exception e) {
            // Any failure, whether network, parsing or a missing result, falls through to null,
            // the same value as "no data".
            e.printStackTrace();
        }
        return null;
    }

    @Override
    public void locationSync(String sn, final LocationEventHandler handler) {
        // Unlike location, this path does no network check, so having no connection shows up as
        // onError.
        LocationParams params = new LocationParams(userkey,sn);
        SocketRequest<LocationResult> locationRequest = new SocketRequest<>(params, new NetworkListener<LocationResult>() {
            @Override
            public void onError(VolleyError error) {
                handler.onLocationError();
            }

            @Override
            public void onSuccess(LocationResult response) {
                if (response.code == 0) {//服务器成功返回
                    if (response.result.size() != 0) {//并且有数据
                        response.result.get(0).googleLat = response.result.get(0).origilat;
                        response.result.get(0).googleLng = response.result.get(0).origilng;
                        handler.onLocationSyncSuccess(response.result.get(0));
                        return;
                    }
                }
                // A non-zero code or an empty result list both end up as a location error.
                handler.onLocationError();
            }
        });
        loadDataFromServer(locationRequest);
    }

}
