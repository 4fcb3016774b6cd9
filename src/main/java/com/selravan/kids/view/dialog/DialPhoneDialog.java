/*
 * Shows a call-choice dialog for one phone number. Tapping the dial row or the monitor row hands
 * the number to the DialPhoneNumberCallBack with a true or false flag. A video row calls
 * videoCall, and the cancel button only dismisses. The video row is visible only when the status
 * passed to the constructor is 2. onCreate must set the content view before initView looks up the
 * rows, and the dialog does not close itself after a callback fires.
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
import android.widget.RelativeLayout;

import com.selravan.kids.R;

import common.utils.DensityUtil;

/**
 *	拨打电话Dialog
 */
public class DialPhoneDialog extends Dialog {
    private Context context;
    private DialPhoneNumberCallBack callBack;
    private String number;
    private RelativeLayout one_video_rl;
    private boolean showVideoCall = true;
    /**
     * Raw status taken from the constructor; only the value 2 makes the video row visible and
     * clickable.
     */
    private int videoStatus = 0;
    public DialPhoneDialog(Context context, String number, DialPhoneNumberCallBack callBack,int videoCallStatus) {
        super(context);
        this.context = context;
        this.callBack = callBack;
        this.number = number;
        videoStatus = videoCallStatus;
    }
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_dial_phone);
        setDialogAttributes();
        initView();
    }
    
    private void initView(){
        findViewById(R.id.one_dial_rl).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // true marks a normal call for this number; the monitor row below sends the same
                // number with false.
                DialPhoneDialog.this.callBack.okNumber(DialPhoneDialog.this.number,true);
            }
        });
        
        findViewById(R.id.one_monitor_rl).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DialPhoneDialog.this.callBack.okNumber(DialPhoneDialog.this.number,false);
            }
        });

        findViewById(R.id.dial_btn_cancle).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
        one_video_rl = (RelativeLayout) findViewById(R.id.one_video_rl);
        // 状态为2时显示视频通话入口
        showVideoCall = ( videoStatus == 2);
        if(showVideoCall){
            one_video_rl.setVisibility(View.VISIBLE);
            one_video_rl.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    DialPhoneDialog.this.callBack.videoCall();
                }
            });
        }else{
            // GONE rather than INVISIBLE, so the hidden row takes up no space in the layout.
            one_video_rl.setVisibility(View.GONE);
        }
    }

    public void setDialogAttributes() {
        Window dialogWindow = getWindow();
        // 以下这两句是为了保证按钮可以水平满屏 
        dialogWindow.setGravity(Gravity.CENTER);
		WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        DisplayMetrics d = new DisplayMetrics();
        dialogWindow.getWindowManager().getDefaultDisplay().getMetrics(d); // 获取屏幕尺寸 

        // Width is the full screen width minus DensityUtil.dip2px(30), so the centred dialog
        // leaves a margin on each side.
        lp.width = d.widthPixels - DensityUtil.dip2px(getContext(), 30); // 设置宽度 

        dialogWindow.setAttributes(lp);
		// A transparent window background means the default dialog background does not show around
		// the layout.
		getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        setCancelable(true);
    }

}
