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
import android.widget.DatePicker;
import android.widget.TextView;
import android.widget.TimePicker;

import com.selravan.kids.R;

import common.utils.DensityUtil;
import common.utils.PromptUtil;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

/**
 * Date and time picker for a moment in the coming days (the watch's automatic power-on time).
 * It opens on timeStr ("yyyyMMddHHmm"; a day from now when that cannot be read) and accepts only
 * a moment after now and at most `days` days ahead; anything else keeps it open with a toast.
 * On a valid choice it writes "yyyy-MM-dd HH:mm" into resultTv and hands "yyyyMMddHHmm" to the
 * listener, the form it takes back as timeStr the next time.
 */
public class MyDateTimePickerDialog2 extends Dialog {
	private static final long DAY_MILLIS = 24L * 60 * 60 * 1000;

	private final OnDateTimeSetListener listener;
	private final String timeStr;
	private final int days;
	private final TextView resultTv;
	private DatePicker date_picker;
	private TimePicker time_picker;

	public MyDateTimePickerDialog2(Context context, OnDateTimeSetListener listener, String timeStr, int days,
			TextView resultTv) {
		super(context);
		this.listener = listener;
		this.timeStr = timeStr;
		this.days = days;
		this.resultTv = resultTv;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.dialog_date_time_picker);
		setDialogAttributes();
		initDialogView();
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

	private void initDialogView() {
		((TextView) findViewById(R.id.dialog_title_tv)).setText(R.string.remote_power_auto_restart);
		long now = System.currentTimeMillis();
		Calendar start = Calendar.getInstance();
		try {
			start.setTime(new SimpleDateFormat("yyyyMMddHHmm", Locale.US).parse(timeStr));
		} catch (ParseException | NullPointerException e) {
			start.setTimeInMillis(now + DAY_MILLIS);
		}
		date_picker = (DatePicker) findViewById(R.id.date_picker);
		// The date range runs from today to the last allowed day; the time is checked on confirm.
		date_picker.setMinDate(now - 1000);
		date_picker.setMaxDate(now + days * DAY_MILLIS);
		date_picker.updateDate(start.get(Calendar.YEAR), start.get(Calendar.MONTH),
				start.get(Calendar.DAY_OF_MONTH));
		time_picker = (TimePicker) findViewById(R.id.time_picker);
		time_picker.setIs24HourView(true);
		time_picker.setCurrentHour(start.get(Calendar.HOUR_OF_DAY));
		time_picker.setCurrentMinute(start.get(Calendar.MINUTE));

		findViewById(R.id.sure_btn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				commit();
			}
		});
		findViewById(R.id.cancel_btn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
	}

	private void commit() {
		date_picker.clearFocus();
		time_picker.clearFocus();
		Calendar picked = Calendar.getInstance();
		picked.set(date_picker.getYear(), date_picker.getMonth(), date_picker.getDayOfMonth(),
				time_picker.getCurrentHour(), time_picker.getCurrentMinute(), 0);
		picked.set(Calendar.MILLISECOND, 0);
		long now = System.currentTimeMillis();
		if (picked.getTimeInMillis() <= now) {
			PromptUtil.toast(getContext(), R.string.choose_later_time);
			return;
		}
		if (picked.getTimeInMillis() > now + days * DAY_MILLIS) {
			PromptUtil.toast(getContext(), getContext().getString(R.string.choose_time_within_days, days));
			return;
		}
		resultTv.setText(new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.US).format(picked.getTime()));
		dismiss();
		listener.onDateTimeSet(new SimpleDateFormat("yyyyMMddHHmm", Locale.US).format(picked.getTime()));
	}

	public interface OnDateTimeSetListener {
		void onDateTimeSet(String resultDateStr);
	}
}
