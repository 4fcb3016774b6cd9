package com.selravan.kids.mvp.silent;

/**
 * Fetches the messages waiting on the server for the user without showing anything, while the
 * home screen is visible. The screen tells it which watch is selected.
 */
public interface SilentDelegate {
    void changeTerminal(String terminalid);

    void onStart();

    void onStop();
}
