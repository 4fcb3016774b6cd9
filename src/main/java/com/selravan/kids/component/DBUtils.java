package com.selravan.kids.component;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.selravan.kids.config.userdefault.AppDefault;
import com.selravan.kids.mvp.chat.ChatUtil;
import com.selravan.kids.network.socket.response.TerminallistResult;
import com.selravan.kids.network.socket.response.UserReadResult;

import java.util.ArrayList;
import java.util.List;

/**
 * Unread counts and notices of the local message store (MyContentProvider), for the home
 * screens.
 */
public class DBUtils {

    /**
     * The notice tables the chat screen lists; their unread rows make up a watch's message count.
     */
    private static final Uri[] NOTICE_URIS = {
            MyContentProvider.AUTHPASS_URI,
            MyContentProvider.AUTHPHONE_URI,
            MyContentProvider.OWNERCHANGE_URI,
            MyContentProvider.ISCHAGER_URI,
            MyContentProvider.ISLOWBAT_URI,
            MyContentProvider.PUSHFENCING_URI,
            MyContentProvider.SOSMSG_URI,
            MyContentProvider.DETACH_NOTICE_URI,
    };

    /**
     * Sets the watch's unread voice messages (chatCount) and unread notices (msgCount) for the
     * signed-in user.
     */
    public static void queryMsgCount(Context context, TerminallistResult.Terminal terminal) {
        String userid = new AppDefault().getUserid();
        terminal.chatCount = ChatUtil.getUnreadMsgCount(context, userid, terminal.terminalid);
        int count = 0;
        for (Uri uri : NOTICE_URIS) {
            count += getMsgCount(context, userid, terminal.terminalid, uri);
        }
        terminal.msgCount = count;
    }

    /**
     * Unread rows of one notice table for the user and watch.
     */
    public static int getMsgCount(Context context, String userid, String terminalid, Uri uri) {
        if (userid == null || terminalid == null) {
            return 0;
        }
        Cursor cursor = context.getContentResolver().query(uri, new String[]{"_id"},
                "userid = ? and terminalid = ? and isread = ?", new String[]{userid, terminalid, "0"}, null);
        if (cursor == null) {
            return 0;
        }
        try {
            return cursor.getCount();
        } finally {
            cursor.close();
        }
    }

    /**
     * The not yet shown removals of the user from the watch's member list, newest first. They
     * count as shown from now on.
     */
    public static List<UserReadResult.KickUser> getKickUserData(ContentResolver resolver, String userid, String terminalid) {
        List<UserReadResult.KickUser> list = new ArrayList<>();
        if (userid == null || terminalid == null) {
            return list;
        }
        Cursor cursor = resolver.query(MyContentProvider.KICKUSER_URI, new String[]{"_id", "time"},
                "userid = ? and terminalid = ? and isread = ?", new String[]{userid, terminalid, "0"}, "_id desc");
        if (cursor == null) {
            return list;
        }
        try {
            while (cursor.moveToNext()) {
                UserReadResult.KickUser kickUser = new UserReadResult.KickUser();
                kickUser.time = cursor.getString(1);
                list.add(kickUser);
            }
        } finally {
            cursor.close();
        }
        ContentValues values = new ContentValues();
        values.put("isread", 1);
        resolver.update(MyContentProvider.KICKUSER_URI, values, "userid = ? and terminalid = ? and isread = ?",
                new String[]{userid, terminalid, "0"});
        return list;
    }
}
