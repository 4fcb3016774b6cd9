package com.selravan.kids.mvp.video;

/**
 * Build switches of the video-call feature.
 */
public class MyConstants {
    /**
     * On: the home screen logs the user's video id in to the video-call client (Justalk) and, before
     * each dial of a watch that offers listen-in, asks "videocallinfo" whether video calls to the watch
     * were bought; only a bought one shows the video row of the dial dialog.
     */
    public static final boolean VideoCallEnabled = true;
}
