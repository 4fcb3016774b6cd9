package com.selravan.kids.component;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.os.SystemClock;

import com.android.volley.socket.ServerAddress;
import com.android.volley.socket.ServerConfig;
import com.android.volley.socket.SocketAddressSwitcher;
import com.selravan.kids.component.command.HeartCommand;
import com.selravan.kids.config.userdefault.AppDefault;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

/**
 * Tells the server, while the home screen lives, that the signed-in user is still here: started
 * with action "start", it sends a heartbeat (HeartCommand) at once and then whenever
 * HEART_INTERVAL_MS passed since the last answered one. Stopping the service stops it.
 */
public class HeartService extends Service {

    public static final String ACTION_START = "start";

    static final long HEART_INTERVAL_MS = 60 * 1000;
    /**
     * A heartbeat that got no answer is tried again after this long.
     */
    static final long RETRY_INTERVAL_MS = 30 * 1000;
    private static final long CHECK_PERIOD_S = 10;

    /**
     * elapsedRealtime of the last heartbeat the server answered; set by HeartCommand.
     */
    public static volatile long lastSendHeartCommandTime;

    private ScheduledExecutorService executor;
    private ScheduledFuture<?> task;
    private long lastAttempt;

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null && ACTION_START.equals(intent.getAction())) {
            start();
        }
        return START_NOT_STICKY;
    }

    private synchronized void start() {
        if (task != null && !task.isDone()) {
            return;
        }
        if (executor == null) {
            executor = Executors.newSingleThreadScheduledExecutor();
        }
        // A new session beats at once, whatever an earlier one did.
        lastSendHeartCommandTime = 0;
        lastAttempt = 0;
        task = executor.scheduleWithFixedDelay(new Runnable() {
            @Override
            public void run() {
                try {
                    beatIfDue();
                } catch (RuntimeException e) {
                    e.printStackTrace();
                }
            }
        }, 0, CHECK_PERIOD_S, TimeUnit.SECONDS);
    }

    void beatIfDue() {
        long now = SystemClock.elapsedRealtime();
        long last = lastSendHeartCommandTime;
        if (last != 0 && now - last < HEART_INTERVAL_MS) {
            return;
        }
        if (lastAttempt != 0 && now - lastAttempt < RETRY_INTERVAL_MS) {
            return;
        }
        AppDefault appDefault = new AppDefault();
        String userid = appDefault.getUserid();
        String userkey = appDefault.getUserkey();
        if (userid == null || userkey == null) {
            return;
        }
        lastAttempt = now;
        ServerAddress address = new SocketAddressSwitcher(getFilesDir() + "/" + ServerConfig.FILE_NAME).getServerAddress();
        new HeartCommand(address, userid, userkey).execute();
    }

    @Override
    public synchronized void onDestroy() {
        if (executor != null) {
            executor.shutdownNow();
            executor = null;
        }
        task = null;
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
