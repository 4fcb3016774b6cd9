/*
 * Builds add-terminal requests for a watch identified either by cid or by wid, sends them through
 * the inherited loadDataFromServer, and turns each server reply into exactly one EventHandler
 * callback. Both public entry points split the mobile string on a colon and share one send path. A
 * private helper also posts a detach-notice setting and, outside old-man mode, two silence windows
 * for a terminal id, all without response listeners.
 */
package com.selravan.kids.mvp.fillwatchinfo;

import com.android.volley.VolleyError;
import com.selravan.kids.config.userdefault.AppDefault;
import com.selravan.kids.mvp.NetworkModel;
import com.selravan.kids.network.NetworkListener;
import com.selravan.kids.network.SocketRequest;
import com.selravan.kids.network.socket.request.AddTerminalParams;
import com.selravan.kids.network.socket.request.SaveDetachNoticeParams;
import com.selravan.kids.network.socket.request.SaveSilenceParams;
import com.selravan.kids.network.socket.response.AddTerminalResult;

public class AddWatchModel extends NetworkModel{

    /**
     * Precondition: mobile must contain a colon, or split[1] throws
     * ArrayIndexOutOfBoundsException. For "a:b" the phone argument is "b" and the last constructor
     * argument is "a". The wid slot is sent as an empty string.
     */
    public void addWatchCid(final String cid, String userkey, String userid, final EventHandler handler, String mobile, String terminalname, String relation, int height, int weight, int gender, String formatDate,int pettype){
        String[] split = mobile.split(":");
        AddTerminalParams params = new AddTerminalParams("", cid, userid, userkey, split[1], terminalname, relation, height,
                weight, gender, formatDate,pettype,split[0]);
        send(params, handler);
    }

    /**
     * Same split rule as addWatchCid, but here the cid slot is the empty string.
     */
    public void addWatchWid(final String wid,String userkey,String userid,final EventHandler handler,String mobile,String terminalname,String relation,int height,int weight,int gender,String formatDate,int pettype){
        String[] split = mobile.split(":");
        AddTerminalParams params = new AddTerminalParams(wid, "", userid, userkey, split[1], terminalname, relation, height,
                weight, gender, formatDate,pettype,split[0]);
        send(params, handler);
    }

    private void send(AddTerminalParams params, final EventHandler handler) {
        loadDataFromServer(new SocketRequest(params, new NetworkListener<AddTerminalResult>() {
            @Override
            public void onSuccess(AddTerminalResult response) {
                // Code 0 with confirmstate 1 reports owner or non-owner success. Code 0 with any
                // other confirmstate becomes onError(-1, ownerphone). Any nonzero code is passed
                // through with a null phone.
                if (response.code == 0) {
                    if(response.result.confirmstate==1) {
                        if (response.result.isOwner == 1) {
                            handler.onSuccessAdmin(response.result.terminalid, response.result.userterminalid);
                        } else {
                            handler.onSuccessOthers();
                        }
                    }else{
                        handler.onError(-1, response.result.ownerphone);
                    }
                } else {
                    handler.onError(response.code, null);
                }
            }

            @Override
            public void onError(VolleyError error) {
                // Transport failures carry no code, so the handler only learns that the request
                // failed.
                handler.onNetworkError();
            }
        }));
    }

    private void addSilenceAndNotice(String terminalid){
        AppDefault appDefault = new AppDefault();
        String userid = appDefault.getUserid();
        String userkey = appDefault.getUserkey();
        // The listener is null, so the results of these requests are reported nowhere. The silence
        // windows 08:00-12:00 and 14:00-17:00 are skipped when AppDefault reports old-man mode.
        loadDataFromServer(new SocketRequest(new SaveDetachNoticeParams(userkey,userid,terminalid,"00:00","23:59",1,0x7f),null));
        if (!appDefault.isOldManMode()) {
            loadDataFromServer(new SocketRequest(new SaveSilenceParams(userkey, userid, terminalid, "08:00", "12:00", 0, 0x3e), null));
            loadDataFromServer(new SocketRequest(new SaveSilenceParams(userkey, userid, terminalid, "14:00", "17:00", 0, 0x3e), null));
        }
    }
}
