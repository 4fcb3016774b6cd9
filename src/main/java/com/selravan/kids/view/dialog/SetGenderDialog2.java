/*
 * Preselects one of two radio buttons from sex in onCreate. On confirm it writes the matching
 * label into the caller's resultTv, closes the dialog, and calls onCommit with no value, so the
 * caller has to read the choice from resultTv. Cancel leaves resultTv untouched and calls
 * onCancel.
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
import android.widget.RadioButton;
import android.widget.TextView;

import com.selravan.kids.R;

import common.utils.DensityUtil;

/**
 * Gender picker for the user's own profile. sex 2 preselects female, any other value male. On
 * confirm it writes the male or female string into resultTv, then calls onCommit; cancel calls
 * onCancel.
 */
public class SetGenderDialog2 extends Dialog {
	private final int sex;
	private final TextView resultTv;
	private final CommitDialogCallBack callback;

	public SetGenderDialog2(Context context, int sex, TextView resultTv, CommitDialogCallBack callback) {
		super(context);
		this.sex = sex;
		this.resultTv = resultTv;
		this.callback = callback;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.dialog_setgender2);
		Window dialogWindow = getWindow();
		dialogWindow.setGravity(Gravity.CENTER);
		WindowManager.LayoutParams lp = dialogWindow.getAttributes();
		DisplayMetrics dm = new DisplayMetrics();
		dialogWindow.getWindowManager().getDefaultDisplay().getMetrics(dm);
		lp.width = dm.widthPixels - DensityUtil.dip2px(getContext(), 30);
		dialogWindow.setAttributes(lp);
		dialogWindow.setBackgroundDrawable(new ColorDrawable(0x00000000));

		// Final because the confirm listener reads it; female_rb is only needed here to set the
		// starting state.
		final RadioButton male_rb = (RadioButton) findViewById(R.id.setgender2_male_rb);
		RadioButton female_rb = (RadioButton) findViewById(R.id.setgender2_female_rb);
		// Example: sex 2 opens on female; 0, 1 or any other value opens on male.
		if (sex == 2) {
			female_rb.setChecked(true);
		} else {
			male_rb.setChecked(true);
		}
		findViewById(R.id.sure_btn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Only male_rb is tested, so any state where it is unchecked yields the female
				// label.
				resultTv.setText(male_rb.isChecked() ? R.string.male : R.string.female);
				dismiss();
				callback.onCommit();
			}
		});
		findViewById(R.id.cancel_btn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// resultTv is left as it was, and onCancel runs after the dialog starts closing.
				dismiss();
				callback.onCancel();
			}
		});
	}
}
