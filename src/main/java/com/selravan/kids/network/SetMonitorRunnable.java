package com.selravan.kids.network;

import android.os.Handler;
import android.os.Message;

import com.android.volley.NetworkResponse;
import com.android.volley.socket.SocketClient;
import com.selravan.kids.component.MyApplication;
import com.selravan.kids.network.socket.request.SetMonitorParams;
import com.selravan.kids.network.socket.response.BasicResult;
import com.selravan.kids.network.socket.response.Phone;

/**
 * Asks the server to put the watch into listen-in mode ("setmonitor") and tells the screen how
 * it went: what 1 the watch is ready (obj is the watch's phone, which the screen then dials),
 * 3 the watch is powered off (reply code 2), 2 any other failure.
 */
public class SetMonitorRunnable implements Runnable {

    public static final int MONITOR_OK = 1;
    public static final int MONITOR_FAILED = 2;
    public static final int MONITOR_POWER_OFF = 3;

    /**
     * Reply code of a watch that is powered off.
     */
    static final int CODE_POWER_OFF = 2;

    private final Handler handler;
    private final SetMonitorParams params;
    private final Phone phone;

    public SetMonitorRunnable(Handler handler, SetMonitorParams params, Phone phone) {
        this.handler = handler;
        this.params = params;
        this.phone = phone;
    }

    @Override
    public void run() {
        int what = MONITOR_FAILED;
        try {
            NetworkResponse response = SocketClient.initSocketNetwork(MyApplication.getInstance())
                    .performRequest(new SocketRequest<>(params, null));
            BasicResult result = Parser.parse(response, BasicResult.class);
            if (result != null) {
                if (result.code == 0) {
                    what = MONITOR_OK;
                } else if (result.code == CODE_POWER_OFF) {
                    what = MONITOR_POWER_OFF;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        Message message = handler.obtainMessage(what);
        if (what == MONITOR_OK) {
            message.obj = phone;
        }
        handler.sendMessage(message);
    }
}
