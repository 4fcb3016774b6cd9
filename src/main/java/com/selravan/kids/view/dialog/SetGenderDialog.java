/*
 * Lets the user pick boy or girl with two radio buttons. On confirm it writes the localized male
 * or female label into the caller's resultTv and calls onCommit. onCreate loads those labels and
 * runs setDialogAttributes before initDialogView, because initDialogView spaces the buttons using
 * dialogWidth, which only setDialogAttributes sets. The button backgrounds switch to an alternate
 * selector set when AppDefault reports old-man mode, and cancel just dismisses without touching
 * resultTv.
 */
package com.selravan.kids.view.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnTouchListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.selravan.kids.R;
import com.selravan.kids.config.userdefault.AppDefault;

import common.utils.DensityUtil;

public class SetGenderDialog extends Dialog {
	private RadioButton setgender_boy_radio_btn;
	private RadioButton setgender_girl_radio_btn;
	private TextView resultTv;
	/**
	 * A value of 1 checks the boy button at open; any other value checks the girl button.
	 */
	private int currentGender;
	private String male;
	private String female;
	private CommitDialogCallBack callback;
	/**
	 * Pixel width given to the window, kept for the button spacing.
	 */
	private int dialogWidth;

	public SetGenderDialog(Context context, int currentGender,
			TextView resultTv, CommitDialogCallBack callback) {
		super(context);
		this.resultTv = resultTv;
		this.currentGender = currentGender;
		this.callback = callback;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.dialog_setgender);
		male = getContext().getString(R.string.male);
		female = getContext().getString(R.string.female);
		setDialogAttributes();
		initDialogView();
	}

	private void initDialogView() {
		boolean isOldManMode = new AppDefault().isOldManMode();
		setgender_girl_radio_btn = (RadioButton) findViewById(R.id.setgender_girl_radio_btn);
		RadioGroup.LayoutParams girlParams = (RadioGroup.LayoutParams) setgender_girl_radio_btn
				.getLayoutParams();
		// Splits the width left over after a fixed 239.5 dp into thirds with integer division. For
		// example, a 990 px dialog where 239.5 dp converts to 719 px gives 271 / 3 = 90 px per
		// margin. The boy button reuses the same value.
		girlParams.leftMargin = (dialogWidth - DensityUtil.dip2px(
				getContext(), 239.5f)) / 3;
		setgender_girl_radio_btn.setLayoutParams(girlParams);
		setgender_girl_radio_btn
				.setBackgroundResource(isOldManMode ? R.drawable.selector_setgender_girl_bg3
						: R.drawable.selector_setgender_girl_bg);
		setgender_boy_radio_btn = (RadioButton) findViewById(R.id.setgender_boy_radio_btn);
		RadioGroup.LayoutParams boyParams = (RadioGroup.LayoutParams) setgender_boy_radio_btn
				.getLayoutParams();
		boyParams.leftMargin = girlParams.leftMargin;
		setgender_boy_radio_btn.setLayoutParams(boyParams);
		setgender_boy_radio_btn
				.setBackgroundResource(isOldManMode ? R.drawable.selector_setgender_boy_bg3
						: R.drawable.selector_setgender_boy_bg);
		if (currentGender == 1) {
			setgender_boy_radio_btn.setChecked(true);
		} else {
			setgender_girl_radio_btn.setChecked(true);
		}
		findViewById(R.id.cancel_btn).setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_UP) {
					dismiss();
				}
				return false;
			}
		});

		findViewById(R.id.sure_btn).setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_UP) {
					// The label comes from whichever radio is checked at confirm, not from
					// currentGender, so it reflects the user's last choice. Only the text changes
					// here; onCommit follows.
					resultTv.setText(setgender_boy_radio_btn.isChecked() ? male
							: female);
					callback.onCommit();
					dismiss();
				}
				return false;
			}
		});
	}

	public void setDialogAttributes() {
		Window dialogWindow = getWindow();
		dialogWindow.setGravity(Gravity.CENTER);
		WindowManager.LayoutParams lp = dialogWindow.getAttributes();
		DisplayMetrics dm = new DisplayMetrics();
		dialogWindow.getWindowManager().getDefaultDisplay().getMetrics(dm);

		// The chained assignment stores the same pixel width in both lp.width and dialogWidth.
		dialogWidth = lp.width = dm.widthPixels
				- DensityUtil.dip2px(getContext(), 30);
		dialogWindow.setAttributes(lp);
		getWindow().setBackgroundDrawable(new ColorDrawable(0x00000000));
	}

}
