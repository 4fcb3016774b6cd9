package com.selravan.kids.network;

import com.android.volley.VolleyError;

/**
 * Receives the outcome of a SocketRequest or HttpRequest on the main thread: the parsed reply, or
 * the transport or parse error.
 */
public interface NetworkListener<T> {

    void onSuccess(T response);

    void onError(VolleyError error);
}
