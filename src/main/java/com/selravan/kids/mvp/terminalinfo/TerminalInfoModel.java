/*
 * Sends the terminal-info query and update requests through loadDataFromServer and turns each
 * reply into a single call on the TerminalInfoHandler. A code of 0 means success. Any other code
 * becomes a failure message that carries the code and desc. A transport error becomes a failure
 * with an empty message, so the handler can tell the two kinds of failure apart by whether the
 * text is empty.
 */
package com.selravan.kids.mvp.terminalinfo;

import com.android.volley.VolleyError;
import com.selravan.kids.mvp.NetworkModel;
import com.selravan.kids.network.NetworkListener;
import com.selravan.kids.network.SocketRequest;
import com.selravan.kids.network.socket.request.QueryUserTerminalInfoParams;
import com.selravan.kids.network.socket.request.UpdateUserTerminalInfoParams;
import com.selravan.kids.network.socket.response.BasicResult;
import com.selravan.kids.network.socket.response.QueryUserTerminalInfoResult;

public class TerminalInfoModel extends NetworkModel implements ITerminalInfoModel{
    @Override public void getTerminalInfo(String userkey,String userterminalid,final TerminalInfoHandler handler) {
        loadDataFromServer(new SocketRequest(new QueryUserTerminalInfoParams(userkey,userterminalid),new NetworkListener<QueryUserTerminalInfoResult>(){
            @Override public void onError(VolleyError error) {
                handler.getTerminalInfoFailed("");
            }
            @Override public void onSuccess(final QueryUserTerminalInfoResult response) {
                if(response.code==0){
                    // Only the first element of result is passed on, so a code-0 reply is expected
                    // to carry at least one entry.
                    handler.getTerminalInfoSuccess(response.result.get(0));
                }else{
                    handler.getTerminalInfoFailed("获取失败:"+response.code+"-"+response.desc);
                }
            }
        }));
    }

    @Override public void setTerminalInfo(String userKey,String userterminalid,QueryUserTerminalInfoResult.Data info,final TerminalInfoHandler handler) {
        // All ten fields of info are copied into the request, not just the one being edited, so
        // unchanged values must already be set in info.
        loadDataFromServer(new SocketRequest(new UpdateUserTerminalInfoParams(userKey,userterminalid,info.birthday,info.grade,info.mobile,info.name,info.relation,info.height,info.weight,info.gender,info.pettype,info.areacode),
                new NetworkListener<BasicResult>(){
                    @Override public void onError(VolleyError error) {
                        handler.setTerminalInfoFailed("");
                    }
                    @Override public void onSuccess(final BasicResult response) {
                        if(response.code==0){
                            handler.setTerminalInfoSuccess();
                        }else{
                            handler.setTerminalInfoFailed("设置失败:"+response.code+"-"+response.desc);
                        }
                    }
                }));
    }
}
