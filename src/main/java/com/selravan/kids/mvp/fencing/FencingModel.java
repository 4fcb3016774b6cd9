package com.selravan.kids.mvp.fencing;

import android.content.Context;

import com.android.volley.NetworkResponse;
import com.android.volley.socket.SocketClient;
import com.selravan.kids.network.Parser;
import com.selravan.kids.network.SocketRequest;
import com.selravan.kids.network.socket.request.FencingListParams;
import com.selravan.kids.network.socket.response.FencingListResult;

import common.utils.NetUtil;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * The fences of one watch, for drawing on a map. The request runs off the main thread and the
 * reply (any code) is delivered on it. Without a network, or when the request fails, the
 * observable completes without a value: the map simply shows no fences.
 */
public class FencingModel {

    public Observable<FencingListResult> getFencings(final String userkey, final String terminalid, Context context) {
        final Context appContext = context.getApplicationContext();
        return Observable.create(new Observable.OnSubscribe<FencingListResult>() {
            @Override
            public void call(Subscriber<? super FencingListResult> subscriber) {
                FencingListResult result = null;
                if (NetUtil.checkNet(appContext)) {
                    try {
                        NetworkResponse response = SocketClient.initSocketNetwork(appContext)
                                .performRequest(new SocketRequest<>(new FencingListParams(userkey, terminalid), null));
                        result = Parser.parse(response, FencingListResult.class);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                if (!subscriber.isUnsubscribed()) {
                    if (result != null) {
                        subscriber.onNext(result);
                    }
                    subscriber.onCompleted();
                }
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
    }
}
