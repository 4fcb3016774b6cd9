/*
 * Collects a title, a callback, a button count and, through setBtnName, up to three labels, then
 * builds the buttons in onCreate. Labels are read only there, so setBtnName has to be called
 * before the first show to have any effect. onCreate walks the three button ids in order, hides
 * each one past btnCount or without a label, and wires the rest to dispatch by position.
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
import android.widget.Button;
import android.widget.TextView;

import com.selravan.kids.R;

import common.utils.DensityUtil;

/**
 * Action list for one member: a title and up to three buttons plus cancel. btnCount says how many
 * of the three are shown; setBtnName (called before show) labels them, and a null label hides its
 * button. Each button closes the dialog and then calls onClick1, onClick2 or onClick3.
 */
public class MyMultiDialog extends Dialog {
	private final String title;
	private final MultiDialogCallBack callBack;
	private final int btnCount;
	/**
	 * Labels for multi_btn1 to multi_btn3 by index 0 to 2; all null until setBtnName fills them,
	 * which hides every button.
	 */
	private final String[] names = new String[3];

	public MyMultiDialog(Context context, String title, MultiDialogCallBack callBack, int btnCount) {
		super(context);
		this.title = title;
		this.callBack = callBack;
		this.btnCount = btnCount;
	}

	public void setBtnName(String name1, String name2, String name3) {
		names[0] = name1;
		names[1] = name2;
		names[2] = name3;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.dialog_multi);
		setDialogAttributes();
		((TextView) findViewById(R.id.dialog_title_tv)).setText(title);
		int[] ids = {R.id.multi_btn1, R.id.multi_btn2, R.id.multi_btn3};
		for (int i = 0; i < ids.length; i++) {
			Button button = (Button) findViewById(ids[i]);
			// Example: btnCount 2 with labels "A", null, "C" shows only the first button; the
			// second has no label and the third lies past the count.
			if (i >= btnCount || names[i] == null) {
				button.setVisibility(View.GONE);
				continue;
			}
			button.setText(names[i]);
			// A final copy of i gives each listener its own fixed position to dispatch on.
			final int which = i;
			button.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The dialog is dismissed before the callback runs, so the callback acts with
					// this dialog already closing.
					dismiss();
					if (which == 0) {
						callBack.onClick1();
					} else if (which == 1) {
						callBack.onClick2();
					} else {
						callBack.onClick3();
					}
				}
			});
		}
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

	public interface MultiDialogCallBack {
		void onClick1();

		void onClick2();

		void onClick3();
	}
}
