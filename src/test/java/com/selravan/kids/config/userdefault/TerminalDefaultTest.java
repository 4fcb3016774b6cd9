package com.selravan.kids.config.userdefault;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.facebook.soloader.SoLoader;
import com.selravan.kids.component.MyApplication;
import com.selravan.kids.config.TerminalConfig;
import com.selravan.kids.network.socket.response.TerminalConfigResult;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * Login stores each watch's settings; the screens and the home screen's location loop read them
 * back later, through a new store, as TerminalConfig.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = TerminalDefaultTest.TestApp.class)
public class TerminalDefaultTest {

    /** The real application; SoLoader is put in test mode so that Fresco starts without native code. */
    public static class TestApp extends MyApplication {
        @Override
        public void onCreate() {
            SoLoader.setInTestMode();
            super.onCreate();
        }
    }

    @Test
    public void storedSettingsSurviveANewStoreAndKeepTheWorkMode() {
        TerminalConfigResult.Data data = new TerminalConfigResult.Data();
        data.workmode = "3@1";
        data.imei = "1234567890123451";
        new TerminalDefault("t1").setConfig(data);
        MyApplication.getInstance().removeSp(TerminalDefault.TERMINAL_CONFIG + "t1");

        TerminalConfig config = new TerminalDefault("t1").getConfig();
        assertEquals("3@1", config.workmode);
        assertEquals("1234567890123451", config.imei);
        assertFalse(TerminalConfig.isAutoLocationMode(config.workmode));
        // The location loop calls isEmpty() on the fence ids without a null check.
        assertTrue(new TerminalDefault("t1").getFencingIds().isEmpty());
    }
}
