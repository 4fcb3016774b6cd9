package com.selravan.kids.bean;

/**
 * EventBus message between screens: msg is the event code ("1" watch list changed, "2" logged
 * out, "10" user info updated ...), terminalid the watch it concerns, if any.
 */
public class StringMessage {
    public String msg;
    public String terminalid;

    public StringMessage(String msg) {
        this.msg = msg;
    }

    public StringMessage(String msg, String terminalid) {
        this.msg = msg;
        this.terminalid = terminalid;
    }
}
