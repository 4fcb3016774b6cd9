/*
 * Turns one socket command into a Volley request. getBody serializes the params to UTF-8 JSON,
 * parseNetworkResponse reads the reply into the params' result type, and deliverResponse hands it
 * to the listener, while errors go through the constructor's error listener.
 */
package com.selravan.kids.network;

import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.selravan.kids.network.socket.request.BasicParams;

import java.nio.charset.Charset;

import common.utils.GsonFactory;

/**
 * One command on the socket queue: the params go out as Gson JSON (their cmd field included),
 * the reply is parsed into params.getResponsePojo(). listener may be null.
 */
public class SocketRequest<T> extends Request<T> {

    private final BasicParams params;
    private final NetworkListener<T> listener;

    public SocketRequest(BasicParams params, final NetworkListener<T> listener) {
        // The URL only labels the request by its params class; the command itself travels in the
        // body's cmd field.
        super(Method.POST, "socket://" + params.getClass().getSimpleName(), new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (listener != null) {
                    listener.onError(error);
                }
            }
        });
        this.params = params;
        this.listener = listener;
        setShouldCache(false);
    }

    @Override
    public byte[] getBody() {
        // Gson includes the superclass's private cmd field, so the server sees the command inside
        // the JSON.
        return GsonFactory.newInstance().toJson(params).getBytes(Charset.forName("UTF-8"));
    }

    @Override
    protected Response<T> parseNetworkResponse(NetworkResponse response) {
        try {
            // Parse failures become a ParseError and reach onError instead of throwing.
            T result = Parser.parse(response, params.getResponsePojo());
            return Response.success(result, null);
        } catch (RuntimeException e) {
            return Response.error(new ParseError(e));
        }
    }

    @Override
    protected void deliverResponse(T response) {
        if (listener != null) {
            listener.onSuccess(response);
        }
    }
}
