package com.selravan.kids.bean;

import android.net.Uri;

/**
 * A voice or picture chat message, one row of the "chat" table. type 3 is a picture, any other
 * type a voice message; content holds the server's message id until the file is fetched, then
 * the local path. status: 0 sending or fetching, 1 failed, 2 done.
 */
public class ChatMsg extends AbstractorMessage {
    public String _id;
    public String from;
    public String to;
    /** Time of the message in milliseconds. */
    public long time;
    public String content;
    public int status;
    /** 1 once listened to or seen. */
    public int isread;
    /** Length of a voice message in seconds. */
    public int duration;
    public int type;

    /** Set for display: true when the watch sent it to this user. */
    public boolean isReceived;
    /** Avatar of the sender, as a path or asset name and as the image URI. */
    public String picPath;
    public Uri headUri;
}
