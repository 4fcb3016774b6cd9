package com.selravan.kids.mvp.video;

/**
 * Build switches of the video-call feature.
 */
public class MyConstants {
    /**
     * Off: this build carries no video-call client (the Justalk SDK is a stand-in that cannot log
     * in or call), so the dial dialog offers dialling and listening only and no purchase state is
     * asked for. Turning it on makes the home screen ask "videocallinfo" before each dial.
     */
    public static final boolean VideoCallEnabled = false;
}
