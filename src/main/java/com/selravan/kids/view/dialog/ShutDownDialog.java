/*
 * Lets the user confirm a shutdown and choose whether the device restarts automatically, by
 * default exactly one day from now. initDialogView builds that default into two strings: a dashed
 * display string shown in time_tv, and a digits-only string kept in timeStr for the date-time
 * picker, whose callback replaces timeStr. Two radio-style images flip auto_restart. The confirm
 * button then calls either schedulePower with the text currently in time_tv or justShutDown on the
 * Listener, and dismisses. In pet mode the description and option labels change, with hard-coded
 * labels for simplified or traditional Chinese and string resources otherwise.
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
import android.widget.ImageView;
import android.widget.TextView;

import com.selravan.kids.R;

import common.utils.DensityUtil;
import common.utils.LanguageUtil;

import java.util.Calendar;

public class ShutDownDialog extends Dialog {
	/**
	 * 闹钟是否打开
	 */
	private boolean isOpen = true;
	/**
	 * 是否在设定时间自动开机
	 */
	private boolean auto_restart = true;
	private ImageView lineswitch;
	private TextView time_tv;
	private ImageView select_auto_restart_iv;
	private ImageView no_select_auto_restart_iv;
	private TextView shutdown_desc_tv;
	private TextView auto_start_tv;
	private TextView no_auto_start_tv;
	private Listener listener;


	/**
	 * Digits-only form of the chosen time handed to the picker; it is built in initDialogView and
	 * then replaced by the picker callback.
	 */
	private String timeStr;

    private boolean isPetMode;


	public ShutDownDialog(Context context, Listener listener, boolean isPetMode) {
		super(context);
		this.listener = listener;
		this.isPetMode = isPetMode;
	}

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.dialog_shutdown);
		setDialogAttributes();
		initDialogView();
	}

	private void setDialogAttributes() {
		Window dialogWindow = getWindow();
		// Touches outside the dialog don't dismiss it, so it closes only through its buttons.
		setCanceledOnTouchOutside(false);
		dialogWindow.setGravity(Gravity.CENTER);
		WindowManager.LayoutParams lp = dialogWindow.getAttributes();
		DisplayMetrics d = new DisplayMetrics();
		dialogWindow.getWindowManager().getDefaultDisplay().getMetrics(d);
		lp.width = d.widthPixels - DensityUtil.dip2px(getContext(), 30);
		dialogWindow.setAttributes(lp);
		dialogWindow.setBackgroundDrawable(new ColorDrawable(0));
	}

	private void initDialogView() {
		time_tv = (TextView) findViewById(R.id.time_tv);
		shutdown_desc_tv = (TextView) findViewById(R.id.shutdown_desc_tv);
		auto_start_tv = (TextView) findViewById(R.id.auto_start_tv);
		no_auto_start_tv = (TextView) findViewById(R.id.no_auto_start_tv);


        // All three branches set the same description resource and differ only in the two option
        // labels.
        if(isPetMode){
            if(LanguageUtil.isSimpleChineseLanuage()){

				shutdown_desc_tv.setText(R.string.pet_send_power_off_command2);
                auto_start_tv.setText("设备自动开机时间");
                no_auto_start_tv.setText("设备不自动开机");
            }else if(LanguageUtil.isTraditionalChineseLanuage()){
				
				shutdown_desc_tv.setText(R.string.pet_send_power_off_command2);
                auto_start_tv.setText("設備自動開機時間");
                no_auto_start_tv.setText("設備不自動開機");
            }else{
				
				shutdown_desc_tv.setText(R.string.pet_send_power_off_command2);
                auto_start_tv.setText(R.string.remote_power_auto_restart);
                no_auto_start_tv.setText(R.string.remote_power_no_restart);
            }
        }

		Calendar calendar = Calendar.getInstance();
		
		// Adds 86400*1000 ms, so the default restart time is the same clock time one day ahead.
		calendar.setTimeInMillis(System.currentTimeMillis()+86400L*1000);
		
		int year = calendar.get(Calendar.YEAR);
		// Calendar.MONTH counts from 0, so 1 is added to show the usual month number.
		int month = calendar.get(Calendar.MONTH) + 1;
		int day = calendar.get(Calendar.DAY_OF_MONTH);
		int hour = calendar.get(Calendar.HOUR_OF_DAY);
		int minuate = calendar.get(Calendar.MINUTE);

		StringBuilder builderForTV = new StringBuilder();// 用于视图显示24小时制
		StringBuilder builderForDialog = new StringBuilder();	// 用于Dialog显示24小时制

		// Example: month 3, day 5, hour 7 and minute 9 append "-03-05 07:09" to the display string
		// and "03050709" to the picker string, each after the year.
		builderForTV.append(year);		
		builderForDialog.append(year);
		appendTimeStr(builderForTV, builderForDialog, month);
		appendTimeStr(builderForTV, builderForDialog, day);
		appendHour(builderForTV, builderForDialog, hour);		
		appendMinute(builderForTV, builderForDialog, minuate);

		select_auto_restart_iv = (ImageView) findViewById(R.id.select_auto_restart_iv);
		no_select_auto_restart_iv = (ImageView) findViewById(R.id.no_select_auto_restart_iv);

		select_auto_restart_iv.setImageResource(R.drawable.mode_select);
		no_select_auto_restart_iv.setImageResource(R.drawable.mode_no_select);
		select_auto_restart_iv.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				select_auto_restart_iv.setImageResource(R.drawable.mode_select);
				no_select_auto_restart_iv.setImageResource(R.drawable.mode_no_select);
				auto_restart = true;
			}
		});
		no_select_auto_restart_iv.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				select_auto_restart_iv.setImageResource(R.drawable.mode_no_select);
				no_select_auto_restart_iv.setImageResource(R.drawable.mode_select);
				auto_restart = false;
			}
		});
		
		timeStr = builderForDialog.toString();
		time_tv.setText(builderForTV.toString());
		time_tv.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				// The picker gets the current timeStr, the constant 3 and time_tv; the callback
				// here only stores the returned string in timeStr.
				MyDateTimePickerDialog2 dateTimePickerDialog = new MyDateTimePickerDialog2(
						getContext(),
						new MyDateTimePickerDialog2.OnDateTimeSetListener() {

							@Override
							public void onDateTimeSet(String resultDateStr) {
								timeStr = resultDateStr;
							}
						}, timeStr, 3, time_tv);
				dateTimePickerDialog.show();
			}
		});
		findViewById(R.id.sureBtn).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				if (auto_restart) {
					// The scheduled time is read from time_tv's displayed dashed text, not from
					// timeStr.
					listener.schedulePower(time_tv.getText().toString());
				} else {
					listener.justShutDown();
				}
				dismiss();
			}
		});
		findViewById(R.id.cancelBtn).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				dismiss();
			}
		});
		lineswitch = (ImageView) findViewById(R.id.lineswitch);
		lineswitch.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Each tap swaps isOpen and shows the matching icon.
				if (isOpen) {
					isOpen = false;
					lineswitch.setImageResource(R.drawable.reai_alarm_close_icon);

				} else {
					isOpen = true;
					lineswitch.setImageResource(R.drawable.reai_alarm_open_icon);
				}
			}
		});
	}

	/**
	 * Pads values below 10 with a leading zero. The display string gets a "-" before the value and
	 * the picker string gets no separator.
	 */
	private void appendTimeStr(StringBuilder builderForTV, StringBuilder builderForDialog, int value) {
		if (value < 10) {
			builderForTV.append("-0").append(value);
			builderForDialog.append("0").append(value);
		} else {
			builderForTV.append("-").append(value);
			builderForDialog.append(value);
		}
	}

	/**
	 * Same padding as appendTimeStr, with a space before the hour in the display string.
	 */
	private void appendHour(StringBuilder builderForTV, StringBuilder builderForDialog, int hour) {
		if (hour < 10) {
			builderForTV.append(" 0").append(hour);
			builderForDialog.append("0").append(hour);
		} else {
			builderForTV.append(" ").append(hour);
			builderForDialog.append(hour);
		}
	}

	/**
	 * Same padding, with ":" before the minute in the display string.
	 */
	private void appendMinute(StringBuilder builderForTV, StringBuilder builderForDialog, int minuate) {
		if (minuate < 10) {
			builderForTV.append(":0").append(minuate);
			builderForDialog.append("0").append(minuate);
		} else {
			builderForTV.append(":").append(minuate);
			builderForDialog.append(minuate);
		}
	}

	/**
	 * Receives the confirm choice: each confirm calls exactly one of the two methods, then the
	 * dialog dismisses.
	 */
	public interface Listener {
		void justShutDown();

		void schedulePower(String time);
	}


}
