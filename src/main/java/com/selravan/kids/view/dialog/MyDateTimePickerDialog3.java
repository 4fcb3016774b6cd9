/*
 * Parses the stored time string into an hour and a minute in onCreate, seeds a 24-hour TimePicker
 * with them, and on confirm formats the picker back into zero-padded text for the listener. The
 * constructor only stores its arguments, so the title, the parse and the button wiring all wait
 * until the dialog is first shown. Cancel closes without calling the listener.
 */
package com.selravan.kids.view.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.TimePicker;

import com.selravan.kids.R;

import common.utils.DensityUtil;

import java.util.Locale;

/**
 * 24-hour time picker for one silence time of the school fence. It opens on time ("H:mm" or
 * "HH:mm"; 08:00 when that cannot be read), shows tag as its title when there is one, and hands
 * the choice back as "HH:mm".
 */
public class MyDateTimePickerDialog3 extends Dialog {
	private final OnDateTimeSetListener listener;
	private final String time;
	private final String tag;

	public MyDateTimePickerDialog3(Context context, OnDateTimeSetListener listener, String time, String tag) {
		super(context);
		this.listener = listener;
		this.time = time;
		this.tag = tag;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.dialog_time_picker);
		setDialogAttributes();
		TextView dialog_title_tv = (TextView) findViewById(R.id.dialog_title_tv);
		if (TextUtils.isEmpty(tag)) {
			dialog_title_tv.setText(R.string.choose_time);
		} else {
			dialog_title_tv.setText(tag);
		}
		// These defaults remain when time is null, does not split into exactly two parts, or
		// either part is not a number.
		int hour = 8;
		int minute = 0;
		if (time != null) {
			// Example: " 7:05 " trims to "7:05" and splits into "7" and "05", giving hour 7 and
			// minute 5; "7" alone yields one part, so 08:00 stays.
			String[] parts = time.trim().split(":");
			try {
				if (parts.length == 2) {
					hour = Integer.parseInt(parts[0].trim());
					minute = Integer.parseInt(parts[1].trim());
				}
			} catch (NumberFormatException e) {
				// Both are reset because the hour may already be parsed when only the minute
				// fails: "9:xx" would otherwise open on 09:00 instead of 08:00.
				hour = 8;
				minute = 0;
			}
		}
		final TimePicker time_picker = (TimePicker) findViewById(R.id.time_picker);
		time_picker.setIs24HourView(true);
		time_picker.setCurrentHour(hour);
		time_picker.setCurrentMinute(minute);
		findViewById(R.id.sure_btn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				time_picker.clearFocus();
				dismiss();
				// %02d pads each field, so hour 7 and minute 5 come back as "07:05", a form the
				// parse above accepts again.
				listener.onDateTimeSet(String.format(Locale.US, "%02d:%02d", time_picker.getCurrentHour(),
						time_picker.getCurrentMinute()));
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
		void onDateTimeSet(String time);
	}
}
