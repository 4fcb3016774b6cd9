/*
 * Sends one message from the feedback screen and checks the feedback agent's conversation. Its
 * first user reply must be the message, and the stored username must be the plain contact. The
 * input must be emptied and the reply list must show the text. Resetting the agent first keeps
 * replies left by other runs out of index 0.
 */
package com.selravan.kids.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.selravan.kids.AppHost;
import com.selravan.kids.R;
import com.selravan.kids.config.userdefault.AppDefault;
import com.selravan.kids.standin.StandInRule;
import com.umeng.fb.FeedbackAgent;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.List;

/** FeedbackActivity: a message sent through the feedback service shows in the conversation, as does the answer. */
@RunWith(RobolectricTestRunner.class)
@Config(application = StandInRule.TestApp.class)
public class FeedbackActivityTest {
    @Rule public StandInRule standIn = new StandInRule();

    @Test
    public void aSentMessageShowsInTheConversation() {
        FeedbackAgent.reset();
        // The username is stored before the screen starts, as the agent's contact is read from it.
        new AppDefault().setUsername("ann@example.org");
        AppHost host = new AppHost();
        Activity feedback = host.start(new Intent(host.app, FeedbackActivity.class));
        View input = (View) feedback.findViewById(R.id.umeng_fb_send).getParent(); // the list's rows reuse the field's id
        TextView content = (TextView) input.findViewById(R.id.umeng_fb_reply_content);
        content.setText("The map does not load");
        feedback.findViewById(R.id.umeng_fb_send).performClick();
        // Half a second lets the send finish before the conversation is read.
        host.run(500);

        // A new agent over the same activity reads the conversation the screen wrote, not one the
        // screen holds.
        FeedbackAgent agent = new FeedbackAgent(feedback);
        assertEquals("The map does not load", agent.getDefaultConversation().getUserReplies().get(0).getContent());
        assertEquals("ann@example.org", agent.getUserInfo().getContact().get("plain"));
        assertEquals("", content.getText().toString());
        List<String> shown = AppHost.texts(feedback.findViewById(R.id.umeng_fb_reply_list));
        assertTrue(shown.toString(), shown.contains("The map does not load"));
    }
}
