/*
 * Edits one terminal's silence period and saves it to the server: start and end times are set on
 * four cyclic wheels and the days on eight checkboxes. The period object passed in the intent
 * fills the views once, on the first onResume, and is then edited in place. Each day checkbox adds
 * or subtracts its bit in the object's week field, and the save button writes the formatted times
 * back into it. Saving sends a create or an update request depending on whether the period already
 * has an id, and a successful reply closes the screen with result code 99.
 */
package com.selravan.kids.activities;

import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import com.android.volley.VolleyError;
import com.selravan.kids.R;
import com.selravan.kids.base.BaseActivity;
import com.selravan.kids.config.userdefault.AppDefault;
import com.selravan.kids.config.userdefault.UserTerminalDefault;
import com.selravan.kids.mvp.NetworkModel;
import com.selravan.kids.network.NetworkListener;
import com.selravan.kids.network.SocketRequest;
import com.selravan.kids.network.socket.request.BasicParams;
import com.selravan.kids.network.socket.request.SaveSilenceParams;
import com.selravan.kids.network.socket.request.UpdateSilenceParams;
import com.selravan.kids.network.socket.response.BasicResult;
import com.selravan.kids.network.socket.response.QuerySilenceResult;
import com.selravan.kids.network.socket.response.QueryUserTerminalInfoResult;
import com.selravan.kids.network.socket.response.TerminallistResult;
import com.selravan.kids.view.AlarmWheelView;
import com.selravan.kids.view.wheelview.NumericWheelAdapter;

import common.utils.DensityUtil;
import common.utils.PlatformUtil;
import common.utils.PromptUtil;
import common.utils.TimeUtil;

public class SilenceSettingActivity extends BaseActivity implements
		View.OnClickListener, android.widget.CompoundButton.OnCheckedChangeListener {
	/**
	 * Both values come from the launching intent under "terminal" and "silenceResult" and are used
	 * without a null check in initView, so the caller must always supply both.
	 */
	private TerminallistResult.Terminal terminal;
	/**
	 * Edited in place: week follows the day checkboxes, and begintime/endtime are overwritten once
	 * save passes validation, even if the request then fails.
	 */
	private QuerySilenceResult.Data silenceResult;
	private NetworkModel networkModel;
	private AlarmWheelView wheelView_changeHour, wheelView_changeMinute,
			wheelView_changeHour2, wheelView_changeMinute2;
	/**
	 * Lets onResume build the views only the first time, so coming back to the screen does not
	 * reset the wheels the user has already moved.
	 */
	private boolean needInit;
	private CheckBox checkbox_allweek, checkbox_monday, checkbox_tuesday,
			checkbox_wednesday, checkbox_thursday, checkbox_firday,
			checkbox_saturday, checkbox_sunday;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_silence_setting);
		terminal = getIntent().getParcelableExtra("terminal");
		silenceResult = getIntent().getParcelableExtra("silenceResult");

		networkModel = new NetworkModel();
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

	private void initView() {
		findViewById(R.id.title_bar_left_iv).setOnClickListener(this);

		UserTerminalDefault utDef = new UserTerminalDefault(
				terminal.userterminalid);
		QueryUserTerminalInfoResult.Data info = utDef.getInfo();
		if (new AppDefault().isOldManMode()) {
			setupTitleIcon(info, terminal.terminalid, terminal.userterminalid,
					getString(R.string.old_set_silence));
		} else {
			setupTitleIcon(info, terminal.terminalid, terminal.userterminalid,
					getString(R.string.set_silence));
		}

		int windowWidth = PlatformUtil.windowWidth(this);
		int textSize = DensityUtil.adjustFontSize(windowWidth);
		// begintime must be "HH:MM". The two parts are parsed as ints, so "07:05" puts the hour
		// wheel on 7 and the minute wheel on 5, and a value without a colon throws at the minute
		// index.
		String begintime = silenceResult.begintime;
		String[] beginParts = begintime.split(":");
		wheelView_changeHour = (AlarmWheelView) findViewById(R.id.wheelView_changeHour);
		wheelView_changeMinute = (AlarmWheelView) findViewById(R.id.wheelView_changeMinute);

		// Each range starts at 0, so a wheel index equals the hour or minute it shows. That is
		// what lets setCurrentItem take the parsed value directly and lets onClick read values
		// back with getCurrentItem.
		wheelView_changeHour.setAdapter(new NumericWheelAdapter(0, 23));
		wheelView_changeHour.setCyclic(true);
		wheelView_changeHour.setCurrentItem(Integer.parseInt(beginParts[0]));
		wheelView_changeHour.setLabel(getString(R.string.hour));
		wheelView_changeHour.setTextSizeAndItemCount(textSize, 3);
		wheelView_changeMinute.setAdapter(new NumericWheelAdapter(0, 59));
		wheelView_changeMinute.setCyclic(true);
		wheelView_changeMinute.setLabel(getString(R.string.minute));
		wheelView_changeMinute.setCurrentItem(Integer.parseInt(beginParts[1]));
		wheelView_changeMinute.setTextSizeAndItemCount(textSize, 3);

		String endTime = silenceResult.endtime;
		String[] endParts = endTime.split(":");
		wheelView_changeHour2 = (AlarmWheelView) findViewById(R.id.wheelView_changeHour2);
		wheelView_changeMinute2 = (AlarmWheelView) findViewById(R.id.wheelView_changeMinute2);

		wheelView_changeHour2.setAdapter(new NumericWheelAdapter(0, 23));
		wheelView_changeHour2.setCyclic(true);
		wheelView_changeHour2.setCurrentItem(Integer.parseInt(endParts[0]));
		wheelView_changeHour2.setLabel(getString(R.string.hour));
		wheelView_changeHour2.setTextSizeAndItemCount(textSize, 3);
		wheelView_changeMinute2.setAdapter(new NumericWheelAdapter(0, 59));
		wheelView_changeMinute2.setCyclic(true);
		wheelView_changeMinute2.setLabel(getString(R.string.minute));
		wheelView_changeMinute2.setCurrentItem(Integer.parseInt(endParts[1]));
		wheelView_changeMinute2.setTextSizeAndItemCount(textSize, 3);

		checkbox_allweek = (CheckBox) findViewById(R.id.checkbox_allweek);
		checkbox_monday = (CheckBox) findViewById(R.id.checkbox_monday);
		checkbox_tuesday = (CheckBox) findViewById(R.id.checkbox_tuesday);
		checkbox_wednesday = (CheckBox) findViewById(R.id.checkbox_wednesday);
		checkbox_thursday = (CheckBox) findViewById(R.id.checkbox_thursday);
		checkbox_firday = (CheckBox) findViewById(R.id.checkbox_firday);
		checkbox_saturday = (CheckBox) findViewById(R.id.checkbox_saturday);
		checkbox_sunday = (CheckBox) findViewById(R.id.checkbox_sunday);

		// 127 has all seven day bits set.
		if (silenceResult.week == 0b1111111) {
			checkbox_allweek.setChecked(true);
		}
		char[] weeknum = new char[7];
		String binaryString = Integer.toBinaryString(silenceResult.week);
		for (int i = 0; i < binaryString.length(); i++) {
			weeknum[i] = binaryString.charAt(binaryString.length() - 1 - i);
		}

		// The days are ticked before any listener is attached, so this first pass does not add
		// their bits to week a second time.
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

		// Listeners are attached only now. From here on, every change to a day box adds or removes
		// its bit in week.
		checkbox_allweek.setOnCheckedChangeListener(this);
		checkbox_monday.setOnCheckedChangeListener(this);
		checkbox_tuesday.setOnCheckedChangeListener(this);
		checkbox_wednesday.setOnCheckedChangeListener(this);
		checkbox_thursday.setOnCheckedChangeListener(this);
		checkbox_firday.setOnCheckedChangeListener(this);
		checkbox_saturday.setOnCheckedChangeListener(this);
		checkbox_sunday.setOnCheckedChangeListener(this);

		findViewById(R.id.save_btn).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.save_btn:
			// The wheel indices are the hour and minute values themselves.
			int beginHour=wheelView_changeHour.getCurrentItem();
			int beginMinute=wheelView_changeMinute.getCurrentItem();
			int endHour=wheelView_changeHour2.getCurrentItem();
			int endMinute=wheelView_changeMinute2.getCurrentItem();
			
			if (new AppDefault().isOldManMode()) {
				// The end must be strictly later on the same day, so 08:30–08:30 and 22:00–06:00
				// are both refused. The two modes differ only in the toast text.
				if(beginHour> endHour){
					PromptUtil.toast(getApplicationContext(), R.string.old_endtime_later_than_starttime);
					return;
				}else if(beginHour == endHour){
					if(beginMinute >= endMinute){
						PromptUtil.toast(getApplicationContext(), R.string.old_endtime_later_than_starttime);
						return ;
					}
				}
				
			} else {
				if(beginHour> endHour){
					PromptUtil.toast(getApplicationContext(), R.string.endtime_later_than_starttime);
					return;
				}else if(beginHour == endHour){
					if(beginMinute >= endMinute){
						PromptUtil.toast(getApplicationContext(), R.string.endtime_later_than_starttime);
						return ;
					}
				}
			}
			
			
			// Zero-pads each part, so hour 7 and minute 5 become "07:05", the same format that
			// initView splits.
			if(beginHour<10){
				silenceResult.begintime="0"+beginHour;
			}else{
				silenceResult.begintime=""+beginHour;
			}
			if(beginMinute<10){
				silenceResult.begintime=silenceResult.begintime+":0"+beginMinute;
			}else{
				silenceResult.begintime=silenceResult.begintime+":"+beginMinute;
			}
			if(endHour<10){
				silenceResult.endtime="0"+endHour;
			}else{
				silenceResult.endtime=""+endHour;
			}
			if(endMinute<10){
				silenceResult.endtime=silenceResult.endtime+":0"+endMinute;
			}else{
				silenceResult.endtime=silenceResult.endtime+":"+endMinute;
			}
			// An empty mask is not sent as is; it is replaced with the value from
			// TimeUtil.getNextDayOfWeek(). The mask itself keeps following the ticks.
			int week=silenceResult.week;
			if(week==0){
				week=TimeUtil.getNextDayOfWeek();
			}
			AppDefault appDef = new AppDefault();
			String userid = appDef.getUserid();
			String userkey = appDef.getUserkey();
			// A period without an id has never been stored, so it is created. Otherwise the same
			// fields are sent as an update under its id.
			if(silenceResult.silenceid==null){
				SaveSilenceParams saveParams=new SaveSilenceParams(userkey, userid, terminal.terminalid, silenceResult.begintime, 
						silenceResult.endtime, silenceResult.isopen, 
						week);
				send(saveParams);
			}else{
				UpdateSilenceParams updateParams=new UpdateSilenceParams(userkey,userid, terminal.terminalid,silenceResult.begintime,silenceResult.endtime,silenceResult.isopen,week,silenceResult.silenceid);
				send(updateParams);
			}
			break;
		case R.id.title_bar_left_iv:
			finish();
			break;
		}
	}

	/**
	 * The progress indicator stays up until either callback hides it. Only a reply with code 0
	 * closes the screen with result 99. A nonzero code leaves the screen open with no message, and
	 * a network error shows a no-connection toast.
	 */
	public void send(BasicParams param) {
		showProgress();
		networkModel.loadDataFromServer(new SocketRequest(param,
				new NetworkListener<BasicResult>() {
					@Override
					public void onError(VolleyError error) {
						hideProgress();
						PromptUtil.toast(getApplicationContext(),
								R.string.app_no_connection);
					}

					@Override
					public void onSuccess(BasicResult response) {
						hideProgress();
						if (response.code == 0) {
							setResult(99);
							finish();
						}
					}
				}));
	}

	/**
	 * Sets the all-week box from the mask with its listener removed. Otherwise that change would
	 * fire onCheckedChanged and force all seven day boxes to match it.
	 */
	private void setAllWeekState() {
		checkbox_allweek.setOnCheckedChangeListener(null);
		if (silenceResult.week == 0b1111111) {
			checkbox_allweek.setChecked(true);
		} else {
			checkbox_allweek.setChecked(false);
		}
		checkbox_allweek.setOnCheckedChangeListener(this);
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		switch (buttonView.getId()) {
		// Ticking all-week checks each day box, and each box that actually changes runs its own
		// case below, so the mask reaches 127. Unticking clears it to 0 the same way.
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
			// Sunday is bit 0 (value 1) and Saturday is bit 6 (value 64), the same order initView
			// reads them in.
			if (!isChecked) {
				silenceResult.week = silenceResult.week - 0b0000001;
			} else {
				silenceResult.week = silenceResult.week + 0b0000001;
			}
			setAllWeekState();
			break;
		case R.id.checkbox_monday:
			if (!isChecked) {
				silenceResult.week = silenceResult.week - 0b0000010;
			} else {
				silenceResult.week = silenceResult.week + 0b0000010;
			}
			setAllWeekState();
			break;
		case R.id.checkbox_tuesday:
			if (!isChecked) {
				silenceResult.week = silenceResult.week - 0b0000100;
			} else {
				silenceResult.week = silenceResult.week + 0b0000100;
			}
			setAllWeekState();
			break;
		case R.id.checkbox_wednesday:
			if (!isChecked) {
				silenceResult.week = silenceResult.week - 0b0001000;
			} else {
				silenceResult.week = silenceResult.week + 0b0001000;
			}
			setAllWeekState();
			break;
		case R.id.checkbox_thursday:
			if (!isChecked) {
				silenceResult.week = silenceResult.week - 0b0010000;
			} else {
				silenceResult.week = silenceResult.week + 0b0010000;
			}
			setAllWeekState();
			break;
		case R.id.checkbox_firday:
			if (!isChecked) {
				silenceResult.week = silenceResult.week - 0b0100000;
			} else {
				silenceResult.week = silenceResult.week + 0b0100000;
			}
			setAllWeekState();
			break;
		case R.id.checkbox_saturday:
			if (!isChecked) {
				silenceResult.week = silenceResult.week - 0b1000000;
			} else {
				silenceResult.week = silenceResult.week + 0b1000000;
			}
			setAllWeekState();
			break;
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
		// Passes the stop lifecycle event on to the network model.
		networkModel.onStop();
	}
}
