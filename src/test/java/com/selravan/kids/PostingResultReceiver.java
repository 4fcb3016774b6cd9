package com.selravan.kids;

import android.os.Bundle;
import android.os.Handler;
import android.os.ResultReceiver;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

/**
 * ResultReceiver as the phone runs it: a result sent from a service's thread reaches onReceiveResult
 * on the receiver's handler (the activity's main thread), where Robolectric's own shadow calls it on
 * the sending thread. For tests whose screens update their views from a service's result.
 */
@Implements(ResultReceiver.class)
public class PostingResultReceiver {
    @RealObject private ResultReceiver real;

    @Implementation
    protected void send(final int resultCode, final Bundle resultData) {
        Runnable receive = () -> ReflectionHelpers.callInstanceMethod(real, "onReceiveResult",
                ClassParameter.from(int.class, resultCode), ClassParameter.from(Bundle.class, resultData));
        Handler handler = ReflectionHelpers.getField(real, "mHandler");
        if (handler != null) {
            handler.post(receive);
        } else {
            receive.run();
        }
    }
}
