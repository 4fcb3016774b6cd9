package com.selravan.kids.network.http.response;

/**
 * Common part of every HTTP API reply: code 0 is success.
 */
public class BasicResult {
    public int code;
}
