/*
 * Callbacks through which AddWatchModel reports the outcome of an add-terminal request.
 */
package com.selravan.kids.mvp.fillwatchinfo;

public interface EventHandler{
    void onSuccessAdmin(String terminalid,String userterminalid);
    void onSuccessOthers();
    void onNetworkError();
    void onError(int code, String phone);
}
