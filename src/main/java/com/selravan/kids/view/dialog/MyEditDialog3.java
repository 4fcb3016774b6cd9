/*
 * Single-field text input dialog: it opens with content pre-filled and the cursor at its end,
 * forces the soft keyboard up, and on confirm passes the trimmed text to inputOver. The keyboard
 * is requested in onCreate only after initDialogView has looked up myEdit. Both buttons hide the
 * keyboard before dismissing; confirming blank text shows a toast and keeps the dialog open.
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
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import com.selravan.kids.R;

import common.utils.DensityUtil;
import common.utils.PromptUtil;

public class MyEditDialog3 extends Dialog {
	private InputMethodManager inputMethodManager;
	private EditText myEdit;
	private EditDialogCallBack callBack;
	private String title;
	private String content;

	public MyEditDialog3(Context context, String title, EditDialogCallBack callBack,String content) {
		super(context);
		this.callBack = callBack;
		this.title = title;
		this.content = content;
		// Fetched from the given context at construction, so it is ready by the time onCreate
		// shows the keyboard.
		inputMethodManager = (InputMethodManager) context
				.getSystemService(Context.INPUT_METHOD_SERVICE);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.dialog_myedit);
		setDialogAttributes();
		initDialogView();
		inputMethodManager.showSoftInput(myEdit,
				InputMethodManager.SHOW_FORCED);

	}

	public void setDialogAttributes() {
		Window dialogWindow = getWindow();
		dialogWindow.setGravity(Gravity.CENTER);
		WindowManager.LayoutParams lp = dialogWindow.getAttributes();
		DisplayMetrics dm = new DisplayMetrics();
		dialogWindow.getWindowManager().getDefaultDisplay().getMetrics(dm);

		// Screen width less 30 dp, leaving a margin on each side of the centered window.
		lp.width = dm.widthPixels - DensityUtil.dip2px(getContext(),
				30);
		dialogWindow.setAttributes(lp);
		getWindow().setBackgroundDrawable(new ColorDrawable(0x00000000));
	}

	public void initDialogView() {
		TextView titleText = (TextView) findViewById(R.id.titleText);
		titleText.setText(title);
		myEdit = (EditText) findViewById(R.id.myEdit);
		myEdit.setText(content);
		// Puts the cursor after the last character. content must be non-null here, since length()
		// is called on it.
		myEdit.setSelection(content.length());
		findViewById(R.id.cancelBtn).setOnTouchListener(
				new OnTouchListener() {

					@Override
					public boolean onTouch(View v, MotionEvent event) {
						if (event.getAction() == MotionEvent.ACTION_UP) {
							inputMethodManager.hideSoftInputFromWindow(
									myEdit.getWindowToken(), 0);
							dismiss();
						}
						return false;
					}
				});

		findViewById(R.id.sureBtn).setOnTouchListener(
				new OnTouchListener() {

					@Override
					public boolean onTouch(View v, MotionEvent event) {
						if (event.getAction() == MotionEvent.ACTION_UP) {
							String input = myEdit.getText().toString().trim();
							// Comparing with "" after trim treats input made only of whitespace as
							// empty.
							if (!"".equals(input)) {
								callBack.inputOver(input);
								inputMethodManager
										.hideSoftInputFromWindow(
												myEdit.getWindowToken(), 0);
								dismiss();
							} else {
								PromptUtil.toast(getContext(),
										R.string.input_empty);
							}
						}
						return false;
					}
				});

	}

}
