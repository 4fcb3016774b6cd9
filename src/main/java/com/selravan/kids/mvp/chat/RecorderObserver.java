package com.selravan.kids.mvp.chat;

/**
 * Told about each change of a recording. status: 1 started, 2 stopped by stop(), 3 cancelled
 * or failed (no file kept), 4 stopped by the recorder itself at the longest allowed length (the
 * file is kept at getCurrentFilePath()).
 */
public interface RecorderObserver {
    void update(int status, IRecorderManager iRecorderManager);
}
