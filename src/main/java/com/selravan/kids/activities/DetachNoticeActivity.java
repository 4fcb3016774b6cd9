/*
 * Edits and saves one watch's take-off alert. onCreate reads the settings from a preference file
 * named by the watch's terminal id, shows the switch, the two times and seven day boxes decoded
 * from a week bitmask, and only then attaches the change listeners. onCheckedChanged keeps the
 * all-week box and the day boxes in step, detaching listeners around its own changes so they don't
 * call each other back. The time labels open a 24-hour picker that rewrites begintime or endtime;
 * save checks the order, sends the request and, only on code 0, stores the sent values and closes.
 */
package com.selravan.kids.activities;

import android.app.TimePickerDialog;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;
import android.widget.TimePicker;

import com.android.volley.VolleyError;
import com.selravan.kids.R;
import com.selravan.kids.base.BaseActivity;
import com.selravan.kids.component.MyApplication;
import com.selravan.kids.config.userdefault.AppDefault;
import com.selravan.kids.config.userdefault.UserTerminalDefault;
import com.selravan.kids.mvp.NetworkModel;
import com.selravan.kids.network.NetworkListener;
import com.selravan.kids.network.SocketRequest;
import com.selravan.kids.network.socket.request.SaveDetachNoticeParams;
import com.selravan.kids.network.socket.response.BasicResult;
import com.selravan.kids.network.socket.response.QueryUserTerminalInfoResult;
import com.selravan.kids.network.socket.response.TerminallistResult;

import common.utils.BufferedSharedPreferences;
import common.utils.PromptUtil;
import common.utils.TimeUtil;

import java.util.Locale;

/**
 * The take-off alert of the watch in the "terminal" extra: whether the watch reports being taken
 * off, in which daily period and on which days. The settings screen offers it only when the
 * watch's config has antioff == 1; the config holds nothing more about it and no request reads it
 * back, so the screen shows what was last saved from this phone, or else the defaults that
 * AddWatchModel.addSilenceAndNotice gives a new watch (on, 00:00-23:59, every day). Save sends
 * savedetachnotice.
 */
public class DetachNoticeActivity extends BaseActivity implements View.OnClickListener,
        CompoundButton.OnCheckedChangeListener {

    /**
     * Zero-padded "HH:mm" defaults, the same form the picker writes, so save can order times by
     * string comparison.
     */
    static final String DEFAULT_BEGIN = "00:00";
    static final String DEFAULT_END = "23:59";
    /**
     * Bits 0 to 6 all set, one per day box, so every day is chosen; it is also the exact mask that
     * checks the all-week box.
     */
    static final int DEFAULT_WEEK = 0x7f;
    /**
     * onCreate appends the terminal id, giving each watch its own preference file.
     */
    private static final String SP_NAME = "detach_notice_";
    private static final String KEY_BEGIN = "begintime";
    private static final String KEY_END = "endtime";
    private static final String KEY_OPEN = "isopen";
    private static final String KEY_WEEK = "week";

    private TerminallistResult.Terminal terminal;
    private NetworkModel networkModel;
    private BufferedSharedPreferences sp;

    private CheckBox detach_switch_cb;
    private TextView begin_time_tv, end_time_tv;
    private CheckBox checkbox_allweek;
    /**
     * Day boxes in bit order: index i is bit i of the week mask (0 Sunday ... 6 Saturday).
     */
    private final CheckBox[] dayBoxes = new CheckBox[7];
    /**
     * The chosen times as "HH:mm"; they seed the pickers and are what save checks and sends.
     */
    private String begintime, endtime;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_detach_notice);
        // The terminal must be read first: the preference file name below and the title both
        // depend on its ids.
        terminal = getTerminal();
        networkModel = new NetworkModel();
        sp = MyApplication.getInstance().getSp(SP_NAME + terminal.terminalid);

        QueryUserTerminalInfoResult.Data info = new UserTerminalDefault(terminal.userterminalid).getInfo();
        setupTitleIcon(info, terminal.terminalid, terminal.userterminalid, getString(R.string.detach_setting_title));

        findViewById(R.id.title_bar_left_iv).setOnClickListener(this);
        findViewById(R.id.save_btn).setOnClickListener(this);
        detach_switch_cb = (CheckBox) findViewById(R.id.detach_switch_cb);
        begin_time_tv = (TextView) findViewById(R.id.begin_time_tv);
        end_time_tv = (TextView) findViewById(R.id.end_time_tv);
        begin_time_tv.setOnClickListener(this);
        end_time_tv.setOnClickListener(this);
        checkbox_allweek = (CheckBox) findViewById(R.id.checkbox_allweek);
        dayBoxes[0] = (CheckBox) findViewById(R.id.checkbox_sunday);
        dayBoxes[1] = (CheckBox) findViewById(R.id.checkbox_monday);
        dayBoxes[2] = (CheckBox) findViewById(R.id.checkbox_tuesday);
        dayBoxes[3] = (CheckBox) findViewById(R.id.checkbox_wednesday);
        dayBoxes[4] = (CheckBox) findViewById(R.id.checkbox_thursday);
        dayBoxes[5] = (CheckBox) findViewById(R.id.checkbox_firday);
        dayBoxes[6] = (CheckBox) findViewById(R.id.checkbox_saturday);

        begintime = sp.getString(KEY_BEGIN, DEFAULT_BEGIN);
        endtime = sp.getString(KEY_END, DEFAULT_END);
        // A missing open flag reads as 1, so a watch with nothing saved from this phone shows the
        // alert switched on.
        detach_switch_cb.setChecked(sp.getInt(KEY_OPEN, 1) == 1);
        begin_time_tv.setText(begintime);
        end_time_tv.setText(endtime);
        // Each bit i checks dayBoxes[i]; e.g. a stored week of 65 (bits 0 and 6) checks Sunday and
        // Saturday only.
        int week = sp.getInt(KEY_WEEK, DEFAULT_WEEK);
        for (int i = 0; i < dayBoxes.length; i++) {
            dayBoxes[i].setChecked((week & (1 << i)) != 0);
        }
        checkbox_allweek.setChecked(week == DEFAULT_WEEK);
        // Listeners come after the stored state is shown.
        checkbox_allweek.setOnCheckedChangeListener(this);
        for (CheckBox box : dayBoxes) {
            box.setOnCheckedChangeListener(this);
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        networkModel.onStop();
    }

    /**
     * Rebuilds the mask by OR-ing 1 << i for each checked day; e.g. Monday and Wednesday give 2 |
     * 8 = 10, and no box checked gives 0.
     */
    private int weekFromBoxes() {
        int week = 0;
        for (int i = 0; i < dayBoxes.length; i++) {
            if (dayBoxes[i].isChecked()) {
                week |= 1 << i;
            }
        }
        return week;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        if (buttonView == checkbox_allweek) {
            for (CheckBox box : dayBoxes) {
                // Each day box's listener is removed while it is set, so the else branch does not
                // run for every box and reset the all-week box from the half-updated row mid-loop.
                box.setOnCheckedChangeListener(null);
                box.setChecked(isChecked);
                box.setOnCheckedChangeListener(this);
            }
        } else {
            // Removed so that setting the all-week box does not take the branch above and
            // overwrite every day box; e.g. unchecking Monday unchecks all-week but leaves the
            // other six days.
            checkbox_allweek.setOnCheckedChangeListener(null);
            checkbox_allweek.setChecked(weekFromBoxes() == DEFAULT_WEEK);
            checkbox_allweek.setOnCheckedChangeListener(this);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.title_bar_left_iv:
                finish();
                break;
            case R.id.begin_time_tv:
                pickTime(true);
                break;
            case R.id.end_time_tv:
                pickTime(false);
                break;
            case R.id.save_btn:
                save();
                break;
            default:
                break;
        }
    }

    private void pickTime(final boolean begin) {
        // The picker opens at the current time, e.g. "07:30" splits into hour 7 and minute 30; the
        // last argument selects 24-hour mode.
        String[] hm = (begin ? begintime : endtime).split(":");
        new TimePickerDialog(this, new TimePickerDialog.OnTimeSetListener() {
            @Override
            public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
                // Locale.US with zero padding keeps ASCII digits and two places each, so 7:05
                // becomes "07:05" and still compares correctly in save.
                String time = String.format(Locale.US, "%02d:%02d", hourOfDay, minute);
                if (begin) {
                    begintime = time;
                    begin_time_tv.setText(time);
                } else {
                    endtime = time;
                    end_time_tv.setText(time);
                }
            }
        }, Integer.parseInt(hm[0]), Integer.parseInt(hm[1]), true).show();
    }

    private void save() {
        // "HH:mm" strings compare in time order.
        if (begintime.compareTo(endtime) >= 0) {
            // Equal times are rejected too, so neither an empty period nor one crossing midnight,
            // such as 22:00 to 06:00, can be sent.
            PromptUtil.toast(getApplicationContext(), R.string.endtime_later_than_starttime);
            return;
        }
        // As with alarms and silence periods, no day chosen means tomorrow.
        int week = weekFromBoxes();
        if (week == 0) {
            week = TimeUtil.getNextDayOfWeek();
        }
        // The values are frozen into finals so the reply stores exactly what was sent, even if the
        // screen is changed while the request is pending.
        final int isopen = detach_switch_cb.isChecked() ? 1 : 0;
        final int sentWeek = week;
        final String sentBegin = begintime;
        final String sentEnd = endtime;
        AppDefault appDefault = new AppDefault();
        showProgress();
        networkModel.loadDataFromServer(new SocketRequest<BasicResult>(
                new SaveDetachNoticeParams(appDefault.getUserkey(), appDefault.getUserid(), terminal.terminalid,
                        sentBegin, sentEnd, isopen, sentWeek),
                new NetworkListener<BasicResult>() {
                    @Override
                    public void onError(VolleyError error) {
                        hideProgress();
                        // Nothing is stored on a failed request and the screen stays open, so the
                        // user can save again.
                        PromptUtil.toast(getApplicationContext(), R.string.app_no_connection);
                    }

                    @Override
                    public void onSuccess(BasicResult response) {
                        hideProgress();
                        // Only a confirmed save is written locally; these preferences are where
                        // onCreate reads the settings from next time.
                        if (response.code == 0) {
                            sp.saveString(KEY_BEGIN, sentBegin);
                            sp.saveString(KEY_END, sentEnd);
                            sp.saveInt(KEY_OPEN, isopen);
                            sp.saveInt(KEY_WEEK, sentWeek);
                            PromptUtil.toast(getApplicationContext(), R.string.detach_setting_saved);
                            finish();
                        } else {
                            // Any other code keeps the screen open and shows the server's desc, or
                            // a generic message when desc is empty.
                            PromptUtil.toast(getApplicationContext(),
                                    TextUtils.isEmpty(response.desc) ? getString(R.string.try_again_later) : response.desc);
                        }
                    }
                }));
    }
}
