/*
 * Receives the choices made in DialPhoneDialog: a number with its call type, or a video call.
 */
package com.selravan.kids.view.dialog;

public interface DialPhoneNumberCallBack {
    void okNumber(String number, boolean isPhone);

    void videoCall();

	void cancle();
}
