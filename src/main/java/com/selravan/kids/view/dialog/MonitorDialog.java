package com.selravan.kids.view.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.selravan.kids.R;

/**
 * Shown while a remote listen-in (monitor) request is on its way to the watch: a spinner and a
 * waiting text. setErrorMsg replaces both by the reason it failed; the caller dismisses the
 * dialog itself (on success, or a moment after an error).
 */
public class MonitorDialog extends Dialog {
	private TextView monitor_msg_tv;
	private View monitor_progress;
	/**
	 * An error given before the views exist is shown once they do.
	 */
	private int pendingErrorMsg;

	public MonitorDialog(Context context) {
		super(context);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.dialog_monitor);
		setCanceledOnTouchOutside(false);
		Window dialogWindow = getWindow();
		dialogWindow.setGravity(Gravity.CENTER);
		dialogWindow.setBackgroundDrawable(new ColorDrawable(0x00000000));
		monitor_msg_tv = (TextView) findViewById(R.id.monitor_msg_tv);
		monitor_progress = findViewById(R.id.monitor_progress);
		if (pendingErrorMsg != 0) {
			setErrorMsg(pendingErrorMsg);
		}
	}

	public void setErrorMsg(int resId) {
		if (monitor_msg_tv == null) {
			pendingErrorMsg = resId;
			return;
		}
		monitor_progress.setVisibility(View.GONE);
		monitor_msg_tv.setText(resId);
	}
}
