/*
 * Calls CmdIntentService.store directly with one SOS message and checks what it leaves behind: a
 * row in MyContentProvider's SOS table and one posted notification. The provider is registered
 * under its authority first, and the row is then read back through the content resolver by watch
 * id and user id.
 */
package com.selravan.kids.component;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.Context;
import android.database.Cursor;

import com.selravan.kids.network.socket.response.PushMessageResult.Message;
import com.selravan.kids.standin.StandInRule;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.Collections;

/**
 * A pushed SOS ends up, unread, in the local message store that the chat and home screens read,
 * and is announced to the user.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = StandInRule.TestApp.class)
public class CmdIntentServiceTest {

    @Test
    public void aFetchedSosIsStoredUnreadAndNotified() {
        // Creates the provider and registers it under this authority, so the writes made by store
        // and the query below reach the same provider.
        Robolectric.setupContentProvider(MyContentProvider.class, "push.com.selravan.kidsys.locawatch");
        CmdIntentService service = Robolectric.setupService(CmdIntentService.class);
        Message sos = new Message();
        sos.type = Message.SOS;
        sos.terminalid = "t1";
        sos.time = "2016-05-01 14:23:45";
        sos.userterminalname = "Tom";
        sos.origilat = 22543096;
        sos.origilng = 114057865;

        // The user id and key come first, then the batch of messages, here a list of one.
        service.store("u1", "k1", Collections.singletonList(sos));

        Context context = RuntimeEnvironment.getApplication();
        Cursor cursor = context.getContentResolver().query(MyContentProvider.SOSMSG_URI,
                new String[]{"isread", "userterminalname", "origilat", "origilng", "time"},
                "terminalid = ? and userid = ?", new String[]{"t1", "u1"}, null);
        assertEquals(1, cursor.getCount());
        cursor.moveToFirst();
        // isread is 0, so a freshly stored SOS counts as unread.
        assertEquals(0, cursor.getInt(0));
        assertEquals("Tom", cursor.getString(1));
        // The coordinates come back as the same integers the message carried, with no conversion.
        assertEquals(22543096, cursor.getInt(2));
        assertEquals(114057865, cursor.getInt(3));
        assertEquals("2016-05-01 14:23:45", cursor.getString(4));
        cursor.close();
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // One message gives exactly one notification.
        assertEquals(1, shadowOf(manager).getAllNotifications().size());
    }
}
