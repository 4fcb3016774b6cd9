/*
 * Edits one alarm for a terminal. onCreate takes the terminal and alarm from intent extras, and
 * the first onResume fills the name field, the hour and minute wheels and seven day checkboxes
 * from that alarm. Ticking or unticking a day adds or subtracts its bit in alarm.week, from Sunday
 * = 1 up to Saturday = 64, and the all-week box follows whether the mask equals 127. Saving writes
 * the wheels as HH:MM and sends a save or update request through networkModel; a response code of
 * 0 returns RESULT_SAVED and closes the screen. initView must have run before any click or
 * checkbox callback, because it assigns the views and wheels those callbacks read.
 */
package com.selravan.kids.activities;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;

import com.android.volley.VolleyError;
import com.selravan.kids.R;
import com.selravan.kids.base.BaseActivity;
import com.selravan.kids.config.userdefault.AppDefault;
import com.selravan.kids.config.userdefault.UserTerminalDefault;
import com.selravan.kids.mvp.NetworkModel;
import com.selravan.kids.network.NetworkListener;
import com.selravan.kids.network.SocketRequest;
import com.selravan.kids.network.socket.request.BasicParams;
import com.selravan.kids.network.socket.request.SaveAlarmParams;
import com.selravan.kids.network.socket.request.UpdateAlarmParams;
import com.selravan.kids.network.socket.response.BasicResult;
import com.selravan.kids.network.socket.response.QueryAlarmResult;
import com.selravan.kids.network.socket.response.QueryUserTerminalInfoResult;
import com.selravan.kids.network.socket.response.TerminallistResult;
import com.selravan.kids.view.AlarmWheelView;
import com.selravan.kids.view.wheelview.NumericWheelAdapter;

import common.utils.DensityUtil;
import common.utils.PlatformUtil;
import common.utils.PromptUtil;
import common.utils.TimeUtil;

public class AlarmSettingActivity extends BaseActivity implements View.OnClickListener,
        CompoundButton.OnCheckedChangeListener {
    EditText alarm_name_et;
    CheckBox checkbox_allweek, checkbox_firday, checkbox_monday, checkbox_saturday, checkbox_sunday,
            checkbox_thursday, checkbox_tuesday, checkbox_wednesday;
    private QueryAlarmResult.Data alarm;
    AppDefault appDefault;
    private TerminallistResult.Terminal terminal;
    AlarmWheelView minuteWheel;
    AlarmWheelView hourWheel;
    private NetworkModel networkModel;
    /**
     * Makes initView run only on the first onResume, so returning to the screen does not rebuild
     * the views or reset the user's edits.
     */
    private boolean needInit;
    private boolean oldManMode;
    /**
     * Default alarm name, used on save when the name field is left blank.
     */
    private String alarmName;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_alarm_setting);
        this.terminal = getIntent().getParcelableExtra("terminal");
        this.alarm = getIntent().getParcelableExtra("alarm");
        this.networkModel = new NetworkModel();
        this.oldManMode = new AppDefault().isOldManMode();
        needInit = true;
    }

    @Override
    protected void onResume() {
        super.onResume();

        if (needInit) {
            needInit = false;
            initView();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        networkModel.onStop();
    }

    private void initView() {
        findViewById(R.id.title_bar_left_iv).setOnClickListener(this);
        // Terminal info is looked up by userterminalid and passed with the chosen title to
        // setupTitleIcon.
        QueryUserTerminalInfoResult.Data info = new UserTerminalDefault(terminal.userterminalid)
                .getInfo();
        appDefault = new AppDefault();

        String title = getString(R.string.alarm_title);
        if (appDefault.isPetMode()) {
            title = getString(R.string.pet_alarm_title);
        }
        setupTitleIcon(info, terminal.terminalid, terminal.userterminalid, title);

        alarmName = getString(R.string.alarm_name_1);
        alarm_name_et = (EditText) findViewById(R.id.alarm_name_et);
        // With no stored name the field stays empty so its hint shows; otherwise the cursor is
        // placed after the existing text.
        if (!TextUtils.isEmpty(alarm.name)) {
            alarm_name_et.setText(alarm.name);
            alarm_name_et.setSelection(alarm.name.length());
        }
        alarm_name_et.setHint(R.string.input_alarm_name);

        findViewById(R.id.save_btn).setOnClickListener(this);

        int textSize = DensityUtil.adjustFontSize(PlatformUtil.windowWidth(this));

        // alarm.time must be two numeric parts separated by a colon, or parseInt throws; for
        // example "07:30" sets the hour wheel to 7 and the minute wheel to 30.
        String[] timeArray = alarm.time.split(":");

        // This wheel holds the hour, 0–23.
        hourWheel = (AlarmWheelView) findViewById(R.id.wheelView_changeMinute);
        hourWheel
                .setAdapter(new NumericWheelAdapter(0, 23));
        hourWheel.setCyclic(true);
        hourWheel
                .setCurrentItem(Integer.parseInt(timeArray[0]));
        hourWheel.setLabel(getString(R.string.hour));
        // Five rows are visible, at a font size scaled from the window width.
        hourWheel.setTextSizeAndItemCount(textSize, 5);

        minuteWheel = (AlarmWheelView) findViewById(R.id.wheelView_changeSecond);
        minuteWheel
                .setAdapter(new NumericWheelAdapter(0, 59));
        minuteWheel.setCyclic(true);
        minuteWheel.setLabel(getString(R.string.minute));
        minuteWheel.setCurrentItem(Integer.parseInt(timeArray[1]));
        minuteWheel.setTextSizeAndItemCount(textSize, 5);


        checkbox_allweek = (CheckBox) findViewById(R.id.checkbox_allweek);
        checkbox_monday = (CheckBox) findViewById(R.id.checkbox_monday);
        checkbox_tuesday = (CheckBox) findViewById(R.id.checkbox_tuesday);
        checkbox_wednesday = (CheckBox) findViewById(R.id.checkbox_wednesday);
        checkbox_thursday = (CheckBox) findViewById(R.id.checkbox_thursday);
        checkbox_firday = (CheckBox) findViewById(R.id.checkbox_firday);
        checkbox_saturday = (CheckBox) findViewById(R.id.checkbox_saturday);
        checkbox_sunday = (CheckBox) findViewById(R.id.checkbox_sunday);

        // 如果一周的闹钟数据为127,早目前的日期全部打钩

        if (alarm.week == 127) {
            checkbox_allweek.setChecked(true);
        }

        // 通过服务器返回来的闹钟周期数据来打钩
        char[] weeknum = new char[7];
        // Binary digits are stored from the lowest bit up, so weeknum[0] is Sunday. For example,
        // week = 5 gives "101", which ticks Sunday and Tuesday. Slots past the string's length
        // stay '\0' and are not ticked. week must lie in 0–127, since more than seven digits would
        // run past the array.
        String binaryString = Integer.toBinaryString(alarm.week);
        for (int i = 0; i < binaryString.length(); i++) {
            weeknum[i] = binaryString.charAt(binaryString.length() - 1 - i);
        }
        if (weeknum[0] == '1') {
            checkbox_sunday.setChecked(true);
        }
        if (weeknum[1] == '1') {
            checkbox_monday.setChecked(true);
        }
        if (weeknum[2] == '1') {
            checkbox_tuesday.setChecked(true);
        }
        if (weeknum[3] == '1') {
            checkbox_wednesday.setChecked(true);
        }
        if (weeknum[4] == '1') {
            checkbox_thursday.setChecked(true);
        }
        if (weeknum[5] == '1') {
            checkbox_firday.setChecked(true);
        }
        if (weeknum[6] == '1') {
            checkbox_saturday.setChecked(true);
        }

        // Listeners are attached only after the boxes have been ticked from alarm.week, so the
        // initial ticks do not add their bits a second time.
        checkbox_allweek.setOnCheckedChangeListener(this);
        checkbox_monday.setOnCheckedChangeListener(this);
        checkbox_tuesday.setOnCheckedChangeListener(this);
        checkbox_wednesday.setOnCheckedChangeListener(this);
        checkbox_thursday.setOnCheckedChangeListener(this);
        checkbox_firday.setOnCheckedChangeListener(this);
        checkbox_saturday.setOnCheckedChangeListener(this);
        checkbox_sunday.setOnCheckedChangeListener(this);

    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.save_btn:

                // Trimmed input; an empty result falls back to the default name.
                alarm.name = alarm_name_et.getText().toString().trim();
                if ("".equals(alarm.name)) alarm.name = alarmName;

                int hours = hourWheel.getCurrentItem();
                int minute = minuteWheel.getCurrentItem();
                String strhours;
                // Both parts are zero-padded to two digits, for example hour 7 and minute 5 become
                // "07:05".
                if (hours < 10) {
                    strhours = "0" + hours;
                } else {
                    strhours = hours + "";
                }

                String strminute;
                if (minute < 10) {
                    strminute = "0" + minute;
                } else {
                    strminute = minute + "";
                }
                alarm.time = strhours + ":" + strminute;
                // An alarm with no day selected is sent with TimeUtil.getNextDayOfWeek() instead
                // of 0. alarm.week itself keeps following the ticks.
                int week = alarm.week;
                if (week == 0) {
                    week = TimeUtil.getNextDayOfWeek();
                }

                AppDefault appDefault = new AppDefault();
                String userid = appDefault.getUserid();
                String userkey = appDefault.getUserkey();
                // A null alarmid means the alarm is new and is created; otherwise the existing
                // alarm is updated with its current isopen flag.
                if (alarm.alarmid == null) {
                    SaveAlarmParams saveAlarmParams = new SaveAlarmParams(userkey, userid,
                            terminal.terminalid, alarm.time, 1, alarm.ringid, week,
                            alarm.name);
                    send(saveAlarmParams);
                } else {
                    UpdateAlarmParams updateAlarmParams = new UpdateAlarmParams(userkey, userid,
                            terminal.terminalid, alarm.alarmid, alarm.time, alarm.isopen,
                            alarm.ringid, week, alarm.name);
                    send(updateAlarmParams);
                }
                break;
            case R.id.title_bar_left_iv:
                finish();
                break;
        }
    }

    /**
     * Shows progress, then sends the request. On a network error it hides progress and shows a
     * no-connection toast. On success it hides progress and, only for code 0, sets RESULT_SAVED
     * and finishes; any other code leaves the screen open with no message.
     */
    public void send(BasicParams params) {
        showProgress();
        networkModel.loadDataFromServer(new SocketRequest(params, new NetworkListener<BasicResult>() {
            @Override
            public void onError(VolleyError error) {
                hideProgress();
                PromptUtil.toast(getApplicationContext(), R.string.app_no_connection);
            }

            @Override
            public void onSuccess(BasicResult response) {
                hideProgress();
                if (response.code == 0) {
                    setResult(AlarmActivity.RESULT_SAVED);
                    finish();
                }
            }
        }));
    }


    /**
     * 根据闹钟当期星期数据对全选按钮显示状态进行设置
     */
    private void setAllWeekState() {
        // The listener is detached first, because otherwise syncing this box would run the
        // all-week case and overwrite every day box and alarm.week.
        checkbox_allweek.setOnCheckedChangeListener(null);
        if (alarm.week == 127) {
            checkbox_allweek.setChecked(true);
        } else {
            checkbox_allweek.setChecked(false);
        }
        checkbox_allweek.setOnCheckedChangeListener(AlarmSettingActivity.this);
    }

    /**
     * Day cases keep alarm.week equal to the sum of the ticked days' bits. Because CompoundButton
     * reports only real state changes, the all-week case triggers the day cases only for boxes
     * that flip. For example, with week = 3 (Sunday, Monday), ticking all-week fires Tuesday to
     * Saturday, which adds 124 and gives 127.
     */
    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        switch (buttonView.getId()) {
            case R.id.checkbox_allweek:

                checkbox_monday.setChecked(isChecked);
                checkbox_tuesday.setChecked(isChecked);
                checkbox_wednesday.setChecked(isChecked);
                checkbox_thursday.setChecked(isChecked);
                checkbox_firday.setChecked(isChecked);
                checkbox_saturday.setChecked(isChecked);
                checkbox_sunday.setChecked(isChecked);
                break;
            case R.id.checkbox_sunday:
                if (!isChecked) {
                    // Subtraction only happens when this box was ticked before, so its bit is set
                    // and the mask cannot go negative.
                    alarm.week -= 1;
                } else {
                    alarm.week += 1;
                }
                setAllWeekState();
                break;
            case R.id.checkbox_monday:
                if (!isChecked) {
                    alarm.week -= 2;
                } else {
                    alarm.week += 2;
                }
                setAllWeekState();
                break;
            case R.id.checkbox_tuesday:
                if (!isChecked) {
                    alarm.week -= 4;
                } else {
                    alarm.week += 4;
                }
                setAllWeekState();
                break;
            case R.id.checkbox_wednesday:
                if (!isChecked) {
                    alarm.week -= 8;
                } else {
                    alarm.week += 8;
                }
                setAllWeekState();
                break;
            case R.id.checkbox_thursday:
                if (!isChecked) {
                    alarm.week -= 16;
                } else {
                    alarm.week += 16;
                }
                setAllWeekState();
                break;
            case R.id.checkbox_firday:
                if (!isChecked) {
                    alarm.week -= 32;
                } else {
                    alarm.week += 32;
                }
                setAllWeekState();
                break;
            case R.id.checkbox_saturday:
                if (!isChecked) {
                    alarm.week -= 64;
                } else {
                    alarm.week += 64;
                }
                setAllWeekState();
                break;
            default:
                break;
        }

    }
}
