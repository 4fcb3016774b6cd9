// Stand-in for the app's backend (part of StandInServer, a server that commands watches; not a rebuild of
// the real backend): a watch's family. The guardians (the accounts bound to the watch, one of them the
// admin), the white-list numbers, the watch's friends (handed in with addFriend), the admin's actions
// (remove a guardian, hand the admin role on, "allow guarding" = confirmstate, leave or delete the watch)
// and the follow requests (handed in with askToFollow; the admin answers with authphone). What a user
// should learn of a change waits for them as a message (MessageCommands, "userread").
package com.selravan.kids.standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import static com.selravan.kids.standin.MessageCommands.AUTH_PASS;
import static com.selravan.kids.standin.MessageCommands.AUTH_PHONE;
import static com.selravan.kids.standin.MessageCommands.KICK_USER;
import static com.selravan.kids.standin.MessageCommands.OWNER_CHANGE;
import static com.selravan.kids.standin.StandInServer.BAD_SESSION;
import static com.selravan.kids.standin.StandInServer.FAILED;
import static com.selravan.kids.standin.StandInServer.OK;
import static com.selravan.kids.standin.StandInServer.binding;
import static com.selravan.kids.standin.StandInServer.find;
import static com.selravan.kids.standin.StandInServer.reply;
import static com.selravan.kids.standin.StandInServer.text;
import static com.selravan.kids.standin.StandInServer.withResult;

public final class FamilyCommands {

    private FamilyCommands() {
    }

    static void register(final StandInServer server) {
        server.command("querywatcherlist", (request, link) -> {
            Watch.Binding me = binding(server, request);
            if (me == null) {
                return denied(server, request);
            }
            JsonArray result = new JsonArray();
            for (Watch.Binding binding : me.watch.bindings()) {
                JsonObject phone = new JsonObject();
                phone.addProperty("phonename", binding.info.get("relation").getAsString());
                phone.addProperty("phonenumber", phoneOf(binding));
                JsonObject watcher = new JsonObject();
                watcher.add("phone", phone);
                watcher.addProperty("username", binding.account.username);
                watcher.addProperty("areacode", binding.areacode.isEmpty() && binding.account.country != null
                        ? binding.account.country : binding.areacode);
                watcher.addProperty("isowner", binding.owner ? 1 : 0);
                result.add(watcher);
            }
            return withResult(result);
        });
        server.command("querywhitelist", (request, link) -> {
            Watch.Binding me = binding(server, request);
            if (me == null) {
                return denied(server, request);
            }
            JsonArray result = new JsonArray();
            for (JsonObject entry : me.watch.whiteList) {
                result.add(entry.deepCopy());
            }
            return withResult(result);
        });
        server.command("savewhitelist", (request, link) -> {
            Watch.Binding me = binding(server, request);
            if (me == null) {
                return denied(server, request);
            }
            JsonObject phone = request.getAsJsonObject("phone");
            addWhiteList(me, text(phone, "phonename"), text(phone, "phonenumber"));
            return reply(OK, "");
        });
        server.command("updatewhitelist", (request, link) -> {
            Watch.Binding me = binding(server, request);
            JsonObject entry = me == null ? null : find(me.watch.whiteList, "phoneid", text(request, "phoneid"));
            if (entry == null) {
                return me == null ? denied(server, request) : reply(FAILED, "unknown phoneid");
            }
            entry.add("phone", request.getAsJsonObject("phone").deepCopy());
            return reply(OK, "");
        });
        server.command("deletewhitelist", (request, link) -> {
            Watch.Binding me = binding(server, request);
            JsonObject entry = me == null ? null : find(me.watch.whiteList, "phoneid", text(request, "phoneid"));
            if (entry == null) {
                return me == null ? denied(server, request) : reply(FAILED, "unknown phoneid");
            }
            me.watch.whiteList.remove(entry);
            return reply(OK, "");
        });
        server.command("queryfriend", (request, link) -> {
            Watch.Binding me = binding(server, request);
            if (me == null) {
                return denied(server, request);
            }
            JsonArray friends = new JsonArray();
            for (JsonObject friend : me.watch.friends) {
                friends.add(friend.deepCopy());
            }
            JsonObject result = new JsonObject();
            result.add("friends", friends);
            return withResult(result);
        });
        server.command("updatefriend", (request, link) -> {
            Watch.Binding me = binding(server, request);
            JsonObject friend = me == null ? null : find(me.watch.friends, "friendid", text(request, "friendid"));
            if (friend == null) {
                return me == null ? denied(server, request) : reply(FAILED, "unknown friendid");
            }
            friend.addProperty("relation", text(request, "relation"));
            return reply(OK, "");
        });
        server.command("deletefriend", (request, link) -> {
            Watch.Binding me = binding(server, request);
            JsonObject friend = me == null ? null : find(me.watch.friends, "friendid", text(request, "friendid"));
            if (friend == null) {
                return me == null ? denied(server, request) : reply(FAILED, "unknown friendid");
            }
            me.watch.friends.remove(friend);
            return reply(OK, "");
        });
        // A guardian edits their own entry; the admin edits anyone's.
        server.command("updateuserterminalinfo2", (request, link) -> {
            Watch.Binding me = binding(server, request);
            if (me == null) {
                return denied(server, request);
            }
            Watch.Binding target = byUsername(me.watch, text(request, "username"));
            if (target == null || (target != me && !me.owner)) {
                return reply(FAILED, "not allowed");
            }
            target.info.addProperty("relation", text(request, "relation"));
            if (text(request, "phone") != null) {
                target.phone = text(request, "phone");
            }
            if (text(request, "areacode") != null) {
                target.areacode = text(request, "areacode");
            }
            return reply(OK, "");
        });
        server.command("kickterminaluser", (request, link) -> {
            Watch.Binding me = binding(server, request);
            if (me == null) {
                return denied(server, request);
            }
            Watch.Binding target = byUsername(me.watch, text(request, "username"));
            if (!me.owner || target == null || target == me) {
                return reply(FAILED, "not allowed");
            }
            me.watch.unbind(target.account);
            MessageCommands.leave(target.account, me.watch, KICK_USER, null);
            return reply(OK, "");
        });
        server.command("changeterminalowner", (request, link) -> {
            Watch.Binding me = binding(server, request);
            if (me == null) {
                return denied(server, request);
            }
            Watch.Binding target = byUsername(me.watch, text(request, "username"));
            if (!me.owner || target == null || target == me) {
                return reply(FAILED, "not allowed");
            }
            me.owner = false;
            target.owner = true;
            MessageCommands.leave(target.account, me.watch, OWNER_CHANGE, null);
            return reply(OK, "");
        });
        // The admin leaves only when no other guardian is left (ownerstatus 2: hand the role on first).
        server.command("deleteterminal", (request, link) -> {
            Watch.Binding me = binding(server, request);
            if (me == null) {
                return denied(server, request);
            }
            JsonObject reply = reply(OK, "");
            if (me.owner && me.watch.bindings().size() > 1) {
                reply.addProperty("ownerstatus", 2);
                return reply;
            }
            me.watch.unbind(me.account);
            return reply;
        });
        server.command("updateconfirmstate", (request, link) -> {
            Watch.Binding me = binding(server, request);
            if (me == null) {
                return denied(server, request);
            }
            if (!me.owner) {
                return reply(FAILED, "only the admin");
            }
            me.watch.config.addProperty("confirmstate", request.get("confirmstate").getAsInt());
            return reply(OK, "");
        });
        // The admin answers a follow request: ispass 1 binds the asker (when the number has an account).
        server.command("authphone", (request, link) -> {
            Account account = server.session(text(request, "userkey"), text(request, "userid"));
            if (account == null) {
                return reply(BAD_SESSION, "not logged in");
            }
            for (Watch.Binding binding : server.bindings(account)) {
                Watch watch = binding.watch;
                String logid = text(request, "logid");
                if (binding.owner && watch.imei.equals(text(request, "imei")) && watch.followRequests.containsKey(logid)) {
                    String phone = watch.followRequests.remove(logid);
                    int ispass = request.get("ispass").getAsInt();
                    Account asker = server.account(phone);
                    if (asker != null) {
                        if (ispass == 1 && watch.binding(asker) == null) {
                            watch.bind(asker, false);
                        }
                        JsonObject fields = new JsonObject();
                        fields.addProperty("ispass", ispass);
                        MessageCommands.leave(asker, watch, AUTH_PASS, fields);
                    }
                    return reply(OK, "");
                }
            }
            return reply(FAILED, "unknown logid");
        });
    }

    // ---- hand-in (for runs and tests)

    /** A friend the watch made by shaking. */
    public static void addFriend(StandInServer server, Watch watch, String relation, String phonenumber) {
        synchronized (server) {
            JsonObject friend = new JsonObject();
            friend.addProperty("friendid", Wire.randomHex(8));
            friend.addProperty("relation", relation);
            friend.addProperty("phonenumber", phonenumber);
            watch.friends.add(friend);
        }
    }

    /** A white-list number that the watch's admin entered (for a run that starts with one). */
    public static void addWhiteList(StandInServer server, Watch watch, String relation, String phonenumber) {
        synchronized (server) {
            for (Watch.Binding binding : watch.bindings()) {
                if (binding.owner) {
                    addWhiteList(binding, relation, phonenumber);
                }
            }
        }
    }

    /** The number phone asks to follow the watch: the admin gets the request. Returns its logid. */
    public static String askToFollow(StandInServer server, Watch watch, String phone) {
        synchronized (server) {
            String logid = Wire.randomHex(12);
            watch.followRequests.put(logid, phone);
            JsonObject fields = new JsonObject();
            fields.addProperty("phone", phone);
            fields.addProperty("logid", logid);
            for (Watch.Binding binding : watch.bindings()) {
                if (binding.owner) {
                    MessageCommands.leave(binding.account, watch, AUTH_PHONE, fields);
                }
            }
            return logid;
        }
    }

    // ---- helpers

    private static void addWhiteList(Watch.Binding by, String relation, String phonenumber) {
        JsonObject phone = new JsonObject();
        phone.addProperty("phonename", relation);
        phone.addProperty("phonenumber", phonenumber);
        JsonObject entry = new JsonObject();
        entry.addProperty("phoneid", Wire.randomHex(8));
        entry.add("phone", phone);
        entry.addProperty("username", by.account.username);
        by.watch.whiteList.add(entry);
    }

    private static JsonObject denied(StandInServer server, JsonObject request) {
        return server.session(text(request, "userkey"), text(request, "userid")) == null
                ? reply(BAD_SESSION, "not logged in") : reply(FAILED, "unknown terminalid");
    }

    private static Watch.Binding byUsername(Watch watch, String username) {
        for (Watch.Binding binding : watch.bindings()) {
            if (binding.account.username.equals(username)) {
                return binding;
            }
        }
        return null;
    }

    /** The guardian's number: the one they gave, else a phone account's own number. */
    private static String phoneOf(Watch.Binding binding) {
        if (!binding.phone.isEmpty() || binding.account.country == null) {
            return binding.phone;
        }
        return binding.account.username;
    }
}
