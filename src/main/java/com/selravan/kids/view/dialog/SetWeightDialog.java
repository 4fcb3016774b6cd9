/*
 * Shows a horizontal ruler in a dialog where scrolling picks a whole-number weight. onCreate sizes
 * the window before building the views, because the ruler padding uses the screen width recorded
 * while sizing. The scroll offset maps to a weight at one cell width per unit, plus an offset of
 * 5. Confirming writes the weight with a "kg" suffix into the caller's TextView, calls the
 * callback and closes the dialog.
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
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.selravan.kids.R;
import com.selravan.kids.view.MyHorizontalScrollView;

import common.utils.DensityUtil;

public class SetWeightDialog extends Dialog {

	private MyHorizontalScrollView weight_hsv;
	private TextView weight_number_tv;
	/**
	 * Pixel width of one weight unit on the ruler: 7dp converted by the screen density.
	 */
	private float cell;
	private int currentWeight;
	private int windowWidth;
    private TextView resultTv;
    private CommitDialogCallBack callback;
	public SetWeightDialog(Context context, int currentWeight,TextView resultTv, CommitDialogCallBack callback) {
		super(context);
		this.resultTv =resultTv;
		this.currentWeight = currentWeight;
		this.callback = callback;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.dialog_setweight);
		setDialogAttributes();
		initDialogView();
	}

	private void initDialogView() {
		
		cell = transfer(7);
		
		weight_number_tv = (TextView) findViewById(R.id.weight_number_tv);
		weight_number_tv.setText(String.valueOf(currentWeight));
		
		View weight_iv = findViewById(R.id.weight_iv);
		// Half the screen width minus 46dp is padded on both sides so the ruler's start lines up
		// with the centre of the screen. This relies on setDialogAttributes having already stored
		// windowWidth.
		int leftRight = (windowWidth/2)-DensityUtil.dip2px(getContext(), 46);
		weight_iv.setPadding(leftRight, 0, leftRight, 0);
		
		weight_hsv = (MyHorizontalScrollView) findViewById(R.id.weight_hsv);
		
		// Posting defers the first scroll until the view has been laid out and can scroll; the
		// scroll listener is only installed after that first scroll.
		weight_hsv.post(new Runnable() {
			@Override
			public void run() {
				// Inverse of convertToWeight. With density 2 the cell is 14px, so a weight of 30
				// scrolls to 14*25 = 350px.
				weight_hsv.scrollTo((int)(cell*(currentWeight-5)+0.5f), 0);
				weight_hsv.setScrollChangedListener(new MyHorizontalScrollView.ScrollViewListener() {
					@Override
					public void onScrollChanged(
							MyHorizontalScrollView scrollView, int x, int y,
							int oldx, int oldy) {
						if(x != oldx){
							currentWeight = convertToWeight(x);
							weight_number_tv.setText(String.valueOf(currentWeight));
						}

					}
				});
			}
		});
		
		findViewById(R.id.cancel_btn).setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Acting only on ACTION_UP and returning false lets the touch still reach the
				// button's normal handling.
				if(event.getAction()==MotionEvent.ACTION_UP){
					dismiss();
				}
				return false;
			}
		});
		
		findViewById(R.id.sure_btn).setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View view, MotionEvent event) {
				if(event.getAction()==MotionEvent.ACTION_UP){
					resultTv.setText(currentWeight+"kg");
			        callback.onCommit();
					dismiss();
				}
				return false;
			}
		});
	}
	

	public void setDialogAttributes() {
		Window dialogWindow = getWindow();
		dialogWindow.setGravity(Gravity.CENTER);

		WindowManager.LayoutParams lp = dialogWindow.getAttributes();
		DisplayMetrics dm = new DisplayMetrics();
		dialogWindow.getWindowManager().getDefaultDisplay().getMetrics(dm);

		lp.width = dm.widthPixels - DensityUtil.dip2px(getContext(), 30);
		windowWidth = dm.widthPixels;
		dialogWindow.setAttributes(lp);
		getWindow().setBackgroundDrawable(new ColorDrawable(0));
	}
	
	private float transfer(float dp) {
		DisplayMetrics localDisplayMetrics = getContext().getResources().getDisplayMetrics();
		return dp * localDisplayMetrics.density;
	}
	private int convertToWeight(int x){
		// Rounds the offset to the nearest cell and adds 5. With a 14px cell, x=357 gives
		// 25.5+0.5, truncated to 26, so the weight is 31.
		return (int)((float)x / cell + 0.5f) + 5;
	}


}
