package com.selravan.kids;

import android.os.Looper;
import android.os.SystemClock;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowPausedSystemClock;

/**
 * The phone's clock for tests whose app threads wait on it: SystemClock.sleep on a thread of the
 * app's own (a stream's sending thread counting its budget) waits as on a phone, while the main
 * thread keeps Robolectric's clock, which only moves as the test runs it. Use it with
 * {@code @Config(shadows = RealSleep.class)}.
 */
@Implements(value = SystemClock.class, isInAndroidSdk = false)
public class RealSleep extends ShadowPausedSystemClock {
    @Implementation
    protected static void sleep(long millis) {
        if (Looper.getMainLooper().isCurrentThread()) {
            ShadowPausedSystemClock.sleep(millis);
            return;
        }
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }
}
