package com.selravan.kids;

import android.os.Looper;
import android.os.ResultReceiver;
import android.os.SystemClock;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowPausedSystemClock;

/**
 * Where Robolectric's stand-ins for the phone's system differ from a phone in a way that the app's
 * threads notice, these put the phone's behaviour back; src/test/resources/robolectric.properties
 * names them for every test.
 */
public final class HostShadows {

    private HostShadows() {
    }

    /**
     * SystemClock.sleep on the app's own threads. Robolectric's moves the app's clock on at once, so a
     * thread that counts seconds with it (a locate-now's time budget, track playback) runs through them
     * in no time. Here a thread other than the main one sleeps until the app's clock (which AppHost.run
     * moves on) has passed the time, or the same time has passed in real time, whichever comes first.
     */
    @Implements(SystemClock.class)
    public static class Clock extends ShadowPausedSystemClock {
        @Implementation
        protected static void sleep(long millis) {
            if (Looper.getMainLooper().isCurrentThread()) {
                ShadowPausedSystemClock.sleep(millis);
                return;
            }
            long until = SystemClock.uptimeMillis() + millis;
            long realUntil = System.currentTimeMillis() + millis;
            while (SystemClock.uptimeMillis() < until && System.currentTimeMillis() < realUntil) {
                try {
                    Thread.sleep(5);
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                    return;
                }
            }
        }
    }

    /**
     * ResultReceiver.send as on a phone: the result goes to the receiver's handler (the screen's main
     * thread) instead of running on the sending service's thread, as Robolectric's shadow does.
     */
    @Implements(ResultReceiver.class)
    public static class Receiver {
    }
}
