/*
 * Adds one account with two watches to the test server and gives each watch data of its own. It
 * then runs InitContextIntentService.FirstRequest through SocketClient's multi-request path. The
 * request object collects every reply in its fields, so the checks read results straight from it.
 * A connection count of 1 shows that all steps share one socket, and the list indexes show the
 * watches come back in the order they were added.
 */
package com.selravan.kids.component;

import static org.junit.Assert.assertEquals;

import com.android.volley.socket.SocketClient;
import com.selravan.kids.standin.Account;
import com.selravan.kids.standin.StandInRule;
import com.selravan.kids.standin.Watch;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * The login bootstrap: login, watch list, watch profiles and each watch's settings, one frame after
 * the other on a single connection.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = StandInRule.TestApp.class)
public class InitContextIntentServiceTest {

    @Rule
    public StandInRule standIn = new StandInRule();

    @Test
    public void theLoginSequenceFetchesEveryWatchOnOneConnection() throws Exception {
        Account ann = standIn.server.addAccount("13800000000", "secret", "86");
        Watch tom = standIn.server.addWatch(ann.username, "123456789012345", "Tom");
        Watch rex = standIn.server.addWatch(ann.username, "0123456789ABCDEA", "Rex");
        // The relation is set on the link between the account and the watch, not on the watch, and
        // must appear in the first profile.
        tom.binding(ann).info.addProperty("relation", "mother");
        // Set only on the second watch, so its settings can be told apart from the first watch's.
        rex.config.addProperty("heart_rate", 1);

        InitContextIntentService.FirstRequest request = new InitContextIntentService.FirstRequest("13800000000", "secret", "86");
        SocketClient.initSocketNetwork(standIn.context).performMultiRequest(request);

        assertEquals(1, standIn.server.connections());
        assertEquals(ann.userkey, request.loginResult.result.userkey);
        assertEquals(rex.binding(ann).userterminalid, request.terminallistResult.result.get(1).userterminalid);
        assertEquals("mother", request.terminalInfoResult.result.get(0).relation);
        assertEquals("Rex", request.terminalInfoResult.result.get(1).name);
        assertEquals(tom.imei, request.configs[0].result.imei);
        assertEquals(1, request.configs[1].result.heart_rate);
    }
}
