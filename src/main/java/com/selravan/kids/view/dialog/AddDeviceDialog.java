package com.selravan.kids.view.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;

import com.selravan.kids.R;

import common.utils.DensityUtil;
import common.utils.PromptUtil;

/**
 * Manual entry of a watch code, for when its QR code cannot be scanned. A watch is named either
 * by a CID (16 letters or digits) or by a WID (15 digits); the code is checked with the same rule
 * as a scanned one, and a code of the wrong form keeps the dialog open with a toast. Cancel, back
 * and the cancel button all call cancel(), so the caller can resume scanning.
 */
public class AddDeviceDialog extends Dialog {
	private final boolean isWid;
	private final AddDeviceDialogCallBack callBack;
	private EditText add_device_et;
	/**
	 * Set once ok or cancel went out, so a dismiss after ok does not also report cancel.
	 */
	private boolean answered;

	public AddDeviceDialog(Context context, boolean isWid, AddDeviceDialogCallBack callBack) {
		super(context);
		this.isWid = isWid;
		this.callBack = callBack;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.dialog_add_device);
		setDialogAttributes();
		initDialogView();
	}

	private void setDialogAttributes() {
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

	private void initDialogView() {
		TextView dialog_title_tv = (TextView) findViewById(R.id.dialog_title_tv);
		dialog_title_tv.setText(isWid ? R.string.add_device_input_wid_title : R.string.scan_input_cid);
		add_device_et = (EditText) findViewById(R.id.add_device_et);
		add_device_et.setHint(isWid ? R.string.add_device_input_wid : R.string.add_device_input_cid);

		findViewById(R.id.sure_btn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String code = add_device_et.getText().toString().trim();
				if (isValidCode(code, isWid)) {
					answered = true;
					dismiss();
					callBack.ok(code);
				} else {
					PromptUtil.toast(getContext(), isWid ? R.string.wid_format_error : R.string.cid_format_error);
				}
			}
		});
		findViewById(R.id.cancel_btn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				cancel();
			}
		});
		setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				if (!answered) {
					answered = true;
					callBack.cancel();
				}
			}
		});
	}

	/**
	 * A WID is exactly 15 digits, a CID exactly 16 letters, digits or underscores, the forms
	 * that the scan screens accept.
	 */
	static boolean isValidCode(String code, boolean isWid) {
		return isWid ? code.matches("\\d{15}") : code.matches("\\w{16}");
	}
}
