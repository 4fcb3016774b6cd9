package com.selravan.kids.network.socket.response;

import java.util.List;

/**
 * Reply to "userread": the waiting messages, oldest first. Each Message carries a type and the
 * fields of that type; the others are left out.
 */
public class PushMessageResult extends BasicResult {
    public List<Message> result;

    public static class Message {
        /**
         * The reply to the user's request to follow a watch: ispass 1 allowed, 0 refused; imei.
         */
        public static final int AUTH_PASS = 1;
        /**
         * Someone asks the admin to follow the watch: phone, logid, imei.
         */
        public static final int AUTH_PHONE = 2;
        /**
         * The user was made the watch's admin: imei.
         */
        public static final int OWNER_CHANGE = 3;
        /**
         * The watch's battery is getting low, it should be charged: ischager.
         */
        public static final int CHARGE = 4;
        /**
         * The watch's battery is almost empty: islowbat.
         */
        public static final int LOW_BATTERY = 5;
        /**
         * The watch entered (notice 1) or left (notice 0) a fence: fencingid, fencingname,
         * origilat, origilng, pushdesc.
         */
        public static final int FENCE = 6;
        /**
         * SOS from the watch: origilat, origilng, pushdesc.
         */
        public static final int SOS = 7;
        /**
         * The user was removed from the watch's member list: imei.
         */
        public static final int KICK_USER = 8;
        /**
         * The watch was taken off: isdetached, origilat, origilng.
         */
        public static final int DETACH = 9;
        /**
         * A voice message (msgtype 1) or photo (msgtype 3) from the watch waits on the file port
         * under msgid.
         */
        public static final int CHAT = 10;
        /**
         * The user is no longer the watch's admin.
         */
        public static final int OWNER_LOST = 11;
        /**
         * The watch's profile changed.
         */
        public static final int TERMINAL_INFO = 12;
        /**
         * The watch's followers changed.
         */
        public static final int WATCHERS = 13;
        /**
         * A follow request (logid) was answered by another admin: isauth 1 allowed, 2 refused.
         */
        public static final int AUTH_HANDLED = 14;
        /**
         * The watch's location mode changed.
         */
        public static final int WORK_MODE = 15;
        /**
         * Watches were added to or removed from the user's list.
         */
        public static final int TERMINAL_LIST = 16;
        /**
         * The account was signed in elsewhere; this session is over.
         */
        public static final int LOGOUT = 17;

        public int type;
        public String terminalid;
        public String imei;
        /**
         * When it happened, "yyyy-MM-dd HH:mm:ss".
         */
        public String time;
        public String userterminalname;
        public int ispass;
        public int isauth;
        public String phone;
        public String logid;
        public int notice;
        public String fencingid;
        public String fencingname;
        public String pushdesc;
        /**
         * Micro-degrees.
         */
        public int origilat;
        public int origilng;
        public int ischager;
        public int islowbat;
        public int isdetached;
        public String msgid;
        public int msgtype;
    }
}
