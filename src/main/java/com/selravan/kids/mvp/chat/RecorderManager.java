/*
 * Records the microphone into the given path as AMR, holding at most one MediaRecorder at a time.
 * Each outcome reaches the observers as a status: start gives STARTED, or CANCELED when setup
 * fails; stop gives STOPPED or CANCELED; cancel always gives CANCELED; reaching the length limit
 * gives MAX_DURATION with the file kept. currentFilePath outlives the recording, so the last path
 * can still be read or deleted afterwards. release() discards a running recording without
 * notifying anyone.
 */
package com.selravan.kids.mvp.chat;

import android.media.MediaRecorder;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * IRecorderManager over MediaRecorder. Voice is recorded as AMR narrow-band, the format the
 * watches play, and a recording ends by itself after MAX_DURATION_MS (the chat screen counts the
 * last three seconds down).
 */
public class RecorderManager implements IRecorderManager {

    /**
     * 15000 ms, that is 15 seconds per message.
     */
    static final int MAX_DURATION_MS = 15000;

    private final List<RecorderObserver> observers = new ArrayList<>();
    private MediaRecorder recorder;
    private String currentFilePath;

    @Override
    public void addObserver(RecorderObserver observer) {
        if (!observers.contains(observer)) {
            observers.add(observer);
        }
    }

    @Override
    public void start(String path) {
        // A recording still running is dropped without stop() or a notification; its file is left
        // on disk.
        releaseRecorder();
        currentFilePath = path;
        MediaRecorder mediaRecorder = new MediaRecorder();
        recorder = mediaRecorder;
        try {
            // MediaRecorder needs source, format, encoder and file set in this order before
            // prepare(), or it throws IllegalStateException.
            mediaRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
            mediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
            mediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
            mediaRecorder.setOutputFile(path);
            mediaRecorder.setMaxDuration(MAX_DURATION_MS);
            mediaRecorder.setOnInfoListener(new MediaRecorder.OnInfoListener() {
                @Override
                public void onInfo(MediaRecorder mr, int what, int extra) {
                    // The identity check ignores a late callback from a recorder already replaced.
                    // Releasing here makes a later stop() return null, so the observer takes the
                    // kept file from getCurrentFilePath().
                    if (what == MediaRecorder.MEDIA_RECORDER_INFO_MAX_DURATION_REACHED && mr == recorder) {
                        releaseRecorder();
                        notifyObservers(STATUS_MAX_DURATION);
                    }
                }
            });
            mediaRecorder.prepare();
            mediaRecorder.start();
        } catch (Exception e) {
            e.printStackTrace();
            releaseRecorder();
            deleteCurrentFile();
            notifyObservers(STATUS_CANCELED);
            return;
        }
        notifyObservers(STATUS_STARTED);
    }

    @Override
    public String stop() {
        // Nothing is recording, for example after the length limit already ended it, so no
        // observer is notified.
        if (recorder == null) {
            return null;
        }
        boolean recorded = true;
        try {
            recorder.stop();
        } catch (RuntimeException e) {
            // Stopping right after starting leaves no valid data.
            recorded = false;
        }
        releaseRecorder();
        if (!recorded) {
            deleteCurrentFile();
        }
        notifyObservers(recorded ? STATUS_STOPPED : STATUS_CANCELED);
        // currentFilePath is not cleared, so a later cancel() or deleteCurrentFile() still deletes
        // this kept file.
        return recorded ? currentFilePath : null;
    }

    @Override
    public void cancel() {
        if (recorder != null) {
            try {
                recorder.stop();
            } catch (RuntimeException e) {
                e.printStackTrace();
            }
            releaseRecorder();
        }
        deleteCurrentFile();
        notifyObservers(STATUS_CANCELED);
    }

    @Override
    public void deleteCurrentFile() {
        if (currentFilePath != null) {
            File file = new File(currentFilePath);
            // If the file cannot be deleted now, the JVM is asked to delete it when it exits.
            if (file.exists() && !file.delete()) {
                file.deleteOnExit();
            }
        }
    }

    @Override
    public String getCurrentFilePath() {
        return currentFilePath;
    }

    @Override
    public int getAmplitude() {
        if (recorder == null) {
            return 0;
        }
        try {
            // A recorder that cannot report a level throws here; that is reported as 0.
            return recorder.getMaxAmplitude();
        } catch (RuntimeException e) {
            return 0;
        }
    }

    @Override
    public void release() {
        if (recorder != null) {
            try {
                recorder.stop();
            } catch (RuntimeException e) {
                e.printStackTrace();
            }
            releaseRecorder();
            deleteCurrentFile();
        }
    }

    private void releaseRecorder() {
        if (recorder != null) {
            recorder.reset();
            recorder.release();
            recorder = null;
        }
    }

    private void notifyObservers(int status) {
        // A copy is walked so an observer may register another during update() without breaking
        // the loop.
        for (RecorderObserver observer : new ArrayList<>(observers)) {
            observer.update(status, this);
        }
    }
}
