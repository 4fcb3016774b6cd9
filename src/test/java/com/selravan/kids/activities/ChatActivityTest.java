/*
 * Exercises ChatActivity against StandInServer with one account and a watch "Tom" whose config
 * sets wechat and camera. Audio and storage permissions are granted, storage is mounted, and every
 * media source reports 2000 ms. Recording goes through the Microphone shadow, whose SOUND bytes
 * must reach the watch's voiceFromApp list unchanged. Incoming messages are queued on the server
 * through MessageCommands, and delivering the payload "new" through PushManager makes the app
 * fetch them. Most tests enter through openChat, which logs in, waits for SBMainActivity_ and taps
 * the chat button.
 */
package com.selravan.kids.activities;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import android.widget.ImageView;

import com.igexin.sdk.PushManager;
import com.selravan.kids.AppHost;
import com.google.gson.JsonObject;
import com.selravan.kids.bean.ChatMsg;
import com.selravan.kids.bean.CustomData;
import com.selravan.kids.standin.FamilyCommands;
import com.selravan.kids.standin.MessageCommands;
import com.selravan.kids.R;
import com.selravan.kids.standin.StandInRule;
import com.selravan.kids.standin.StandInServer;
import com.selravan.kids.standin.Watch;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.imageio.ImageIO;

/**
 * Voice chat with a watch against the stand-in server: hold to talk, messages and photos from the
 * watch, the photo request, clearing, and the notice cards.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = StandInRule.TestApp.class, qualifiers = "w400dp-h1400dp", shadows = Microphone.class)
public class ChatActivityTest {
    @Rule public StandInRule standIn = new StandInRule();
    /**
     * JUnit makes a new instance for each test, so each test gets its own AppHost.
     */
    private final AppHost host = new AppHost();
    private StandInServer server;
    private Watch watch;
    /**
     * Set by openChat or by the notice test before it is used; null until then.
     */
    private ChatActivity chat;

    @Before
    public void seed() {
        server = standIn.server;
        server.addAccount("dad@example.com", "secret", null);
        watch = server.addWatch("dad@example.com", "861234567890123", "Tom");
        watch.config.addProperty("wechat", 1);
        watch.config.addProperty("camera", "1@1");
        shadowOf(host.app).grantPermissions(Manifest.permission.RECORD_AUDIO,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // Every source reports 2000 ms. That length is the 2" the list shows and the 2 s after
        // which playback ends.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(2000, 0));
    }

    @Test
    public void holdingToTalkSendsTheRecordingAndSlidingUpCancelsIt() throws Exception {
        openChat();
        View button = chat.findViewById(R.id.recorder_btn);
        // y is 0, the button's top edge, so the finger starts on the button.
        touch(button, MotionEvent.ACTION_DOWN, 0);
        host.run(300);
        assertEquals("Slide up to cancel", text(R.id.recorder_hint_desc_tv));
        // The press is held 1.6 s in all (a 300 ms run plus a 1300 ms sleep), longer than the
        // under-a-second recording the next test refuses.
        Thread.sleep(1300);
        touch(button, MotionEvent.ACTION_UP, 0);
        assertTrue(host.runUntil(() -> watch.voiceFromApp.size() == 1, 10000));
        assertArrayEquals(Microphone.SOUND, watch.voiceFromApp.get(0));
        host.run(500);
        // The row shows the length as 2", taken from the 2000 ms media info.
        assertTrue(AppHost.texts(list()).toString(), AppHost.texts(list()).contains("2\""));

        touch(button, MotionEvent.ACTION_DOWN, 0);
        host.run(300);
        Thread.sleep(500);
        // Moving 200 dp above the button's top edge, converted to pixels by density, switches the
        // hint to cancel.
        touch(button, MotionEvent.ACTION_MOVE, -200 * chat.getResources().getDisplayMetrics().density);
        assertEquals("Release to cancel", text(R.id.recorder_hint_desc_tv));
        Thread.sleep(1000);
        // Lifting while still above the button cancels, so nothing more reaches the watch and the
        // list keeps its one row.
        touch(button, MotionEvent.ACTION_UP, -200 * chat.getResources().getDisplayMetrics().density);
        host.run(2000);
        assertEquals(1, watch.voiceFromApp.size());
        assertEquals(1, rows());
    }

    @Test
    public void aRecordingUnderASecondIsRefusedAndOneReachingFifteenSecondsIsSentAsTheRecorderEndsIt() {
        openChat();
        View button = chat.findViewById(R.id.recorder_btn);
        touch(button, MotionEvent.ACTION_DOWN, 0);
        host.run(300);
        // Released 300 ms after the press, well under a second.
        touch(button, MotionEvent.ACTION_UP, 0);
        assertEquals("Recording too short", text(R.id.recorder_hint_desc_tv));
        host.run(1000);
        assertEquals(0, rows());

        touch(button, MotionEvent.ACTION_DOWN, 0);
        // 12.3 s into the recording the hint counts down: 15 - 12 = 3 s remain.
        host.run(12300);
        assertEquals("Recording ends in 3 s", text(R.id.recorder_hint_desc_tv));
        host.run(3000); // the recorder stops itself at 15 s
        assertTrue(host.runUntil(() -> watch.voiceFromApp.size() == 1, 10000));
        touch(button, MotionEvent.ACTION_UP, 0); // the finger lifts later
        host.run(1000);
        // The late lift sends nothing more: the watch still has one voice and the list one row.
        assertEquals(1, watch.voiceFromApp.size());
        assertEquals(1, rows());
    }

    @Test
    public void aVoiceMessageAndAPhotoFromTheWatchAreFetchedListedAndTheVoicePlays() throws Exception {
        openChat();
        // The bytes begin with the AMR file header "#!AMR\n", and the saved file is compared
        // against them byte for byte.
        byte[] voice = {'#', '!', 'A', 'M', 'R', '\n', 1, 2, 3};
        ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
        // An 8×6 blank JPEG written with ImageIO, so the photo is real image data.
        ImageIO.write(new BufferedImage(8, 6, BufferedImage.TYPE_INT_RGB), "jpg", jpeg);
        byte[] photo = jpeg.toByteArray();
        MessageCommands.voiceFromWatch(server, watch, voice);
        MessageCommands.photoFromWatch(server, watch, photo);
        // The payload "new" prompts the app to fetch both queued messages.
        PushManager.getInstance().deliverPayload("new".getBytes());
        // The test waits for status 2 on both messages. The order of the two rows is not fixed, so
        // type 3 is used to pick out the photo.
        assertTrue(host.runUntil(() -> rows() == 2 && message(0).status == 2 && message(1).status == 2, 15000));
        ChatMsg received = message(0).type == 3 ? message(1) : message(0);
        ChatMsg picture = message(0).type == 3 ? message(0) : message(1);
        assertTrue(received.isReceived);
        // content holds a file path, and the saved file must equal the bytes the watch sent.
        assertArrayEquals(voice, Files.readAllBytes(new File(received.content).toPath()));
        assertArrayEquals(photo, Files.readAllBytes(new File(picture.content).toPath()));
        host.run(200);

        // row() needs the message's row laid out on screen and throws an AssertionError otherwise.
        ImageView play = (ImageView) row(received).findViewById(R.id.chat_voice_iv);
        row(received).findViewById(R.id.chat_voice_ll).performClick();
        host.run(200);
        // While the voice plays, the icon is the stop_select drawable.
        assertEquals(R.drawable.stop_select, shadowOf(play.getDrawable()).getCreatedFromResId());
        assertEquals(1, (message(0)._id.equals(received._id) ? message(0) : message(1)).isread); // the list's row now
        host.run(2500); // the 2 s message plays to its end
        // After its 2 s length the voice stops and the icon is play_select again.
        assertEquals(R.drawable.play_select, shadowOf(play.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void asksTheWatchForAPhotoPullsForOlderMessagesAndClearsTheConversation() {
        // The voice is queued before the chat opens, so it is listed on entry.
        MessageCommands.voiceFromWatch(server, watch, new byte[]{'#', '!', 'A', 'M', 'R', '\n'});
        openChat();
        assertTrue(host.runUntil(() -> rows() == 1, 10000));

        chat.findViewById(R.id.wcapture_ll).performClick();
        // photoRequests counts the photo requests the server received from the app.
        assertTrue(host.runUntil(() -> watch.photoRequests == 1, 10000));
        assertEquals(chat.getString(R.string.remote_camera_notice), ShadowToast.getTextOfLatestToast());

        // Child 0 is the pull header; its top padding shows whether it is open (0) or hidden
        // (negative).
        View header = list().getChildAt(0);
        long down = SystemClock.uptimeMillis();
        // A downward drag at x 100 from y 10 to 400, with a move every 20 px.
        list().dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, 100, 10, 0));
        for (int y = 30; y <= 400; y += 20) { // a finger sends many moves
            list().dispatchTouchEvent(MotionEvent.obtain(down, down + y, MotionEvent.ACTION_MOVE, 100, y, 0));
        }
        list().dispatchTouchEvent(MotionEvent.obtain(down, down + 500, MotionEvent.ACTION_UP, 100, 400, 0));
        assertEquals(0, header.getPaddingTop()); // refreshing
        // After 1.2 s the header hides again and no older messages were added, so there is still
        // one row.
        host.run(1200);
        assertTrue(header.getPaddingTop() < 0);
        assertEquals(1, rows());

        chat.findViewById(R.id.title_bar_right_iv).performClick();
        // Confirming the clear dialog empties the list straight away and hides the clear icon.
        Ui.tap(host.screen().findViewById(R.id.sureBtn));
        assertEquals(0, rows());
        assertEquals(View.INVISIBLE, chat.findViewById(R.id.title_bar_right_iv).getVisibility());
    }

    @Test
    public void noticeCardsShowAsTheWatchReportedAndAnAlertOpensItsDetail() {
        host.logIn("dad@example.com", "secret");
        assertTrue(host.runUntil(() -> host.current() instanceof SBMainActivity_, 30000));
        // The coordinates are sent as integers, and the detail screen receives the same numbers.
        report(MessageCommands.SOS, "origilat", 22543096, "origilng", 114057865);
        report(MessageCommands.LOW_BATTERY, "islowbat", 1);
        report(MessageCommands.CHARGE, "ischager", 1);
        report(MessageCommands.FENCE, "notice", 1, "fencingid", "7", "fencingname", "School");
        report(MessageCommands.FENCE, "notice", 0, "fencingid", "7", "fencingname", "School");
        report(MessageCommands.DETACH, "isdetached", 1);
        report(MessageCommands.OWNER_CHANGE);
        report(MessageCommands.AUTH_PASS, "ispass", 1);
        FamilyCommands.askToFollow(server, watch, "13500000009");
        PushManager.getInstance().deliverPayload("new".getBytes());
        NotificationManager notifications = (NotificationManager) host.app.getSystemService(Context.NOTIFICATION_SERVICE);
        // The test waits for at least 6 notifications, a minimum rather than an exact count.
        assertTrue(host.runUntil(() -> shadowOf(notifications).getAllNotifications().size() >= 6, 10000));

        host.current().findViewById(R.id.chat_btn).performClick();
        assertTrue(host.runUntil(() -> host.current() instanceof ChatActivity, 5000));
        chat = (ChatActivity) host.current();
        host.run(500);
        List<String> cards = new ArrayList<>();
        for (int i = 0; i < rows(); i++) {
            // In this test the items are CustomData rather than ChatMsg, and each card's text is
            // in content.
            cards.add(((CustomData) list().getItemAtPosition(list().getHeaderViewsCount() + i)).content);
        }
        assertTrue(cards.toString(), cards.containsAll(Arrays.asList(
                "Tom sent an SOS alert! Please check on them right away.",
                "Tom — watch battery is very low. Please charge it now.",
                "Tom — watch battery is below 25%. Please charge it soon.",
                "Tom has arrived at School (safe zone)",
                "Tom has left School (safe zone)",
                "Tom's  watch has been taken off.",
                "You have been appointed admin of the watch Tom by its previous admin.",
                "The admin has approved your request to follow the watch",
                "13500000009 is asking to follow Tom")));
        // Eight reports plus the follow request make nine cards, with none extra.
        assertEquals(9, cards.size());

        TextView sos = Ui.find(list(), "Tom sent an SOS alert! Please check on them right away.");
        View card = (View) sos.getParent();
        // Climbs from the text view up to the list's direct child, which is the whole card.
        while (card.getParent() != list()) {
            card = (View) card.getParent();
        }
        card.findViewById(R.id.chat_notice_detail_tv).performClick();
        assertTrue(host.runUntil(() -> host.current() instanceof PushMsgDetailActivity, 5000));
        Intent detail = host.current().getIntent();
        // The SOS card's detail intent carries type 7 and the coordinates as they were reported.
        assertEquals(7, detail.getIntExtra("type", 0));
        assertEquals(22543096, detail.getIntExtra("origilat", 0));
        assertEquals(114057865, detail.getIntExtra("origilng", 0));
        assertEquals("SOS alert", ((TextView) host.current().findViewById(R.id.title_bar_title_tv)).getText().toString());
    }

    /** The watch leaves a message of that type with the given field/value pairs. */
    private void report(int type, Object... fields) {
        JsonObject message = new JsonObject();
        // Fields come in name/value pairs. A Number value is added as a JSON number and any other
        // value is cast to String, so an odd count or a non-String name throws; with no fields an
        // empty object is sent.
        for (int i = 0; i < fields.length; i += 2) {
            if (fields[i + 1] instanceof Number) {
                message.addProperty((String) fields[i], (Number) fields[i + 1]);
            } else {
                message.addProperty((String) fields[i], (String) fields[i + 1]);
            }
        }
        MessageCommands.report(server, watch, type, message);
    }

    private void openChat() {
        host.logIn("dad@example.com", "secret");
        assertTrue(host.runUntil(() -> host.current() instanceof SBMainActivity_, 30000));
        host.current().findViewById(R.id.chat_btn).performClick();
        assertTrue(host.runUntil(() -> host.current() instanceof ChatActivity, 5000));
        chat = (ChatActivity) host.current();
        host.run(500);
    }

    private static void touch(View view, int action, float y) {
        long now = SystemClock.uptimeMillis();
        // x is the view's middle. y is relative to the view, so a negative y lies above it.
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, view.getWidth() / 2f, y, 0));
    }

    private ListView list() {
        return (ListView) chat.findViewById(R.id.listview);
    }

    /** The messages listed (the list's pull header left out). */
    private int rows() {
        return list().getCount() - list().getHeaderViewsCount();
    }

    private ChatMsg message(int index) {
        // Index 0 is the first message after the pull header.
        return (ChatMsg) list().getItemAtPosition(list().getHeaderViewsCount() + index);
    }

    /** The row that shows the message. */
    private View row(Object message) {
        for (int i = 0; i < list().getChildCount(); i++) {
            // Child i shows adapter position firstVisible + i, and the message is matched by
            // identity, not by equals.
            int position = list().getFirstVisiblePosition() + i;
            if (list().getItemAtPosition(position) == message) {
                return list().getChildAt(i);
            }
        }
        throw new AssertionError("not shown: " + message);
    }

    private String text(int id) {
        return ((TextView) chat.findViewById(id)).getText().toString();
    }
}
