/*
 * A single-field edit dialog whose title, starting text, keyboard and input filters are chosen by
 * the type code given to the constructor. onCreate shapes the window first and then wires the
 * views in initDialogView. The confirm button trims the text and passes it to the callback's
 * inputOver before closing. It rejects empty text, and for type 4 it also rejects text outside 2
 * to 24 characters. The cancel button only closes.
 */
package com.selravan.kids.mvp.terminalinfo;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.InputType;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;

import com.selravan.kids.R;
import com.selravan.kids.view.FenceNameMyInputFilter;
import com.selravan.kids.view.MyInputFilter;

import common.utils.DensityUtil;
import common.utils.LanguageUtil;
import common.utils.PromptUtil;

public class MyEditDialog extends Dialog {
	private Context context=null;
	/**
	 * Selects the field setup in initDialogView: 1, 3, 4 and 5 are handled, and any other value
	 * keeps the layout's own title and field settings.
	 */
	private int type=-1;
	private String content=null;
	private EditText myEdit=null;
	private TerminalInfoCallBack callBack=null;
	/**
	 * Only changes the title for type 4; the four-argument constructor leaves it false.
	 */
	private boolean isPetMode;

	public MyEditDialog(Context context,int type,String content,TerminalInfoCallBack callBack) {
		super(context);
		this.context=context;
		this.type=type;
		this.callBack=callBack;
		this.content=content;
	}

	public MyEditDialog(Context context,int type,String content,boolean isPetMode,TerminalInfoCallBack callBack) {
		super(context);
		this.context=context;
		this.type=type;
		this.callBack=callBack;
		this.content=content;
		this.isPetMode=isPetMode;
	}
	
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);  //隐藏标题
        setContentView(R.layout.dialog_myedit);		//设置自定义的样式
        //设置
        setDialogAttributes();
        //和控件交互
        initDialogView();
    }

    public void setDialogAttributes(){
        Window dialogWindow=getWindow();
        dialogWindow.setGravity(Gravity.CENTER);
        WindowManager.LayoutParams lp=dialogWindow.getAttributes();
      //获取屏幕信息（宽高）  
        DisplayMetrics dm=new DisplayMetrics();
        dialogWindow.getWindowManager().getDefaultDisplay().getMetrics(dm);
        //设置宽度  
        lp.width=dm.widthPixels-DensityUtil.dip2px(getContext(), 30);
        dialogWindow.setAttributes(lp);
        // Fully transparent, so only the layout's own background is drawn.
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    }

    public void initDialogView(){
    	TextView titleText=(TextView)findViewById(R.id.titleText);
    	myEdit=(EditText)findViewById(R.id.myEdit);
    	switch(type){
		case 1:						//关系
			titleText.setText(context.getString(R.string.relation));
			// Types 1, 3, 4 and 5 call content.length(), so content must be non-null for them; an
			// empty string leaves the field blank.
			if(content.length()!=0){
				myEdit.setText(content);
				// Puts the cursor after the last character so typing appends to the existing
				// value.
				myEdit.setSelection(content.length());
			}
			// setFilters replaces any filters declared in the layout, so MyInputFilter is the only
			// one on this field.
			myEdit.setFilters(new InputFilter[]{new MyInputFilter()});
			break;
		case 3:						//姓名
			titleText.setText(context.getString(R.string.name));
			myEdit.setText(content);
			myEdit.setSelection(content.length());
			myEdit.setFilters(new InputFilter[]{new MyInputFilter()});
			break;
		case 4:
			if(isPetMode){
				titleText.setText(context.getString(R.string.terminal_info_phone_number_title));
			}else{
				titleText.setText(context.getString(R.string.watch_phone_number));
			}
			// Phone keyboard. The filter below caps typing at 24 characters, and the confirm check
			// adds the 2-character minimum.
			myEdit.setInputType(InputType.TYPE_CLASS_PHONE);
			myEdit.setText(content);
			myEdit.setSelection(content.length());
			InputFilter.LengthFilter lengthFilter = new InputFilter.LengthFilter(24);
			myEdit.setFilters(new InputFilter[]{lengthFilter});
			break;
		case 5:
			titleText.setText(context.getString(R.string.edit_name_dialog_title));
			myEdit.setText(content);
			myEdit.setSelection(content.length());
			// Chinese locales get a plain 4-character cap; other locales use
			// FenceNameMyInputFilter instead, with no length filter added here.
			if (LanguageUtil.isSimpleChineseLanuage() || LanguageUtil.isTraditionalChineseLanuage()) {
				InputFilter.LengthFilter filter=new InputFilter.LengthFilter(4);
				myEdit.setFilters(new InputFilter[]{filter});
			}else{
				myEdit.setFilters(new InputFilter[]{new FenceNameMyInputFilter()});
			}
			break;
		default:
			break;
    	}
		
    	//取消按钮触摸事件
    	findViewById(R.id.cancelBtn).setOnTouchListener(new View.OnTouchListener() {
			@Override
    		public boolean onTouch(View v, MotionEvent event) {
				// Acts on finger release only. Returning false lets the button's normal touch
				// handling (pressed state, clicks) still run.
				if(event.getAction()==MotionEvent.ACTION_UP){
					dismiss();
				}
				return false;
			}
		});
    	//确定按钮触摸事件
	findViewById(R.id.sureBtn).setOnTouchListener(new View.OnTouchListener() {
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			if(event.getAction()==MotionEvent.ACTION_UP){
				// Trimmed first, so "  " counts as empty and gets the input_empty toast.
				String input=myEdit.getText().toString().trim();
				if(!"".equals(input)){
					// After trimming, the length must be 2 to 24. For example, "5" shows the error
					// and the dialog stays open, while "12" goes to the callback.
					if(type==4 && !input.matches(".{2,24}")){
						PromptUtil.toast(getContext(), R.string.error_phonenumber_input);
					}else{
						callBack.inputOver(input);	//输入结束
						dismiss();
					}
				}else{
					PromptUtil.toast(getContext(),R.string.input_empty);
				}
			}
			return false;
		}
    	});
    }
}
