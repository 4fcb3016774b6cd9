/*
 * Places a video call to a watch over a raw socket and reports the outcome as an Rx Observable.
 * The constructor serializes the call request and the heartbeat to JSON once. Subscribing opens a
 * socket to the address read from the server_config file and sends the request. It then blocks
 * reading replies, while a one-second ticker counts down the wait budget and sends a heartbeat
 * every ten ticks. The first reply that carries a real state ends the stream. A failed read ends
 * it with an error instead. The socket field is shared by the reading thread, the ticker and
 * unsubscribe.
 */
package com.selravan.kids.mvp.video;

import android.accounts.NetworkErrorException;

import com.android.volley.socket.DnsUtil;
import com.android.volley.socket.ServerAddress;
import com.android.volley.socket.SocketAddressSwitcher;
import com.android.volley.socket.SocketStack;
import com.selravan.kids.component.MyApplication;
import com.selravan.kids.network.socket.request.HeartParams;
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

public class CallUpWatchClient {
    private final Gson gson = GsonFactory.newInstance();
    /**
     * Built once in the constructor and sent again as-is on each subscription.
     */
    private       String json,heart;
    private Socket socket;
    public CallUpWatchClient(String userkey,String userid,String terminalid){
        json=gson.toJson(new VideoCallParams(userkey,userid,terminalid));
        heart=gson.toJson(new HeartParams(userkey,userid));
    }
    public Observable<VideoCallResult.Result> callUp() {
        // Without a network the call fails at once, before any socket is opened.
        if(!NetUtil.checkNet(MyApplication.getInstance()))
            return Observable.error(new NetworkErrorException("没有可用网络连接"));
        return Observable.create(new Observable.OnSubscribe<VideoCallResult.Result>() {
            // Wait budget in seconds. It drops by one each second and grows by 30 per code-100
            // reply, so one such reply gives 20 + 30 = 50 seconds. Atomic because the ticker
            // thread and the reading thread both change it.
            private final AtomicLong timeout = new AtomicLong(20L);
            @Override public void call(Subscriber<? super VideoCallResult.Result> subscriber) {
                // Connects on the subscribing thread; the Socket constructor blocks until the
                // connection is made or fails.
                boolean success = initSocket();
                if (success) {
                    sendParams(json);
                    Subscription subscription = Observable.interval(1, TimeUnit.SECONDS).subscribe(new Action1<Long>() {
                        @Override public void call(Long aLong) {
                            // Starting from 20, the budget drops below zero on tick 21 if no
                            // code-100 reply arrives. Closing the socket then makes the blocked
                            // read return null, which ends the loop with the timeout error.
                            if(timeout.decrementAndGet()<0){
                                closeSocket();
                            }else if(aLong!=0&&aLong%10==0){
                                sendParams(heart);
                            }
                        }
                    });
                    // Tied to the subscriber so the ticker stops when it unsubscribes; the socket
                    // is closed then too, which ends the read below.
                    subscriber.add(subscription);
                    subscriber.add(Subscriptions.create(new Action0() {
                        @Override public void call() {
                            closeSocket();
                        }
                    }));
                    // Loops until a reply carries both state and iflogin, or until a read fails.
                    while (true) {
                        String data = receiveData();
                        // null means the read failed or the socket is gone: a spent budget is
                        // reported as a timeout, anything else as a broken connection.
                        if(data==null){
                            closeSocket();
                            if(timeout.get()<0){
                                subscriber.onError(new NetworkErrorException("超时"));
                            }else{
                                subscriber.onError(new NetworkErrorException("连接中断"));
                            }
                            break;
                        }else{
                            Logger.i(data);
                            VideoCallResult result = gson.fromJson(data, VideoCallResult.class);
                            // Code 100 is treated as an interim reply: it adds 30 seconds of
                            // budget and the loop keeps reading.
                            if(result.code == 100){
                                timeout.addAndGet(30);
                            }else{
                                // Result's constructor presets both fields to -1, so a reply that
                                // does not set them, or sets them to -1, is skipped and the loop
                                // keeps waiting.
                                if (result.result.state != -1&&result.result.iflogin != -1) {
                                    switch (result.result.state){
                                        // States 0 and 2 emit the result and complete; any other
                                        // state completes with no value. Completing releases the
                                        // ticker. The socket is closed first either way.
                                        case 0:
                                        case 2:
                                            closeSocket();
                                            subscriber.onNext(result.result);
                                            subscriber.onCompleted();
                                            break;
                                        default:
                                            closeSocket();
                                            subscriber.onCompleted();
                                    }
                                    // Leaves the read loop once the stream has been completed.
                                    break;
                                }
                            }
                        }

                    }
                } else {
                    // Any failure to resolve or connect surfaces here as a single error.
                    subscriber.onError(new NetworkErrorException("创建socket失败"));
                }

            }
        }).compose(new ThreadTransformer<VideoCallResult.Result>());
    }

    /**
     * The server address comes from the server_config file in the app's files directory, and its
     * host is resolved through DnsUtil. Any exception, including one from those steps, returns
     * false.
     */
    private boolean initSocket(){
        boolean initSuccess = true;
        try {
            SocketAddressSwitcher addressSwitcher = new SocketAddressSwitcher(MyApplication.getInstance().getFilesDir()+"/server_config");
            ServerAddress address = addressSwitcher.getServerAddress();
            socket = new Socket(DnsUtil.getAddress(address.ip), address.port);
            socket.setKeepAlive(true);
        } catch (Exception e) {
            e.printStackTrace();
            initSuccess = false;
        }
        return initSuccess;
    }


    /**
     * Synchronized because the reader, the ticker and unsubscribe may all call it. The field is
     * cleared in finally, so later sends are skipped and later reads return null even if close
     * threw.
     */
    private synchronized void closeSocket(){
        if ( socket!= null) {
            try {
                if(!socket.isClosed()){
                    socket.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }finally {
                socket = null;
            }
        }
    }

    /**
     * Returns null when no socket is left or the receive throws; callLoop treats that null as the
     * end of the connection.
     */
    private String receiveData() {
        String data = null;
        if ( socket!= null) {
            try {
                data = new String(SocketStack.receive(socket));
            } catch (Exception e) {
                e.printStackTrace();
            }
            MyLogger.jLog().i(data);
        }
        return data;
    }
    /**
     * Send failures and a missing socket are only logged, so a lost heartbeat does not stop the
     * call.
     */
    private void sendParams(String data){
        MyLogger.jLog().i(data);
        // Read once: another thread may close and clear the field meanwhile.
        Socket socket = this.socket;
        if ( socket!= null) {
            try {
                SocketStack.send(socket,data.getBytes("UTF-8"));
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }
}
