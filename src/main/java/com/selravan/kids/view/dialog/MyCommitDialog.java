/*
 * Confirmation dialog with a title, a message, and confirm and cancel buttons; each button reports
 * to CommitDialogCallBack and then closes the dialog. The constructors only store text, and no
 * views are touched until onCreate sets the layout and initDialogView fills it in. A styled
 * message takes priority over a plain one. Custom button names replace the layout's labels only
 * when they are non-empty.
 */
package com.selravan.kids.view.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.selravan.kids.R;

import common.utils.DensityUtil;

public class MyCommitDialog extends Dialog {
	private String title;
	/**
	 * Set only by the SpannableStringBuilder constructor; when non-null it is shown instead of
	 * plainMsg.
	 */
	private SpannableStringBuilder styledMsg;
	private String plainMsg;
	private CommitDialogCallBack callBack;
	/**
	 * Optional labels; null or empty keeps the text defined in the layout.
	 */
	private String sureBtnName;
	private String cancelBtnName;
	
	
	public MyCommitDialog(Context context, String title, SpannableStringBuilder msg, CommitDialogCallBack callBack) {
		super(context);
		this.callBack = callBack;
		this.title = title;
		this.styledMsg = msg;
	}
	
	public MyCommitDialog(Context context, String title, String msg, CommitDialogCallBack callBack) {
		super(context);
		this.callBack = callBack;
		this.title = title;
		this.plainMsg = msg;
	}
	
	public MyCommitDialog(Context context, String title, String msg, String sureBtnName, CommitDialogCallBack callBack) {
		super(context);
		this.callBack = callBack;
		this.title = title;
		this.plainMsg = msg;
		this.sureBtnName = sureBtnName;
	}
	
	public MyCommitDialog(Context context, String title, String msg, String sureBtnName, String cancelBtnName, CommitDialogCallBack callBack) {
		super(context);
		this.callBack = callBack;
		this.title = title;
		this.plainMsg = msg;
		this.sureBtnName = sureBtnName;
		this.cancelBtnName = cancelBtnName;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.dialog_cancelterminal);
		setDialogAttributes();
		initDialogView();
	}

	public void setDialogAttributes() {
		Window dialogWindow = getWindow();
		// Taps outside do not close it, but the dialog stays cancelable, so the back key can still
		// dismiss it without either callback running.
		setCanceledOnTouchOutside(false);
		dialogWindow.setGravity(Gravity.CENTER);
		WindowManager.LayoutParams lp = dialogWindow.getAttributes();
		DisplayMetrics d = new DisplayMetrics();
		dialogWindow.getWindowManager().getDefaultDisplay().getMetrics(d); // 获取屏幕尺寸
 
		lp.width = d.widthPixels - DensityUtil.dip2px(getContext(), 30); // 设置宽度

		dialogWindow.setAttributes(lp);
		dialogWindow.setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
	}
	
	public void initDialogView(){
		TextView myTerminal = (TextView) findViewById(R.id.myTerminal);
		myTerminal.setText(title);
		

		TextView dialog_msg_tv = (TextView) findViewById(R.id.dialog_msg_tv);
		if (styledMsg != null) {
			dialog_msg_tv.setText(styledMsg);
		} else {
			dialog_msg_tv.setText(plainMsg);
		}
		
		Button sureBtn = (Button) findViewById(R.id.sureBtn);
		sureBtn.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if(event.getAction() == MotionEvent.ACTION_UP){
					// onCommit fires when the finger lifts, before dismiss. Returning false lets
					// the button still handle the touch normally.
					callBack.onCommit();
					dismiss();
				}
				
				return false;
			}
		});
		
		if(!TextUtils.isEmpty(sureBtnName)){
			sureBtn.setText(sureBtnName);
		}
		
		Button cancelBtn = (Button) findViewById(R.id.cancelBtn);
		cancelBtn.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if(event.getAction() == MotionEvent.ACTION_UP){
					// Same order for cancel: onCancel first, then dismiss.
					callBack.onCancel();
					dismiss();
				}
				
				return false;
			}
		});
		
		if(!TextUtils.isEmpty(cancelBtnName)){
			cancelBtn.setText(cancelBtnName);
		}

	}
	
	/**
	 * Looks the button up in the content view, so call it only after the dialog is shown and
	 * onCreate has set the layout.
	 */
	public void hideCancelBtn(){
		findViewById(R.id.cancelBtn).setVisibility(View.GONE);
	}
}
