// Stand-in for the app's backend (part of StandInServer, a server that commands watches; not a rebuild of
// the real backend): the messages that wait for a user (handed over, and forgotten, by "userread"; the push
// service only says that there are some), voice chat and photos on the file port, and the request to take a
// photo. What a watch sends (a voice message, a photo, an alert) a run or a test hands in with
// voiceFromWatch, photoFromWatch and report; what the app sends the watch is kept in Watch.voiceFromApp and
// Watch.photoRequests.
package com.selravan.kids.standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.Locale;

import static com.selravan.kids.standin.StandInServer.BAD_SESSION;
import static com.selravan.kids.standin.StandInServer.FAILED;
import static com.selravan.kids.standin.StandInServer.OK;
import static com.selravan.kids.standin.StandInServer.reply;
import static com.selravan.kids.standin.StandInServer.text;

public final class MessageCommands {

    /** PushMessageResult.Message types. */
    public static final int AUTH_PASS = 1;
    public static final int AUTH_PHONE = 2;
    public static final int OWNER_CHANGE = 3;
    public static final int CHARGE = 4;
    public static final int LOW_BATTERY = 5;
    public static final int FENCE = 6;
    public static final int SOS = 7;
    public static final int KICK_USER = 8;
    public static final int DETACH = 9;
    public static final int CHAT = 10;

    /** ChatMsg types: a voice message, a photo. */
    private static final int VOICE = 1;
    private static final int PHOTO = 3;

    private MessageCommands() {
    }

    static void register(final StandInServer server) {
        server.command("userread", (request, link) -> {
            Account account = server.session(text(request, "userkey"), text(request, "userid"));
            if (account == null) {
                return reply(BAD_SESSION, "not logged in");
            }
            JsonArray result = new JsonArray();
            for (JsonObject message : account.messages) {
                result.add(message);
            }
            account.messages.clear();
            JsonObject reply = reply(OK, "");
            reply.add("result", result);
            return reply;
        });
        server.command("getchatimagemsg", (request, link) -> {
            Account account = server.session(text(request, "userkey"), text(request, "userid"));
            Watch watch = server.watch(text(request, "terminalid"));
            if (account == null) {
                return reply(BAD_SESSION, "not logged in");
            }
            if (watch == null || watch.binding(account) == null) {
                return reply(FAILED, "unknown terminalid");
            }
            watch.photoRequests++;
            return reply(OK, "");
        });

        // Download: cmd || {"userkey","userid","msgid"} -> cmd || the file, or 0x00 when unknown. Delete:
        // the same request with cmd 5 (voice) or 7 (photo), no reply.
        StandInServer.FileCommand get = (payload, link) -> {
            Account account = sender(server, payload, 1);
            byte[] file = account == null ? null : account.files.get(text(json(payload, 1), "msgid"));
            if (file == null) {
                return new byte[]{0};
            }
            byte[] reply = new byte[1 + file.length];
            reply[0] = payload[0];
            System.arraycopy(file, 0, reply, 1, file.length);
            return reply;
        };
        StandInServer.FileCommand delete = (payload, link) -> {
            Account account = sender(server, payload, 1);
            if (account != null) {
                account.files.remove(text(json(payload, 1), "msgid"));
            }
            return null;
        };
        server.fileCommand(3, get);
        server.fileCommand(6, get);
        server.fileCommand(5, delete);
        server.fileCommand(7, delete);
        // Upload of a voice message to a watch: 0x04 || json length (4 bytes) || {"userkey","userid",
        // "terminalid","time"} || the file -> 0x04, or 0x00 when the user does not follow that watch.
        server.fileCommand(4, (payload, link) -> {
            if (payload.length < 5) {
                return new byte[]{0};
            }
            int length = (payload[1] & 0xff) << 24 | (payload[2] & 0xff) << 16 | (payload[3] & 0xff) << 8 | (payload[4] & 0xff);
            if (length < 0 || 5 + length > payload.length) {
                return new byte[]{0};
            }
            JsonObject request = JsonParser.parseString(new String(payload, 5, length, StandardCharsets.UTF_8)).getAsJsonObject();
            Account account = server.session(text(request, "userkey"), text(request, "userid"));
            Watch watch = server.watch(text(request, "terminalid"));
            if (account == null || watch == null || watch.binding(account) == null) {
                return new byte[]{0};
            }
            watch.voiceFromApp.add(Arrays.copyOfRange(payload, 5 + length, payload.length));
            return new byte[]{4};
        });
    }

    // ---- hand-in (for runs and tests)

    /** The watch sends a voice message (AMR) to everyone who follows it. */
    public static void voiceFromWatch(StandInServer server, Watch watch, byte[] voice) {
        fromWatch(server, watch, VOICE, voice);
    }

    /** The watch sends a photo (JPEG) it took to everyone who follows it. */
    public static void photoFromWatch(StandInServer server, Watch watch, byte[] photo) {
        fromWatch(server, watch, PHOTO, photo);
    }

    /**
     * Leaves a message of the watch for everyone who follows it: an alert the watch reports (CHARGE,
     * LOW_BATTERY, FENCE, SOS, DETACH) or another type, with the fields of its type (PushMessageResult.Message:
     * e.g. origilat/origilng for SOS, notice/fencingid/fencingname for FENCE, ispass for AUTH_PASS).
     */
    public static void report(StandInServer server, Watch watch, int type, JsonObject fields) {
        synchronized (server) {
            for (Watch.Binding binding : watch.bindings()) {
                leave(binding.account, watch, type, fields);
            }
        }
    }

    // ---- helpers

    private static void fromWatch(StandInServer server, Watch watch, int msgtype, byte[] file) {
        synchronized (server) {
            for (Watch.Binding binding : watch.bindings()) {
                String msgid = Wire.randomHex(16);
                binding.account.files.put(msgid, file.clone());
                JsonObject fields = new JsonObject();
                fields.addProperty("msgid", msgid);
                fields.addProperty("msgtype", msgtype);
                leave(binding.account, watch, CHAT, fields);
            }
        }
    }

    /** Leaves a message of the watch for the account's next "userread". */
    static void leave(Account account, Watch watch, int type, JsonObject fields) {
        JsonObject message = fields == null ? new JsonObject() : fields.deepCopy();
        message.addProperty("type", type);
        message.addProperty("terminalid", watch.terminalid);
        message.addProperty("imei", watch.imei);
        if (!message.has("time")) {
            message.addProperty("time", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date()));
        }
        account.messages.add(message);
    }

    private static JsonObject json(byte[] payload, int offset) {
        return JsonParser.parseString(new String(payload, offset, payload.length - offset, StandardCharsets.UTF_8))
                .getAsJsonObject();
    }

    private static Account sender(StandInServer server, byte[] payload, int offset) {
        JsonObject request = json(payload, offset);
        return server.session(text(request, "userkey"), text(request, "userid"));
    }
}
