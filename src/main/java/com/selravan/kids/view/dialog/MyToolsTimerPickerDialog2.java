/*
 * Seeds a 24-hour TimePicker from the stored hour and minute in onCreate. On confirm it joins the
 * chosen time with the calendar date read at that moment and passes all five fields to the
 * listener. Cancel only closes.
 */
package com.selravan.kids.view.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.TimePicker;

import com.selravan.kids.R;

import common.utils.DensityUtil;

import java.util.Calendar;

/**
 * 24-hour time picker opened on hour and minute. The listener gets today's date (month counted
 * from 1) with the chosen hour and minute.
 */
public class MyToolsTimerPickerDialog2 extends Dialog {
	private final OnDateTimeSetListener listener;
	private final int hour;
	private final int minute;

	public MyToolsTimerPickerDialog2(Context context, OnDateTimeSetListener listener, int hour, int minute) {
		super(context);
		this.listener = listener;
		this.hour = hour;
		this.minute = minute;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.dialog_time_picker);
		setDialogAttributes();
		((TextView) findViewById(R.id.dialog_title_tv)).setText(R.string.choose_time);
		final TimePicker time_picker = (TimePicker) findViewById(R.id.time_picker);
		// 24-hour mode is set before the values, so an hour such as 18 shows as 18 rather than in
		// AM/PM form.
		time_picker.setIs24HourView(true);
		time_picker.setCurrentHour(hour);
		time_picker.setCurrentMinute(minute);
		findViewById(R.id.sure_btn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				time_picker.clearFocus();
				// The date is read when confirm is tapped, not when the dialog opened, so a dialog
				// left open past midnight reports the new day.
				Calendar today = Calendar.getInstance();
				dismiss();
				// Calendar.MONTH counts from 0, hence the + 1. Example: confirming 18:30 on a day
				// in March passes (that year, 3, that day, 18, 30).
				listener.onDateTimeSet(today.get(Calendar.YEAR), today.get(Calendar.MONTH) + 1,
						today.get(Calendar.DAY_OF_MONTH), time_picker.getCurrentHour(), time_picker.getCurrentMinute());
			}
		});
		findViewById(R.id.cancel_btn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
	}

	private void setDialogAttributes() {
		Window dialogWindow = getWindow();
		dialogWindow.setGravity(Gravity.CENTER);
		WindowManager.LayoutParams lp = dialogWindow.getAttributes();
		DisplayMetrics dm = new DisplayMetrics();
		dialogWindow.getWindowManager().getDefaultDisplay().getMetrics(dm);
		lp.width = dm.widthPixels - DensityUtil.dip2px(getContext(), 30);
		dialogWindow.setAttributes(lp);
		dialogWindow.setBackgroundDrawable(new ColorDrawable(0x00000000));
	}

	public interface OnDateTimeSetListener {
		void onDateTimeSet(int year, int monthOfYear, int dayOfMonth, int hourOfDay, int minuteOfDay);
	}
}
