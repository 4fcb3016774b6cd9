/*
 * Runs a one-shot heart-rate measurement over a raw socket and exposes its result as an RxJava
 * Observable. Each subscription opens a socket to the address from the server_config file and
 * sends the pre-serialized activation request. It then blocks reading replies, while a one-second
 * ticker sends a heartbeat every tenth tick and closes the socket once the countdown runs out.
 * Closing the socket ends a blocked read, so the ticker, the read loop and unsubscription all stop
 * the exchange through closeSocket. The socket lives in one field that each subscription
 * overwrites.
 */
package com.selravan.kids.mvp.heartrate;

import android.accounts.NetworkErrorException;

import com.android.volley.socket.DnsUtil;
import com.android.volley.socket.ServerAddress;
import com.android.volley.socket.SocketAddressSwitcher;
import com.android.volley.socket.SocketStack;
import com.selravan.kids.component.MyApplication;
import com.selravan.kids.network.socket.request.HeartParams;
import com.selravan.kids.network.socket.request.HeartRateActiveParams;
import com.selravan.kids.network.socket.response.HeartRateActiveResult;
import com.selravan.kids.network.socket.response.HeartRateQueryResult;
import com.google.gson.Gson;

import common.utils.GsonFactory;
import common.utils.MyLogger;
import common.utils.NetUtil;
import common.utils.ThreadTransformer;

import java.io.IOException;
import java.net.Socket;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicLong;

import rx.Observable;
import rx.Subscriber;
import rx.Subscription;
import rx.functions.Action0;
import rx.functions.Action1;
import rx.subscriptions.Subscriptions;

public class HeartRateClient {

    private final Gson gson;
    private Socket socket;
    private String json;
    private String heart;

    public HeartRateClient(String userkey, String userid, String terminalid) {
        // Both request bodies are serialized once here and reused by every subscription and
        // heartbeat.
        gson = GsonFactory.newInstance();
        json = gson.toJson(new HeartRateActiveParams(userkey, userid, terminalid));
        heart = gson.toJson(new HeartParams(userkey, userid));
    }

    public Observable<HeartRateQueryResult.Result> queryHeartRate() {
        // The connectivity check runs when queryHeartRate is called, not when the Observable is
        // subscribed.
        if (!NetUtil.checkNet(MyApplication.getInstance())) {
            return Observable.error(new NetworkErrorException("没有可用网络连接"));
        }
        return Observable.create(new Observable.OnSubscribe<HeartRateQueryResult.Result>() {
            // Seconds left before giving up. Counted down once per interval tick, and raised by 90
            // while the server reports state 2; the ticker and the reading thread both change it.
            private final AtomicLong timeout = new AtomicLong(10);
            @Override
            public void call(final Subscriber<? super HeartRateQueryResult.Result> subscriber) {
                boolean isInit = initSocket();
                if (isInit) {
                    sendParams(json);
                    // interval emits 0 after one second, so heartbeats go out at about 1, 11 and
                    // 21 seconds. Starting from 10, the eleventh tick takes the count to -1 and
                    // closes the socket, unless state 2 replies have raised it.
                    Subscription interval = Observable.interval(1, TimeUnit.SECONDS).subscribe(new Action1<Long>() {
                        @Override
                        public void call(Long aLong) {
                            if (timeout.decrementAndGet() < 0) {
                                closeSocket();
                            } else if (aLong % 10 == 0) {
                                sendParams(heart);
                            }
                        }
                    });
                    // Unsubscribing stops the ticker, so no heartbeats or timeout closes happen
                    // after the caller leaves; it also closes the socket, which ends the read below.
                    subscriber.add(interval);
                    subscriber.add(Subscriptions.create(new Action0() {
                        @Override
                        public void call() {
                            closeSocket();
                        }
                    }));
                    while (true) {
                        String data = receiveData();
                        // A null read means the socket was closed or the receive failed. A
                        // negative timeout tells the two apart: an expired countdown reports a
                        // timeout error, and anything else reports a broken connection.
                        if (data == null) {
                            if (timeout.get() < 0) {
                                subscriber.onError(new NetworkErrorException("超时"));
                            } else {
                                closeSocket();
                                subscriber.onError(new NetworkErrorException("连接中断"));
                            }
                            return;
                        }
                        HeartRateActiveResult result = gson.fromJson(data, HeartRateActiveResult.class);
                        // Replies with a nonzero code, and states other than 0 to 3, are ignored,
                        // and the loop reads again.
                        if (result.code == 0) {
                            switch (result.result.state) {
                                //成功
                                case 0:
                                case 1:
                                    closeSocket();
                                    subscriber.onNext(result.result.content);
                                    subscriber.onCompleted();
                                    return;
                                case 2:
                                    // Each state 2 reply adds 90 seconds, for example from 4 left
                                    // to 94.
                                    timeout.addAndGet(90);
                                    break;
                                case 3:
                                    closeSocket();
                                    // State 3 completes with a null item rather than an error, so
                                    // subscribers must handle null.
                                    subscriber.onNext(null);
                                    subscriber.onCompleted();
                                    return;
                                default:
                                    break;
                            }
                        }
                    }
                } else {
                    subscriber.onError(new NetworkErrorException("创建socket失败"));
                }
            }
        }).compose(new ThreadTransformer<HeartRateQueryResult.Result>());
    }

    private boolean initSocket() {
        boolean initSuccess = true;
        try {
            // Any exception, including a failed address lookup or connect, becomes false rather
            // than being thrown.
            SocketAddressSwitcher switcher = new SocketAddressSwitcher(MyApplication.getInstance().getFilesDir() + "/server_config");
            ServerAddress address = switcher.getServerAddress();
            socket = new Socket(DnsUtil.getAddress(address.ip), address.port);
            socket.setKeepAlive(true);
        } catch (Exception e) {
            e.printStackTrace();
            initSuccess = false;
        }
        return initSuccess;
    }

    /**
     * The socket field is nulled in every case, even if close throws. The ticker, the reading
     * thread and an unsubscribing caller may each close it.
     */
    private synchronized void closeSocket() {
        try {
            if (socket != null) {
                if (!socket.isClosed()) {
                    socket.close();
                }
                socket = null;
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            socket = null;
        }
    }

    private String receiveData() {
        String data = null;
        if (socket != null) {
            try {
                // Any receive exception is swallowed and yields null, which the read loop treats
                // as the end of the exchange.
                data = new String(SocketStack.receive(socket));
            } catch (Exception e) {
                e.printStackTrace();
            }
            MyLogger.jLog().i(data);
        }
        return data;
    }

    private void sendParams(String json) {
        MyLogger.jLog().i(json);
        // Read once: another thread may close and clear the field meanwhile.
        Socket socket = this.socket;
        if (socket != null) {
            try {
                SocketStack.send(socket, json.getBytes("UTF-8"));
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

}
