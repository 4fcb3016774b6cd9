package com.selravan.kids.mvp.location;

import com.selravan.kids.network.socket.request.BasicParams;
import com.selravan.kids.network.socket.response.LocationActiveResult;

import java.lang.reflect.Type;

/**
 * Opens a locate-now stream ("locationactive": the watch is told to find its position now) or a
 * clock-sync stream ("synctime": the watch is told to set its clock). Both are answered with
 * LocationActiveResult frames on the same connection.
 */
public class LocationActiveParams extends BasicParams {
    private String userkey;
    private String userid;
    private String terminalid;
    private String channel = "一米阳光";

    private LocationActiveParams(String cmd, String userkey, String userid, String terminalid) {
        super(cmd);
        this.userkey = userkey;
        this.userid = userid;
        this.terminalid = terminalid;
    }

    static LocationActiveParams locate(String userkey, String userid, String terminalid) {
        return new LocationActiveParams("locationactive", userkey, userid, terminalid);
    }

    static LocationActiveParams syncTime(String userkey, String userid, String terminalid) {
        return new LocationActiveParams("synctime", userkey, userid, terminalid);
    }

    @Override
    public Type getResponsePojo() {
        return LocationActiveResult.class;
    }
}
