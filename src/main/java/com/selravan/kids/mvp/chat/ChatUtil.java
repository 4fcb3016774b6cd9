/*
 * Stores chat messages and device notices on the phone, and moves voice and image files between
 * the phone and a file server. sendVoice and getVoice look up the server host, then run a runnable
 * on NetUtil's executor. That runnable opens a socket, trades command-tagged JSON, updates the
 * ChatMsg's status, content and duration, and hands it back through the caller's Handler. Chat
 * rows live in the chat table, written through MyContentProvider or straight through
 * MySqlitOpenHelper, with times kept as strings that convertMillisToDate writes and
 * getMillisFromDate reads back. The notice readers turn provider rows into CustomData tagged with
 * a type, and markRead maps that type back to the same URI.
 */
package com.selravan.kids.mvp.chat;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.text.format.Time;

import com.android.volley.socket.DnsUtil;
import com.android.volley.socket.IOUtil;
import com.android.volley.socket.SocketAddressSwitcher;
import com.android.volley.socket.SocketStack;
import com.selravan.kids.R;
import com.selravan.kids.bean.ChatMsg;
import com.selravan.kids.bean.CustomData;
import com.selravan.kids.bean.StringMessage;
import com.selravan.kids.component.MyContentProvider;
import com.selravan.kids.component.MySqlitOpenHelper;
import com.selravan.kids.config.Constants;
import com.selravan.kids.config.userdefault.AppDefault;
import com.selravan.kids.config.userdefault.TerminalDefault;
import com.selravan.kids.network.socket.response.QueryUserTerminalInfoResult;
import com.selravan.kids.network.socket.response.TerminallistResult;

import common.utils.LanguageUtil;
import common.utils.NetUtil;

import de.greenrobot.event.EventBus;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.Socket;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.UUID;

import okio.Okio;

import org.json.JSONObject;

public class ChatUtil {

    /**
     * True only when the id passes AppDefault.isPetCid and the current language is Simplified
     * Chinese; the notice builders use it to choose inline Chinese text over string resources.
     */
    static boolean isPetCidAndSimpleChinese(String cid) {
        return AppDefault.isPetCid(cid) && LanguageUtil.isSimpleChineseLanuage();
    }

    /**
     * Same test as above, but for Traditional Chinese; when neither helper is true the builders
     * fall back to string resources.
     */
    static boolean isPetCidAndTraditiaonalChinese(String cid) {
        return AppDefault.isPetCid(cid) && LanguageUtil.isTraditionalChineseLanuage();
    }

    /**
     * Downloads one stored file named by msg.content, saves it under a random UUID name and
     * reports back with what = 2. It runs on a worker thread and changes the shared ChatMsg before
     * handing it to the Handler.
     */
    static class GetVoiceRunnable implements Runnable {

        private ChatMsg msg;
        private Message message;
        private String ip;

        /**
         * Command bytes fixed once in the constructor. cmdGet tags the fetch request and must come
         * back as the first reply byte; cmdDel tags the follow-up request sent after the file is
         * saved.
         */
        private byte cmdGet, cmdDel;

        public GetVoiceRunnable(ChatMsg msg, Message message, String ip) {
            super();
            this.msg = msg;
            this.message = message;
            this.ip = ip;

            // A message of type 3 uses commands 6 and 7, and every other type uses 3 and 5. cmdGet
            // then decides below whether the file goes to CHAT_PATH or IMG_PATH and whether a
            // duration is measured.
            if (msg.type == 3) {
                cmdGet = 6;
                cmdDel = 7;
            } else {
                cmdGet = 3;
                cmdDel = 5;
            }
        }

        @Override
        public void run() {
            getVoiceSecret();
        }

        /**
         * Same exchange as getVoiceSecret, but each packet is framed by hand: a 4-byte big-endian
         * length that counts the command byte and the JSON, then the command byte, then the JSON.
         */
        private void getVoiceNormal() {
            AppDefault appdefault = new AppDefault();
            Socket connection = null;
            try {
                // The host comes from the constructor's ip and the port from the current
                // SocketAddressSwitcher. A read that waits more than 15 seconds throws and ends in
                // status 1.
                connection = new Socket(DnsUtil.getAddress(ip), SocketAddressSwitcher.current().getFilePort());
                connection.setSoTimeout(15000);
                // At this point msg.content holds the server's message id; it is replaced by the
                // local file path only after a successful download.
                byte[] jsonbuffer = new JSONObject().put("userkey", appdefault.getUserkey()).put("userid", appdefault.getUserid()).put("msgid", msg.content).toString()
                        .getBytes();
                // Adds 1 for the command byte. Example: 120 bytes of JSON give 121, so lengthB
                // becomes 0, 0, 0, 121.
                int jsonlength = jsonbuffer.length + 1;
                byte[] lengthB = new byte[4];
                // i = 3 writes the top byte into index 0, so the length is stored most significant
                // byte first.
                for (int i = 3; i >= 0; i--) {
                    byte b = (byte) (jsonlength >> (i * 8));
                    lengthB[Math.abs(i - 3)] = b;
                }
                byte[] sendData = new byte[4 + jsonlength];
                System.arraycopy(lengthB, 0, sendData, 0, 4);
                // Byte 4 follows the four length bytes, and the JSON starts at offset 5.
                sendData[4] = cmdGet;
                System.arraycopy(jsonbuffer, 0, sendData, 5, jsonbuffer.length);
                DataOutputStream dos = new DataOutputStream(connection.getOutputStream());
                dos.write(sendData);
                byte[] header = new byte[5];
                DataInputStream dis = new DataInputStream(connection.getInputStream());
                dis.read(header);
                // The fifth header byte echoes the command; any other value counts as a failed
                // fetch and sets status 1.
                if (header[4] == cmdGet) {
                    // Rebuilds the big-endian length, and the 0xff masks stop sign extension of
                    // bytes above 127. Example: 0, 0, 16, 1 gives 4097, which is 4096 file bytes
                    // after the subtraction.
                    int filelength = (header[0] & 0xff) << 24 | (header[1] & 0xff) << 16 | (header[2] & 0xff) << 8 | (header[3] & 0xff);
                    // the length in the header includes the command byte
                    filelength = filelength - 1;
                    byte[] filebuffer = new byte[filelength];
                    byte[] t = new byte[1024 * 4];
                    int length = 0, i = 0;
                    // Copies chunks until filelength bytes have arrived or the stream ends. A
                    // chunk that runs past filelength makes arraycopy throw, and the catch turns
                    // that into status 1.
                    while ((i = dis.read(t)) != -1) {
                        System.arraycopy(t, 0, filebuffer, length, i);
                        length += i;
                        if (length == filelength) {
                            break;
                        }
                    }
                    String path;
                    // cmdGet 3 files go to CHAT_PATH and all others to IMG_PATH. Each directory is
                    // created on first use, and every download gets a fresh UUID name so repeated
                    // downloads land in separate files.
                    if (cmdGet == 3) {
                        File file = new File(Constants.CHAT_PATH);
                        if (!file.exists()) {
                            file.mkdirs();
                        }
                        path = Constants.CHAT_PATH + "/" + UUID.randomUUID().toString();
                    } else {
                        File file = new File(Constants.IMG_PATH);
                        if (!file.exists()) {
                            file.mkdirs();
                        }
                        path = Constants.IMG_PATH + "/" + UUID.randomUUID().toString();
                    }

                    FileOutputStream fos = new FileOutputStream(path);
                    fos.write(filebuffer);
                    fos.flush();
                    fos.close();

                    // Status 2 marks success. Duration is measured only for cmdGet 3 files,
                    // through MediaPlayer in getDuration.
                    msg.content = path;
                    msg.status = 2;
                    if (cmdGet == 3) {
                        msg.duration = ChatUtil.getDuration(path);
                    }
                    // Reuses the request bytes with only the command swapped, so the delete
                    // request names the same msgid. It is sent only after the file is written to
                    // disk.
                    sendData[4] = cmdDel;
                    dos.write(sendData);
                } else {
                    msg.status = 1;
                }

                connection.close();
            } catch (Exception e) {
                e.printStackTrace();
                msg.status = 1;
            } finally {
                // Socket.close has no effect on a socket that is already closed, so closing again
                // here after the explicit close does nothing more.
                if (connection != null) {
                    try {
                        connection.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
            // Runs after both success and failure. what = 2 marks a download result, and obj
            // carries the updated ChatMsg to the Handler's thread.
            message.obj = msg;
            message.what = 2;
            message.sendToTarget();
        }

        /**
         * Sends the command byte followed by the JSON through SocketStack. It expects a reply
         * whose first byte is cmdGet and whose remaining bytes are the file.
         */
        private void getVoiceSecret() {
            AppDefault appdefault = new AppDefault();
            Socket connection = null;
            try {
                connection = new Socket(DnsUtil.getAddress(ip), SocketAddressSwitcher.current().getFilePort());
                connection.setSoTimeout(15000);
                String json = new JSONObject().put("userkey", appdefault.getUserkey()).put("userid", appdefault.getUserid()).put("msgid", msg.content).toString();
                byte[] jsonbuffer = json.getBytes();
                byte[] sendData = new byte[1 + jsonbuffer.length];
                // The command goes first, and the JSON follows from offset 1.
                sendData[0] = cmdGet;
                System.arraycopy(jsonbuffer, 0, sendData, 1, jsonbuffer.length);
                SocketStack.send(connection, sendData);
                byte[] received = SocketStack.receive(connection);
                // A reply that starts with any other byte leaves no file behind and sets status 1.
                if (received[0] == cmdGet) {
                    String path;
                    if (cmdGet == 3) {
                        File file = new File(Constants.CHAT_PATH);
                        if (!file.exists()) {
                            file.mkdirs();
                        }
                        path = Constants.CHAT_PATH + "/" + UUID.randomUUID().toString();
                    } else {
                        File file = new File(Constants.IMG_PATH);
                        if (!file.exists()) {
                            file.mkdirs();
                        }
                        path = Constants.IMG_PATH + "/" + UUID.randomUUID().toString();
                    }

                    FileOutputStream fos = new FileOutputStream(path);
                    // Skips the command byte at index 0. A reply that is just the command byte
                    // writes an empty file.
                    fos.write(received, 1, received.length - 1);
                    fos.flush();
                    fos.close();

                    msg.content = path;
                    msg.status = 2;
                    if (cmdGet == 3) {
                        msg.duration = ChatUtil.getDuration(path);
                    }
                    // Only byte 0 changes, so the JSON still names the message just saved. The
                    // delete request goes out on the same connection before finally closes it.
                    sendData[0] = cmdDel;
                    SocketStack.send(connection, sendData);
                } else {
                    msg.status = 1;
                }
            } catch (Exception e) {
                e.printStackTrace();
                msg.status = 1;
            } finally {
                if (connection != null) {
                    try {
                        connection.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
            message.obj = msg;
            message.what = 2;
            message.sendToTarget();
        }

    }

    /**
     * Uploads the local file at msg.content for terminal msg.to and reports back with what = 1. On
     * success it also measures the file's playback length in seconds.
     */
    static class SendVoiceRunnable implements Runnable {

        private ChatMsg msg;
        private Message message;
        private String ip;

        public SendVoiceRunnable(ChatMsg msg, Message message, String ip) {
            super();
            this.message = message;
            this.msg = msg;
            this.ip = ip;
        }

        @Override
        public void run() {
            // run uses the SocketStack-framed upload.
            sendToServerSecret();
        }

        /**
         * The payload is command byte 4, a 4-byte JSON length from IOUtil.wrapInt, the JSON, then
         * the raw file bytes, all sent as one array through SocketStack.send.
         */
        private void sendToServerSecret() {
            AppDefault appdefault = new AppDefault();
            Socket connection = null;
            try {
                connection = new Socket(DnsUtil.getAddress(ip), SocketAddressSwitcher.current().getFilePort());
                connection.setSoTimeout(15000);
                String json = new JSONObject().put("userkey", appdefault.getUserkey()).put("userid", appdefault.getUserid()).put("terminalid", msg.to).put("time", msg.time)
                        .toString();
                byte[] jsonbuffer = json.getBytes();
                File file = new File(msg.content);
                // A missing file reads as length 0 here, but Okio.source then throws and the
                // upload ends in status 1.
                int filelength = (int) file.length();
                // The 5 counts the command byte plus the length field. Example: 50 bytes of JSON
                // and a 1000-byte file give 1055 bytes, with the file starting at offset 55.
                int totallength = jsonbuffer.length + 5 + filelength;
                byte[] jsonbufferlength = IOUtil.wrapInt(jsonbuffer.length);
                byte[] filebuffer = Okio.buffer(Okio.source(file)).readByteArray();
                byte[] sendData = new byte[totallength];

                // Command 4 is also the byte the server must echo for success.
                sendData[0] = 4;
                System.arraycopy(jsonbufferlength, 0, sendData, 1, 4);
                System.arraycopy(jsonbuffer, 0, sendData, 5, jsonbuffer.length);
                System.arraycopy(filebuffer, 0, sendData, 5 + jsonbuffer.length, filelength);

                SocketStack.send(connection, sendData);
                byte[] received = SocketStack.receive(connection);
                // The connection closes before the reply is checked; the reply is already held in
                // received.
                connection.close();
                // The server confirms by echoing command 4 in the first byte. Any other byte, or
                // any exception, gives status 1.
                if (received[0] == 4) {
                    msg.status = 2;
                    msg.duration = ChatUtil.getDuration(msg.content);
                } else {
                    msg.status = 1;
                }

            } catch (Exception e) {
                e.printStackTrace();
                msg.status = 1;
            } finally {
                if (connection != null) {
                    try {
                        connection.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
            message.obj = msg;
            message.what = 1;
            message.sendToTarget();
        }

        /**
         * Hand-framed upload: a 4-byte big-endian total length, command 4, a 4-byte JSON length,
         * the JSON, then the file bytes, written as two separate writes.
         */
        private void sendToServerNormal() {
            AppDefault appdefault = new AppDefault();
            Socket connection = null;
            try {
                connection = new Socket(DnsUtil.getAddress(ip), SocketAddressSwitcher.current().getFilePort());
                connection.setSoTimeout(15000);
                String json = new JSONObject().put("userkey", appdefault.getUserkey()).put("userid", appdefault.getUserid()).put("terminalid", msg.to).put("time", msg.time)
                        .toString();
                byte[] jsonbuffer = json.getBytes();
                File file = new File(msg.content);
                // The total counts the command byte, the JSON length field, the JSON and the file,
                // but not its own four bytes. Example: 50 bytes of JSON and a 1000-byte file give
                // 1055, and jsonsend is 59 bytes.
                int totallength = jsonbuffer.length + 5 + (int) file.length();
                byte[] lengthB = new byte[4];
                byte[] jsonlengthB = new byte[4];
                byte[] filebuffer = new byte[(int) file.length()];

                for (int i = 3; i >= 0; i--) {
                    byte b = (byte) (totallength >> (i * 8));
                    lengthB[Math.abs(i - 3)] = b;
                }
                for (int i = 3; i >= 0; i--) {
                    byte b = (byte) (jsonbuffer.length >> (i * 8));
                    jsonlengthB[Math.abs(i - 3)] = b;
                }
                FileInputStream fis = new FileInputStream(file);
                fis.read(filebuffer);
                fis.close();
                // 9 = 4 bytes of total length + 1 command byte + 4 bytes of JSON length.
                byte[] jsonsend = new byte[9 + jsonbuffer.length];
                System.arraycopy(lengthB, 0, jsonsend, 0, 4);
                jsonsend[4] = 4;
                System.arraycopy(jsonlengthB, 0, jsonsend, 5, 4);
                System.arraycopy(jsonbuffer, 0, jsonsend, 9, jsonbuffer.length);

                DataOutputStream dos = new DataOutputStream(connection.getOutputStream());
                dos.write(jsonsend);
                dos.write(filebuffer);

                // Only the five header bytes of the reply are read, and byte 4 must echo command 4
                // for success.
                byte[] header = new byte[5];
                DataInputStream dis = new DataInputStream(connection.getInputStream());
                dis.read(header);
                connection.close();
                if (header[4] == 4) {
                    msg.status = 2;
                    msg.duration = ChatUtil.getDuration(msg.content);
                } else {
                    msg.status = 1;
                }

            } catch (Exception e) {
                e.printStackTrace();
                msg.status = 1;
            } finally {
                if (connection != null) {
                    try {
                        connection.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
            message.obj = msg;
            message.what = 1;
            message.sendToTarget();
        }

    }

    /**
     * Reads the server host from the server_config file in the app's files directory and queues
     * the upload. The Message is obtained here from the caller's Handler, so the result arrives on
     * that Handler's thread.
     */
    public static void sendVoice(Context context, ChatMsg msg, Handler handler) {
        String ip = new SocketAddressSwitcher(context.getFilesDir() + "/server_config").getServerAddress().ip;
        NetUtil.execute(new SendVoiceRunnable(msg, handler.obtainMessage(), ip));
    }

    /**
     * Works like sendVoice but queues a download. msg.content must hold the server message id, and
     * msg.type picks the command pair.
     */
    public static void getVoice(Context context, ChatMsg msg, Handler handler) {
        String ip = new SocketAddressSwitcher(context.getFilesDir() + "/server_config").getServerAddress().ip;
        NetUtil.execute(new GetVoiceRunnable(msg, handler.obtainMessage(), ip));
    }

    /**
     * Inserts through the content provider, not the database helper. No duration is written, and
     * the time is stored as a formatted string, so its milliseconds are lost.
     */
    public static void saveMsg(ChatMsg msg, ContentResolver resolver) {
        ContentValues values = new ContentValues();
        values.put("fromid", msg.from);
        values.put("toid", msg.to);
        values.put("time", convertMillisToDate(msg.time));
        values.put("content", msg.content);
        values.put("status", msg.status);
        values.put("isread", msg.isread);
        values.put("type", msg.type);
        resolver.insert(MyContentProvider.CHAT_URI, values);
    }

    private static String convertMillisToDate(long millis) {
        // Stored times use the default time zone. getMillisFromDate depends on this exact
        // pattern's character positions when reading them back.
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        Date date = new Date(millis);
        return format.format(date);
    }

    /**
     * Writes only status and duration, matched on msg._id. The ChatMsg must therefore carry a row
     * id, such as one read by queryMsg; an id with no row updates nothing.
     */
    public static void updateMsg(ChatMsg msg, Context context) {
        ContentValues values = new ContentValues();
        values.put("status", msg.status);
        values.put("duration", msg.duration);
        SQLiteDatabase db = MySqlitOpenHelper.getInstance(context).getWritableDatabase();
        db.update("chat", values, "_id = ?", new String[] { msg._id });
    }

    /**
     * Like updateMsg, but also stores content, which after a download is the local file path set
     * by GetVoiceRunnable.
     */
    public static void updateDownloadedMsg(ChatMsg msg, Context context) {
        ContentValues values = new ContentValues();
        values.put("status", msg.status);
        values.put("duration", msg.duration);
        values.put("content", msg.content);
        SQLiteDatabase db = MySqlitOpenHelper.getInstance(context).getWritableDatabase();
        db.update("chat", values, "_id = ?", new String[] { msg._id });
    }

    /**
     * Marks one chat row read by its _id; the CustomData overload below handles the notice tables.
     */
    public static void markRead(String id, Context context) {
        ContentValues values = new ContentValues();
        values.put("isread", 1);
        SQLiteDatabase db = MySqlitOpenHelper.getInstance(context).getWritableDatabase();
        db.update("chat", values, "_id = ?", new String[] { id });
    }

    /**
     * Removes the chat row, then the file named by content. Any exception from the file delete is
     * ignored, and File.delete simply returns false when content names no existing file.
     */
    public static void deleteMsg(String content, String id, Context context) {
        SQLiteDatabase db = MySqlitOpenHelper.getInstance(context).getWritableDatabase();
        db.delete("chat", "_id = ?", new String[] { id });
        try {
            new File(content).delete();
        } catch (Exception e) {
        }
    }

    /**
     * Deletes a notice row from the provider URI passed in, such as the uri a notice reader stored
     * in CustomData.
     */
    public static void deleteCustomMsg(Uri uri, String id, Context context) {
        context.getContentResolver().delete(uri, "_id = ?", new String[] { id });
    }

    /**
     * Deletes the conversation in both directions. clearTextMsg then removes every read notice
     * from all eight notice URIs, not only this pair's.
     */
    public static void clear(String from, String to, Context context) {
        SQLiteDatabase db = MySqlitOpenHelper.getInstance(context).getWritableDatabase();
        db.delete("chat", "((fromid = ? and toid = ?) or (fromid = ? and toid = ?))", new String[] { from, to, to, from });
        clearTextMsg(context);
    }

    // 返回消息集合正序
    public static ArrayList<ChatMsg> queryMsg(String masterid, String terminalid, String lastid, Context context) {
        ArrayList<ChatMsg> list = new ArrayList<>();
        // A null id returns the empty list without touching the database.
        if (masterid == null || terminalid == null) {
            return list;
        }

        SQLiteDatabase db = MySqlitOpenHelper.getInstance(context).getWritableDatabase();
        // Both directions of the conversation match, so messages from either side end up in one
        // list.
        Cursor cursor = db.query("chat", null, "_id > ? and ((fromid = ? and toid = ?) or (fromid = ? and toid = ?))", new String[] { lastid, masterid, terminalid,
                        terminalid, masterid }, null, null,
                "_id desc", null);
        // Without a cursor the empty list is returned.
        if (cursor != null) {
            while (cursor.moveToNext()) {
                ChatMsg msg = new ChatMsg();
                // A null projection returns all columns, so these indexes depend on the table's
                // column order: _id, fromid, toid, time, content, status, isread, duration, type.
                msg._id = cursor.getString(0);
                msg.from = cursor.getString(1);
                msg.to = cursor.getString(2);
                // stime and time both come from the stored string, so neither keeps the original
                // milliseconds.
                msg.stime = getMillisFromDate(cursor.getString(3));
                msg.time = getMillisFromDate(cursor.getString(3));
                msg.content = cursor.getString(4);
                msg.status = cursor.getInt(5);
                msg.isread = cursor.getInt(6);
                msg.duration = cursor.getInt(7);
                msg.type = cursor.getInt(8);
                list.add(0, msg);
            }
            cursor.close();
        }
        return list;
    }

    /**
     * Returns the whole conversation between from and to, oldest first, using the same
     * newest-first read and front insertion as the lastid overload.
     */
    public static List<ChatMsg> queryMsg(String from, String to, int size, int offset, Context context) {
        List<ChatMsg> result = new ArrayList<>();
        if (from == null || to == null) {
            return result;
        }
        SQLiteDatabase db = MySqlitOpenHelper.getInstance(context).getWritableDatabase();
        String sql = "select * from chat where (fromid = ? and toid = ?) or (fromid = ? and toid = ?)" + " order by _id desc";
        Cursor cursor = db.rawQuery(sql, new String[] { from, to, to, from });
        if (cursor != null) {
            while (cursor.moveToNext()) {
                ChatMsg msg = new ChatMsg();
                msg._id = cursor.getString(0);
                msg.from = cursor.getString(1);
                msg.to = cursor.getString(2);
                msg.stime = getMillisFromDate(cursor.getString(3));
                msg.time = getMillisFromDate(cursor.getString(3));
                msg.content = cursor.getString(4);
                msg.status = cursor.getInt(5);
                msg.isread = cursor.getInt(6);
                msg.duration = cursor.getInt(7);
                msg.type = cursor.getInt(8);
                result.add(0, msg);
            }
            cursor.close();
        }
        return result;
    }

    /**
     * Counts unread rows in either direction, so unread rows sent by userid count too. A null
     * argument gives 0 without a query.
     */
    public static int getUnreadMsgCount(Context context, String userid, String terminalid) {
        int count = 0;
        if (context == null || userid == null || terminalid == null) {
            return count;
        }
        SQLiteDatabase db = MySqlitOpenHelper.getInstance(context).getWritableDatabase();
        String sql = "select _id from chat where isread = 0 " + " and ((fromid = ? and toid = ?) or (fromid = ? and toid = ?))";
        Cursor cursor = db.rawQuery(sql, new String[] { userid, terminalid, terminalid, userid });
        if (cursor != null) {
            // Only the number of rows is needed, which is why the query selects just _id.
            count = cursor.getCount();
            cursor.close();
        }
        return count;
    }

    /**
     * Returns whole seconds, rounded up. Example: 2300 ms gives 2.3 and then 3. If MediaPlayer
     * cannot open or prepare the file, the default 1000 ms stands and the result is 1.
     */
    public static int getDuration(String content) {
        double duration = 1000;
        try {
            MediaPlayer player = new MediaPlayer();
            player.setDataSource(content);
            player.prepare();
            duration = player.getDuration();
            player.release();
        } catch (Exception e) {
        }

        return (int) Math.ceil(duration / 1000);
    }

    /**
     * Builds type 3 notices for this terminal and user. The text depends on AppDefault pet mode
     * and the current language, and ter supplies the device name shown.
     */
    public static List<CustomData> getOwnerChangeData(Context context, TerminallistResult.Terminal terminal, AppDefault appconfig, QueryUserTerminalInfoResult.Data ter,
                                                   int count) {
        // The projection fixes the indexes read below: 0 _id, 1 isread, 2 imei, 3 time, 4 date.
        Cursor cursor = context.getContentResolver().query(MyContentProvider.OWNERCHANGE_URI, new String[] { "_id", "isread", "imei", "time", "date" }, "terminalid = ? and userid = ?",
                new String[] { terminal.terminalid, appconfig.getUserid() }, null);
        List<CustomData> list = new ArrayList<>();
        if (cursor != null) {
            while (cursor.moveToNext()) {
                CustomData data = new CustomData();
                data.uri = MyContentProvider.OWNERCHANGE_URI;
                data.type = 3;
                data._id = cursor.getString(0);
                data.isread = cursor.getInt(1);
                // This reader checks pet mode from AppDefault rather than the row's imei.
                if (new AppDefault().isPetMode()) {
                    if (LanguageUtil.isSimpleChineseLanuage()) {
                        data.content = "您" + "被指定为设备 " + ter.name + " " + context.getString(R.string.appointed_admin2);
                    } else if (LanguageUtil.isTraditionalChineseLanuage()) {
                        data.content = "您" + "被指定為設備 " + ter.name + " " + context.getString(R.string.appointed_admin2);
                    } else
                        data.content = context.getString(R.string.appointed_amin1) + " " + ter.name + " " + context.getString(R.string.appointed_admin2);
                } else
                    data.content = context.getString(R.string.appointed_amin1) + " " + ter.name + " " + context.getString(R.string.appointed_admin2);
                // time keeps the stored string, date the stored number, and stime the millis
                // parsed from time.
                data.time = cursor.getString(3);
                data.date = cursor.getLong(4);
                data.stime = getMillisFromDate(cursor.getString(3));
                list.add(data);
            }
            cursor.close();
        }
        return list;
    }

    /**
     * Builds type 4 notices. The Chinese branches hold their text inline, and every other language
     * uses need_chager after the device name.
     */
    public static List<CustomData> getIsChagerData(Context context, TerminallistResult.Terminal terminal, AppDefault appconfig, QueryUserTerminalInfoResult.Data ter,
                                                int count) {
        // Indexes: 0 _id, 1 isread, 2 userterminalname, 3 ischager, 4 time, 5 date; only 0, 1, 4
        // and 5 are read.
        Cursor cursor = context.getContentResolver().query(MyContentProvider.ISCHAGER_URI, new String[] { "_id", "isread", "userterminalname", "ischager", "time", "date" }, "terminalid = ? and userid = ?",
                new String[] { terminal.terminalid, appconfig.getUserid() }, null);
        List<CustomData> list = new ArrayList<>();
        if (cursor != null) {
            while (cursor.moveToNext()) {
                CustomData data = new CustomData();
                data.uri = MyContentProvider.ISCHAGER_URI;
                data.type = 4;
                data._id = cursor.getString(0);
                data.isread = cursor.getInt(1);
                if (new AppDefault().isPetMode()) {
                    if (LanguageUtil.isSimpleChineseLanuage()) {
                        // The device name comes from ter, not from the row's userterminalname
                        // column.
                        data.content = ter.name + " " + "的设备电量低于25%，建议充电";
                    } else if (LanguageUtil.isTraditionalChineseLanuage()) {
                        data.content = ter.name + " " + "的設備電量低於25%，建議充電";
                    } else {
                        data.content = ter.name + " " + context.getString(R.string.need_chager);
                    }
                } else {
                    data.content = ter.name + " " + context.getString(R.string.need_chager);
                }
                data.time = cursor.getString(4);
                data.date = cursor.getLong(5);
                data.stime = getMillisFromDate(cursor.getString(4));
                list.add(data);
            }
            cursor.close();
        }
        return list;
    }

    /**
     * Builds type 5 notices with the same projection layout as the type 4 reader, using lowbattery
     * outside the inline Chinese branches.
     */
    public static List<CustomData> getIsLowbatData(Context context, TerminallistResult.Terminal terminal, AppDefault appconfig, QueryUserTerminalInfoResult.Data ter,
                                                int count) {
        Cursor cursor = context.getContentResolver().query(MyContentProvider.ISLOWBAT_URI, new String[] { "_id", "isread", "userterminalname", "islowbat", "time", "date" },
                "terminalid = ? and userid = ?", new String[] { terminal.terminalid, appconfig.getUserid() }, null);
        List<CustomData> list = new ArrayList<>();
        if (cursor != null) {
            while (cursor.moveToNext()) {
                CustomData data = new CustomData();
                data.uri = MyContentProvider.ISLOWBAT_URI;
                data.type = 5;
                data._id = cursor.getString(0);
                data.isread = cursor.getInt(1);
                if (new AppDefault().isPetMode()) {
                    if (LanguageUtil.isSimpleChineseLanuage()) {
                        data.content = ter.name + " " + "的设备电量过低，请及时充电";
                    } else if (LanguageUtil.isTraditionalChineseLanuage()) {
                        data.content = ter.name + " " + "的設備電量過低，請及時充電";
                    } else
                        data.content = ter.name + " " + context.getString(R.string.lowbattery);
                } else
                    data.content = ter.name + " " + context.getString(R.string.lowbattery);
                data.time = cursor.getString(4);
                data.date = cursor.getLong(5);
                data.stime = getMillisFromDate(cursor.getString(4));
                list.add(data);
            }
            cursor.close();
        }
        return list;
    }

    /**
     * Builds type 6 notices. A notice value of 1 picks the arrived text and any other value the
     * leaved text, with the fence name taken from column 7.
     */
    public static List<CustomData> getPushFencingData(Context context, TerminallistResult.Terminal terminal, AppDefault appconfig, QueryUserTerminalInfoResult.Data ter,
                                                   int count) {
        // Indexes: 0 _id, 1 isread, 3 notice, 4 time, 6 fencingid, 7 fencingname, 8 date, 9
        // origilng, 10 origilat.
        Cursor cursor = context.getContentResolver().query(MyContentProvider.PUSHFENCING_URI,
                new String[] { "_id", "isread", "userterminalname", "notice", "time", "pushdesc", "fencingid", "fencingname", "date", "origilng", "origilat" },
                "terminalid = ? and userid = ?", new String[] { terminal.terminalid, appconfig.getUserid() }, null);
        List<CustomData> list = new ArrayList<>();

        if (cursor != null) {
            while (cursor.moveToNext()) {
                CustomData data = new CustomData();
                data.uri = MyContentProvider.PUSHFENCING_URI;
                data.type = 6;
                data._id = cursor.getString(0);
                data.isread = cursor.getInt(1);
                data.fencingid = cursor.getString(6);
                // Both coordinates are read as ints.
                data.origilat = cursor.getInt(10);
                data.origilng = cursor.getInt(9);
                data.notice = cursor.getInt(3);
                if (cursor.getInt(3) == 1)
                    data.content = ter.name + ' ' + context.getString(R.string.arrived) + ' ' + cursor.getString(7) + ' ' + context.getString(R.string.lwsbla);
                else
                    data.content = ter.name + ' ' + context.getString(R.string.leaved) + ' ' + cursor.getString(7) + ' ' + context.getString(R.string.lwsbla);
                data.time = cursor.getString(4);
                data.date = cursor.getLong(8);
                data.stime = getMillisFromDate(cursor.getString(4));
                list.add(data);
            }
            cursor.close();
        }
        return list;
    }

    /**
     * Builds type 7 notices. Here the language branch depends on the terminal's stored imei
     * passing isPetCid, not on pet mode.
     */
    public static List<CustomData> getSosmsgData(Context context, TerminallistResult.Terminal terminal, AppDefault appconfig, QueryUserTerminalInfoResult.Data ter,
                                              int count) {
        Cursor cursor = context.getContentResolver().query(MyContentProvider.SOSMSG_URI, new String[] { "_id", "isread", "userterminalname", "origilng", "origilat", "pushdesc", "time", "date" },
                "terminalid = ? and userid = ?", new String[] { terminal.terminalid, appconfig.getUserid() }, null);
        List<CustomData> list = new ArrayList<>();

        if (cursor != null) {
            while (cursor.moveToNext()) {
                CustomData data = new CustomData();
                data.uri = MyContentProvider.SOSMSG_URI;
                data.type = 7;
                data._id = cursor.getString(0);
                data.isread = cursor.getInt(1);
                // Looked up for every row, but all rows share terminal.terminalid, so the imei is
                // the same each time.
                TerminalDefault terminalConfig = new TerminalDefault(terminal.terminalid);
                String imei = terminalConfig.getConfig().imei;
                if (isPetCidAndSimpleChinese(imei))
                    data.content = ter.name + " " + "的设备发出了SOS呼救！拜托您关注一下啦~~";
                else if (isPetCidAndTraditiaonalChinese(imei))
                    data.content = ter.name + " " + "的設備發出SOS求救！拜託您關注一下啦~~";
                else
                    data.content = ter.name + " " + context.getString(R.string.sos_notice_desc);
                data.time = cursor.getString(6);
                data.date = cursor.getLong(7);
                data.origilat = cursor.getInt(4);
                data.origilng = cursor.getInt(3);
                data.stime = getMillisFromDate(cursor.getString(6));
                list.add(data);
            }
            cursor.close();
        }
        return list;
    }

    /**
     * Builds type 9 notices whose text is the device name plus resource strings, with no language
     * or pet branch.
     */
    public static List<CustomData> getDetachmsgData(Context context, TerminallistResult.Terminal terminal, AppDefault appconfig, QueryUserTerminalInfoResult.Data ter,
                                                 int count) {
        List<CustomData> list = new ArrayList<>();
        // Indexes: 0 _id, 1 isread, 4 time, 5 date, 6 origilng, 7 origilat.
        Cursor cursor = context.getContentResolver().query(MyContentProvider.DETACH_NOTICE_URI,
                new String[] { "_id", "isread", "userterminalname", "isdetached", "time", "date", "origilng", "origilat" }, "terminalid = ? and userid = ?",
                new String[] { terminal.terminalid, appconfig.getUserid() }, null);

        if (cursor != null) {
            while (cursor.moveToNext()) {
                CustomData data = new CustomData();
                data.type = 9;
                data._id = cursor.getString(0);
                data.isread = cursor.getInt(1);
                data.content = ter.name + context.getString(R.string.de) + ' ' + context.getString(R.string.detach_notice_desc);
                data.time = cursor.getString(4);
                data.stime = getMillisFromDate(cursor.getString(4));
                data.date = cursor.getLong(5);
                data.origilng = cursor.getInt(6);
                data.origilat = cursor.getInt(7);
                list.add(data);
            }
            cursor.close();
        }

        return list;
    }

    /**
     * Builds type 1 notices. ispass 0 picks the refused text and any other value the allowed text.
     */
    public static List<CustomData> getAuthPassData(Context context, TerminallistResult.Terminal terminal, AppDefault appconfig, QueryUserTerminalInfoResult.Data ter,
                                                int count) {
        Cursor cursor = context.getContentResolver().query(MyContentProvider.AUTHPASS_URI, new String[] { "_id", "isread", "ispass", "imei", "time", "date" }, "terminalid = ? and userid = ?",
                new String[] { terminal.terminalid, appconfig.getUserid() }, null);
        List<CustomData> list = new ArrayList<>();
        if (cursor != null) {
            while (cursor.moveToNext()) {
                CustomData data = new CustomData();
                data.uri = MyContentProvider.AUTHPASS_URI;
                data.type = 1;
                data._id = cursor.getString(0);
                data.isread = cursor.getInt(1);
                // The pet check uses the imei stored in the row's column 3, not the terminal
                // config.
                if (AppDefault.isPetCid(cursor.getString(3))) {
                    if (LanguageUtil.isSimpleChineseLanuage()) {
                        if (cursor.getInt(2) == 0) {
                            data.content = "管理员已拒绝您关注设备";
                        } else {
                            data.content = "管理员已同意您关注设备";
                        }
                    } else if (LanguageUtil.isTraditionalChineseLanuage()) {
                        if (cursor.getInt(2) == 0) {
                            data.content = "管理員已經拒絕您關注設備";
                        } else {
                            data.content = "管理員已經同意您關注設備";
                        }
                    } else {
                        if (cursor.getInt(2) == 0) {
                            data.content = context.getString(R.string.refused_add_watch);
                        } else {
                            data.content = context.getString(R.string.allow_add_watch);
                        }
                    }
                } else {
                    if (cursor.getInt(2) == 0) {
                        data.content = context.getString(R.string.refused_add_watch);
                    } else {
                        data.content = context.getString(R.string.allow_add_watch);
                    }
                }
                data.time = cursor.getString(4);
                data.date = cursor.getLong(5);
                data.stime = getMillisFromDate(cursor.getString(4));
                list.add(data);
            }
            cursor.close();
        }
        return list;
    }

    /**
     * Builds type 2 notices for the given user and terminal, newest first by _id. isauth picks the
     * text: 0 apply_add, 1 lw_allow_add, 2 lw_deny_add, 3 followed; any other value leaves content
     * unset.
     */
    public static List<CustomData> getAuthPhoneData(Context context, String userid, String terminalid, String terminalname, int size) {
        Cursor cursor = context.getContentResolver().query(MyContentProvider.AUTHPHONE_URI, new String[] { "_id", "isread", "isauth", "imei", "time", "logid", "phone", "date" },
                "terminalid = ? and userid = ?", new String[] { terminalid, userid }, "_id desc");
        List<CustomData> list = new ArrayList<>();
        if (cursor != null) {
            while (cursor.moveToNext()) {
                CustomData data = new CustomData();
                data.uri = MyContentProvider.AUTHPHONE_URI;
                data.type = 2;
                data._id = cursor.getString(0);
                // processLocalAuthPhoneData writes the isauth values that this switch reads.
                data.status = cursor.getInt(2);
                data.imei = cursor.getString(3);
                data.phone = cursor.getString(6);
                switch (data.status) {
                    case 0:
                        data.content = cursor.getString(6) + " " + context.getString(R.string.apply_add) + " " + terminalname;
                        break;
                    case 1:
                        if (isPetCidAndSimpleChinese(data.imei))
                            data.content = context.getString(R.string.lw_allow_add) + " " + cursor.getString(6) + " " + context.getString(R.string.Guard) + " " + terminalname + "设备~~ ";
                        else if (isPetCidAndTraditiaonalChinese(data.imei))
                            data.content = context.getString(R.string.lw_allow_add) + " " + cursor.getString(6) + " " + context.getString(R.string.Guard) + " " + terminalname + "設備~~ ";
                        else
                            data.content = context.getString(R.string.lw_allow_add) + " " + cursor.getString(6) + " " + context.getString(R.string.Guard) + " " + terminalname + " "
                                    + context.getString(R.string.lwyousbla);
                        break;
                    case 2:
                        if (isPetCidAndSimpleChinese(data.imei))
                            data.content = context.getString(R.string.lw_deny_add) + " " + cursor.getString(6) + " " + context.getString(R.string.Guard) + " " + terminalname + "设备~~ ";
                        else if (isPetCidAndTraditiaonalChinese(data.imei))
                            data.content = context.getString(R.string.lw_deny_add) + " " + cursor.getString(6) + " " + context.getString(R.string.Guard) + " " + terminalname + "設備~~ ";
                        else
                            data.content = context.getString(R.string.lw_deny_add) + " " + cursor.getString(6) + " " + context.getString(R.string.Guard) + " " + terminalname + " "
                                    + context.getString(R.string.lwyousbla);
                        break;
                    case 3:
                        if (isPetCidAndSimpleChinese(data.imei))
                            data.content = cursor.getString(6) + " " + context.getString(R.string.followed) + " " + terminalname + "设备~~ ";
                        else if (isPetCidAndTraditiaonalChinese(data.imei))
                            data.content = cursor.getString(6) + " " + context.getString(R.string.followed) + " " + terminalname + "設備~~ ";
                        else
                            data.content = cursor.getString(6) + " " + context.getString(R.string.followed) + " " + terminalname + " " + context.getString(R.string.lwyousbla);
                        break;
                }
                data.isread = cursor.getInt(1);
                data.time = cursor.getString(4);
                data.date = cursor.getLong(7);
                // processLocalAuthPhoneData deletes by this logid when pass is 3.
                data.logid = cursor.getString(5);
                data.stime = getMillisFromDate(cursor.getString(4));
                list.add(data);
            }
            cursor.close();
        }
        return list;
    }

    /**
     * Reads fields at fixed character positions of yyyy-MM-dd HH:mm:ss in the default time zone,
     * the form convertMillisToDate writes. A string of 14 characters or fewer keeps minute and
     * second at 0. A shorter-than-13 string throws StringIndexOutOfBoundsException, a null one
     * NullPointerException, and callers do not catch either.
     */
    private static long getMillisFromDate(String timeStr) {
        timeStr.split("-");
        Calendar cal = Calendar.getInstance();
        String year = timeStr.substring(0, 4);
        // Calendar months start at 0, hence the minus 1 below: 05 becomes 4.
        String month = timeStr.substring(5, 7);
        String day = timeStr.substring(8, 10);
        String hour = timeStr.substring(11, 13);
        String minute = "00";
        String second = "00";
        if (timeStr.length() > 14) {
            minute = timeStr.substring(14, 16);
            // Everything from position 17 to the end must parse as a whole number of seconds.
            second = timeStr.substring(17, timeStr.length());
        }
        cal.set(Integer.parseInt(year), Integer.parseInt(month) - 1, Integer.parseInt(day), Integer.parseInt(hour), Integer.parseInt(minute), Integer.parseInt(second));
        return (cal.getTimeInMillis());
    }

    /**
     * Skips notices already read. Otherwise the type set by the notice readers picks the URI, and
     * a type outside 1 to 7 and 9 updates nothing.
     */
    public static void markRead(CustomData data, Context context) {
        ContentValues values = new ContentValues();
        values.put("isread", 1);
        if (data.isread == 0) {
            switch (data.type) {
                case 1:
                    context.getContentResolver().update(MyContentProvider.AUTHPASS_URI, values, "_id = ?", new String[] { data._id });
                    break;
                case 2:
                    context.getContentResolver().update(MyContentProvider.AUTHPHONE_URI, values, "_id = ?", new String[] { data._id });
                    break;
                case 3:
                    context.getContentResolver().update(MyContentProvider.OWNERCHANGE_URI, values, "_id = ?", new String[] { data._id });
                    break;
                case 4:
                    context.getContentResolver().update(MyContentProvider.ISCHAGER_URI, values, "_id = ?", new String[] { data._id });
                    break;
                case 5:
                    context.getContentResolver().update(MyContentProvider.ISLOWBAT_URI, values, "_id = ?", new String[] { data._id });
                    break;
                case 6:
                    context.getContentResolver().update(MyContentProvider.PUSHFENCING_URI, values, "_id = ?", new String[] { data._id });
                    break;
                case 7:
                    context.getContentResolver().update(MyContentProvider.SOSMSG_URI, values, "_id = ?", new String[] { data._id });
                    break;
                case 9:
                    context.getContentResolver().update(MyContentProvider.DETACH_NOTICE_URI, values, "_id = ?", new String[] { data._id });
                    break;
            }
        }
    }

    /**
     * Deletes read rows, isread 1, from each notice URI. Unread notices stay, and no terminal or
     * user filter applies.
     */
    private static void clearTextMsg(Context context) {
        Uri u = MyContentProvider.AUTHPASS_URI;
        context.getContentResolver().delete(u, "isread = ?", new String[]{"1"});
        u = MyContentProvider.AUTHPHONE_URI;
        context.getContentResolver().delete(u, "isread = ?", new String[]{"1"});
        u = MyContentProvider.OWNERCHANGE_URI;
        context.getContentResolver().delete(u, "isread = ?", new String[]{"1"});
        u = MyContentProvider.ISCHAGER_URI;
        context.getContentResolver().delete(u, "isread = ?", new String[]{"1"});
        u = MyContentProvider.ISLOWBAT_URI;
        context.getContentResolver().delete(u, "isread = ?", new String[]{"1"});
        u = MyContentProvider.PUSHFENCING_URI;
        context.getContentResolver().delete(u, "isread = ?", new String[]{"1"});
        u = MyContentProvider.SOSMSG_URI;
        context.getContentResolver().delete(u, "isread = ?", new String[]{"1"});
        u = MyContentProvider.DETACH_NOTICE_URI;
        context.getContentResolver().delete(u, "isread = ?", new String[]{"1"});
    }

    /**
     * pass 3 deletes the row with this logid. pass 0 is stored as 2, while any other value is
     * stored unchanged and also posts StringMessage 16 with the terminal id on the default
     * EventBus. Example: pass 1 posts the event and sets isauth to 1 on the pending rows.
     */
    public static void processLocalAuthPhoneData(String logid, String imei, String phone, int pass, Context context, TerminallistResult.Terminal terminal) {
        if (pass == 3)
            context.getContentResolver().delete(MyContentProvider.AUTHPHONE_URI, "logid = ?", new String[] { logid });
        else {
            ContentValues values = new ContentValues();
            if (pass == 0)
                pass = 2;
            else
                EventBus.getDefault().post(new StringMessage("16", terminal.terminalid));
            values.put("isauth", pass);
            // Only rows still pending, with isauth 0 and this imei and phone, are changed, so a
            // repeated call finds nothing to update.
            context.getContentResolver().update(MyContentProvider.AUTHPHONE_URI, values, "isauth = ? and imei = ? and phone = ?", new String[] { "0", imei, phone });
        }
    }

    /**
     * True when time falls on the calendar day before today, in the local time zone.
     */
    public static boolean isYestory(long time) {
        Time then = new Time();
        then.set(time);
        int thenYear = then.year;
        int thenMonth = then.month;
        int thenMonthDay = then.monthDay;

        // The day before today, across the ends of months and years.
        Time now = new Time();
        now.set(System.currentTimeMillis());
        now.monthDay -= 1;
        // normalize turns monthDay 0 into the last day of the previous month, rolling the year
        // back in January; true makes it ignore daylight saving.
        now.normalize(true);

        return thenYear == now.year && thenMonth == now.month && thenMonthDay == now.monthDay;
    }

    /**
     * Compares calendar years only: any moment in the previous year counts, whether it was eleven
     * months or one day ago.
     */
    public static boolean isLastYear(long time) {
        Time then = new Time();
        then.set(time);
        int thenYear = then.year;

        Time now = new Time();
        now.set(System.currentTimeMillis());

        return (thenYear + 1 == now.year);
    }

}
