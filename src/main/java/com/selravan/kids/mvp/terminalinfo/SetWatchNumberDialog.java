/*
 * A dialog for entering a phone number together with an area code. The number is edited in a
 * phone-keyboard field capped at 24 characters, and the area code is shown in a label that calls
 * onClickCountry when tapped. The caller sends the chosen code back through setCountryCode, which
 * must come after onCreate because the label is looked up there. Confirm passes the stored area
 * code and the trimmed number to onClickSure and closes the dialog, once the checks in the confirm
 * handler pass.
 */
package com.selravan.kids.mvp.terminalinfo;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;

import com.selravan.kids.R;

import common.utils.DensityUtil;
import common.utils.PromptUtil;

public class SetWatchNumberDialog extends Dialog {
    private Context             context;
    private EditText            myEdit;
    private CallBack callBack;
    private boolean isPetMode;
    private TextView country_view;
    /**
     * Holds the code that confirm hands to onClickSure. The label's prompt text is never copied
     * here, so it stays empty until setCountryCode is called.
     */
    private String areacode;
    private String mobile;

    public SetWatchNumberDialog(@NonNull Context context,String areacode,String mobile,boolean isPetMode,CallBack callBack) {
        super(context);
        this.context = context;
        this.callBack = callBack;
        this.areacode=areacode;
        this.mobile=mobile;
        this.isPetMode=isPetMode;
    }

    @Override public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);  //隐藏标题
        setContentView(R.layout.dialog_set_watch_number);        //设置自定义的样式
        //设置
        setDialogAttributes();
        //和控件交互
        initDialogView();
    }

    public void setDialogAttributes() {
        Window dialogWindow = getWindow();
        dialogWindow.setGravity(Gravity.CENTER);
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        //获取屏幕信息（宽高）
        DisplayMetrics dm = new DisplayMetrics();
        dialogWindow.getWindowManager()
                .getDefaultDisplay()
                .getMetrics(dm);
        //设置宽度
        lp.width = dm.widthPixels - DensityUtil.dip2px(getContext(), 30);
        dialogWindow.setAttributes(lp);
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    }

    public void initDialogView() {
        TextView titleText = (TextView) findViewById(R.id.titleText);
        if(isPetMode){
            titleText.setText(context.getString(R.string.terminal_info_phone_number_title));
        }else{
            titleText.setText(context.getString(R.string.watch_phone_number));
        }

        myEdit = (EditText) findViewById(R.id.myEdit);

        myEdit.setInputType(InputType.TYPE_CLASS_PHONE);
        myEdit.setText(mobile);
        // mobile must be non-null; the cursor is placed after its last character.
        myEdit.setSelection(mobile.length());
        InputFilter.LengthFilter lengthFilter = new InputFilter.LengthFilter(24);
        myEdit.setFilters(new InputFilter[]{lengthFilter});

        country_view = (TextView) findViewById(R.id.country_view);
        country_view.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
               callBack.onClickCountry();
            }
        });
        // With no area code the label shows a prompt with a chevron instead of a code.
        if(TextUtils.isEmpty(areacode)){
            country_view.setText(getContext().getString(R.string.regist_country_region) + " 〉");
        }else{
            country_view.setText(areacode);
        }


        //取消按钮触摸事件
        findViewById(R.id.cancelBtn).setOnTouchListener(new View.OnTouchListener() {
            @Override public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    dismiss();
                }
                return false;
            }
        });
        //确定按钮触摸事件
        findViewById(R.id.sureBtn).setOnTouchListener(new View.OnTouchListener() {
            @Override public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    String number = myEdit.getText()
                            .toString()
                            .trim();
                    // Passes if either the number or the area code is non-empty, and the regex
                    // below still applies to the number. Traced: number "" with area code "+1"
                    // passes here but fails the regex, so the user sees error_phonenumber_input;
                    // number "" with no area code shows input_empty.
                    if (!"".equals(number)||!TextUtils.isEmpty(areacode)) {
                        // After trimming, the number must be 2 to 24 characters long.
                        if(!number.matches(".{2,24}")){
                            PromptUtil.toast(getContext(), R.string.error_phonenumber_input);
                        }else{
                            callBack.onClickSure(areacode,number);
                            dismiss();
                        }
                    } else {
                        PromptUtil.toast(getContext(), R.string.input_empty);
                    }
                }
                return false;
            }
        });
    }
    /**
     * country_view is assigned in initDialogView, so this must follow onCreate. The field and the
     * label are updated together so the label matches what confirm sends.
     */
    public void setCountryCode(String areacode){
        this.areacode=areacode;
        country_view.setText(areacode);
    }

    /**
     * onClickCountry asks the host to pick a region; onClickSure receives the final area code and
     * number.
     */
    public interface CallBack{
        void onClickCountry();
        void onClickSure(String areacode,String mobile);
    }
}
