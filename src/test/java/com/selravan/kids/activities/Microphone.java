package com.selravan.kids.activities;

import android.media.MediaRecorder;
import android.os.Handler;
import android.os.Looper;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowMediaRecorder;

import java.io.FileOutputStream;
import java.io.IOException;

/**
 * The phone's microphone and recorder for tests (over Robolectric's ShadowMediaRecorder, which
 * writes nothing): a started recording writes SOUND into its output file, and one that runs for
 * its maximum duration (on the main looper's clock) ends with MEDIA_RECORDER_INFO_MAX_DURATION_REACHED,
 * as the device's recorder does.
 */
@Implements(MediaRecorder.class)
public class Microphone extends ShadowMediaRecorder {
    /** What a recording holds: an AMR-NB header and a few frames. */
    public static final byte[] SOUND = {'#', '!', 'A', 'M', 'R', '\n', 0x3c, 0x48, 0x77, 0x12, 0x3c, 0x55, 0x01, 0x7f};

    @RealObject private MediaRecorder recorder;

    @Implementation
    @Override
    protected void start() {
        super.start();
        try (FileOutputStream out = new FileOutputStream(getOutputPath())) {
            out.write(SOUND);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        if (getMaxDuration() > 0) {
            new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (getState() == STATE_RECORDING && getInfoListener() != null) {
                        getInfoListener().onInfo(recorder, MediaRecorder.MEDIA_RECORDER_INFO_MAX_DURATION_REACHED, 0);
                    }
                }
            }, getMaxDuration());
        }
    }
}
