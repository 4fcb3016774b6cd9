/*
 * Logs an admin account in with one watch, then has two other accounts ask to follow that watch
 * through the test server; each request reaches the app after a push payload. The first request is
 * allowed from the question the home screen shows. The second is refused from its card in the chat
 * list, and the home screen's question for it must close as well. Afterwards the server holds a
 * non-owner binding for the first number only, and the chat list holds one result card for each
 * request. Permissions and a mounted external store are set up before login.
 */
package com.selravan.kids.mvp.authphone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.os.Environment;
import android.view.View;
import android.widget.ListView;

import com.igexin.sdk.PushManager;
import com.selravan.kids.AppHost;
import com.selravan.kids.R;
import com.selravan.kids.activities.ChatActivity;
import com.selravan.kids.activities.SBMainActivity_;
import com.selravan.kids.activities.Ui;
import com.selravan.kids.bean.CustomData;
import com.selravan.kids.standin.FamilyCommands;
import com.selravan.kids.standin.StandInRule;
import com.selravan.kids.standin.StandInServer;
import com.selravan.kids.standin.Watch;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

/**
 * A number asks to follow the watch: its admin allows it from the home screen's question and
 * refuses the next one from the card in the chat.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = StandInRule.TestApp.class, qualifiers = "w400dp-h1400dp")
public class AuthPhoneDelegateImplTest {
    @Rule public StandInRule standIn = new StandInRule();

    @Test
    public void theAdminAllowsOneOnTheHomeScreenAndRefusesTheNextOnTheChatCard() {
        AppHost host = new AppHost();
        StandInServer server = standIn.server;
        server.addAccount("dad@example.com", "secret", null);
        Watch watch = server.addWatch("dad@example.com", "861234567890123", "Tom");
        server.addAccount("13500000009", "pw", "86");
        server.addAccount("13500000010", "pw", "86");
        // Granted before login, so nothing later in the flow has to ask for them.
        shadowOf(host.app).grantPermissions(Manifest.permission.RECORD_AUDIO,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        host.logIn("dad@example.com", "secret");
        assertTrue(host.runUntil(() -> host.current() instanceof SBMainActivity_, 30000));

        FamilyCommands.askToFollow(server, watch, "13500000009");
        PushManager.getInstance().deliverPayload("new".getBytes());
        // Ui.find searches the current screen's views for this text; the question names both the
        // asking number and the watch.
        assertTrue(host.runUntil(() -> Ui.find(host.screen(), "13500000009 is asking to follow Tom") != null, 10000));
        Ui.tap(host.screen().findViewById(R.id.sureBtn));
        // The binding appears on the server only after the app's answer has reached it.
        assertTrue(host.runUntil(() -> watch.binding(server.account("13500000009")) != null, 10000));
        // An allowed follower joins as a non-owner.
        assertFalse(watch.binding(server.account("13500000009")).owner);

        FamilyCommands.askToFollow(server, watch, "13500000010");
        PushManager.getInstance().deliverPayload("new".getBytes());
        assertTrue(host.runUntil(() -> Ui.find(host.screen(), "13500000010 is asking to follow Tom") != null, 10000));
        // Kept so that the question can be checked after the request has been answered somewhere
        // else.
        Dialog question = ShadowDialog.getLatestDialog();
        // The question is left open and the home screen's chat button is clicked directly.
        host.current().findViewById(R.id.chat_btn).performClick();
        assertTrue(host.runUntil(() -> host.current() instanceof ChatActivity, 5000));
        // Lets the list fill in after the chat screen appears.
        host.run(500);
        ListView list = (ListView) host.current().findViewById(R.id.listview);
        View card = Ui.find(list, "13500000010 is asking to follow Tom");
        assertNotNull(card);
        // Ui.find can return a view deep inside a row; climbing up to the list's direct child
        // gives the whole card, in which the refuse button is then found.
        while (card.getParent() != list) {
            card = (View) card.getParent();
        }
        card.findViewById(R.id.chat_auth_refuse_btn).performClick();
        // The request card leaving the list shows that the refusal was handled.
        assertTrue(host.runUntil(() -> Ui.find(list, "13500000010 is asking to follow Tom") == null, 10000));

        assertNull(watch.binding(server.account("13500000010")));
        assertFalse(question.isShowing()); // answered here: the home screen's question is gone
        List<String> cards = new ArrayList<>();
        // Starts after the header views, because getItemAtPosition counts headers too; each item
        // after them is a CustomData whose content is the card's text.
        for (int i = list.getHeaderViewsCount(); i < list.getCount(); i++) {
            cards.add(((CustomData) list.getItemAtPosition(i)).content);
        }
        // Compared as sets, so order is not checked, only that these two result texts remain and
        // no other.
        assertEquals(new HashSet<>(Arrays.asList("The admin has allowed 13500000009 to follow Tom — see the family list.",
                "The admin has not allowed 13500000010 to follow Tom — see the family list.")), new HashSet<>(cards));
    }
}
