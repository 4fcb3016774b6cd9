package com.selravan.kids.mvp.chat;

import android.media.MediaPlayer;

/**
 * Plays one voice message at a time.
 */
public interface IPlayerManager {
    /**
     * Plays the file at path, stopping whatever was playing. listener (may be null) is told when
     * playback ends by itself or cannot start.
     */
    void play(String path, MediaPlayer.OnCompletionListener listener);

    void stop();

    void release();
}
