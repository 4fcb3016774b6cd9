// Stand-in for the app's backend (part of StandInServer, a server that commands watches; not a rebuild of
// the real backend): the home screen's and the map's commands. A watch's last position and its track of a
// day (from the reports a run or a test hands to Watch.report) and its fences (the watchers, removing a
// watch and handing its admin role over are FamilyCommands'); the commands sent to a watch (listen-in) and
// the streams that wait for the watch (locate now, clock sync, the video wake-up). A video call's purchase
// flag is always unpaid.
package com.selravan.kids.standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import static com.selravan.kids.standin.StandInServer.BAD_SESSION;
import static com.selravan.kids.standin.StandInServer.FAILED;
import static com.selravan.kids.standin.StandInServer.OK;
import static com.selravan.kids.standin.StandInServer.binding;
import static com.selravan.kids.standin.StandInServer.reply;
import static com.selravan.kids.standin.StandInServer.text;
import static com.selravan.kids.standin.StandInServer.withResult;

final class HomeCommands {

    /** setmonitor's reply code for a watch that is powered off. */
    static final int POWERED_OFF = 2;

    private HomeCommands() {
    }

    static void register(final StandInServer server) {

        server.command("location", (request, link) -> {
            Watch.Binding binding = binding(server, request);
            if (binding == null) {
                return reply(BAD_SESSION, "not logged in or unknown terminalid");
            }
            JsonArray result = new JsonArray();
            JsonObject last = binding.watch.lastPosition();
            if (last != null) {
                result.add(content(binding.watch, last));
            }
            return withResult(result);
        });
        server.command("locus", (request, link) -> {
            Watch.Binding binding = binding(server, request);
            if (binding == null) {
                return reply(BAD_SESSION, "not logged in or unknown terminalid");
            }
            String begin = digits(text(request, "begintime"));
            String end = digits(text(request, "endtime"));
            JsonArray result = new JsonArray();
            for (JsonObject position : binding.watch.positions()) {
                String time = digits(position.get("datetime").getAsString());
                if (time.compareTo(begin) >= 0 && time.compareTo(end) <= 0) {
                    JsonObject point = position.deepCopy();
                    point.remove("datetime");
                    point.addProperty("dateTime", position.get("datetime").getAsString());
                    result.add(point);
                }
            }
            return withResult(result);
        });
        server.command("setmonitor", (request, link) -> {
            Watch.Binding binding = binding(server, request);
            if (binding == null) {
                return reply(BAD_SESSION, "not logged in or unknown terminalid");
            }
            Watch watch = binding.watch;
            if (!watch.online) {
                return reply(FAILED, "watch offline");
            }
            if (poweredOff(watch)) {
                return reply(POWERED_OFF, "watch powered off");
            }
            watch.commands.add("setmonitor " + text(request, "username"));
            return reply(OK, "");
        });
        server.command("videocallinfo", (request, link) -> {
            if (binding(server, request) == null) {
                return reply(BAD_SESSION, "not logged in or unknown terminalid");
            }
            JsonObject result = new JsonObject();
            result.addProperty("ifbuy", "0");
            return withResult(result);
        });

        // Streams: the first frames answer at once; the watch's answer follows on the same connection.
        server.command("locationactive", (request, link) -> {
            Watch.Binding binding = binding(server, request);
            if (binding == null) {
                return reply(BAD_SESSION, "not logged in or unknown terminalid");
            }
            Watch watch = binding.watch;
            if (!watch.online) {
                return locateState(3, null);
            }
            link.streaming = true;
            // The command went out: the reply carries the server's time, not the watch's position.
            link.send(locateState(2, now(watch)));
            synchronized (watch) {
                watch.locating.add(link);
            }
            return null;
        });
        server.command("synctime", (request, link) -> {
            Watch.Binding binding = binding(server, request);
            if (binding == null) {
                return reply(BAD_SESSION, "not logged in or unknown terminalid");
            }
            if (!binding.watch.online) {
                return locateState(3, null);
            }
            link.streaming = true;
            link.send(locateState(2, now(binding.watch)));
            return locateState(0, null);
        });
        server.command("videocall", (request, link) -> {
            Watch.Binding binding = binding(server, request);
            if (binding == null) {
                return reply(BAD_SESSION, "not logged in or unknown terminalid");
            }
            link.streaming = true;
            boolean on = binding.watch.online && !poweredOff(binding.watch);
            JsonObject result = new JsonObject();
            result.addProperty("state", on ? 0 : 2);
            result.addProperty("iflogin", on ? 1 : 0);
            return withResult(result);
        });
    }

    /** A LocationActiveResult frame. */
    static JsonObject locateState(int state, JsonObject content) {
        JsonObject result = new JsonObject();
        result.addProperty("state", state);
        if (content != null) {
            result.add("content", content);
        }
        return withResult(result);
    }

    /** A report as LocationResult.Data: the report's fields, the watch's id and the server's time. */
    static JsonObject content(Watch watch, JsonObject position) {
        JsonObject content = position.deepCopy();
        content.addProperty("terminalid", watch.terminalid);
        content.addProperty("curdatetime", new SimpleDateFormat("yyyyMMddHHmmss", Locale.US).format(new Date()));
        return content;
    }

    private static JsonObject now(Watch watch) {
        return content(watch, new JsonObject());
    }

    private static boolean poweredOff(Watch watch) {
        JsonObject last = watch.lastPosition();
        return last != null && last.has("status") && last.get("status").getAsInt() == 2;
    }

    private static String digits(String time) {
        return time == null ? "" : time.replaceAll("[^0-9]", "");
    }
}
