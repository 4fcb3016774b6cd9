/*
 * Edits a terminal's automatic heart-rate measurement settings: a measuring interval chosen from
 * six presets, a begin and end time, and an on/off switch. It starts from settings cached by
 * TerminalDefault, or from defaults of 15 minutes, 00:00 to 23:59 and switched off, then asks the
 * presenter for the current settings, and updateSettings redraws with them. Edits change only
 * mRate, beginTimeStr, endTimeStr and isOpen and refresh the summary text. saveSettings copies
 * them into settingInfo and sends them through the presenter, and success or error hides the
 * progress indicator.
 */
package com.selravan.kids.activities;

import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.selravan.kids.R;
import com.selravan.kids.base.BaseActivity;
import com.selravan.kids.config.userdefault.TerminalDefault;
import com.selravan.kids.config.userdefault.UserTerminalDefault;
import com.selravan.kids.mvp.heartrate.IHeartRateSettingView;
import com.selravan.kids.mvp.heartrate.Presenter;
import com.selravan.kids.network.socket.response.HeartRateModeQueryResult;
import com.selravan.kids.network.socket.response.TerminallistResult;
import com.selravan.kids.view.dialog.MyToolsTimerPickerDialog2;
import com.selravan.kids.view.heartrate.HeartRateBar;

import common.utils.LanguageUtil;
import common.utils.PromptUtil;

import java.util.Calendar;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.activity_heart_rate_setting)
public class HeartRateSettingActivity extends BaseActivity implements IHeartRateSettingView {
    @Extra("terminal")
    TerminallistResult.Terminal terminal;

    Presenter presenter;

    @AfterViews
    void setupViews() {
        presenter = new Presenter(terminal.terminalid);
        presenter.attachSettingView(this);

        UserTerminalDefault info = new UserTerminalDefault(terminal.userterminalid);
        setupTitleIcon(info.getInfo(), terminal.terminalid,terminal.userterminalid, getString(R.string.mobile_settings));

        obtainStyledAttributes(new int[]{R.attr.bg_save_btn});
        title_bar_right_iv.setText(getString(R.string.button_complite));

        // The bar reports an index into rates, so position 3 selects 60 minutes.
        heart_rate_bar.setOnRateOnchangeListener(new HeartRateBar.RateOnchangeListener() {
            @Override
            public void onChange(int position) {
                mRate = rates[position];
                showBottomTextView();
            }
        });

        settingInfo = new TerminalDefault(terminal.terminalid).getHeartRateSettings();
        // With nothing cached, these defaults fill the screen until the presenter's answer
        // arrives.
        if (settingInfo == null) {
            settingInfo = new HeartRateModeQueryResult.Result();

            // The interval is kept as a string of minutes, as the server result holds it.
            settingInfo.mode = 15 + "";
            settingInfo.btime = "00:00";
            settingInfo.etime = "23:59";
            settingInfo.heartrateopen = "0";
        }

        initView();

        // The progress indicator stays up until updateSettings or error hides it.
        showProgress();
        presenter.queryHeartRateSettings();
    }

    @ViewById(R.id.time_period_tv)
    TextView time_period_tv;

    @ViewById(R.id.heart_rate_bar)
    HeartRateBar heart_rate_bar;

    @ViewById(R.id.begin_time_tv)
    TextView begin_time_tv;

    @ViewById(R.id.end_time_tv)
    TextView end_time_tv;

    @ViewById(R.id.auto_rate_switch_iv)
    ImageView auto_rate_switch_iv;

    @ViewById(R.id.title_bar_right_iv)
    Button title_bar_right_iv;

    HeartRateModeQueryResult.Result settingInfo;

    boolean isOpen;
    String beginTimeStr;
    String endTimeStr;
    /*** 心率模式 */
    int mRate;

    /**
     * Interval choices in minutes; each index is also a thumb position on heart_rate_bar.
     */
    int[] rates = {15, 30, 45, 60, 90, 120};

    /**
     * Copies settingInfo into the editable fields and views. It runs at setup and again when the
     * presenter's settings arrive, so unsaved edits are overwritten at that point.
     */
    private void initView() {
        Button title_bar_right_iv = (Button) findViewById(R.id.title_bar_right_iv);
        title_bar_right_iv.setVisibility(View.VISIBLE);
        title_bar_right_iv.setBackgroundResource(R.drawable.title_next_btn_bg);
        title_bar_right_iv.setText(getString(R.string.button_complite));
        title_bar_right_iv.setTextColor(0xffffffff);

        // mode must be an integer string; any other text throws here.
        mRate = Integer.parseInt(settingInfo.mode);
        beginTimeStr = settingInfo.btime;
        endTimeStr = settingInfo.etime;
        // Only the exact string "1" counts as switched on.
        isOpen = "1".equals(settingInfo.heartrateopen);

        heart_rate_bar.setThumberPosition(getBarThumbPosition(mRate));

        begin_time_tv.setText(beginTimeStr);
        end_time_tv.setText(endTimeStr);

        auto_rate_switch_iv.setSelected(isOpen);

        showBottomTextView();
    }

    /**
     * A rate not in the table, for example 20, maps to position 0, so the thumb shows 15 while
     * mRate stays 20 until the bar is moved.
     */
    private int getBarThumbPosition(int rate) {
        for (int i = 0; i < rates.length; i++) {
            if (rates[i] == rate) return i;
        }
        return 0;
    }

    @Click(R.id.title_bar_right_iv)
    void saveSettings(){
        // settingInfo is changed in place before the presenter's call, so the edited values stay
        // in it whether or not the update succeeds.
        settingInfo.btime = beginTimeStr;
        settingInfo.etime = endTimeStr;
        settingInfo.mode = mRate + "";
        settingInfo.heartrateopen = isOpen ? "1" : "0";

        presenter.updateHeartRateSettings(settingInfo);

        showProgress();
    }

    @Click(R.id.title_bar_left_iv)
    void goFinish(){
        finish();
    }

    /**
     * Shared by both time pickers as the starting time shown in the dialog.
     */
    int hour = 0;
    int minute = 0;

    @Click(R.id.begin_time_layout)
    void setBeginTime() {
        // The current label seeds the picker as hours and minutes separated by a colon; an empty
        // label falls back to the current time of day.
        final String timeStr = begin_time_tv.getText().toString().trim();
        if (TextUtils.isEmpty(timeStr)){
            Calendar calendar = Calendar.getInstance();
            hour = calendar.get(Calendar.HOUR_OF_DAY);
            minute = calendar.get(Calendar.MINUTE);
        }else {
            String[] timeParts = timeStr.split(":");
            hour = Integer.parseInt(timeParts[0]);
            minute = Integer.parseInt(timeParts[1]);
        }

        MyToolsTimerPickerDialog2 mDateTimeDialog = new MyToolsTimerPickerDialog2(HeartRateSettingActivity.this, new MyToolsTimerPickerDialog2.OnDateTimeSetListener() {
            @Override
            public void onDateTimeSet(int year, int monthOfYear, int dayOfMonth, int hourOfDay, int minuteOfDay) {
                String hourString;
                String minuteString;
                // Zero padding keeps the same two-digit form as the stored times, for example hour
                // 7 and minute 5 give "07:05".
                if (hourOfDay<10) {
                    hourString = "0" + hourOfDay;
                }else {
                    hourString = "" + hourOfDay;
                }

                if (minuteOfDay<10) {
                    minuteString = "0" + minuteOfDay;
                }else {
                    minuteString = "" + minuteOfDay;
                }

                beginTimeStr = hourString + ":" + minuteString;
                begin_time_tv.setText(beginTimeStr);

                showBottomTextView();
            }
        }, hour, minute);
        mDateTimeDialog.show();

    }

    @Click(R.id.end_time_layout)
    void setEndTime() {
        // Works like setBeginTime but reads and writes the end time.
        final String timeStr = end_time_tv.getText().toString().trim();
        if (TextUtils.isEmpty(timeStr)){
            Calendar calendar = Calendar.getInstance();
            hour = calendar.get(Calendar.HOUR_OF_DAY);
            minute = calendar.get(Calendar.MINUTE);
        }else {
            String[] timeParts = timeStr.split(":");
            hour = Integer.parseInt(timeParts[0]);
            minute = Integer.parseInt(timeParts[1]);
        }

        MyToolsTimerPickerDialog2 mDateTimeDialog = new MyToolsTimerPickerDialog2(HeartRateSettingActivity.this, new MyToolsTimerPickerDialog2.OnDateTimeSetListener() {
            @Override
            public void onDateTimeSet(int year, int monthOfYear, int dayOfMonth, int hourOfDay, int minuteOfDay) {
                String hourString;
                String minuteString;
                if (hourOfDay<10) {
                    hourString = "0" + hourOfDay;
                }else {
                    hourString = "" + hourOfDay;
                }

                if (minuteOfDay<10) {
                    minuteString = "0" + minuteOfDay;
                }else {
                    minuteString = "" + minuteOfDay;
                }

                endTimeStr = hourString + ":" + minuteString;
                end_time_tv.setText(endTimeStr);

                showBottomTextView();
            }
        }, hour, minute);
        mDateTimeDialog.show();
    }

    @Click(R.id.open_layout)
    void openSwitch() {
        if (isOpen) {
            auto_rate_switch_iv.setSelected(false);
        } else {
            auto_rate_switch_iv.setSelected(true);
        }
        // The switch image and isOpen are flipped together, so the image and the saved value stay
        // in step.
        isOpen = !isOpen;

        showBottomTextView();


    }

    /**
     * For simplified and traditional Chinese the summary embeds the time range and the interval,
     * with the interval shown in red through HTML; other languages get a fixed string without
     * these values.
     */
    private void showBottomTextView() {
        if (isOpen) {
            String message = "";
            if (LanguageUtil.isSimpleChineseLanuage()) {
                message = "*"+ beginTimeStr+"~" + endTimeStr + ",手表每<font color=\"#ff0000\">" + mRate + "</font>分钟检测一次佩戴者的心率";
            }else if (LanguageUtil.isTraditionalChineseLanuage()) {
                message = "*"+ beginTimeStr + "~" + endTimeStr + ",手錶每<font color=\"#ff0000\">" + mRate + "</font>分鐘檢測一次佩戴者的心率";
            }else {
                message = getString(R.string.heart_rate_set_notice_open);
            }
            time_period_tv.setText(Html.fromHtml(message));
            time_period_tv.setTextColor(getResources().getColor(R.color.text1));
        }else {
            time_period_tv.setText(getString(R.string.heart_rate_set_notice_close));
            time_period_tv.setTextColor(getResources().getColor(R.color.text3));
        }
    }

    @Override
    public void updateSettings(HeartRateModeQueryResult.Result modeResult) {
        hideProgress();
        // A null response keeps the cached or default values already shown.
        if (modeResult != null) {
            settingInfo = modeResult;
            initView();
        }
    }

    @Override
    public void error() {
        hideProgress();
    }

    @Override
    public void success() {
        hideProgress();
        // The success toast reuses the text of the save button.
        PromptUtil.toast(this, R.string.button_complite);
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (presenter != null){
            presenter.attachSettingView(this);
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Detached on stop and re-attached in onResume, so results are not delivered while the
        // screen is stopped.
        presenter.disAttachSettingView();
    }
}
