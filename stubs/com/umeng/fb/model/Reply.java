// Stand-in for the Umeng feedback SDK: Reply (a stand-in; one message of a feedback conversation).
package com.umeng.fb.model;

import java.util.Date;

public class Reply {
    private final String content;
    private final Date datetime;
    private boolean sent;

    Reply(String content) {
        this.content = content;
        this.datetime = new Date();
    }

    public String getContent() {
        return content;
    }

    public Date getDatetime() {
        return datetime;
    }

    /** Record getter: true once a sync has reported this user reply through onSendUserReply. */
    public boolean isSent() {
        return sent;
    }

    void markSent() {
        sent = true;
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + "{" + content + " @ " + datetime + "}";
    }
}
