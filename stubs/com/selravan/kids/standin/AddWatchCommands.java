// Stand-in for the app's backend (part of StandInServer, a server that commands watches; not a rebuild of
// the real backend): adding a watch and its profile. addterminal binds an account to a watch that the server
// knows by its id (a 16-character CID or a 15-digit WID): the first account becomes its admin; later ones
// become guardians while the admin allows it (the watch's confirmstate 1), else their request waits for the
// admin. updateuserterminalinfo saves an account's profile of the watch; on the file port command 2 takes the
// avatar that command 1 (AccountCommands) then serves.
package com.selravan.kids.standin;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.nio.charset.StandardCharsets;
import java.nio.ByteBuffer;

import static com.selravan.kids.standin.StandInServer.BAD_SESSION;
import static com.selravan.kids.standin.StandInServer.FAILED;
import static com.selravan.kids.standin.StandInServer.OK;
import static com.selravan.kids.standin.StandInServer.reply;
import static com.selravan.kids.standin.StandInServer.text;

final class AddWatchCommands {

    /** addterminal's refusals, as FillWatchInfoPresenter reads them. */
    static final int TOO_MANY_TRIES = 5;
    static final int REQUEST_SENT = 8;
    static final int TOO_MANY_WATCHERS = 101;
    /** Accounts that may follow one watch (the family screen counts down from it). */
    static final int MAX_WATCHERS = 30;
    /** Tries with an id that no watch has, after which an account may add no watch. */
    static final int MAX_TRIES = 5;

    private AddWatchCommands() {
    }

    static void register(final StandInServer server) {
        server.command("addterminal", (request, link) -> {
            Account account = server.session(text(request, "userkey"), text(request, "userid"));
            if (account == null) {
                return reply(BAD_SESSION, "not logged in");
            }
            if (account.failedAdds >= MAX_TRIES) {
                return reply(TOO_MANY_TRIES, "too many tries");
            }
            String cid = text(request, "cid");
            Watch watch = server.watchById(cid != null && !cid.isEmpty() ? cid : text(request, "imei"));
            if (watch == null) {
                account.failedAdds++;
                return reply(FAILED, "no watch has this id");
            }
            Watch.Binding binding = watch.binding(account);
            Watch.Binding admin = adminOf(watch);
            if (binding == null) {
                if (admin != null && watch.config.get("confirmstate").getAsInt() != 1) {
                    if (!watch.requests.contains(account)) {
                        watch.requests.add(account);
                    }
                    return reply(REQUEST_SENT, "request sent to the admin");
                }
                if (watch.bindings().size() >= MAX_WATCHERS) {
                    return reply(TOO_MANY_WATCHERS, "too many watchers");
                }
                if (admin == null) {
                    watch.config.addProperty("terminalname", text(request, "terminalname"));
                }
                binding = server.bind(account.username, watch, admin == null);
                save(binding.info, request);
            }
            JsonObject result = new JsonObject();
            result.addProperty("terminalid", watch.terminalid);
            result.addProperty("userterminalid", binding.userterminalid);
            result.addProperty("ownerphone", binding.owner ? "" : admin.account.username);
            result.addProperty("confirmstate", 1);
            result.addProperty("isOwner", binding.owner ? 1 : 0);
            JsonObject reply = reply(OK, "");
            reply.add("result", result);
            return reply;
        });
        server.command("updateuserterminalinfo", (request, link) -> {
            Account account = server.session(text(request, "userkey"), null);
            if (account == null) {
                return reply(BAD_SESSION, "not logged in");
            }
            Watch.Binding binding = bindingOf(server, account, text(request, "userterminalid"));
            if (binding == null) {
                return reply(FAILED, "unknown userterminalid");
            }
            save(binding.info, request);
            binding.info.addProperty("birthday", orEmpty(text(request, "birthday")));
            binding.info.addProperty("grade", orEmpty(text(request, "grade")));
            return reply(OK, "");
        });

        // Avatar upload: 0x02 || int32 JSON length || {"userkey","userid","userterminalid"} || PNG -> 0x02,
        // or 0x00 when the request names nothing known.
        server.fileCommand(2, (payload, link) -> {
            ByteBuffer in = ByteBuffer.wrap(payload, 1, payload.length - 1);
            int length = payload.length < 5 ? -1 : in.getInt();
            if (length < 0 || 5 + length > payload.length) {
                return new byte[]{0};
            }
            JsonObject json = JsonParser.parseString(new String(payload, 5, length, StandardCharsets.UTF_8)).getAsJsonObject();
            Account account = server.session(text(json, "userkey"), text(json, "userid"));
            Watch.Binding binding = account == null ? null : bindingOf(server, account, text(json, "userterminalid"));
            if (binding == null || 5 + length == payload.length) {
                return new byte[]{0};
            }
            byte[] picture = new byte[payload.length - 5 - length];
            System.arraycopy(payload, 5 + length, picture, 0, picture.length);
            binding.picture = picture;
            return new byte[]{2};
        });
    }

    private static Watch.Binding adminOf(Watch watch) {
        for (Watch.Binding binding : watch.bindings()) {
            if (binding.owner) {
                return binding;
            }
        }
        return null;
    }

    private static Watch.Binding bindingOf(StandInServer server, Account account, String userterminalid) {
        for (Watch.Binding binding : server.bindings(account)) {
            if (binding.userterminalid.equals(userterminalid)) {
                return binding;
            }
        }
        return null;
    }

    /** The profile fields that addterminal and updateuserterminalinfo both carry. */
    private static void save(JsonObject info, JsonObject request) {
        info.addProperty("name", orEmpty(text(request, request.has("terminalname") ? "terminalname" : "name")));
        info.addProperty("relation", orEmpty(text(request, "relation")));
        info.addProperty("mobile", orEmpty(text(request, "mobile")));
        info.addProperty("areacode", orEmpty(text(request, "areacode")));
        for (String key : new String[]{"gender", "pettype", "height", "weight"}) {
            info.addProperty(key, request.has(key) ? request.get(key).getAsInt() : 0);
        }
    }

    private static String orEmpty(String value) {
        return value == null ? "" : value;
    }
}
