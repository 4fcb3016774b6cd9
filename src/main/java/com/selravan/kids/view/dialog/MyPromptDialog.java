/*
 * Shows a one-button message dialog with a title and either styled or plain text, and calls
 * onCommit then dismisses when the button is released. Touching outside the window does not close
 * it, so a tap beside the dialog never skips the button.
 */
package com.selravan.kids.view.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnTouchListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.selravan.kids.R;

import common.utils.DensityUtil;

/**
 * One-button prompt. Each constructor fills only one of styledMsg and plainMsg.
 */
public class MyPromptDialog extends Dialog {
	private CommitDialogCallBack callBack;
	private String title;
	private SpannableStringBuilder styledMsg;
	private String plainMsg;

	/**
	 * Used when the message carries spans; plainMsg stays null.
	 */
	public MyPromptDialog(Context context, String title,
			SpannableStringBuilder msg, CommitDialogCallBack callBack) {
		super(context);
		this.callBack = callBack;
		this.title = title;
		this.styledMsg = msg;
	}

	public MyPromptDialog(Context context, String title, String msg,
			CommitDialogCallBack callBack) {
		super(context);
		this.callBack = callBack;
		this.title = title;
		this.plainMsg = msg;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.dialog_prompt);
		setDialogAttributes();
		initDialogView();

	}

	public void setDialogAttributes() {
		Window dialogWindow = getWindow();
		setCanceledOnTouchOutside(false);
		dialogWindow.setGravity(Gravity.CENTER);
		WindowManager.LayoutParams lp = dialogWindow.getAttributes();
		DisplayMetrics dm = new DisplayMetrics();
		dialogWindow.getWindowManager().getDefaultDisplay().getMetrics(dm);

		lp.width = dm.widthPixels - DensityUtil.dip2px(getContext(), 30);
		dialogWindow.setAttributes(lp);
		dialogWindow.setBackgroundDrawable(new ColorDrawable(0x00000000));
	}

	public void initDialogView() {
		TextView myTerminal = (TextView) findViewById(R.id.myTerminal);
		myTerminal.setText(title);
		TextView dialog_msg_tv = (TextView) findViewById(R.id.dialog_msg_tv);
		// styledMsg takes precedence when set. With the String constructor it stays null, so
		// plainMsg is shown instead.
		if (styledMsg != null) {
			dialog_msg_tv.setText(styledMsg);
		} else {
			dialog_msg_tv.setText(plainMsg);
		}
		findViewById(R.id.sureBtn).setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_UP) {
					// onCommit runs before dismiss. callBack must be non-null, since it is called
					// without a check.
					callBack.onCommit();
					dismiss();
				}
				return false;
			}
		});
	}
}
