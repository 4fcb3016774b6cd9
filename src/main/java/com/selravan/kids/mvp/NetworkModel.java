package com.selravan.kids.mvp;

import com.android.volley.RequestQueue;
import com.selravan.kids.component.MyApplication;
import com.selravan.kids.network.HttpRequest;
import com.selravan.kids.network.SocketRequest;

/**
 * Puts requests on the application's socket or HTTP queue, tagged with this model, so that
 * onStop() can cancel whatever of them is still pending.
 */
public class NetworkModel {

    private RequestQueue socketQueue;
    private RequestQueue httpQueue;

    public void loadDataFromServer(SocketRequest<?> request) {
        socketQueue = MyApplication.getInstance().getSocketRequestQueue();
        request.setTag(this);
        socketQueue.add(request);
    }

    public void loadDataFromServer(HttpRequest<?> request) {
        httpQueue = MyApplication.getInstance().getHttpRequestQueue();
        request.setTag(this);
        httpQueue.add(request);
    }

    public void onStop() {
        if (socketQueue != null) {
            socketQueue.cancelAll(this);
        }
        if (httpQueue != null) {
            httpQueue.cancelAll(this);
        }
    }
}
