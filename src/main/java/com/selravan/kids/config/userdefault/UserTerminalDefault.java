package com.selravan.kids.config.userdefault;

import com.selravan.kids.component.MyApplication;
import com.selravan.kids.network.socket.response.QueryUserTerminalInfoResult;

import common.utils.BufferedSharedPreferences;
import common.utils.GsonFactory;

/**
 * What one account keeps about one of its watches (the user-terminal link): the watch's profile
 * as this user sees it (name, relation, gender ...), the watch's avatar file and the user's own
 * header for this watch. Each link has its own preference file.
 */
public class UserTerminalDefault {
    private static final String USER_TERMINAL_CONFIG = "userterminal_config_";
    /** The bundled header the screens fall back to. */
    private static final String DEFAULT_HEADER = "relationship_9.png";

    private final String userterminalid;
    private final BufferedSharedPreferences sp;

    public UserTerminalDefault(String userterminalid) {
        this.userterminalid = userterminalid;
        this.sp = MyApplication.getInstance().getSp(USER_TERMINAL_CONFIG + userterminalid);
    }

    public String getUserterminalid() {
        return userterminalid;
    }

    /**
     * The stored profile, or null before it was first stored. A fresh copy on every call.
     */
    public QueryUserTerminalInfoResult.Data getInfo() {
        String json = sp.getString(Keys.UserTerminal.INFO, null);
        if (json == null) {
            return null;
        }
        return GsonFactory.newInstance().fromJson(json, QueryUserTerminalInfoResult.Data.class);
    }

    public void setInfo(QueryUserTerminalInfoResult.Data info) {
        if (info == null) {
            sp.remove(Keys.UserTerminal.INFO);
        } else {
            sp.saveString(Keys.UserTerminal.INFO, GsonFactory.newInstance().toJson(info));
        }
    }

    /**
     * Path of the watch's avatar file, or null when none is stored yet.
     */
    public String getIconPath() {
        return sp.getString(Keys.UserTerminal.ICON, null);
    }

    public void setIconPath(String path) {
        sp.saveString(Keys.UserTerminal.ICON, path);
    }

    /**
     * The user's header for this watch: a file path, or an asset name when no such file exists.
     * Without a stored one it is the bundled default header asset.
     */
    public String getHeader() {
        return sp.getString(Keys.UserTerminal.HEADER, DEFAULT_HEADER);
    }

    public void setHeader(String header) {
        sp.saveString(Keys.UserTerminal.HEADER, header);
    }
}
