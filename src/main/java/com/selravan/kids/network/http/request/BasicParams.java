package com.selravan.kids.network.http.request;

import com.selravan.kids.network.http.response.BasicResult;

import java.io.File;
import java.lang.reflect.Type;

/**
 * Base of every HTTP API call; the subclass names its command and version, and may attach a file.
 */
public abstract class BasicParams {

    public abstract String getCmd();

    public abstract String getVersion();

    /**
     * The Result class the reply is parsed into.
     */
    public Type getResponsePojo() {
        return BasicResult.class;
    }

    /**
     * The file sent with the call, or null.
     */
    public File getFile() {
        return null;
    }
}
