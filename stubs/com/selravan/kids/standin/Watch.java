// Stand-in for the app's backend (part of StandInServer, a server that commands watches; not a rebuild of
// the real backend): a watch, its settings (the fields of the app's TerminalConfigResult.Data) and the
// accounts bound to it, each with its own profile of the watch (QueryUserTerminalInfoResult.Data).
package com.selravan.kids.standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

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
        public boolean owner;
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

        /** The guardian's phone number and its calling code as the family list shows them (updateuserterminalinfo2). */
        public String phone = "";
        public String areacode = "";
    }

    /** White-list numbers: {"phoneid", "phone": {"phonename", "phonenumber"}, "username"}. */
    final List<JsonObject> whiteList = new ArrayList<>();
    /** The watch's friends (paired by shaking): {"friendid", "relation", "phonenumber"}. */
    final List<JsonObject> friends = new ArrayList<>();
    /** Follow requests waiting for the admin: logid -> the asking phone number. */
    final Map<String, String> followRequests = new LinkedHashMap<>();
    /** The voice messages the app sent to the watch (file port command 4), in order. */
    public final List<byte[]> voiceFromApp = new java.util.concurrent.CopyOnWriteArrayList<>();
    /** How often the app asked the watch to take a photo (getchatimagemsg). */
    public volatile int photoRequests;

    /** Ends the account's binding; returns whether there was one. */
    boolean unbind(Account account) {
        return bindings.remove(account.userid) != null;
    }

    // ---- watch settings screen (WatchSettingCommands)

    /** The commands sent to the watch, oldest first: "search", "resetwatch", "shutdown" (now) or
     * "shutdown yyyy-MM-dd HH:mm" (with its power-on time), "resetterminal", "setmonitor <username>". */
    public final List<String> commands = new java.util.concurrent.CopyOnWriteArrayList<>();
    /** The alarms (queryalarm: alarmid, name, time, isopen, ringid, week). */
    public JsonArray alarms = new JsonArray();
    /** The class-time silence periods (querysilence: silenceid, begintime, endtime, isopen, week). */
    public JsonArray silences = new JsonArray();
    /** The last take-off alert saved (begintime, endtime, isopen, week), or null. */
    public JsonObject detachNotice;
    int nextItemId = 1;
    // ---- heart rate and steps (HealthCommands): what the watch measured, as a run or a test reports it

    /** The automatic measuring of heartratemodequery / heartratemodeupdate (from the app's defaults on). */
    public final JsonObject heartRateMode = new JsonObject();
    /** Each reading: time "HH:mm:ss", heartrate, datetime "yyyy-MM-dd HH:mm:ss", in the order reported. */
    private final List<JsonObject> heartRates = new ArrayList<>();
    /** The heartrateactive streams waiting for the watch's next reading. */
    private final List<Link> measuring = new ArrayList<>();
    /** Steps by day ("yyyy-MM-dd"). */
    private final Map<String, Integer> steps = new HashMap<>();

    {
        heartRateMode.addProperty("btime", "00:00");
        heartRateMode.addProperty("etime", "23:59");
        heartRateMode.addProperty("mode", "15");
        heartRateMode.addProperty("heartrateopen", "0");
    }

    /**
     * The watch reports a heart-rate reading: it is kept for heartratequery and ends every
     * heartrateactive stream that waits for one (state 0 with the reading).
     */
    public synchronized void reportHeartRate(LocalDateTime at, int bpm) {
        JsonObject reading = new JsonObject();
        reading.addProperty("time", at.format(DateTimeFormatter.ofPattern("HH:mm:ss")));
        reading.addProperty("heartrate", String.valueOf(bpm));
        reading.addProperty("datetime", at.format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss")));
        heartRates.add(reading);
        JsonObject result = new JsonObject();
        result.addProperty("state", 0);
        result.add("content", reading);
        JsonObject frame = StandInServer.reply(StandInServer.OK, "");
        frame.add("result", result);
        for (Link link : measuring) {
            try {
                link.send(frame);
            } catch (IOException e) {
                // the app left the stream
            }
        }
        measuring.clear();
    }

    /** The watch reports its step count of a day ("yyyy-MM-dd"). */
    public synchronized void reportSteps(String day, int count) {
        steps.put(day, count);
    }

    synchronized List<JsonObject> heartRates(LocalDate day) {
        List<JsonObject> result = new ArrayList<>();
        for (JsonObject reading : heartRates) {
            String datetime = reading.get("datetime").getAsString();
            if (LocalDate.parse(datetime.substring(0, 10)).equals(day)) {
                result.add(reading);
            }
        }
        return result;
    }

    /** Whether the app waits, on an open connection, for a reading that it asked the watch to measure now. */
    public synchronized boolean measureRequested() {
        measuring.removeIf(Link::isClosed);
        return !measuring.isEmpty();
    }

    synchronized void awaitHeartRate(Link link) {
        measuring.add(link);
    }

    synchronized int steps(String day) {
        Integer count = steps.get(day);
        return count == null ? 0 : count;
    }

    // ---- what the watch reports and what it is sent (home screen and map); a run or a test hands the reports in

    /** Whether the watch is on line: only then does it take a locate-now, a clock sync or a listen-in. */
    public volatile boolean online = true;
    /** Its position reports, oldest first, with LocationResult.Data's fields (see position). */
    final List<JsonObject> positions = new ArrayList<>();
    /** The locate-now streams that wait for the watch's next report. */
    final List<Link> locating = new ArrayList<>();
    /** Its fences, with FencingListResult.Data's fields (fencingid, fencingname, fencingtype, fencingdesc). */
    public final JsonArray fences = new JsonArray();

    /**
     * A position report: time "yyyyMMddHHmmss", degrees, battery in percent; a test may add batteryBar,
     * status (2 = powered off), address or mode before handing it to report.
     */
    public static JsonObject position(String datetime, double latitude, double longitude, int battery) {
        JsonObject position = new JsonObject();
        position.addProperty("datetime", datetime);
        position.addProperty("origilat", Math.round(latitude * 1e6));
        position.addProperty("origilng", Math.round(longitude * 1e6));
        position.addProperty("battery", battery);
        position.addProperty("batteryBar", 0);
        position.addProperty("status", 0);
        return position;
    }

    /** The watch reports a position: it is kept, and every locate-now that waits for it gets it as the answer. */
    public void report(JsonObject position) {
        List<Link> waiting;
        synchronized (this) {
            positions.add(position);
            waiting = new ArrayList<>(locating);
            locating.clear();
        }
        for (Link link : waiting) {
            try {
                link.send(HomeCommands.locateState(0, HomeCommands.content(this, position)));
            } catch (IOException e) {
                // the app gave up waiting
            }
        }
    }

    /** The last report, or null. */
    public synchronized JsonObject lastPosition() {
        return positions.isEmpty() ? null : positions.get(positions.size() - 1);
    }

    synchronized List<JsonObject> positions() {
        return new ArrayList<>(positions);
    }

    /** Accounts whose addterminal waits for the admin (while the admin lets nobody add the watch). */
    public final List<Account> requests = new ArrayList<>();
}
