// Stand-in for the app's backend (part of StandInServer, a server that commands watches; not a rebuild of
// the real backend): the fence commands (the class-time silence periods that the school fence saves are
// WatchSettingCommands'). A watch's fences and silence periods live on its Watch; a run or a test may also hand
// them in with addFence / addSilence.
package com.selravan.kids.standin;

import com.google.gson.JsonObject;

import static com.selravan.kids.standin.StandInServer.BAD_SESSION;
import static com.selravan.kids.standin.StandInServer.FAILED;
import static com.selravan.kids.standin.StandInServer.OK;
import static com.selravan.kids.standin.StandInServer.find;
import static com.selravan.kids.standin.StandInServer.reply;
import static com.selravan.kids.standin.StandInServer.text;

public final class FencingCommands {

    private FencingCommands() {
    }

    static void register(final StandInServer server) {
        server.command("fencinglist", (request, link) -> list(server, request));
        server.command("savefencing", (request, link) -> {
            Watch watch = watch(server, request);
            if (watch == null) {
                return reply(FAILED, "unknown terminalid");
            }
            addFence(watch, text(request, "fencingname"), number(request, "fencingtype"),
                    text(request, "fencingdesc"), number(request, "fencingcode"));
            return reply(OK, "");
        });
        server.command("updatefencing", (request, link) -> {
            Watch watch = watch(server, request);
            JsonObject fence = watch == null ? null : find(watch.fences, "fencingid", text(request, "fencingid"));
            if (fence == null) {
                return reply(FAILED, "unknown fencingid");
            }
            fence.addProperty("fencingname", text(request, "fencingname"));
            fence.addProperty("fencingtype", number(request, "fencingtype"));
            fence.addProperty("fencingdesc", text(request, "fencingdesc"));
            return reply(OK, "");
        });
        server.command("deletefencing", (request, link) -> {
            Account account = server.session(text(request, "userkey"), null);
            if (account == null) {
                return reply(BAD_SESSION, "not logged in");
            }
            for (Watch.Binding binding : server.bindings(account)) {
                JsonObject fence = find(binding.watch.fences, "relationId", text(request, "relationId"));
                if (fence != null) {
                    binding.watch.fences.remove(fence);
                    return reply(OK, "");
                }
            }
            return reply(FAILED, "unknown relationId");
        });
    }

    /** Hand-in: a fence of the watch, as savefencing stores it. type 1 circle, 2 rectangle; code 1 school, 2 home. */
    public static synchronized JsonObject addFence(Watch watch, String name, int type, String desc, int code) {
        JsonObject fence = new JsonObject();
        fence.addProperty("fencingid", Wire.randomHex(12));
        fence.addProperty("fencingname", name);
        fence.addProperty("fencingtype", type);
        fence.addProperty("fencingdesc", desc);
        fence.addProperty("fencingcode", code);
        fence.addProperty("relationId", Wire.randomHex(12));
        watch.fences.add(fence);
        return fence;
    }

    /** Hand-in: a class-time silence period of the watch, as savesilence stores it. */
    public static synchronized JsonObject addSilence(Watch watch, String begintime, String endtime, int isopen, int week) {
        JsonObject period = new JsonObject();
        period.addProperty("silenceid", Wire.randomHex(12));
        period.addProperty("begintime", begintime);
        period.addProperty("endtime", endtime);
        period.addProperty("isopen", isopen);
        period.addProperty("week", week);
        watch.silences.add(period);
        return period;
    }

    private static JsonObject list(StandInServer server, JsonObject request) {
        Watch watch = watch(server, request);
        if (watch == null) {
            return reply(FAILED, "unknown terminalid");
        }
        JsonObject reply = reply(OK, "");
        reply.add("result", watch.fences.deepCopy());
        return reply;
    }

    /** The request's watch when the session's account follows it, else null. */
    private static Watch watch(StandInServer server, JsonObject request) {
        Account account = server.session(text(request, "userkey"), text(request, "userid"));
        Watch watch = server.watch(text(request, "terminalid"));
        return account == null || watch == null || watch.binding(account) == null ? null : watch;
    }

    private static int number(JsonObject request, String key) {
        return request.has(key) ? request.get(key).getAsInt() : 0;
    }
}
