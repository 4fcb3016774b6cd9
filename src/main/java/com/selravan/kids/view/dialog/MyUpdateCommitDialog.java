/*
 * Sizes a centred window, keeps a tap outside from closing it, and wires each of its two buttons
 * to close the dialog and then report through UpdateCommitDialogCallBack. Closing it any other
 * way, such as with the back key, calls neither onCommit nor onCancel.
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

import com.selravan.kids.R;
import com.selravan.kids.network.socket.response.GetNewAppResult;

import common.utils.DensityUtil;

/**
 * Offers the new app version that the server reported: update (onCommit, the caller starts the
 * download of appInfo.result.url) or later (onCancel). The dialog closes before the callback.
 */
public class MyUpdateCommitDialog extends Dialog {
	private final GetNewAppResult appInfo;
	private final UpdateCommitDialogCallBack callBack;

	public MyUpdateCommitDialog(Context context, GetNewAppResult appInfo, UpdateCommitDialogCallBack callBack) {
		super(context);
		this.appInfo = appInfo;
		this.callBack = callBack;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.dialog_update_commit);
		// With outside taps off, the two buttons are the touch paths that close the dialog, and
		// each of them reports a choice.
		setCanceledOnTouchOutside(false);
		setDialogAttributes();
		findViewById(R.id.sure_btn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The dialog is dismissed first, so the caller's onCommit work runs with this
				// dialog already closing.
				dismiss();
				callBack.onCommit();
			}
		});
		findViewById(R.id.cancel_btn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
				callBack.onCancel();
			}
		});
	}

	/**
	 * Width is the screen width less 30 dp, converted to pixels by DensityUtil; the transparent
	 * background leaves only the layout's own drawing visible.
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

	public interface UpdateCommitDialogCallBack {
		void onCommit();

		void onCancel();
	}
}
