package com.selravan.kids.mvp.authphone;

import com.selravan.kids.base.BaseActivity;

/**
 * Lets the admin of one watch answer the requests of other people to follow it, from the screen
 * it is attached to.
 */
public interface AuthPhoneDelegate {
    void attach(BaseActivity activity);

    void detach();

    /**
     * Shows the oldest request still waiting for userid's answer; terminalName names the watch.
     */
    void onApplyMessage(String userid, String terminalName);

    /**
     * The request on screen was answered elsewhere: it is closed without an answer.
     */
    void clear();
}
