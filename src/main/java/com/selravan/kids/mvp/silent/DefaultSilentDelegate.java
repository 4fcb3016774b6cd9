package com.selravan.kids.mvp.silent;

import android.content.Intent;

import com.selravan.kids.component.CmdIntentService;
import com.selravan.kids.component.MyApplication;

/**
 * Asks the message service for the waiting messages when the home screen comes to the front and
 * when another watch is selected, so that its unread counts and alerts are current. Messages
 * that arrive later come through the push channel.
 */
public class DefaultSilentDelegate implements SilentDelegate {

    private String terminalid;
    private boolean started;

    @Override
    public void changeTerminal(String terminalid) {
        boolean changed = terminalid != null && !terminalid.equals(this.terminalid);
        this.terminalid = terminalid;
        if (started && changed) {
            fetch();
        }
    }

    @Override
    public void onStart() {
        started = true;
        fetch();
    }

    @Override
    public void onStop() {
        started = false;
    }

    private void fetch() {
        MyApplication application = MyApplication.getInstance();
        Intent intent = new Intent(application, CmdIntentService.class);
        intent.setAction(CmdIntentService.ACTION_FETCH);
        application.startService(intent);
    }
}
