/*
 * Fills every notice table and the chat table through MyContentProvider with rows for two users
 * and two watches, then checks what comes back. A notice query filtered by user and watch returns
 * only the matching rows, read or unread. DBUtils.queryMsgCount then counts, for the user
 * AppDefault holds and the terminal given, the unread notice rows into msgCount and the unread
 * chats from that watch into chatCount.
 */
package com.selravan.kids.component;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

import com.selravan.kids.AppHost;
import com.selravan.kids.config.userdefault.AppDefault;
import com.selravan.kids.network.socket.response.TerminallistResult;
import com.selravan.kids.standin.StandInRule;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * The message store: each notice table answers for its own rows of a user and watch, and a
 * watch's unread counts take only that user's unread rows of that watch.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = StandInRule.TestApp.class)
public class MyContentProviderTest {

    private static final Uri[] NOTICES = {MyContentProvider.AUTHPASS_URI, MyContentProvider.AUTHPHONE_URI,
            MyContentProvider.OWNERCHANGE_URI, MyContentProvider.ISCHAGER_URI, MyContentProvider.ISLOWBAT_URI,
            MyContentProvider.PUSHFENCING_URI, MyContentProvider.SOSMSG_URI, MyContentProvider.DETACH_NOTICE_URI};

    @Test
    public void eachTableAnswersForItsRowsAndUnreadCountsKeepToTheUserAndWatch() {
        ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
        for (Uri uri : NOTICES) {
            // Of these four rows, two belong to u1 and t1 (one unread, one read); the other two
            // differ in user or in watch.
            resolver.insert(uri, row("userid", "u1", "terminalid", "t1", "isread", 0));
            resolver.insert(uri, row("userid", "u1", "terminalid", "t1", "isread", 1));
            resolver.insert(uri, row("userid", "u2", "terminalid", "t1", "isread", 0));
            resolver.insert(uri, row("userid", "u1", "terminalid", "t2", "isread", 0));
            Cursor cursor = resolver.query(uri, new String[]{"_id"}, "userid = ? and terminalid = ?", new String[]{"u1", "t1"}, null);
            // The uri is the failure message, so a failing check names its table.
            assertEquals(uri.toString(), 2, cursor.getCount());
            cursor.close();
        }
        // Chat rows use fromid and toid instead of userid and terminalid. Only this first row is
        // an unread message from t1 to u1.
        resolver.insert(MyContentProvider.CHAT_URI, row("fromid", "t1", "toid", "u1", "isread", 0)); // from the watch
        resolver.insert(MyContentProvider.CHAT_URI, row("fromid", "t1", "toid", "u1", "isread", 1));
        resolver.insert(MyContentProvider.CHAT_URI, row("fromid", "t1", "toid", "u2", "isread", 0));
        assertNull(resolver.query(MyContentProvider.CHAT_URI, null, null, null, null)); // read from the database itself

        // queryMsgCount takes the user from AppDefault, so the user is set before counting.
        new AppDefault().setUserid("u1");
        TerminallistResult.Terminal terminal = new TerminallistResult.Terminal();
        terminal.terminalid = "t1";
        DBUtils.queryMsgCount(RuntimeEnvironment.getApplication(), terminal);
        // Each notice table has exactly one unread row for u1 and t1, so the eight tables give 8.
        assertEquals(NOTICES.length, terminal.msgCount);
        assertEquals(1, terminal.chatCount);
    }

    /**
     * Arguments alternate between key and value. Each value is stored as its string form, so
     * isread 0 goes in as "0".
     */
    private static ContentValues row(Object... pairs) {
        ContentValues values = new ContentValues();
        for (int i = 0; i < pairs.length; i += 2) {
            values.put((String) pairs[i], String.valueOf(pairs[i + 1]));
        }
        return values;
    }
}
