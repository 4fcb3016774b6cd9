// Stand-in for the Getui push SDK: PushManager (a stand-in; the real one keeps a connection to the push
// service, which this machine cannot reach). It records initialize(); a run or a test hands the app a push
// with deliverClientId / deliverPayload, which send the broadcast that
// com.selravan.kids.component.GetuiReceiver reads (Bundle "action" 10002 + "clientid", or 10001 + "payload").
package com.igexin.sdk;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

public class PushManager {
    public static final int ACTION_PAYLOAD = 10001;
    public static final int ACTION_CLIENT_ID = 10002;
    static final String RECEIVER_CLASS = "com.selravan.kids.component.GetuiReceiver";

    private static PushManager instance;

    private Context context;
    private Class<?> userServiceClass;
    private int initializeCount;

    private PushManager() {
    }

    public static synchronized PushManager getInstance() {
        if (instance == null) {
            instance = new PushManager();
        }
        return instance;
    }

    public synchronized void initialize(Context context, Class<?> userServiceClass) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        this.userServiceClass = userServiceClass;
        initializeCount++;
    }

    // ---- record getters (for tests) ----

    public synchronized boolean isInitialized() {
        return context != null;
    }

    public synchronized int getInitializeCount() {
        return initializeCount;
    }

    public synchronized Class<?> getUserServiceClass() {
        return userServiceClass;
    }

    // ---- hand-in (for runs and tests) ----

    /** The push service gave this device a client id: broadcasts action 10002 with "clientid". */
    public void deliverClientId(String clientId) {
        Bundle extras = new Bundle();
        extras.putInt("action", ACTION_CLIENT_ID);
        extras.putString("clientid", clientId);
        send(extras);
    }

    /** A pass-through message arrived: broadcasts action 10001 with the "payload" bytes. */
    public void deliverPayload(byte[] payload) {
        Bundle extras = new Bundle();
        extras.putInt("action", ACTION_PAYLOAD);
        extras.putByteArray("payload", payload);
        send(extras);
    }

    /** Forgets the initialisation (for tests). */
    public static synchronized void reset() {
        instance = null;
    }

    private void send(Bundle extras) {
        Context ctx;
        synchronized (this) {
            ctx = context;
        }
        if (ctx == null) {
            throw new IllegalStateException("PushManager.initialize(...) was not called");
        }
        Intent intent = new Intent();
        intent.setComponent(new ComponentName(ctx.getPackageName(), RECEIVER_CLASS));
        intent.putExtras(extras);
        ctx.sendBroadcast(intent);
    }
}
