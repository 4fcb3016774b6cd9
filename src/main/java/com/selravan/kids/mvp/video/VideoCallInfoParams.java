/*
 * Carries the parameters of a "videocallinfo" request for one watch, and getResponsePojo names
 * VideoCallInfoResult as the class the reply is read into.
 */
package com.selravan.kids.mvp.video;

import com.selravan.kids.network.socket.request.BasicParams;

import java.lang.reflect.Type;

/**
 * Request for "videocallinfo": whether video calls to the watch were bought.
 */
public class VideoCallInfoParams extends BasicParams {
    private String userkey;
    private String userid;
    private String terminalid;
    /**
     * Every request sends this same value, since the constructor never sets it.
     */
    private String channel = "一米阳光";

    public VideoCallInfoParams(String userkey, String userid, String terminalid) {
        super("videocallinfo");
        this.userkey = userkey;
        this.userid = userid;
        this.terminalid = terminalid;
    }

    @Override
    public Type getResponsePojo() {
        return VideoCallInfoResult.class;
    }
}
