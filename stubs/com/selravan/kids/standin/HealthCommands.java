// Stand-in for the app's backend (part of StandInServer, a server that commands watches; not a rebuild of
// the real backend): the heart-rate and step commands. A day's readings, the automatic measuring settings,
// "measure now" as a stream that waits for the watch's next reading, and a day's steps. The readings and
// steps are what a run or a test reports for the watch (Watch.reportHeartRate, Watch.reportSteps).
package com.selravan.kids.standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.time.LocalDate;

import static com.selravan.kids.standin.StandInServer.BAD_SESSION;
import static com.selravan.kids.standin.StandInServer.FAILED;
import static com.selravan.kids.standin.StandInServer.OK;
import static com.selravan.kids.standin.StandInServer.reply;
import static com.selravan.kids.standin.StandInServer.text;

final class HealthCommands {

    /** heartrateactive: the watch was told to measure; the client waits longer for the reading. */
    private static final int MEASURING = 2;
    private static final String[] MODE_KEYS = {"btime", "etime", "mode", "heartrateopen"};

    private HealthCommands() {
    }

    static void register(final StandInServer server) {
        server.command("heartratequery", (request, link) -> {
            Watch watch = watchOf(server, request);
            if (watch == null) {
                return reply(BAD_SESSION, "not logged in or unknown terminalid");
            }
            String[] ymd = String.valueOf(text(request, "strdate")).split("-");
            LocalDate day;
            try {
                day = LocalDate.of(Integer.parseInt(ymd[0]), Integer.parseInt(ymd[1]), Integer.parseInt(ymd[2]));
            } catch (RuntimeException e) {
                return reply(FAILED, "bad strdate");
            }
            JsonArray result = new JsonArray();
            for (JsonObject reading : watch.heartRates(day)) {
                result.add(reading);
            }
            JsonObject reply = reply(OK, "");
            reply.add("result", result);
            return reply;
        });
        server.command("heartratemodequery", (request, link) -> {
            Watch watch = watchOf(server, request);
            if (watch == null) {
                return reply(BAD_SESSION, "not logged in or unknown terminalid");
            }
            JsonObject reply = reply(OK, "");
            synchronized (watch) {
                reply.add("result", watch.heartRateMode.deepCopy());
            }
            return reply;
        });
        server.command("heartratemodeupdate", (request, link) -> {
            Watch watch = watchOf(server, request);
            if (watch == null) {
                return reply(BAD_SESSION, "not logged in or unknown terminalid");
            }
            synchronized (watch) {
                for (String key : MODE_KEYS) {
                    if (text(request, key) != null) {
                        watch.heartRateMode.addProperty(key, text(request, key));
                    }
                }
            }
            return reply(OK, "");
        });
        server.command("heartrateactive", (request, link) -> {
            Account account = server.session(text(request, "userkey"), text(request, "userid"));
            Watch watch = server.watch(text(request, "terminalid"));
            if (account == null || watch == null || watch.binding(account) == null) {
                return reply(BAD_SESSION, "not logged in or unknown terminalid");
            }
            link.streaming = true;
            watch.awaitHeartRate(link);
            JsonObject result = new JsonObject();
            result.addProperty("state", MEASURING);
            JsonObject reply = reply(OK, "");
            reply.add("result", result);
            return reply;
        });
        server.command("querystepcount", (request, link) -> {
            Watch watch = watchOf(server, request);
            if (watch == null) {
                return reply(BAD_SESSION, "not logged in or unknown terminalid");
            }
            JsonObject result = new JsonObject();
            result.addProperty("stepcount", watch.steps(text(request, "sysdatetime")));
            JsonObject reply = reply(OK, "");
            reply.add("result", result);
            return reply;
        });
    }

    /** The watch that the request names, when the session's account follows it; else null. */
    private static Watch watchOf(StandInServer server, JsonObject request) {
        Account account = server.session(text(request, "userkey"), null);
        Watch watch = server.watch(text(request, "terminalid"));
        return account == null || watch == null || watch.binding(account) == null ? null : watch;
    }
}
