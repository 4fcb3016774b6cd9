package com.selravan.kids;

import android.app.Activity;
import android.view.View;

import com.android.volley.socket.ServerConfig;
import com.selravan.kids.standin.StandInRule;
import com.selravan.kids.standin.StandInServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start (README): starts the stand-in server, writes the setting that points the app at it,
 * launches the launcher activity, lets the start-up run, prints the screen reached with its
 * visible texts and saves a screenshot of it (-Dstart.screenshot, default target/start.png).
 * Not one of the tests: run it with mvn -B -q test -Dtest=AppStarter.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = StandInRule.TestApp.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStarter {
    @Test
    public void start() throws Exception {
        StandInServer server = new StandInServer().start(0, 0, 0);
        try {
            AppHost host = new AppHost();
            ServerConfig.write(host.app.getFilesDir(), server.host(), server.commandPort(), server.filePort(),
                    server.httpDnsUrl(), server.apiUrl());
            host.launch();
            Activity reached = host.run(Long.getLong("start.millis", 5000));
            View screen = host.screen();
            String path = System.getProperty("start.screenshot", "target/start.png");
            AppHost.screenshot(screen, path);
            System.out.println("Screen reached: " + reached.getClass().getName());
            for (String text : AppHost.texts(screen)) {
                System.out.println("  " + text);
            }
            for (android.content.Intent other : host.external) {
                System.out.println("Handed to another app: " + other);
            }
            System.out.println("Screenshot: " + path);
        } finally {
            server.stop();
        }
    }
}
