/*
 * Text-entry dialog that pre-fills an edit field with existing content, filters input with
 * MyInputFilter, and returns the trimmed text through EditDialogCallBack. The constructor stores
 * the values and the input-method service; onCreate builds the views and then asks for the soft
 * keyboard on the field. Cancel and a successful confirm both hide the keyboard before dismissing.
 * Empty input keeps the dialog open and shows a toast.
 */
package com.selravan.kids.view.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.InputFilter;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import com.selravan.kids.R;
import com.selravan.kids.view.MyInputFilter;

import common.utils.DensityUtil;
import common.utils.PromptUtil;

/**
 * 	输入文本的Dialog
 *
 */
public class MyEditDialog extends Dialog {
	private String title;
	private String terminalName;
	private EditText myEdit;
	private InputMethodManager inputMethodManager;
	private EditDialogCallBack callBack;
	private String content;
	
	public MyEditDialog(Context context, String title, String terminalName, EditDialogCallBack callBack, String content) {
		super(context);
		this.callBack = callBack;
		this.terminalName = terminalName;
		this.title = title;
		// Must be non-null, because initDialogView uses its length to place the cursor.
		this.content = content;
		inputMethodManager = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.dialog_myedit1);
		setDialogAttributes();
		initDialogView();
		// Runs after initDialogView so that myEdit is already bound. SHOW_FORCED asks for the
		// keyboard without waiting for a tap.
		inputMethodManager.showSoftInput(myEdit, InputMethodManager.SHOW_FORCED);
	}

	public void setDialogAttributes() {
		Window dialogWindow = getWindow();
		// 以下这两句是为了保证按钮可以水平满屏
		dialogWindow.setGravity(Gravity.CENTER);
		WindowManager.LayoutParams lp = dialogWindow.getAttributes();
		DisplayMetrics d = new DisplayMetrics();
		dialogWindow.getWindowManager().getDefaultDisplay().getMetrics(d); // 获取屏幕尺寸
 
		lp.width = d.widthPixels - DensityUtil.dip2px(getContext(), 30); // 设置宽度

		dialogWindow.setAttributes(lp);
		getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
	}
	
	public void initDialogView(){
		TextView titleText = (TextView) findViewById(R.id.titleText);
		titleText.setText(title);
		
		myEdit = (EditText) findViewById(R.id.myEdit);
		myEdit.setText(content);
		// The cursor goes to the end of the pre-filled text, so typing appends to it.
		myEdit.setSelection(content.length());
		// The hint is the two relation strings with terminalName placed between them.
		myEdit.setHint(getContext().getString(R.string.relation_with1) + terminalName + getContext().getString(R.string.relation_with2));
		
		// 设置输入过滤器
		myEdit.setFilters(new InputFilter[] { new MyInputFilter() });
		
		View cancelBtn = findViewById(R.id.cancelBtn);
		cancelBtn.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if(event.getAction() == MotionEvent.ACTION_UP){
					// 隐藏键盘
					inputMethodManager.hideSoftInputFromWindow(myEdit.getWindowToken(), 0);
					dismiss();
				}
				
				
				return false;
			}
		});
		
		View sureBtn = findViewById(R.id.sureBtn);
		sureBtn.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View view, MotionEvent event) {
				if(event.getAction() == MotionEvent.ACTION_UP){
					// Trimmed first, so input made only of spaces counts as empty and triggers the
					// toast.
					String input = myEdit.getText().toString().trim();
					if(!"".equals(input)){
						// The callback gets the trimmed text before the keyboard is hidden and the
						// dialog closed.
						callBack.inputOver(input);
						// 隐藏键盘
						inputMethodManager.hideSoftInputFromWindow(myEdit.getWindowToken(), 0);
						dismiss();
					}else{
						PromptUtil.toast(getContext(), R.string.input_empty);
					}
					
				}
				return false;
			}
		});
	}

}
