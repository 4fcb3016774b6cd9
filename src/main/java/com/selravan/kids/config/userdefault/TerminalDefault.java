package com.selravan.kids.config.userdefault;

import com.selravan.kids.component.MyApplication;
import com.selravan.kids.config.TerminalConfig;
import com.selravan.kids.network.socket.response.HeartRateModeQueryResult;
import com.selravan.kids.network.socket.response.HeartRateQueryResult;
import com.selravan.kids.network.socket.response.TerminalConfigResult;
import com.google.gson.reflect.TypeToken;

import common.utils.BufferedSharedPreferences;
import common.utils.GsonFactory;

import java.util.ArrayList;
import java.util.List;

/**
 * What is kept for one watch, shared by every account that follows it: its settings
 * (terminalconfig), heart-rate settings and readings, the fences it last alerted on, today's
 * steps and its last position. Each watch has its own preference file.
 */
public class TerminalDefault {
    static final String TERMINAL_CONFIG = "terminal_config_";

    private final String terminalid;
    private final BufferedSharedPreferences sp;

    public TerminalDefault(String terminalid) {
        this.terminalid = terminalid;
        this.sp = MyApplication.getInstance().getSp(TERMINAL_CONFIG + terminalid);
    }

    public String getTerminalid() {
        return terminalid;
    }

    /**
     * The watch's stored settings, or null before they were first stored (at login or by a
     * settings screen). A fresh copy on every call: change it, then store it with setConfig.
     */
    public TerminalConfig getConfig() {
        String json = sp.getString(Keys.Terminal.CONFIG, null);
        if (json == null) {
            return null;
        }
        return GsonFactory.newInstance().fromJson(json, TerminalConfig.class);
    }

    public void setConfig(TerminalConfigResult.Data config) {
        if (config == null) {
            sp.remove(Keys.Terminal.CONFIG);
        } else {
            sp.saveString(Keys.Terminal.CONFIG, GsonFactory.newInstance().toJson(config));
        }
    }

    public HeartRateModeQueryResult.Result getHeartRateSettings() {
        String json = sp.getString(Keys.Terminal.HEART_RATE_SETTING, null);
        if (json == null) {
            return null;
        }
        return GsonFactory.newInstance().fromJson(json, HeartRateModeQueryResult.Result.class);
    }

    public void setHeartRateSettings(HeartRateModeQueryResult.Result settings) {
        if (settings == null) {
            sp.remove(Keys.Terminal.HEART_RATE_SETTING);
        } else {
            sp.saveString(Keys.Terminal.HEART_RATE_SETTING, GsonFactory.newInstance().toJson(settings));
        }
    }

    /**
     * Keeps the last heart-rate reply (the whole reply, as the model passes it).
     */
    public void setHeartRateList(HeartRateQueryResult list) {
        if (list == null) {
            sp.remove(Keys.Terminal.HEART_RATE_LIST);
        } else {
            sp.saveString(Keys.Terminal.HEART_RATE_LIST, GsonFactory.newInstance().toJson(list));
        }
    }

    /**
     * Ids of the fences the watch alerted on, oldest first; empty when there are none.
     */
    public List<String> getFencingIds() {
        String json = sp.getString(Keys.Terminal.FENCING_IDS, null);
        List<String> ids = null;
        if (json != null) {
            ids = GsonFactory.newInstance().fromJson(json, new TypeToken<List<String>>() {
            }.getType());
        }
        return ids != null ? ids : new ArrayList<String>();
    }

    public void setFencingIds(List<String> fencingIds) {
        if (fencingIds == null || fencingIds.isEmpty()) {
            sp.remove(Keys.Terminal.FENCING_IDS);
        } else {
            sp.saveString(Keys.Terminal.FENCING_IDS, GsonFactory.newInstance().toJson(fencingIds));
        }
    }

    /**
     * Today's step count as last reported, or null when none is known.
     */
    public String getStepsToday() {
        return sp.getString(Keys.Terminal.TODATSTEPS, null);
    }

    public void setStepsToday(String steps) {
        sp.saveString(Keys.Terminal.TODATSTEPS, steps);
    }

    public void setLat(String lat) {
        sp.saveString(Keys.Terminal.LAT, lat);
    }

    public void setLng(String lng) {
        sp.saveString(Keys.Terminal.LNG, lng);
    }
}
