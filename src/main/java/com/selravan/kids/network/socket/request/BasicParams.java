package com.selravan.kids.network.socket.request;

import com.selravan.kids.network.socket.response.BasicResult;

import java.lang.reflect.Type;

/**
 * Base of every socket command; Gson writes cmd into the JSON beside the subclass's fields.
 */
public class BasicParams {

    private final String cmd;

    public BasicParams(String cmd) {
        this.cmd = cmd;
    }

    /**
     * The Result class the reply is parsed into.
     */
    public Type getResponsePojo() {
        return BasicResult.class;
    }
}
