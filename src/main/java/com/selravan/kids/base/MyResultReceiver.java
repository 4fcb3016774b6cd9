package com.selravan.kids.base;

import android.os.Bundle;
import android.os.Handler;
import android.os.ResultReceiver;

import java.lang.ref.WeakReference;

/**
 * Carries a service's result back to the activity that started it: onReceiveResult runs on the
 * given handler's thread and is passed to the activity's onReceiveResult. The activity is held
 * weakly; a result arriving after it is gone is dropped.
 */
public class MyResultReceiver extends ResultReceiver {
    private final WeakReference<BaseActivity> activityRef;

    public MyResultReceiver(Handler handler, BaseActivity activity) {
        super(handler);
        this.activityRef = new WeakReference<>(activity);
    }

    @Override
    protected void onReceiveResult(int resultCode, Bundle resultData) {
        BaseActivity activity = activityRef.get();
        if (activity != null) {
            activity.onReceiveResult(resultCode, resultData);
        }
    }
}
