package com.selravan.kids.standin;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import com.android.volley.socket.ServerConfig;
import com.facebook.soloader.SoLoader;
import com.selravan.kids.component.MyApplication;

import org.junit.rules.ExternalResource;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.io.IOException;
import java.util.concurrent.atomic.AtomicReference;

/**
 * Starts the stand-in server on free ports of 127.0.0.1 and writes the server setting that points
 * the app at it into the app's files directory; stops the server after the test.
 */
public class StandInRule extends ExternalResource {

    /**
     * The real application; SoLoader in test mode lets Fresco start without native code. Each test is a
     * new process, so the process-wide cache starts empty.
     */
    public static class TestApp extends MyApplication {
        /**
         * A new process, before its content providers start: an empty memory cache, a new event bus with no
         * screen of an earlier test on it, and no database helper left open by an earlier test; and a new
         * phone's empty key store.
         */
        @Override
        protected void attachBaseContext(android.content.Context base) {
            com.selravan.kids.config.userdefault.CacheEntry.clear();
            com.selravan.kids.HostKeyStore.install();
            ReflectionHelpers.setStaticField(de.greenrobot.event.EventBus.class, "defaultInstance", null);
            android.database.sqlite.SQLiteOpenHelper earlier =
                    ReflectionHelpers.getStaticField(com.selravan.kids.component.MySqlitOpenHelper.class, "helper");
            if (earlier != null) {
                earlier.close();
            }
            ReflectionHelpers.setStaticField(com.selravan.kids.component.MySqlitOpenHelper.class, "helper", null);
            super.attachBaseContext(base);
        }

        @Override
        public void onCreate() {
            SoLoader.setInTestMode();
            super.onCreate();
        }
    }

    public StandInServer server;
    public Context context;

    @Override
    protected void before() throws IOException {
        context = RuntimeEnvironment.getApplication();
        server = new StandInServer().start(0, 0, 0);
        ServerConfig.write(context.getFilesDir(), server.host(), server.commandPort(), server.filePort(),
                server.httpDnsUrl(), server.apiUrl());
    }

    @Override
    protected void after() {
        server.stop();
    }

    /** Runs the main looper (where Volley delivers) until the value arrives. */
    public static <T> T await(AtomicReference<T> value) throws InterruptedException {
        long deadline = System.currentTimeMillis() + 20000;
        while (System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle();
            if (value.get() != null) {
                return value.get();
            }
            Thread.sleep(10);
        }
        fail("no reply within 20 s");
        return null;
    }
}
