/*
 * Sends an email login through NetworkModel's socket queue to the test server and reads the parsed
 * LoginResult. The right password must give code 0 with the account's user id and key. A wrong
 * password must still arrive through onSuccess, carrying the server's error code and no result.
 * The login helper waits for either callback and turns a transport error into a test failure.
 */
package com.selravan.kids.network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.android.volley.VolleyError;
import com.selravan.kids.mvp.NetworkModel;
import com.selravan.kids.network.socket.request.EmailLoginParams;
import com.selravan.kids.network.socket.response.LoginResult;
import com.selravan.kids.standin.Account;
import com.selravan.kids.standin.StandInRule;
import com.selravan.kids.standin.StandInServer;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.concurrent.atomic.AtomicReference;

/**
 * A login request through NetworkModel's socket queue, against the stand-in server.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = StandInRule.TestApp.class)
public class SocketRequestTest {

    @Rule
    public StandInRule standIn = new StandInRule();

    @Test
    public void theRightPasswordGivesTheUsersIdAndKey() throws Exception {
        Account ann = standIn.server.addAccount("ann@example.com", "secret", null);

        LoginResult reply = login("ann@example.com", "secret");

        assertEquals(0, reply.code);
        assertEquals(ann.userid, reply.result.userid);
        assertEquals(ann.userkey, reply.result.userkey);
    }

    @Test
    public void aWrongPasswordGivesAnErrorCodeAndNoResult() throws Exception {
        standIn.server.addAccount("ann@example.com", "secret", null);

        // Only the case of one letter differs, so the password check must be case-sensitive.
        LoginResult reply = login("ann@example.com", "Secret");

        assertEquals(StandInServer.WRONG_PASSWORD, reply.code);
        // The failure arrives inside the reply, not as a VolleyError.
        assertNull(reply.result);
    }

    private LoginResult login(String username, String password) throws InterruptedException {
        // Holds whichever callback fires first, a LoginResult or a VolleyError, for
        // StandInRule.await to read.
        final AtomicReference<Object> outcome = new AtomicReference<>();
        new NetworkModel().loadDataFromServer(new SocketRequest<>(new EmailLoginParams(username, password),
                new NetworkListener<LoginResult>() {
                    @Override
                    public void onSuccess(LoginResult response) {
                        outcome.set(response);
                    }

                    @Override
                    public void onError(VolleyError error) {
                        outcome.set(error);
                    }
                }));
        // StandInRule.await waits until a callback has set the reference.
        Object result = StandInRule.await(outcome);
        if (result instanceof VolleyError) {
            // A VolleyError means the request itself failed, which neither test expects, so it
            // becomes the cause of an assertion failure.
            throw new AssertionError("request failed", (VolleyError) result);
        }
        return (LoginResult) result;
    }
}
