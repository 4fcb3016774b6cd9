/*
 * Runs each intent on the IntentService worker thread, one at a time, so the blocking socket
 * requests and content-provider writes below stay off the main thread. Both actions first read the
 * signed-in user's id and key from AppDefault and do nothing without them. fetchMessages passes
 * the server's batch to store, which handles each message by type: it inserts or updates a
 * provider row, raises a notification through notify, posts an EventBus code, or makes a follow-up
 * request through the same request helper. findTerminal, terminalName and notify all look the
 * watch up in the user's stored terminal list (UserDefault).
 */
package com.selravan.kids.component;

import android.app.IntentService;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.support.v4.app.NotificationCompat;

import com.android.volley.NetworkResponse;
import com.android.volley.socket.SocketClient;
import com.android.volley.socket.SocketNetwork;
import com.selravan.kids.R;
import com.selravan.kids.activities.ChatActivity;
import com.selravan.kids.activities.PushMsgDetailActivity;
import com.selravan.kids.activities.SBMainActivity_;
import com.selravan.kids.bean.StringMessage;
import com.selravan.kids.config.userdefault.AppDefault;
import com.selravan.kids.config.userdefault.TerminalDefault;
import com.selravan.kids.config.userdefault.UserDefault;
import com.selravan.kids.config.userdefault.UserTerminalDefault;
import com.selravan.kids.network.Parser;
import com.selravan.kids.network.SocketRequest;
import com.selravan.kids.network.socket.request.BasicParams;
import com.selravan.kids.network.socket.request.QueryUserTerminalInfoParams;
import com.selravan.kids.network.socket.request.TerminalConfigParams;
import com.selravan.kids.network.socket.request.UpdatePushNotificationParams;
import com.selravan.kids.network.socket.request.UserReadParams;
import com.selravan.kids.network.socket.response.BasicResult;
import com.selravan.kids.network.socket.response.PushMessageResult;
import com.selravan.kids.network.socket.response.PushMessageResult.Message;
import com.selravan.kids.network.socket.response.QueryUserTerminalInfoResult;
import com.selravan.kids.network.socket.response.TerminalConfigResult;
import com.selravan.kids.network.socket.response.TerminallistResult;

import common.utils.NetUtil;

import de.greenrobot.event.EventBus;

import java.lang.reflect.Type;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * The push channel's worker. Action "100" (the push client got its id) registers that id with
 * the server for the signed-in user. Action "200" (a push arrived, or a screen wants current
 * messages) fetches the messages waiting on the server and stores them in the local message
 * tables (MyContentProvider), raises a notification for those the user should see now, and tells
 * the open screens through EventBus StringMessage codes.
 */
public class CmdIntentService extends IntentService {

    /**
     * Matched against intent.getAction() with equals, so callers must set exactly this string as
     * the action.
     */
    public static final String ACTION_REGISTER_PUSH = "100";
    /**
     * The same action serves both a push arriving and a screen asking for a refresh, because the
     * server returns everything still waiting in either case.
     */
    public static final String ACTION_FETCH = "200";

    /**
     * UpdatePushNotificationParams.status: 1 receive pushes, 2 stop (sent at logout).
     */
    private static final int PUSH_ON = 1;

    /**
     * PushMsgDetailActivity types of a fence alert.
     */
    private static final int DETAIL_FENCE_ARRIVED = 61;
    /**
     * Chosen whenever notice is not 1, so any notice value other than 1 is treated as leaving the
     * fence.
     */
    private static final int DETAIL_FENCE_LEFT = 62;

    public CmdIntentService() {
        // The name is given to the worker thread that runs onHandleIntent.
        super("CmdIntentService");
    }

    /**
     * A null intent is ignored, and so is any action other than the two constants.
     */
    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent == null) {
            return;
        }
        if (ACTION_REGISTER_PUSH.equals(intent.getAction())) {
            registerPushClient();
        } else if (ACTION_FETCH.equals(intent.getAction())) {
            fetchMessages();
        }
    }

    /**
     * All three stored values must be present. The reply is not examined, so a failed registration
     * is not retried here and waits for the next "100" intent.
     */
    private void registerPushClient() {
        AppDefault appDefault = new AppDefault();
        String userid = appDefault.getUserid();
        String userkey = appDefault.getUserkey();
        String clientId = appDefault.getPushClientId();
        if (userid == null || userkey == null || clientId == null) {
            return;
        }
        request(new UpdatePushNotificationParams(userkey, userid, clientId, PUSH_ON), BasicResult.class);
    }

    /**
     * Messages are stored only when the reply has code 0 and a non-empty list; a missing, failed
     * or empty reply leaves the local tables unchanged.
     */
    private void fetchMessages() {
        AppDefault appDefault = new AppDefault();
        String userid = appDefault.getUserid();
        String userkey = appDefault.getUserkey();
        if (userid == null || userkey == null) {
            return;
        }
        PushMessageResult reply = request(new UserReadParams(userkey, userid), PushMessageResult.class);
        if (reply != null && reply.code == 0 && reply.result != null && !reply.result.isEmpty()) {
            store(userid, userkey, reply.result);
        }
    }

    /**
     * One blocking request; null without a network or when it fails.
     */
    private <T> T request(BasicParams params, Type type) {
        // The network is checked before opening a socket, so the offline case returns null at once
        // instead of failing inside performRequest.
        if (!NetUtil.checkNet(this)) {
            return null;
        }
        try {
            SocketNetwork network = SocketClient.initSocketNetwork(this);
            // performRequest blocks this worker thread until the reply arrives or the request
            // throws.
            NetworkResponse response = network.performRequest(new SocketRequest<>(params, null));
            // The parsed result is returned as T, so the class the caller passes (for example
            // PushMessageResult.class) must match the variable it assigns the result to.
            return Parser.parse(response, type);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Stores the messages of userid in the order given and tells the screens. Rows go in unread;
     * "date" is the time of arrival on the phone.
     */
    void store(String userid, String userkey, List<Message> messages) {
        ContentResolver resolver = getContentResolver();
        EventBus bus = EventBus.getDefault();
        // Set by each case that can change an unread count, so "5" is posted once after the whole
        // batch instead of once per message.
        boolean newNotice = false;
        for (Message m : messages) {
            // Null entries in the server list are skipped rather than stopping the batch.
            if (m == null) {
                continue;
            }
            // Without a server time, the phone's clock is used in the same "yyyy-MM-dd HH:mm:ss"
            // format, so time strings stay comparable.
            String time = m.time != null ? m.time : now();
            // These common columns (user, watch, unread, time, arrival) are shared by the notice
            // rows; each case below adds its own table's columns.
            ContentValues values = new ContentValues();
            values.put("userid", userid);
            values.put("terminalid", m.terminalid);
            values.put("isread", 0);
            values.put("time", time);
            values.put("date", System.currentTimeMillis());
            switch (m.type) {
                case Message.AUTH_PASS:
                    values.put("ispass", m.ispass);
                    values.put("imei", m.imei);
                    resolver.insert(MyContentProvider.AUTHPASS_URI, values);
                    newNotice = true;
                    // Code "12" means allowed and "13" refused; any ispass other than 1 counts as
                    // refused. The imei travels in the event's terminalid field.
                    bus.post(new StringMessage(m.ispass == 1 ? "12" : "13", m.imei));
                    notify(userid, m, getString(R.string.apply_result),
                            getString(m.ispass == 1 ? R.string.allow_add_watch : R.string.refused_add_watch) + " " + m.imei);
                    break;
                case Message.AUTH_PHONE:
                    // A request already stored for this user under the same logid is skipped
                    // completely: no insert, no event, no notification. hasRow returns false for a
                    // null logid, so those requests are inserted every time.
                    if (hasRow(resolver, MyContentProvider.AUTHPHONE_URI, "logid = ? and userid = ?", m.logid, userid)) {
                        break;
                    }
                    // isauth 0 marks the request as unanswered until an AUTH_HANDLED message
                    // updates the row.
                    values.put("isauth", 0);
                    values.put("imei", m.imei);
                    values.put("logid", m.logid);
                    values.put("phone", m.phone);
                    resolver.insert(MyContentProvider.AUTHPHONE_URI, values);
                    newNotice = true;
                    bus.post(new StringMessage("14", m.terminalid));
                    notify(userid, m, terminalName(userid, m),
                            m.phone + " " + getString(R.string.apply_add) + " " + terminalName(userid, m));
                    break;
                case Message.OWNER_CHANGE:
                    values.put("imei", m.imei);
                    resolver.insert(MyContentProvider.OWNERCHANGE_URI, values);
                    newNotice = true;
                    bus.post(new StringMessage("7", m.terminalid));
                    notify(userid, m, getString(R.string.main_Transfer),
                            getString(R.string.appointed_amin1) + " " + terminalName(userid, m) + " " + getString(R.string.appointed_admin2));
                    break;
                case Message.CHARGE:
                    // Charge and low-battery notices post no event of their own; the screens only
                    // learn of them through the "5" recount.
                    values.put("userterminalname", terminalName(userid, m));
                    values.put("ischager", m.ischager);
                    resolver.insert(MyContentProvider.ISCHAGER_URI, values);
                    newNotice = true;
                    notify(userid, m, terminalName(userid, m), terminalName(userid, m) + " " + getString(R.string.need_chager));
                    break;
                case Message.LOW_BATTERY:
                    values.put("userterminalname", terminalName(userid, m));
                    values.put("islowbat", m.islowbat);
                    resolver.insert(MyContentProvider.ISLOWBAT_URI, values);
                    newNotice = true;
                    notify(userid, m, terminalName(userid, m), terminalName(userid, m) + " " + getString(R.string.lowbattery));
                    break;
                case Message.FENCE:
                    values.put("userterminalname", terminalName(userid, m));
                    values.put("origilat", m.origilat);
                    values.put("origilng", m.origilng);
                    values.put("notice", m.notice);
                    values.put("pushdesc", m.pushdesc);
                    values.put("fencingid", m.fencingid);
                    values.put("fencingname", m.fencingname);
                    resolver.insert(MyContentProvider.PUSHFENCING_URI, values);
                    newNotice = true;
                    // The stored fence list is updated before "17" is posted, so a screen reacting
                    // to the event reads the new state.
                    rememberFence(m);
                    bus.post(new StringMessage("17", m.terminalid));
                    notify(userid, m, getString(m.notice == 1 ? R.string.arrived_notice : R.string.leave_notice),
                            terminalName(userid, m) + ' ' + getString(m.notice == 1 ? R.string.arrived : R.string.leaved)
                                    + ' ' + m.fencingname + ' ' + getString(R.string.lwsbla));
                    break;
                case Message.SOS:
                    values.put("userterminalname", terminalName(userid, m));
                    values.put("origilat", m.origilat);
                    values.put("origilng", m.origilng);
                    values.put("pushdesc", m.pushdesc);
                    resolver.insert(MyContentProvider.SOSMSG_URI, values);
                    newNotice = true;
                    notify(userid, m, getString(R.string.sos_notice), terminalName(userid, m) + " " + getString(R.string.sos_notice_desc));
                    break;
                // Kick rows neither set newNotice nor raise a notification;
                // DBUtils.getKickUserData reads them later and marks them read.
                case Message.KICK_USER:
                    values.put("imei", m.imei);
                    resolver.insert(MyContentProvider.KICKUSER_URI, values);
                    bus.post(new StringMessage("8", m.terminalid));
                    break;
                case Message.DETACH:
                    values.put("userterminalname", terminalName(userid, m));
                    values.put("isdetached", m.isdetached);
                    values.put("origilat", m.origilat);
                    values.put("origilng", m.origilng);
                    resolver.insert(MyContentProvider.DETACH_NOTICE_URI, values);
                    newNotice = true;
                    notify(userid, m, getString(R.string.detach_notice_title),
                            terminalName(userid, m) + getString(R.string.de) + ' ' + getString(R.string.detach_notice_desc));
                    break;
                case Message.CHAT:
                    // storeChat builds its own row for the chat table, so the common columns
                    // prepared above are not what gets written here.
                    storeChat(resolver, userid, m, time);
                    newNotice = true;
                    notify(userid, m, terminalName(userid, m), getString(R.string.chat_title));
                    break;
                case Message.OWNER_LOST:
                    bus.post(new StringMessage("9", m.terminalid));
                    break;
                case Message.TERMINAL_INFO:
                    // The blocking info request runs before "4" is posted, so when the request
                    // succeeds the screens find the refreshed name and info already stored.
                    refreshTerminalInfo(userid, userkey, m.terminalid);
                    bus.post(new StringMessage("4", m.terminalid));
                    break;
                case Message.WATCHERS:
                    bus.post(new StringMessage("16", m.terminalid));
                    break;
                // Updates the earlier AUTH_PHONE row with the same logid and user to the server's
                // answer and marks it read; nothing is inserted.
                case Message.AUTH_HANDLED:
                    ContentValues answered = new ContentValues();
                    answered.put("isauth", m.isauth);
                    answered.put("isread", 1);
                    resolver.update(MyContentProvider.AUTHPHONE_URI, answered, "logid = ? and userid = ?", new String[]{m.logid, userid});
                    newNotice = true;
                    bus.post(new StringMessage("15", m.terminalid));
                    break;
                case Message.WORK_MODE:
                    // As with TERMINAL_INFO, the config is refreshed first and "19" is posted
                    // afterwards, even when the refresh fails.
                    refreshConfig(userkey, m.terminalid);
                    bus.post(new StringMessage("19", m.terminalid));
                    break;
                case Message.TERMINAL_LIST:
                    // List and logout events apply to the whole account, so no terminalid is sent.
                    bus.post(new StringMessage("1"));
                    break;
                case Message.LOGOUT:
                    bus.post(new StringMessage("2"));
                    break;
                // Types this switch does not know are dropped without storing anything.
                default:
                    break;
            }
        }
        if (newNotice) {
            // The home screens recount their unread badges on "5".
            bus.post(new StringMessage("5"));
        }
    }

    /**
     * A received chat row: from the watch to the user, its content the server's msgid until the
     * chat screen downloads the file (status 0 = not downloaded yet).
     */
    private void storeChat(ContentResolver resolver, String userid, Message m, String time) {
        // Direction is watch to user (fromid is the terminal, toid the user). A picture has
        // msgtype 3; duration stays 0 until the chat screen fetches the file.
        ContentValues values = new ContentValues();
        values.put("fromid", m.terminalid);
        values.put("toid", userid);
        values.put("time", time);
        values.put("content", m.msgid);
        values.put("status", 0);
        values.put("isread", 0);
        values.put("duration", 0);
        values.put("type", m.msgtype);
        resolver.insert(MyContentProvider.CHAT_URI, values);
    }

    /**
     * The fences the watch is in, most recent last: the home screen shows the last one that
     * still exists as the watch's place.
     */
    private void rememberFence(Message m) {
        // Both ids are needed, because the list is stored per watch and holds fence ids.
        if (m.terminalid == null || m.fencingid == null) {
            return;
        }
        TerminalDefault terminalDefault = new TerminalDefault(m.terminalid);
        List<String> ids = terminalDefault.getFencingIds();
        // Removing first keeps each id at most once. An arrival moves the fence to the end, a
        // departure only removes it: [A, B] with arrival at A gives [B, A], and then leaving B
        // gives [A].
        ids.remove(m.fencingid);
        if (m.notice == 1) {
            ids.add(m.fencingid);
        }
        // The edited list is written back, because the changes above only affect the list obtained
        // from TerminalDefault.
        terminalDefault.setFencingIds(ids);
    }

    private void refreshConfig(String userkey, String terminalid) {
        if (terminalid == null) {
            return;
        }
        // The stored config is replaced only on code 0 with a result; a failure keeps the old
        // config.
        TerminalConfigResult reply = request(new TerminalConfigParams(userkey, terminalid), TerminalConfigResult.class);
        if (reply != null && reply.code == 0 && reply.result != null) {
            new TerminalDefault(terminalid).setConfig(reply.result);
        }
    }

    /**
     * The info query needs the user-to-watch id, which is only available from the stored list; a
     * watch that is not in it is skipped.
     */
    private void refreshTerminalInfo(String userid, String userkey, String terminalid) {
        TerminallistResult.Terminal terminal = findTerminal(userid, terminalid);
        if (terminal == null) {
            return;
        }
        QueryUserTerminalInfoResult reply = request(new QueryUserTerminalInfoParams(userkey, terminal.userterminalid), QueryUserTerminalInfoResult.class);
        if (reply != null && reply.code == 0 && reply.result != null && !reply.result.isEmpty()) {
            // Only the first entry of the reply is stored.
            new UserTerminalDefault(terminal.userterminalid).setInfo(reply.result.get(0));
        }
    }

    /**
     * The selection must have exactly two placeholders, bound in order to arg and then userid.
     */
    private boolean hasRow(ContentResolver resolver, Uri uri, String selection, String arg, String userid) {
        if (arg == null) {
            return false;
        }
        // A null cursor is treated as no row; the cursor is closed in finally even if getCount
        // throws.
        Cursor cursor = resolver.query(uri, new String[]{"_id"}, selection, new String[]{arg, userid}, null);
        if (cursor == null) {
            return false;
        }
        try {
            return cursor.getCount() > 0;
        } finally {
            cursor.close();
        }
    }

    /**
     * Linear search over the user's stored terminals by terminalid. It returns null for a null id,
     * a missing list or no match.
     */
    private TerminallistResult.Terminal findTerminal(String userid, String terminalid) {
        if (terminalid == null) {
            return null;
        }
        List<TerminallistResult.Terminal> terminals = new UserDefault(userid).getTerminals();
        if (terminals != null) {
            for (TerminallistResult.Terminal terminal : terminals) {
                if (terminalid.equals(terminal.terminalid)) {
                    return terminal;
                }
            }
        }
        return null;
    }

    /**
     * Fallback order: the name carried by the message, then the name stored for the watch, then
     * imei, then terminalid, then "". For example, with no name in the message and no stored info,
     * the imei is shown.
     */
    private String terminalName(String userid, Message m) {
        if (m.userterminalname != null && !m.userterminalname.isEmpty()) {
            return m.userterminalname;
        }
        TerminallistResult.Terminal terminal = findTerminal(userid, m.terminalid);
        if (terminal != null) {
            QueryUserTerminalInfoResult.Data info = new UserTerminalDefault(terminal.userterminalid).getInfo();
            if (info != null && info.name != null) {
                return info.name;
            }
        }
        return m.imei != null ? m.imei : (m.terminalid != null ? m.terminalid : "");
    }

    /**
     * Raises the notification of one message. Alerts with a position open the alert's map; the
     * others open the watch's chat, or the home screen for a watch not (yet) in the user's list.
     * The user's notification setting decides sound and vibration: "1" both, "2" sound, "3"
     * vibration, "4" neither.
     */
    private void notify(String userid, Message m, String title, String text) {
        NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        // Without a notification manager the notification is skipped, but the message itself is
        // already stored.
        if (manager == null) {
            return;
        }
        // Read once per notification, so a change of the setting takes effect from the next
        // message.
        String pref = new AppDefault().getNotifycationPref();
        String channelId = channel(manager, pref);

        Intent target;
        TerminallistResult.Terminal terminal = findTerminal(userid, m.terminalid);
        // The three alerts that carry a position open the detail map. For a fence alert, notice 1
        // gives type 61 and any other value 62; SOS and DETACH pass their own message type.
        if (m.type == Message.SOS || m.type == Message.FENCE || m.type == Message.DETACH) {
            target = new Intent(this, PushMsgDetailActivity.class);
            int detailType = m.type == Message.FENCE ? (m.notice == 1 ? DETAIL_FENCE_ARRIVED : DETAIL_FENCE_LEFT) : m.type;
            target.putExtra("type", detailType);
            target.putExtra("desc", text);
            target.putExtra("time", m.time != null ? m.time : now());
            target.putExtra("terminalid", m.terminalid);
            target.putExtra("userterminalid", terminal != null ? terminal.userterminalid : null);
            target.putExtra("origilat", m.origilat);
            target.putExtra("origilng", m.origilng);
            target.putExtra("fencingid", m.fencingid);
        } else if (terminal != null) {
            target = new Intent(this, ChatActivity.class);
            target.putExtra("terminal", terminal);
        } else {
            target = new Intent(this, SBMainActivity_.class);
        }
        // Needed because the activity is started from a service context, which has no task of its
        // own.
        target.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // The id depends only on the watch and the message type, so for example a second
        // low-battery alert for the same watch replaces the first instead of stacking.
        // FLAG_UPDATE_CURRENT then swaps in the newer extras.
        int id = ((m.terminalid == null ? "" : m.terminalid) + "/" + m.type).hashCode();
        int flags = PendingIntent.FLAG_UPDATE_CURRENT;
        // FLAG_IMMUTABLE exists only from API 23, so it is added only there.
        if (Build.VERSION.SDK_INT >= 23) {
            flags |= PendingIntent.FLAG_IMMUTABLE;
        }
        PendingIntent pendingIntent = PendingIntent.getActivity(this, id, target, flags);

        NotificationCompat.Builder builder = new NotificationCompat.Builder(this, channelId)
                .setSmallIcon(R.drawable.ic_launcher)
                .setContentTitle(title)
                .setContentText(text)
                .setStyle(new NotificationCompat.BigTextStyle().bigText(text))
                .setAutoCancel(true)
                .setWhen(System.currentTimeMillis())
                .setContentIntent(pendingIntent);
        // Before Android 8 these defaults decide sound and vibration. A null or unknown setting
        // gets neither here, while channel() maps it to "1".
        int defaults = 0;
        if ("1".equals(pref) || "2".equals(pref)) {
            defaults |= NotificationCompat.DEFAULT_SOUND;
        }
        if ("1".equals(pref) || "3".equals(pref)) {
            defaults |= NotificationCompat.DEFAULT_VIBRATE;
        }
        builder.setDefaults(defaults);
        // Only SOS is raised to maximum priority; on Android 8 and later the channel's importance
        // applies instead.
        if (m.type == Message.SOS) {
            builder.setPriority(NotificationCompat.PRIORITY_MAX);
        }
        manager.notify(id, builder.build());
    }

    /**
     * From Android 8 sound and vibration belong to a channel, so there is one per setting.
     */
    private String channel(NotificationManager manager, String pref) {
        // Any setting other than "2", "3" or "4", null included, maps to "1", so there are at most
        // four channel ids, push_1 to push_4.
        String setting = "2".equals(pref) || "3".equals(pref) || "4".equals(pref) ? pref : "1";
        String id = "push_" + setting;
        // A channel is created only when missing, so its sound and vibration stay as they were at
        // first creation; changing the user's setting switches to a different id instead.
        if (Build.VERSION.SDK_INT >= 26 && manager.getNotificationChannel(id) == null) {
            boolean sound = "1".equals(setting) || "2".equals(setting);
            boolean vibrate = "1".equals(setting) || "3".equals(setting);
            NotificationChannel channel = new NotificationChannel(id, getString(R.string.notification_panel_title),
                    sound ? NotificationManager.IMPORTANCE_HIGH : NotificationManager.IMPORTANCE_LOW);
            if (!sound) {
                channel.setSound(null, null);
            }
            channel.enableVibration(vibrate);
            manager.createNotificationChannel(channel);
        }
        return id;
    }

    /**
     * A new formatter on every call. Locale.US keeps the digits ASCII, matching the stored
     * "yyyy-MM-dd HH:mm:ss" format.
     */
    private static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date());
    }
}
