/*
 * Reads responses from an already connected socket on a background thread and turns each into a
 * state code for a LocationCallBack. SendRunnable opens the socket, starts this reader, and sets
 * closeSocketBySelf before it closes the socket. Responses with a non-zero code, state 2 or an
 * unknown state keep the loop waiting. A watch fix or power-off gives 200, offline states 3 to 5
 * give 102, and a null read ends the loop with 2 or 1.
 */
package com.selravan.kids.mvp.location;

import com.android.volley.socket.SocketStack;
import com.selravan.kids.network.socket.response.LocationActiveResult;
import com.selravan.kids.network.socket.response.LocationResult;
import com.google.gson.Gson;

import common.utils.GsonFactory;
import common.utils.MyLogger;

import java.net.Socket;

public class ReceiveRunnable implements Runnable {

    private Socket socket;
    private LocationCallBack callBack;
    private Gson gson;

    public ReceiveRunnable(Socket socket, LocationCallBack callBack) {
        this.socket = socket;
        this.callBack = callBack;
    }

    @Override
    public void run() {
        gson = GsonFactory.newInstance();
        // The remaining time is checked only between reads, so a blocked receive is ended by
        // SendRunnable closing the socket, not by this condition.
        while (callBack.getTimeout() > 0) {
            String response = receiveData();
            if (response == null) {
                // Socket 未建立或已断开
                if (callBack.closeSocketBySelf) {
                    // Socket 是自己关闭的, 则不触发定位失败
                    callBack.onReceiveLocation(2, null);
                } else {
                    // Socket 非自己关闭的, 则触发定位失败, 因为已经失败了
                    callBack.onReceiveLocation(1, null);
                    // 定位失败,使其他定位回调失效
                    callBack.invalidate();
                }
                return;
            } else {
                LocationActiveResult result = gson.fromJson(response, LocationActiveResult.class);
                if (result.code != 0) {
                    continue;
                }
                switch (result.result.state) {
                    case 0:// 接收到目标返回的坐标数据, 终端(手表)的坐标
                    case 1:// 终端关机
                        // The watch fix and the power-off state share a case, so both deliver 200
                        // with the content and end the loop.
                        callBack(200, result.result.content, true);
                        break;
                    case 2:
                        // 接收到手机返回的手机当前的坐标数据，并非终端(手表)的坐标, 数据无效, 等待下一个数据
                        // 但是要更新地图上的手机位置
                        callBack(101, result.result.content, false);
                        // The result is not final, so the callback stays valid for the watch's own
                        // answer.
                        continue;
                    case 3:
                    case 4:
                    case 5:
                        // 接收到失败状态, 终端(手表)是不在线的
                        callBack(102, null, true);
                        break;
                    default:
                        continue;
                }
            }
            // Reached only after a final case (0, 1, 3, 4, 5), because every other path uses
            // continue or return.
            break;
        }
    }

    /**
     * With isFinal true the callback is invalidated before delivery, so this is its last result.
     */
    private void callBack(int state, LocationResult.Data data, boolean isFinal) {
        // Invalidating before delivery means a result arriving later from elsewhere is treated as
        // stale.
        if (isFinal) {
            callBack.invalidate();
        }
        // The original coordinates are copied unchanged into the google fields that the map reads.
        if (data != null) {
            data.googleLat = data.origilat;
            data.googleLng = data.origilng;
        }
        callBack.onReceiveLocation(state, data);
    }

    /**
     * Any exception is swallowed and yields null, which run treats as a closed or broken socket.
     */
    private String receiveData() {
        String result = null;
        try {
            result = new String(SocketStack.receive(socket));
        } catch (Exception e) {
            e.printStackTrace();
        }
        MyLogger.jLog().i(result);
        return result;
    }
}
