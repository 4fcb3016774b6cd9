package com.selravan.kids.mvp.location;

import com.selravan.kids.network.socket.request.HeartParams;
import com.google.gson.Gson;

import common.utils.GsonFactory;
import common.utils.NetUtil;

/**
 * Starts the long-lived streams that ask a watch to act now: locate now, and set its clock. Each
 * runs on its own connection (SendRunnable sends the request and a heartbeat every 25 s,
 * ReceiveRunnable reads the answers) and reports to the callback.
 */
public class MyLocationClient {

    public static void requestLocation(LocationCallBack callBack, String userkey, String userid, String terminalid) {
        start(LocationActiveParams.locate(userkey, userid, terminalid), callBack, userkey, userid);
    }

    public static void syncTime(LocationCallBack callBack, String userkey, String userid, String terminalid) {
        start(LocationActiveParams.syncTime(userkey, userid, terminalid), callBack, userkey, userid);
    }

    private static void start(LocationActiveParams params, LocationCallBack callBack, String userkey, String userid) {
        // A budget already running belongs to this request (the caller started it); any other
        // callback gets a fresh one, since the receiving thread reads only while it is positive.
        if (callBack.getTimeout() <= 0) {
            callBack.init();
        }
        callBack.closeSocketBySelf = false;
        Gson gson = GsonFactory.newInstance();
        NetUtil.execute(new SendRunnable(gson.toJson(params), callBack, gson.toJson(new HeartParams(userkey, userid))));
    }
}
