package com.selravan.kids.bean;

import android.net.Uri;

/**
 * A notice in a watch's message list (owner change, charging, low battery, fence, SOS, take-off,
 * authorisation ...), read from the table behind uri; type tells which.
 */
public class CustomData extends AbstractorMessage {
    public Uri uri;
    public int type;
    public String _id;
    public int isread;
    public String content;
    /** Time as stored, "yyyy-MM-dd HH:mm:ss". */
    public String time;
    public long date;
    public int status;
    public String imei;
    public String phone;
    public String logid;
    public String fencingid;
    public int notice;
    /** Position of the alert, degrees x 1e6. */
    public int origilat;
    public int origilng;
}
