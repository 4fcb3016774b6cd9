package com.selravan.kids.config.userdefault;

import com.selravan.kids.component.MyApplication;
import com.selravan.kids.network.http.response.GetUserInfoResult;
import com.selravan.kids.network.socket.response.TerminallistResult;
import com.google.gson.reflect.TypeToken;

import common.utils.BufferedSharedPreferences;
import common.utils.GsonFactory;

import java.util.List;

/**
 * What is kept for one account: its watch list, its profile from getuserinfo, its avatar, the map
 * type chosen on the map screens and its gesture lock. Each account has its own preference file.
 */
public class UserDefault {
    private static final String USER_CONFIG = "user_config_";
    /** App-wide file that the splash screen reads to decide on the gesture lock screen. */
    private static final String GESTURE_CONFIG = "gesture_config";
    private static final String IS_OPEN_GESTURE_LOCK = "isOpenGestureLock";
    private static final String IS_SET_GESTURE_LOCK = "isSetGestureLock";
    private static final String GESTURE_KEY = "gestureKey";

    private final BufferedSharedPreferences sp;

    public UserDefault(String userid) {
        this.sp = MyApplication.getInstance().getSp(USER_CONFIG + userid);
    }

    public List<TerminallistResult.Terminal> getTerminals() {
        String json = sp.getString(Keys.User.TERMINAL_LIST, null);
        if (json == null) {
            return null;
        }
        return GsonFactory.newInstance().fromJson(json, new TypeToken<List<TerminallistResult.Terminal>>() {
        }.getType());
    }

    /**
     * null or an empty list removes the stored list.
     */
    public void setTerminals(List<TerminallistResult.Terminal> terminals) {
        if (terminals == null || terminals.isEmpty()) {
            sp.remove(Keys.User.TERMINAL_LIST);
        } else {
            sp.saveString(Keys.User.TERMINAL_LIST, GsonFactory.newInstance().toJson(terminals));
        }
    }

    public GetUserInfoResult getInfo() {
        String json = sp.getString(Keys.User.INFO, null);
        if (json == null) {
            return null;
        }
        return GsonFactory.newInstance().fromJson(json, GetUserInfoResult.class);
    }

    /**
     * Keeps the profile; its picture id becomes the user's avatar (getHeader).
     */
    public void setInfo(GetUserInfoResult info) {
        if (info == null) {
            sp.remove(Keys.User.INFO);
            return;
        }
        sp.saveString(Keys.User.INFO, GsonFactory.newInstance().toJson(info));
        if (info.pictureid != null) {
            sp.saveString(Keys.User.HEADER, info.pictureid);
        }
    }

    /**
     * The user's own avatar (a picture id for ImageUriFactory.getUri), or null when none is known.
     */
    public String getHeader() {
        return sp.getString(Keys.User.HEADER, null);
    }

    /**
     * "2D" (also for null), "3D" or "SATELLITE".
     */
    public String getMapUISettings() {
        return sp.getString(Keys.User.MAP_UISETTINGS, null);
    }

    public void setMapUISettings(String settings) {
        sp.saveString(Keys.User.MAP_UISETTINGS, settings);
    }

    /**
     * The unlock pattern drawn by the user, or null when none is set.
     */
    public String getGestureKey() {
        return sp.getString(GESTURE_KEY, null);
    }

    /**
     * Stores a new unlock pattern (for the screen that draws one); the lock then counts as set.
     */
    public void setGestureKey(String key) {
        sp.saveString(GESTURE_KEY, key);
        sp.saveBoolean(IS_SET_GESTURE_LOCK, true);
    }

    public boolean isSetGestureLock() {
        return sp.getBoolean(IS_SET_GESTURE_LOCK, false);
    }

    public boolean isOpenGestureLock() {
        return sp.getBoolean(IS_OPEN_GESTURE_LOCK, false);
    }

    /**
     * Switches the gesture lock on or off for this user and for the next app start.
     */
    public void setStartOpenGestureLock(boolean open) {
        sp.saveBoolean(IS_OPEN_GESTURE_LOCK, open);
        MyApplication.getInstance().getSp(GESTURE_CONFIG).saveBoolean(IS_OPEN_GESTURE_LOCK, open);
    }
}
