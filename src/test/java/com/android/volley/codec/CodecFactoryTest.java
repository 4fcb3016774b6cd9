package com.android.volley.codec;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.android.volley.NetworkError;
import com.android.volley.socket.SocketClient;
import com.android.volley.socket.SocketNetwork;
import com.selravan.kids.network.Parser;
import com.selravan.kids.network.SocketRequest;
import com.selravan.kids.network.socket.request.EmailLoginParams;
import com.selravan.kids.network.socket.response.LoginResult;
import com.selravan.kids.standin.StandInRule;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;
import java.lang.reflect.Field;

/**
 * The session key: fetched with getkey on the request's own connection, kept in the key file for
 * the next start of the app, and fetched anew when the server no longer knows it. A request whose
 * key exchange fails does not go out without the key.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = StandInRule.TestApp.class)
public class CodecFactoryTest {

    @Rule
    public StandInRule standIn = new StandInRule();

    private SocketNetwork network;
    private File keyFile;

    @Before
    public void startedApp() throws Exception {
        network = SocketClient.initSocketNetwork(standIn.context);
        keyFile = new File(SocketClient.filesDir, "key");
        // Deleting the file and clearing the static fields together make the first login fetch a
        // key; a key left over from an earlier test would otherwise be reused and throw the
        // exchange counts off by one.
        keyFile.delete();
        forgetKeyInMemory();
        standIn.server.addAccount("ann@example.com", "secret", null);
    }

    @Test
    public void aKeyIsFetchedOnceAndReusedFromTheKeyFileAfterARestart() throws Exception {
        // No key in memory or on disk, so this login costs one getkey exchange and then sends the
        // login as the one enciphered frame.
        assertEquals(0, login().code);
        assertEquals(1, standIn.server.keyExchanges());
        assertEquals(1, standIn.server.encipheredFrames());
        assertTrue(keyFile.exists());

        // As after a restart, memory is cleared but the file stays, so the second login must take
        // its key from the file: exchanges stay at 1 while enciphered frames rise to 2.
        forgetKeyInMemory();
        assertEquals(0, login().code);

        assertEquals(1, standIn.server.keyExchanges());
        assertEquals(2, standIn.server.encipheredFrames());
    }

    @Test
    public void aKeyTheServerDoesNotKnowIsReplacedAndTheRequestRepeated() throws Exception {
        // An unexpired key (one minute to run) that the server never issued, so it cannot be
        // dropped for its age and only the server's reply can reveal that it is unknown.
        new YQKey().setAppid("unknown").setSecretKey(new byte[8])
                .setExpires(System.currentTimeMillis() + 60000).serializeToFile(keyFile);

        assertEquals(0, login().code);

        // One fresh exchange and a login that still returns 0 show the key was replaced and the
        // request repeated; the replacement is also written to the file, so its appid is no longer
        // the unknown one.
        assertEquals(1, standIn.server.keyExchanges());
        assertEquals(1, standIn.server.encipheredFrames());
        assertFalse("unknown".equals(YQKey.deSerializeFromFile(keyFile).getAppid()));
    }

    @Test
    public void aRefusedKeyFailsTheRequestAndTheNextRequestFetchesOne() throws Exception {
        // While the server refuses keys the login must throw NetworkError, and zero enciphered
        // frames shows the login frame never left.
        standIn.server.refuseKeys(true);
        try {
            login();
            fail("the request went out without a key");
        } catch (NetworkError expected) {
            assertEquals(0, standIn.server.encipheredFrames());
        }

        // Once keys are given again the next login fetches one: the refused attempt counted as an
        // exchange too, which makes 2, with this login as the only enciphered frame.
        standIn.server.refuseKeys(false);
        assertEquals(0, login().code);

        assertEquals(2, standIn.server.keyExchanges());
        assertEquals(1, standIn.server.encipheredFrames());
    }

    /**
     * Sends the login through the network synchronously and parses the raw response into a
     * LoginResult; a failed request reaches the caller as the exception performRequest throws.
     */
    private LoginResult login() throws Exception {
        return Parser.parse(network.performRequest(
                new SocketRequest<LoginResult>(new EmailLoginParams("ann@example.com", "secret"), null)),
                LoginResult.class);
    }

    /** As after a start of the app: no key in memory, the codecs back at their defaults. */
    private static void forgetKeyInMemory() throws Exception {
        set("key", null);
        set("encoder", new DefaultEncoder());
        set("decoder", new DefaultDecoder());
    }

    /**
     * The fields are static, so null serves as the target; a renamed field makes getDeclaredField
     * throw NoSuchFieldException and fails every test in setup.
     */
    private static void set(String name, Object value) throws Exception {
        Field field = CodecFactory.class.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, value);
    }
}
