/*
 * Stores the start date in the constructor and does all view work in onCreate: it inflates the
 * layout, sizes the window, caps the picker at the current moment, seeds it with the stored date
 * and wires the two buttons. The confirm handler reads the picker back, turning its 0-based month
 * into a 1-based one before calling OnDateTimeSetListener, while cancel only closes.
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
import android.widget.DatePicker;
import android.widget.TextView;

import com.selravan.kids.R;

import common.utils.DensityUtil;

/**
 * Date picker for a birthday. It opens on the given date (month counted from 0, as in
 * Calendar) and allows no day after today. The listener gets the month counted from 1 and
 * hour and minute as 0.
 */
public class MyDateTimePickerDialog extends Dialog {
	private final OnDateTimeSetListener listener;
	private final int year;
	private final int month;
	private final int day;
	private DatePicker date_picker;

	public MyDateTimePickerDialog(Context context, OnDateTimeSetListener listener, int year, int month, int day) {
		super(context);
		this.listener = listener;
		this.year = year;
		this.month = month;
		this.day = day;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.dialog_date_picker);
		setDialogAttributes();
		((TextView) findViewById(R.id.dialog_title_tv)).setText(R.string.choose_birthday);
		date_picker = (DatePicker) findViewById(R.id.date_picker);
		// The maximum is the current instant, so no day after today can be scrolled to or
		// returned.
		date_picker.setMaxDate(System.currentTimeMillis());
		date_picker.updateDate(year, month, day);
		findViewById(R.id.sure_btn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// clearFocus makes a picker field that is still being typed into take its value
				// before the getters read it.
				date_picker.clearFocus();
				dismiss();
				// Example: picker on year 2015, month index 4, day 9 yields onDateTimeSet(2015, 5,
				// 9, 0, 0); hour and minute are always 0 because only a date is chosen.
				listener.onDateTimeSet(date_picker.getYear(), date_picker.getMonth() + 1,
						date_picker.getDayOfMonth(), 0, 0);
			}
		});
		findViewById(R.id.cancel_btn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
	}

	/**
	 * The window is centred and as wide as the screen less 30 dp converted to pixels by
	 * DensityUtil; the transparent background leaves only the layout's own drawing visible.
	 */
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
		void onDateTimeSet(int year, int month, int dayOfMonth, int hour, int minute);
	}
}
