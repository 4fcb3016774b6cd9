/*
 * Opens NotifycationSettingActivity, where the first radio button starts checked, picks the third,
 * leaves through the title bar's left icon and reopens the screen to see the choice kept. It then
 * stores an SOS through CmdIntentService and reads the channel of the notification that is posted.
 * The test expects the third choice to mean vibration with no sound, so the saved setting has to
 * reach the code that builds the notification.
 */
package com.selravan.kids.component;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.selravan.kids.AppHost;
import com.selravan.kids.R;
import com.selravan.kids.activities.NotifycationSettingActivity;
import com.selravan.kids.network.socket.response.PushMessageResult.Message;
import com.selravan.kids.standin.StandInRule;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.Collections;

/** The notification choice is kept, and the notification that a pushed message raises follows it. */
@RunWith(RobolectricTestRunner.class)
@Config(application = StandInRule.TestApp.class)
public class NotificationChoiceTest {

    @Test
    public void vibrationOnlyIsKeptAndUsedByAPushedAlert() {
        AppHost host = new AppHost();
        Intent open = new Intent(host.app, NotifycationSettingActivity.class);
        Activity settings = host.start(open);
        assertTrue(((RadioButton) settings.findViewById(R.id.notify_radioBtn1)).isChecked());
        settings.findViewById(R.id.notify_radioBtn3).performClick();
        settings.findViewById(R.id.title_bar_left_iv).performClick();
        // The same intent starts a new instance, so the checked button must come from the saved
        // setting and not from the old screen.
        Activity again = host.start(open);
        assertEquals(R.id.notify_radioBtn3, ((RadioGroup) again.findViewById(R.id.notify_detail_group)).getCheckedRadioButtonId());

        // The provider must be registered before store writes the message.
        Robolectric.setupContentProvider(MyContentProvider.class, "push.com.selravan.kidsys.locawatch");
        Message sos = new Message();
        sos.type = Message.SOS;
        sos.terminalid = "t1";
        sos.time = "2016-05-01 14:23:45";
        Robolectric.setupService(CmdIntentService.class).store("u1", "k1", Collections.singletonList(sos));

        NotificationManager manager = (NotificationManager) host.app.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification notification = shadowOf(manager).getAllNotifications().get(0);
        // Sound and vibration are properties of the notification channel here, so they are read
        // from the channel the notification names.
        NotificationChannel channel = manager.getNotificationChannel(notification.getChannelId());
        assertTrue(channel.shouldVibrate());
        assertNull(channel.getSound());
    }
}
