/*
 * Implements IHeartRateModel with three socket requests through the inherited loadDataFromServer:
 * reading heart-rate settings, updating them, and querying heart-rate data for a date. On a zero
 * code each success goes to the handler, and the two reads also store the result in
 * TerminalDefault for that terminal. A nonzero code goes to handler.error with the server's code
 * and desc. Network failures are only printed, so the handler hears nothing when the request
 * itself fails.
 */
package com.selravan.kids.mvp.heartrate;

import com.android.volley.VolleyError;
import com.selravan.kids.config.userdefault.TerminalDefault;
import com.selravan.kids.mvp.NetworkModel;
import com.selravan.kids.network.NetworkListener;
import com.selravan.kids.network.SocketRequest;
import com.selravan.kids.network.socket.request.HeartRateModeQueryParams;
import com.selravan.kids.network.socket.request.HeartRateModeUpdateParams;
import com.selravan.kids.network.socket.request.HeartRateQueryParams;
import com.selravan.kids.network.socket.response.BasicResult;
import com.selravan.kids.network.socket.response.HeartRateModeQueryResult;
import com.selravan.kids.network.socket.response.HeartRateQueryResult;

public class HeartRateModel extends NetworkModel implements IHeartRateModel {

    @Override
    public void getHeartRateSettings(String userKey, final String terminalid, final IHeartRateHandler handler) {
        HeartRateModeQueryParams params = new HeartRateModeQueryParams(userKey, terminalid);
        SocketRequest<HeartRateModeQueryResult> socketRequest = new SocketRequest<>(params, new NetworkListener<HeartRateModeQueryResult>() {

            @Override
            public void onError(VolleyError error) {
                // A transport failure is printed only; no handler callback runs, so a caller
                // waiting on one gets no answer.
                error.printStackTrace();
            }

            @Override
            public void onSuccess(HeartRateModeQueryResult response) {
                if (response.code == 0) {
                    // The handler is notified before the settings are written to TerminalDefault.
                    handler.getHeartRateSttingsSuccess(response.result);
                    TerminalDefault terminalDefault = new TerminalDefault(terminalid);
                    terminalDefault.setHeartRateSettings(response.result);
                } else {
                    handler.error(response.code, response.desc);
                }
            }
        });
        loadDataFromServer(socketRequest);
    }

    @Override
    public void updateHeartRateSettings(String userKey, String terminalid, final HeartRateModeQueryResult.Result info, final IHeartRateHandler handler) {
        // Only btime, etime, mode and heartrateopen from info are sent. A successful update is not
        // cached locally.
        HeartRateModeUpdateParams params = new HeartRateModeUpdateParams(userKey, terminalid, info.btime, info.etime, info.mode, info.heartrateopen);
        SocketRequest<BasicResult> socketRequest = new SocketRequest<>(params, new NetworkListener<BasicResult>() {

            @Override
            public void onError(VolleyError error) {
                error.printStackTrace();
            }

            @Override
            public void onSuccess(BasicResult response) {
                if (response.code == 0) {
                    handler.setHeartRateSttingsSuccess();
                } else {
                    handler.error(response.code, response.desc);
                }
            }
        });
        loadDataFromServer(socketRequest);
    }

    @Override
    public void queryHeartRate(String userKey, final String terminalid, String strdate, final IHeartRateHandler handler) {
        HeartRateQueryParams heartRateQueryParams = new HeartRateQueryParams(userKey, terminalid, strdate);
        SocketRequest<HeartRateQueryResult> socketRequest = new SocketRequest<>(heartRateQueryParams, new NetworkListener<HeartRateQueryResult>() {

            @Override
            public void onError(VolleyError error) {
                // As in the other requests, a network failure leaves the handler without any
                // callback.
                error.printStackTrace();
            }

            @Override
            public void onSuccess(HeartRateQueryResult response) {
                if (response.code == 0) {
                    handler.queryHeartRateSuccess(response.result);
                    TerminalDefault terminalDefault = new TerminalDefault(terminalid);
                    // The whole response is stored for this terminal, not just response.result.
                    terminalDefault.setHeartRateList(response);
                } else {
                    handler.error(response.code, response.desc);
                }
            }
        });
        loadDataFromServer(socketRequest);
    }
}
