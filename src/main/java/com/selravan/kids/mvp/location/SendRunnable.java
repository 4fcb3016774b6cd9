/*
 * Opens the location socket to the address read from a server_config file in the app's files
 * directory, sends the request, and hands the socket to a ReceiveRunnable on another thread. This
 * thread then checks the callback once a second. When checkTimeout reports expiry, it flags
 * closeSocketBySelf and closes the socket, which unblocks the reader so that it reports state 2
 * rather than a failure. Every 25 ticks it resends the heartbeat string. If the connection cannot
 * be opened, state 1 is reported and nothing else runs.
 */
package com.selravan.kids.mvp.location;

import android.os.SystemClock;

import com.android.volley.socket.DnsUtil;
import com.android.volley.socket.ServerAddress;
import com.android.volley.socket.SocketAddressSwitcher;
import com.android.volley.socket.SocketStack;
import com.selravan.kids.component.MyApplication;
import com.selravan.kids.network.socket.response.LocationResult;

import common.utils.MyLogger;
import common.utils.NetUtil;

import java.io.IOException;
import java.net.Socket;

public class SendRunnable implements Runnable {

    private LocationCallBack callback;
    private String params;
    private String heart;

    private Socket socket;

    public SendRunnable(String params, LocationCallBack callback, String heart) {
        this.callback = callback;
        this.params = params;
        this.heart = heart;
    }

    @Override
    public void run() {
        if (!initSocket()) {
            callBack(1, null);
            return;
        } else {
            sendParams(params);
            // The reader must start after the request is sent and before this thread goes into its
            // polling loop.
            NetUtil.execute(new ReceiveRunnable(socket, callback));
            int i = 0;
            while (true) {
                if (callback.checkTimeout()) {
                    //  接收线程可能会阻止在这里
                    callback.closeSocketBySelf = true;
                    closeSocket();
                    break;
                }
                SystemClock.sleep(1000);
                // With one tick per second, i reaches 25, 50, 75 and so on, so a heartbeat goes
                // out about every 25 seconds.
                i++;
                // 每个 25s 发送一次心跳包
                if (i % 25 == 0) {
                    sendParams(heart);
                }
            }
        }
    }

    /**
     * This is used only before the reader exists, so the connect failure is reported here with
     * state 1.
     */
    private void callBack(int state, LocationResult.Data data) {
        if (callback != null) {
            if (data != null) {
                data.googleLat = data.origilat;
                data.googleLng = data.origilng;
            }
            callback.onReceiveLocation(state, data);
        }
    }

    private boolean initSocket() {
        try {
            String filesDir = MyApplication.getInstance().getFilesDir().getAbsolutePath();
            String configPath = filesDir + "/server_config";
            ServerAddress address = new SocketAddressSwitcher(configPath).getServerAddress();
            // The host is resolved through DnsUtil, and keep-alive is turned on for the long-lived
            // connection.
            socket = new Socket(DnsUtil.getAddress(address.ip), address.port);
            socket.setKeepAlive(true);
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
        return true;
    }

    private void closeSocket() {
        if (socket != null) {
            try {
                if (!socket.isClosed()) {
                    socket.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                // The field is cleared even when close throws, so a second call does nothing.
                socket = null;
            }
        }
    }

    private void sendParams(String params) {
        MyLogger.jLog().i(params);
        try {
            SocketStack.send(socket, params.getBytes("UTF-8"));
        } catch (IOException e) {
            e.printStackTrace();
            // A failed send invalidates the callback, but the polling loop keeps running until
            // checkTimeout ends it.
            callback.invalidate();
        }
    }
}
