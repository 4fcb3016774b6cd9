// Stand-in for the app's backend (part of StandInServer, a server that commands watches; not a rebuild of
// the real backend): the watch settings screen's commands. Commands for the watch itself (find, restart, turn
// off, clear its data) are recorded in Watch.commands; the settings (volume, location mode,
// alarms, class-time silence periods, take-off alert) are kept on the Watch and given back by the next query
// (terminalconfig, queryalarm, querysilence). Restart, turn off and clear are refused to a guardian.
package com.selravan.kids.standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import static com.selravan.kids.standin.StandInServer.BAD_SESSION;
import static com.selravan.kids.standin.StandInServer.FAILED;
import static com.selravan.kids.standin.StandInServer.OK;
import static com.selravan.kids.standin.StandInServer.find;
import static com.selravan.kids.standin.StandInServer.reply;
import static com.selravan.kids.standin.StandInServer.text;
import static com.selravan.kids.standin.StandInServer.withResult;

final class WatchSettingCommands {

    private WatchSettingCommands() {
    }

    /** What a handler does with the watch, once the session and the binding are checked. */
    private interface WatchCommand {
        JsonObject run(Watch watch, JsonObject request);
    }

    static void register(final StandInServer server) {
        watchCommand(server, "search", false, (watch, request) -> record(watch, "search"));
        watchCommand(server, "resetwatch", true, (watch, request) -> record(watch, "resetwatch"));
        watchCommand(server, "shutdown", true, (watch, request) -> {
            String time = text(request, "time");
            return record(watch, time == null ? "shutdown" : "shutdown " + time);
        });
        watchCommand(server, "resetterminal", true, (watch, request) -> {
            watch.alarms = new JsonArray();
            watch.silences = new JsonArray();
            watch.detachNotice = null;
            return record(watch, "resetterminal");
        });
        watchCommand(server, "setwatchvolume", false, (watch, request) -> {
            watch.config.addProperty("ring_vol", request.get("ring_vol").getAsInt());
            watch.config.addProperty("call_vol", request.get("call_vol").getAsInt());
            return reply(OK, "");
        });
        watchCommand(server, "setlocmode", false, (watch, request) -> {
            watch.config.addProperty("workmode", text(request, "workmode"));
            return reply(OK, "");
        });

        watchCommand(server, "queryalarm", false, (watch, request) -> withResult(watch.alarms.deepCopy()));
        watchCommand(server, "savealarm", false, (watch, request) -> {
            JsonObject alarm = new JsonObject();
            alarm.addProperty("alarmid", String.valueOf(watch.nextItemId++));
            copyAlarm(request, alarm);
            watch.alarms.add(alarm);
            return reply(OK, "");
        });
        watchCommand(server, "updatealarm", false, (watch, request) -> {
            JsonObject alarm = find(watch.alarms, "alarmid", text(request, "alarmid"));
            if (alarm == null) {
                return reply(FAILED, "no such alarm");
            }
            copyAlarm(request, alarm);
            return reply(OK, "");
        });
        watchCommand(server, "deletealarm", false, (watch, request) -> remove(watch.alarms, "alarmid", text(request, "alarmid")));

        watchCommand(server, "querysilence", false, (watch, request) -> withResult(watch.silences.deepCopy()));
        watchCommand(server, "savesilence", false, (watch, request) -> {
            JsonObject period = new JsonObject();
            period.addProperty("silenceid", String.valueOf(watch.nextItemId++));
            copyPeriod(request, period);
            watch.silences.add(period);
            return reply(OK, "");
        });
        watchCommand(server, "updatesilence", false, (watch, request) -> {
            JsonObject period = find(watch.silences, "silenceid", text(request, "silenceid"));
            if (period == null) {
                return reply(FAILED, "no such period");
            }
            copyPeriod(request, period);
            return reply(OK, "");
        });
        watchCommand(server, "deletesilence", false, (watch, request) -> remove(watch.silences, "silenceid", text(request, "silenceid")));

        watchCommand(server, "savedetachnotice", false, (watch, request) -> {
            JsonObject notice = new JsonObject();
            copyPeriod(request, notice);
            watch.detachNotice = notice;
            return reply(OK, "");
        });

    }

    private static void watchCommand(final StandInServer server, String cmd, final boolean ownerOnly,
                                     final WatchCommand command) {
        server.command(cmd, (request, link) -> {
            Account account = server.session(text(request, "userkey"), text(request, "userid"));
            Watch watch = server.watch(text(request, "terminalid"));
            if (account == null) {
                return reply(BAD_SESSION, "not logged in");
            }
            Watch.Binding binding = watch == null ? null : watch.binding(account);
            if (binding == null) {
                return reply(FAILED, "unknown terminalid");
            }
            if (ownerOnly && !binding.owner) {
                return reply(FAILED, "only the admin may do this");
            }
            return command.run(watch, request);
        });
    }

    private static JsonObject record(Watch watch, String command) {
        watch.commands.add(command);
        return reply(OK, "");
    }

    private static void copyAlarm(JsonObject request, JsonObject alarm) {
        alarm.addProperty("name", text(request, "name"));
        alarm.addProperty("time", text(request, "time"));
        alarm.addProperty("isopen", request.get("isopen").getAsInt());
        alarm.addProperty("ringid", request.get("ringid").getAsInt());
        alarm.addProperty("week", request.get("week").getAsInt());
    }

    private static void copyPeriod(JsonObject request, JsonObject period) {
        period.addProperty("begintime", text(request, "begintime"));
        period.addProperty("endtime", text(request, "endtime"));
        period.addProperty("isopen", request.get("isopen").getAsInt());
        period.addProperty("week", request.get("week").getAsInt());
    }

    private static JsonObject remove(JsonArray items, String idKey, String id) {
        JsonObject item = find(items, idKey, id);
        if (item == null) {
            return reply(FAILED, "no such item");
        }
        items.remove(item);
        return reply(OK, "");
    }
}
