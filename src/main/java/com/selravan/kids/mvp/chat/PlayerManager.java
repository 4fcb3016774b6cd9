/*
 * Plays one audio file at a time on the voice-call stream. play() first stops and releases
 * whatever is playing, and the player field holds only the newest MediaPlayer. The listener hears
 * of a natural end or a failed start, never of a stop() call.
 */
package com.selravan.kids.mvp.chat;

import android.media.AudioManager;
import android.media.MediaPlayer;

/**
 * IPlayerManager over MediaPlayer. Audio goes to the voice-call stream, so the earpiece or the
 * speaker is used as the chat screen has routed it.
 */
public class PlayerManager implements IPlayerManager {

    private MediaPlayer player;

    @Override
    public void play(String path, final MediaPlayer.OnCompletionListener listener) {
        stop();
        final MediaPlayer mediaPlayer = new MediaPlayer();
        player = mediaPlayer;
        try {
            mediaPlayer.setAudioStreamType(AudioManager.STREAM_VOICE_CALL);
            mediaPlayer.setDataSource(path);
            mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    // A newer play() may already have replaced this player, so the field is
                    // cleared only if it still points here.
                    if (player == mediaPlayer) {
                        player = null;
                    }
                    mp.release();
                    if (listener != null) {
                        listener.onCompletion(mp);
                    }
                }
            });
            // prepare() blocks until the file is read; a missing or unreadable file throws here
            // and goes to the catch below.
            mediaPlayer.prepare();
            mediaPlayer.start();
        } catch (Exception e) {
            e.printStackTrace();
            player = null;
            mediaPlayer.release();
            if (listener != null) {
                listener.onCompletion(mediaPlayer);
            }
        }
    }

    @Override
    public void stop() {
        MediaPlayer mediaPlayer = player;
        // Cleared before releasing, so a repeated stop() finds nothing to release twice.
        player = null;
        if (mediaPlayer != null) {
            try {
                mediaPlayer.stop();
            } catch (IllegalStateException e) {
                e.printStackTrace();
            }
            mediaPlayer.release();
        }
    }

    @Override
    public void release() {
        stop();
    }
}
