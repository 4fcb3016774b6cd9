package com.selravan.kids.mvp.chat;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

/**
 * Base of a controller that runs one activity's screen in its place: it sets the activity's
 * layout and passes the usual activity calls through to it.
 */
public class ViewController {

    protected final Activity context;

    public ViewController(Activity context, int layoutResId) {
        this.context = context;
        context.setContentView(layoutResId);
    }

    public View findViewById(int id) {
        return context.findViewById(id);
    }

    public Intent getIntent() {
        return context.getIntent();
    }

    public String getString(int resId) {
        return context.getString(resId);
    }

    public void startActivity(Intent intent) {
        context.startActivity(intent);
    }

    public void finish() {
        context.finish();
    }
}
