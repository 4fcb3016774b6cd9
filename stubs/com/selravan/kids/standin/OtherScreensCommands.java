// Stand-in for the app's backend (part of StandInServer, a server that commands watches; not a rebuild of
// the real backend): the commands of the second home screen (RMainActivity): the watch's last reported
// position (what a run or a test hands in with Watch.reportLocation), the accounts that follow a watch,
// and removing a watch from the account.
package com.selravan.kids.standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import static com.selravan.kids.standin.StandInServer.BAD_SESSION;
import static com.selravan.kids.standin.StandInServer.FAILED;
import static com.selravan.kids.standin.StandInServer.OK;
import static com.selravan.kids.standin.StandInServer.reply;
import static com.selravan.kids.standin.StandInServer.text;

final class OtherScreensCommands {

    /** ownerstatus of deleteterminal: the admin must hand the watch over before leaving it. */
    static final int HAND_OVER_FIRST = 2;

    private OtherScreensCommands() {
    }

    static void register(final StandInServer server) {
        server.command("location", (request, link) -> {
            Account account = server.session(text(request, "userkey"), null);
            Watch watch = server.watch(text(request, "terminalid"));
            if (account == null) {
                return reply(BAD_SESSION, "not logged in");
            }
            if (watch == null || watch.binding(account) == null) {
                return reply(FAILED, "unknown terminalid");
            }
            JsonArray result = new JsonArray();
            JsonObject location = watch.location;
            if (location != null) {
                result.add(location.deepCopy());
            }
            JsonObject reply = reply(OK, "");
            reply.add("result", result);
            return reply;
        });
        server.command("querywatcherlist", (request, link) -> {
            Account account = server.session(text(request, "userkey"), null);
            Watch watch = server.watch(text(request, "terminalid"));
            if (account == null) {
                return reply(BAD_SESSION, "not logged in");
            }
            if (watch == null || watch.binding(account) == null) {
                return reply(FAILED, "unknown terminalid");
            }
            JsonArray result = new JsonArray();
            for (Watch.Binding binding : watch.bindings()) {
                JsonObject phone = new JsonObject();
                phone.addProperty("phonename", binding.info.get("relation").getAsString());
                phone.addProperty("phonenumber", binding.account.username);
                JsonObject watcher = new JsonObject();
                watcher.add("phone", phone);
                watcher.addProperty("username", binding.account.username);
                watcher.addProperty("areacode", binding.account.country == null ? "" : binding.account.country);
                watcher.addProperty("isowner", binding.owner ? 1 : 0);
                result.add(watcher);
            }
            JsonObject reply = reply(OK, "");
            reply.add("result", result);
            return reply;
        });
        server.command("deleteterminal", (request, link) -> {
            Account account = server.session(text(request, "userkey"), text(request, "userid"));
            Watch watch = server.watch(text(request, "terminalid"));
            if (account == null) {
                return reply(BAD_SESSION, "not logged in");
            }
            Watch.Binding binding = watch == null ? null : watch.binding(account);
            if (binding == null) {
                return reply(FAILED, "unknown terminalid");
            }
            JsonObject reply = reply(OK, "");
            if (binding.owner && watch.bindings().size() > 1) {
                reply.addProperty("ownerstatus", HAND_OVER_FIRST);
            } else {
                watch.unbind(account);
            }
            return reply;
        });
    }
}
