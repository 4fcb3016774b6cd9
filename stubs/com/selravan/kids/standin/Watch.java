// Stand-in for the app's backend (part of StandInServer, a server that commands watches; not a rebuild of
// the real backend): a watch, its settings (the fields of the app's TerminalConfigResult.Data) and the
// accounts bound to it, each with its own profile of the watch (QueryUserTerminalInfoResult.Data).
package com.selravan.kids.standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class Watch {

    private static final String[] INT_SETTINGS = {"gps", "alarm", "silent", "check_bill", "smsopen",
            "machinetype", "confirmstate", "time_set", "video_jf", "whitenum", "schpower", "make_call", "end_call",
            "monitor", "antioff", "keynum", "volume", "ring_vol", "shake", "call_vol", "monitornum", "emergencynum",
            "pedometer", "heart_rate", "behavior_mode", "wechat", "search_terminal", "interval", "wifi", "reboot"};
    private static final String[] STRING_SETTINGS = {"language", "mobile", "camera", "workmode"};

    public final String terminalid;
    public final String imei;
    public final String videoterminalid;
    /** The settings that terminalconfig returns; a run or a test sets fields with addProperty. */
    public final JsonObject config = new JsonObject();
    private final Map<String, Binding> bindings = new LinkedHashMap<>();

    Watch(String terminalid, String imei, String name) {
        this.terminalid = terminalid;
        this.imei = imei;
        this.videoterminalid = "v" + terminalid;
        for (String key : INT_SETTINGS) {
            config.addProperty(key, 0);
        }
        for (String key : STRING_SETTINGS) {
            config.addProperty(key, "");
        }
        config.addProperty("imei", imei);
        config.addProperty("qrcode", imei);
        config.addProperty("terminalname", name);
    }

    /** The binding of an account, or null when the account does not follow this watch. */
    public Binding binding(Account account) {
        return bindings.get(account.userid);
    }

    List<Binding> bindings() {
        return new ArrayList<>(bindings.values());
    }

    Binding bind(Account account, boolean owner) {
        Binding binding = new Binding(this, account, owner, config.get("terminalname").getAsString());
        bindings.put(account.userid, binding);
        return binding;
    }

    public static final class Binding {
        public final Watch watch;
        public final Account account;
        /** 16 characters, as the file port expects. */
        public final String userterminalid = Wire.randomHex(16);
        public final boolean owner;
        /** The profile that queryuserterminalinfo returns for this account. */
        public final JsonObject info = new JsonObject();
        /** The avatar served on the file port (command 1), or null. */
        public byte[] picture;

        Binding(Watch watch, Account account, boolean owner, String name) {
            this.watch = watch;
            this.account = account;
            this.owner = owner;
            info.addProperty("name", name);
            info.addProperty("relation", "");
            info.addProperty("mobile", "");
            info.addProperty("areacode", "");
            info.addProperty("gender", 0);
            info.addProperty("pettype", 0);
            info.addProperty("birthday", "");
            info.addProperty("grade", "");
            info.addProperty("height", 0);
            info.addProperty("weight", 0);
        }
    }

    /** The fences (fencinglist: fencingid, fencingname, fencingtype, fencingdesc, fencingcode, relationId). */
    public JsonArray fences = new JsonArray();
    /** The class-time silence periods (querysilence: silenceid, begintime, endtime, isopen, week). */
    public JsonArray silences = new JsonArray();
}
