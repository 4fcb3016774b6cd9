package com.selravan.kids.network.socket.request;

import com.selravan.kids.network.socket.response.PushMessageResult;

import java.lang.reflect.Type;

/**
 * Request for "userread": hands over the messages waiting on the server for the user (the push
 * channel only says that there are some). The server forgets what it handed over.
 */
public class UserReadParams extends BasicParams {
    private String userkey;
    private String userid;
    private String channel = "一米阳光";

    public UserReadParams(String userkey, String userid) {
        super("userread");
        this.userkey = userkey;
        this.userid = userid;
    }

    @Override
    public Type getResponsePojo() {
        return PushMessageResult.class;
    }
}
