package com.selravan.kids.mvp.video;

import android.app.Application;

import com.justalk.cloud.lemon.MtcCli;

/**
 * Session of the video-call client (Justalk) for the home screen: login of the user's video id
 * and calls to a watch's video id. This build's client library offers only its login state: a
 * login succeeds when the client reports itself logged in, and calls cannot be placed.
 */
public class JustalkDelegate {

    /**
     * The client's state when it is logged in.
     */
    private static final int LOGGED_IN = 2;

    private static Application application;
    private static JustalkDelegate current;

    private final JustalkLoginCallback loginCallback;
    private final VideoCallListener callListener;
    private boolean loggedIn;

    public interface JustalkLoginCallback {
        void onLoginSuccess();

        void onLoginFailed();

        void onLoginOutOk();

        /**
         * The session was ended from elsewhere.
         */
        void beLoginouted();

        void onLoginAuthRequire(String useId, String password);
    }

    public interface VideoCallListener {
        void onCallinComing();

        void onCallconnected();

        void onCallFinished();
    }

    public JustalkDelegate(JustalkLoginCallback loginCallback, VideoCallListener callListener) {
        this.loginCallback = loginCallback;
        this.callListener = callListener;
        current = this;
    }

    /**
     * Must run once before any login.
     */
    public static void initJustTalk(Application app) {
        application = app;
    }

    public void startLogin(String userId, String password, String server) {
        if (application == null || userId == null) {
            loginCallback.onLoginFailed();
            return;
        }
        if (MtcCli.Mtc_CliGetState() == LOGGED_IN) {
            loggedIn = true;
            loginCallback.onLoginSuccess();
        } else {
            loggedIn = false;
            loginCallback.onLoginFailed();
        }
    }

    /**
     * Ends the session of the current delegate, if it had one.
     */
    public static void logout() {
        JustalkDelegate delegate = current;
        if (delegate != null && delegate.loggedIn) {
            delegate.loggedIn = false;
            delegate.loginCallback.onLoginOutOk();
        }
    }

    /**
     * Calls peerId (the watch's video id). This build's client library has no call API, so the
     * call ends at once; the listener is told so the screen does not wait.
     */
    public void call(String peerId, String displayName, String peerDisplayName, boolean video, String extraInfo) {
        callListener.onCallFinished();
    }
}
