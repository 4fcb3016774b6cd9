/*
 * Holds the string keys under which settings are saved, with one nested interface per scope. Each
 * group keeps to its own range (1xxxx App, 2xxxx User, 3xxxx Terminal, 4xxxx UserTerminal), so
 * keys from different groups never equal each other. The value, not the constant's name, is what
 * ends up in storage.
 */
package com.selravan.kids.config.userdefault;

public interface Keys {

    /**
     * AppDefault's keys in the "app_config" store. Changing a value here leaves data saved under
     * the old key unread.
     */
    public interface App {
        public static final String GUIDE_PIC_VERSION = "10001";
        public static final String USER_ID = "10002";
        public static final String USER_KEY = "10003";
        public static final String USERS = "10004";
        public static final String USERNAME = "10005";
        public static final String PASSWORD = "10006";
        public static final String PRODUCTS = "10007";
        public static final String PUSH_CLIENT_ID = "10008";
        public static final String NOTIFYCATION_SETTING = "10009";
        public static final String LATLNG = "10010";
        public static final String PHONE_CITY_NAME = "10011";
        public static final String PHONE_LATLNG = "10012";
        public static final String RUNNING_MODE = "10013";
        public static final String WINDOW_WIDTH = "10014";
        public static final String WINDOW_HEIGHT = "10015";
        public static final String COUNTRY = "10016";
        public static final String LANGUAGE = "10017";
        public static final String LANGUAGE_COUNTRY = "10018";
        public static final String DEFAULT_LANGUAGE = "10019";
        public static final String DEFAULT_LANGUAGE_COUNTRY = "10020";
        public static final String NEED_RESTART = "10021";
        /**
         * These two are out of order: 10030 and 10031 are taken, while 10022 to 10029 are free. A
         * new App key must not reuse any value already in this group.
         */
        public static final String DEFAULT_LANGUAGE_EN = "10031";
        public static final String USER_VIDEO_ID = "10030";

    }


    /**
     * Keys in the 2xxxx range.
     */
    public interface User {
        public static final String TERMINAL_LIST = "20001";
        public static final String MAP_UISETTINGS = "20002";
        public static final String NEWUSERCONFIG = "20003";
        public static final String HEADER = "20004";
        public static final String INFO = "20005";
    }

    /**
     * Keys in the 3xxxx range; a new key continues from 30020 so it stays clear of the heart-rate
     * keys.
     */
    public interface Terminal {
        public static final String CONFIG = "30001";
        public static final String HOUR_LIST = "30002";
        public static final String DAY_LIST = "30003";
        public static final String SILENCE_COUNT = "30004";
        public static final String FENCING_COUNT = "30005";//围栏报警次数
        public static final String ALARM_COUNT = "30006";
        public static final String NOTICE_COUNT = "30007";
        public static final String LAT = "30008";
        public static final String LNG = "30009";
        public static final String CITYNAME = "30010";
        public static final String TEMP = "30011";
        public static final String HIGHTEMP = "30012";
        public static final String LOWTEMP = "30013";
        public static final String WEATHERTYPE = "30014";
        public static final String RECENTWEATHER = "30015";
        public static final String TODATSTEPS = "30016";//今日步数
        public static final String FENCING_IDS = "30017";//围栏列表

        public static final String HEART_RATE_SETTING = "30018";//心率设置
        public static final String HEART_RATE_LIST = "30019";//心率记录
    }

    /**
     * Keys in the 4xxxx range.
     */
    public interface UserTerminal {
        public static final String INFO = "40001";
        public static final String HEADER = "40002";
        public static final String ICON = "40003";
    }
}
