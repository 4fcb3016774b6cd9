package com.selravan.kids.activities;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.selravan.kids.R;
import com.selravan.kids.base.BaseActivity;
import com.selravan.kids.config.userdefault.AppDefault;
import com.selravan.kids.config.userdefault.UserTerminalDefault;
import com.selravan.kids.mvp.location.LocationCallBack;
import com.selravan.kids.mvp.location.MyLocationClient;
import com.selravan.kids.mvp.map.MapUtil;
import com.selravan.kids.network.socket.response.LocationResult;
import com.selravan.kids.network.socket.response.QueryUserTerminalInfoResult;
import com.selravan.kids.network.socket.response.TerminallistResult;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Sets the clock of the watch in the "terminal" extra (offered when its config has time_set == 1).
 * The button opens the clock-sync stream (MyLocationClient.syncTime, cmd "synctime"), which tells
 * the watch to set its clock; the screen shows the phone's time and the time the watch reports
 * once it took the command, or why it did not (offline, powered off, no answer, no connection).
 */
public class SetWatchTimeActivity extends BaseActivity implements View.OnClickListener {

    private static final String SHOWN_FORMAT = "yyyy-MM-dd HH:mm:ss";

    private TerminallistResult.Terminal terminal;
    private TextView phone_time_tv, watch_time_tv, sync_state_tv;
    private View sync_time_btn;
    /**
     * The stream in progress, or null. Answers of any other stream are dropped.
     */
    private LocationCallBack running;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_set_watch_time);
        terminal = getTerminal();

        QueryUserTerminalInfoResult.Data info = new UserTerminalDefault(terminal.userterminalid).getInfo();
        String title = getString(new AppDefault().isPetMode() ? R.string.pet_manage_watch_time : R.string.manage_watch_time);
        setupTitleIcon(info, terminal.terminalid, terminal.userterminalid, title);

        findViewById(R.id.title_bar_left_iv).setOnClickListener(this);
        sync_time_btn = findViewById(R.id.sync_time_btn);
        sync_time_btn.setOnClickListener(this);
        phone_time_tv = (TextView) findViewById(R.id.phone_time_tv);
        watch_time_tv = (TextView) findViewById(R.id.watch_time_tv);
        sync_state_tv = (TextView) findViewById(R.id.sync_state_tv);
        showPhoneTime();
    }

    @Override
    protected void onDestroy() {
        // Ends the stream's budget, so its threads close the socket and stop.
        if (running != null) {
            running.invalidate();
            running = null;
        }
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.title_bar_left_iv:
                finish();
                break;
            case R.id.sync_time_btn:
                syncTime();
                break;
            default:
                break;
        }
    }

    private void showPhoneTime() {
        phone_time_tv.setText(new SimpleDateFormat(SHOWN_FORMAT, Locale.US).format(new Date()));
    }

    private void syncTime() {
        if (running != null) {
            return;
        }
        showPhoneTime();
        sync_state_tv.setText(R.string.set_watch_time_sending);
        sync_time_btn.setEnabled(false);
        showProgress();
        SyncCallBack callBack = new SyncCallBack();
        running = callBack;
        AppDefault appDefault = new AppDefault();
        MyLocationClient.syncTime(callBack, appDefault.getUserkey(), appDefault.getUserid(), terminal.terminalid);
    }

    /**
     * States as LocationCallBack names them: 101 the watch took the command (content carries its
     * new time in curdatetime), 200 its final answer (content null: powered off), 102 offline,
     * 1 broken stream, 2 no answer in time. The first of them ends this sync.
     */
    private void onSyncState(LocationCallBack callBack, int state, LocationResult.Data content) {
        if (callBack != running || isDestroyed) {
            return;
        }
        int message;
        switch (state) {
            case 101:
                message = R.string.set_watch_time_done;
                showWatchTime(content);
                break;
            case 200:
                if (content == null) {
                    message = R.string.watch_power_off;
                } else {
                    message = R.string.set_watch_time_done;
                    showWatchTime(content);
                }
                break;
            case 102:
                message = R.string.set_watch_time_offline;
                break;
            case 1:
                message = R.string.app_no_connection;
                break;
            default:
                message = R.string.set_watch_time_timeout;
                break;
        }
        running = null;
        // Nothing more is awaited: the stream is closed by ending its budget.
        callBack.invalidate();
        hideProgress();
        sync_time_btn.setEnabled(true);
        sync_state_tv.setText(message);
    }

    private void showWatchTime(LocationResult.Data content) {
        showPhoneTime();
        // Only a time the watch reported is shown; MapUtil would fall back to the phone's clock.
        if (content != null && content.curdatetime != null) {
            watch_time_tv.setText(shownTime(MapUtil.getDateTime(terminal.terminalid, content.curdatetime)));
        }
    }

    /**
     * Hands each state of its stream to onSyncState on the main thread.
     */
    private class SyncCallBack extends LocationCallBack {
        @Override
        public void onReceiveLocation(final int state, final LocationResult.Data content) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    onSyncState(SyncCallBack.this, state, content);
                }
            });
        }
    }

    /**
     * "yyyyMMddHHmmss" as SHOWN_FORMAT.
     */
    private static String shownTime(String dateTime) {
        try {
            Date date = new SimpleDateFormat("yyyyMMddHHmmss", Locale.US).parse(dateTime);
            return new SimpleDateFormat(SHOWN_FORMAT, Locale.US).format(date);
        } catch (ParseException e) {
            return dateTime;
        }
    }
}
