/*
 * Drives the whole push path. It logs a parent account in against the test server, queues an SOS
 * and a voice message for its watch there, then hands the push service a short payload and waits
 * for the app to react. The payload carries no message content, so everything checked afterwards
 * has to come from the fetch it sets off: the home screen's chat badge, the two notifications and
 * the SOS row in MyContentProvider. The server must therefore hold the messages before the push is
 * delivered.
 */
package com.selravan.kids.component;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.database.Cursor;
import android.view.View;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.igexin.sdk.PushManager;
import com.selravan.kids.AppHost;
import com.selravan.kids.R;
import com.selravan.kids.activities.SBMainActivity_;
import com.selravan.kids.config.userdefault.AppDefault;
import com.selravan.kids.standin.MessageCommands;
import com.selravan.kids.standin.StandInRule;
import com.selravan.kids.standin.Watch;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

/**
 * A push from the push service: the messages waiting on the server are fetched, stored, announced
 * and counted on the home screen.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = StandInRule.TestApp.class)
public class GetuiReceiverTest {
    @Rule public StandInRule standIn = new StandInRule();

    @Test
    public void aPushedMessageIsFetchedStoredAnnouncedAndCountedOnTheHomeScreen() {
        AppHost host = new AppHost();
        standIn.server.addAccount("dad@example.com", "secret", null);
        Watch watch = standIn.server.addWatch("dad@example.com", "861234567890123", "Tom");
        host.logIn("dad@example.com", "secret");
        assertTrue(host.runUntil(() -> host.current() instanceof SBMainActivity_, 30000));
        TextView badge = (TextView) host.current().findViewById(R.id.chat_red_point);
        // The badge is hidden before any push, so a later change to visible is caused by the push.
        assertEquals(View.INVISIBLE, badge.getVisibility());

        JsonObject sos = new JsonObject();
        sos.addProperty("origilat", 22543096);
        sos.addProperty("origilng", 114057865);
        MessageCommands.report(standIn.server, watch, MessageCommands.SOS, sos);
        // A voice message from the watch, the second of the two queued messages.
        MessageCommands.voiceFromWatch(standIn.server, watch, new byte[]{'#', '!', 'A', 'M', 'R', '\n'});
        PushManager.getInstance().deliverPayload("new".getBytes());

        // runUntil returns false if the badge is still hidden after 10000 ms, and that fails the
        // test.
        assertTrue(host.runUntil(() -> badge.getVisibility() == View.VISIBLE, 10000));
        // Both queued messages are counted, the SOS and the voice message, which gives 2.
        assertEquals("2", badge.getText().toString());
        NotificationManager manager = (NotificationManager) host.app.getSystemService(Context.NOTIFICATION_SERVICE);
        List<String> titles = new ArrayList<>();
        for (Notification notification : shadowOf(manager).getAllNotifications()) {
            titles.add(notification.extras.getString(Notification.EXTRA_TITLE));
        }
        // One notification per message: the SOS is titled as an alert and the voice message with
        // the watch's name. The list is printed if the check fails.
        assertTrue(titles.toString(), titles.contains("SOS alert") && titles.contains("Tom") && titles.size() == 2);
        // The SOS row is looked up by the watch's terminal id and by the user id that AppDefault
        // holds after login.
        Cursor cursor = host.app.getContentResolver().query(MyContentProvider.SOSMSG_URI, new String[]{"origilat", "isread"},
                "terminalid = ? and userid = ?", new String[]{watch.terminalid, new AppDefault().getUserid()}, null);
        assertTrue(cursor.moveToFirst());
        assertEquals(22543096, cursor.getInt(0));
        // Still unread: counting it on the badge does not mark it read.
        assertEquals(0, cursor.getInt(1));
        cursor.close();
    }
}
