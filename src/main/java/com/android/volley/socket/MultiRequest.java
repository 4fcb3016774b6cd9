/*
 * Holds one pending request body for a series of exchanges on a single socket, and the series
 * continues only while a subclass queues a body with newRequest.
 */
package com.android.volley.socket;

import android.util.Log;

import java.nio.charset.Charset;

public abstract class MultiRequest {

    private byte[] nextRequestData;

    private boolean hasNext;

    public boolean hasNext() {
        return hasNext;
    }

    public byte[] next() {
        return this.nextRequestData;
    }

    protected void newRequest(String request) {
        this.nextRequestData = request.getBytes();
        hasNext = true;
    }

    public void onResponse(byte[] bytes) {
        // Clearing hasNext before the subclass callback lets it queue a follow-up, and if it
        // queues none the loop stops.
        hasNext = false;
        Log.i("kids", new String(bytes, Charset.forName("UTF-8")));
        Log.i("kids", new String(bytes, Charset.forName("GB2312")));
        onResponse(new String(bytes));
    }

    protected abstract void onResponse(String result);
}
