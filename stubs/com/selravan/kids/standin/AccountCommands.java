// Stand-in for the app's backend (part of StandInServer, a server that commands watches; not a rebuild of
// the real backend): the account and start-up commands. Registration and password reset by a random
// validation code (handed to whoever runs the server), login, push id, the watch list with profiles and
// settings, the update check, the heartbeat; over HTTP the user's profile; on the file port the avatars.
package com.selravan.kids.standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import static com.selravan.kids.standin.StandInServer.BAD_SESSION;
import static com.selravan.kids.standin.StandInServer.EXISTS;
import static com.selravan.kids.standin.StandInServer.FAILED;
import static com.selravan.kids.standin.StandInServer.NO_ACCOUNT;
import static com.selravan.kids.standin.StandInServer.OK;
import static com.selravan.kids.standin.StandInServer.WRONG_CODE;
import static com.selravan.kids.standin.StandInServer.WRONG_PASSWORD;
import static com.selravan.kids.standin.StandInServer.reply;
import static com.selravan.kids.standin.StandInServer.text;
import static com.selravan.kids.standin.StandInServer.withResult;

final class AccountCommands {

    private AccountCommands() {
    }

    static void register(final StandInServer server) {
        server.command("getvalidcode", (request, link) -> sendCode(server, "register", text(request, "phone"), false));
        server.command("getmailvalidcode", (request, link) -> sendCode(server, "register", text(request, "mail"), false));
        server.command("getvalidcodeforreset", (request, link) -> sendCode(server, "reset", text(request, "phone"), true));
        server.command("register", (request, link) -> register(server, request, text(request, "country")));
        server.command("mailregister", (request, link) -> register(server, request, null));
        server.command("updateuserbyvalidcodehandler", (request, link) -> {
            Account account = server.account(text(request, "phone"));
            if (account == null) {
                return reply(NO_ACCOUNT, "no such account");
            }
            if (!server.takeCode("reset", account.username, text(request, "validcode"))) {
                return reply(WRONG_CODE, "wrong validation code");
            }
            account.password = text(request, "newpwd");
            return reply(OK, "");
        });
        server.command("login", (request, link) -> {
            Account account = server.account(text(request, "username"));
            if (account == null || !account.password.equals(text(request, "userpwd"))) {
                return reply(WRONG_PASSWORD, "wrong username or password");
            }
            JsonObject result = new JsonObject();
            result.addProperty("userid", account.userid);
            result.addProperty("userkey", account.userkey);
            result.addProperty("products", "");
            result.addProperty("videouserid", account.videouserid);
            return withResult(result);
        });
        server.command("updatepushnotificationforgetui", (request, link) -> {
            Account account = session(server, request);
            if (account == null) {
                return reply(BAD_SESSION, "not logged in");
            }
            account.pushId = "1".equals(text(request, "status")) ? text(request, "user_id") : null;
            return reply(OK, "");
        });
        server.command("terminallist", (request, link) -> {
            Account account = session(server, request);
            if (account == null) {
                return reply(BAD_SESSION, "not logged in");
            }
            JsonArray result = new JsonArray();
            for (Watch.Binding binding : server.bindings(account)) {
                Watch watch = binding.watch;
                JsonObject terminal = new JsonObject();
                terminal.addProperty("isowner", binding.owner ? 1 : 0);
                terminal.addProperty("terminalid", watch.terminalid);
                terminal.addProperty("userterminalid", binding.userterminalid);
                terminal.addProperty("videoterminalid", watch.videoterminalid);
                result.add(terminal);
            }
            return withResult(result);
        });
        server.command("queryuserterminalinfo", (request, link) -> {
            Account account = session(server, request);
            if (account == null) {
                return reply(BAD_SESSION, "not logged in");
            }
            JsonArray result = new JsonArray();
            for (String userterminalid : String.valueOf(text(request, "userterminalid")).split(",")) {
                Watch.Binding binding = bindingOf(server, account, userterminalid);
                if (binding == null) {
                    return reply(FAILED, "unknown userterminalid " + userterminalid);
                }
                result.add(binding.info);
            }
            return withResult(result);
        });
        server.command("terminalconfig", (request, link) -> {
            Account account = session(server, request);
            Watch watch = server.watch(text(request, "terminalid"));
            if (account == null) {
                return reply(BAD_SESSION, "not logged in");
            }
            if (watch == null || watch.binding(account) == null) {
                return reply(FAILED, "unknown terminalid");
            }
            return withResult(watch.config);
        });
        server.command("getnewapp", (request, link) -> {
            JsonObject result = new JsonObject();
            if (server.latestUrl != null && server.latestVersion > versionOf(text(request, "version"))) {
                result.addProperty("url", server.latestUrl);
            }
            return withResult(result);
        });
        server.command("heartbeat", (request, link) -> {
            if (link.streaming) {
                return null; // a stream's keep-alive (HeartParams): the stream's frames alone answer
            }
            if (session(server, request) == null) {
                return reply(BAD_SESSION, "not logged in");
            }
            JsonObject reply = reply(OK, "");
            reply.addProperty("result", "OK");
            return reply;
        });

        server.httpCommand("getuserinfo", (params, file) -> {
            Account account = session(server, params);
            if (account == null) {
                return reply(BAD_SESSION, "not logged in");
            }
            JsonObject reply = reply(OK, "");
            reply.addProperty("name", account.name);
            reply.addProperty("pictureid", account.pictureid);
            reply.addProperty("sex", account.sex);
            reply.addProperty("age", account.age);
            reply.addProperty("area", account.area);
            return reply;
        });
        server.httpCommand("updateuserinfo", (params, file) -> {
            Account account = session(server, params);
            if (account == null) {
                return reply(BAD_SESSION, "not logged in");
            }
            account.name = text(params, "name");
            account.area = text(params, "area");
            account.sex = params.has("sex") ? params.get("sex").getAsInt() : account.sex;
            account.age = params.has("age") ? params.get("age").getAsInt() : account.age;
            if (file != null) {
                account.picture = file;
                account.pictureid = Wire.randomHex(16);
            }
            return reply(OK, "");
        });

        // Avatar: 0x01 || userkey (32 bytes) || userterminalid (16 bytes) -> 0x01 || 256-byte header || image,
        // or 0x01 alone when there is no picture; 0x00 when the request names nothing known.
        server.fileCommand(1, (payload, link) -> {
            if (payload.length < 49) {
                return new byte[]{0};
            }
            Account account = server.session(new String(payload, 1, 32, "UTF-8"), null);
            Watch.Binding binding = account == null ? null : bindingOf(server, account, new String(payload, 33, 16, "UTF-8"));
            if (binding == null) {
                return new byte[]{0};
            }
            byte[] picture = binding.picture == null ? new byte[0] : binding.picture;
            byte[] reply = new byte[picture.length == 0 ? 1 : 1 + 256 + picture.length];
            reply[0] = 1;
            System.arraycopy(picture, 0, reply, reply.length - picture.length, picture.length);
            return reply;
        });
    }

    private static JsonObject sendCode(StandInServer server, String purpose, String target, boolean mustExist) {
        if (target == null || target.isEmpty()) {
            return reply(FAILED, "no address");
        }
        boolean exists = server.account(target) != null;
        if (exists != mustExist) {
            return exists ? reply(EXISTS, "account exists") : reply(NO_ACCOUNT, "no such account");
        }
        server.sendCode(purpose, target);
        return reply(OK, "");
    }

    private static JsonObject register(StandInServer server, JsonObject request, String country) {
        String username = text(request, "username");
        if (server.account(username) != null) {
            return reply(EXISTS, "account exists");
        }
        if (!server.takeCode("register", username, text(request, "validcode"))) {
            return reply(WRONG_CODE, "wrong validation code");
        }
        server.addAccount(username, text(request, "userpwd"), country);
        return reply(OK, "");
    }

    private static Account session(StandInServer server, JsonObject request) {
        return server.session(text(request, "userkey"), text(request, "userid"));
    }

    private static Watch.Binding bindingOf(StandInServer server, Account account, String userterminalid) {
        for (Watch.Binding binding : server.bindings(account)) {
            if (binding.userterminalid.equals(userterminalid)) {
                return binding;
            }
        }
        return null;
    }

    private static int versionOf(String version) {
        try {
            return Integer.parseInt(version);
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
