package com.selravan.kids.mvp.chat;

/**
 * Records one voice message at a time into a file.
 */
public interface IRecorderManager {
    int STATUS_STARTED = 1;
    int STATUS_STOPPED = 2;
    int STATUS_CANCELED = 3;
    int STATUS_MAX_DURATION = 4;

    void addObserver(RecorderObserver observer);

    /**
     * Starts recording into path.
     */
    void start(String path);

    /**
     * Ends the recording and keeps it; returns its path, or null when nothing usable was
     * recorded.
     */
    String stop();

    /**
     * Ends the recording and deletes it.
     */
    void cancel();

    void deleteCurrentFile();

    String getCurrentFilePath();

    /**
     * The loudest level since the last call, 0 to 32767; 0 when not recording.
     */
    int getAmplitude();

    void release();
}
