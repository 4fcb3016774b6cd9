/*
 * Stores the callback, sizes a centred window in onCreate and wires two buttons, each of which
 * closes the dialog and then calls ok or cancle on MapSelectedCallBack. Closing it by any other
 * route, such as the back key, calls neither method.
 */
package com.selravan.kids.view.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.selravan.kids.R;

import common.utils.DensityUtil;

/**
 * Asked when navigation needs Google Maps and it is not installed: get it (ok) or not (cancle).
 * The dialog closes before the callback.
 */
public class SelectMapNaviDialog extends Dialog {
	private final MapSelectedCallBack callBack;

	/**
	 * The context has to be an Activity here, and it is passed straight to Dialog as its context.
	 */
	public SelectMapNaviDialog(Activity context, MapSelectedCallBack callBack) {
		super(context);
		this.callBack = callBack;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.dialog_select_map_navi);
		Window dialogWindow = getWindow();
		dialogWindow.setGravity(Gravity.CENTER);
		WindowManager.LayoutParams lp = dialogWindow.getAttributes();
		DisplayMetrics dm = new DisplayMetrics();
		dialogWindow.getWindowManager().getDefaultDisplay().getMetrics(dm);
		// Screen width less 30 dp in pixels, so the dialog keeps a margin on both sides.
		lp.width = dm.widthPixels - DensityUtil.dip2px(getContext(), 30);
		dialogWindow.setAttributes(lp);
		dialogWindow.setBackgroundDrawable(new ColorDrawable(0x00000000));
		findViewById(R.id.sure_btn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The dialog is dismissed before ok runs, so any screen the caller opens from ok
				// comes up with this dialog already closing.
				dismiss();
				callBack.ok();
			}
		});
		findViewById(R.id.cancel_btn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
				callBack.cancle();
			}
		});
	}

	public interface MapSelectedCallBack {
		void ok();

		void cancle();
	}
}
