package com.selravan.kids.mvp.video;

import com.selravan.kids.network.socket.request.BasicParams;

/**
 * Opens the "videocall" stream: the server wakes the watch's video client and answers with
 * VideoCallResult frames ({state, iflogin}) on the same connection.
 */
public class VideoCallParams extends BasicParams {
    private String userkey;
    private String userid;
    private String terminalid;
    private String channel = "一米阳光";

    public VideoCallParams(String userkey, String userid, String terminalid) {
        super("videocall");
        this.userkey = userkey;
        this.userid = userid;
        this.terminalid = terminalid;
    }
}
