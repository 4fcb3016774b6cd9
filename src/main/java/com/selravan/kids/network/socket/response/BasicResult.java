package com.selravan.kids.network.socket.response;

/**
 * Common part of every socket reply: code 0 is success; desc is the server's message.
 */
public class BasicResult {
    public int code;
    public String desc;
}
