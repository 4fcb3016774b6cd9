package com.selravan.kids.base;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.lang.ref.WeakReference;

/**
 * Main-thread handler that passes each message to its activity's handleMessage. It holds the
 * activity weakly, so a delayed or background-posted message cannot keep a closed screen alive;
 * once the activity is gone, messages are dropped.
 */
public class MyHandler extends Handler {
    private final WeakReference<BaseActivity> activityRef;

    public MyHandler(BaseActivity activity) {
        super(Looper.getMainLooper());
        this.activityRef = new WeakReference<>(activity);
    }

    @Override
    public void handleMessage(Message msg) {
        BaseActivity activity = activityRef.get();
        if (activity != null) {
            activity.handleMessage(msg);
        }
    }
}
