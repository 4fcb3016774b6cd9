// Replacement for RxPermissions (com.tbruyelle.rxpermissions, RxJava 1 flavour): a small working
// implementation written for this project (not the library's code). request(...) emits one Boolean, true
// when every permission is granted. When some are missing and the context is an Activity, it asks the
// system (ActivityCompat.requestPermissions, request code REQUEST_CODE; the answer also reaches the
// activity's onRequestPermissionsResult) and then emits the state as re-checked right after asking: it
// does not wait for the dialog.
package com.tbruyelle.rxpermissions;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

import java.util.ArrayList;
import java.util.List;

import rx.Observable;
import rx.functions.Func0;

public class RxPermissions {
    /** Request code used with ActivityCompat.requestPermissions (unused by the app's own codes 0..10). */
    public static final int REQUEST_CODE = 42;

    private final Context context;

    private RxPermissions(Context context) {
        this.context = context;
    }

    public static RxPermissions getInstance(Context context) {
        return new RxPermissions(context);
    }

    public Observable<Boolean> request(final String... permissions) {
        return Observable.defer(new Func0<Observable<Boolean>>() {
            @Override
            public Observable<Boolean> call() {
                List<String> missing = missing(permissions);
                if (!missing.isEmpty() && context instanceof Activity && Build.VERSION.SDK_INT >= 23) {
                    ActivityCompat.requestPermissions((Activity) context, missing.toArray(new String[0]), REQUEST_CODE);
                    missing = missing(permissions);
                }
                return Observable.just(missing.isEmpty());
            }
        });
    }

    private List<String> missing(String[] permissions) {
        List<String> missing = new ArrayList<String>();
        for (String p : permissions) {
            if (ContextCompat.checkSelfPermission(context, p) != PackageManager.PERMISSION_GRANTED) {
                missing.add(p);
            }
        }
        return missing;
    }
}
