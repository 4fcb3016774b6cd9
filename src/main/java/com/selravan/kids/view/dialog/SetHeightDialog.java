/*
 * Picks a height in centimetres by scrolling a ruler image in a MyScrollView, shows the value
 * live, and on confirm writes it as, for example, "150cm" into resultTv before calling onCommit.
 * Each centimetre is one cell of 7 dp in pixels. Scroll offset 0 corresponds to 200 cm, and larger
 * offsets give smaller heights. currentHeight is shared: the scroll listener rewrites it and the
 * confirm button reads it.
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
import android.widget.TextView;

import com.selravan.kids.R;
import com.selravan.kids.view.MyScrollView;

import common.utils.DensityUtil;

public class SetHeightDialog extends Dialog {
	private MyScrollView height_sv;
	private TextView height_number_tv;
	private int currentHeight;
	private TextView resultTv;
	private float cell;
	private CommitDialogCallBack callback;

	public SetHeightDialog(Context context, int currentHeight,
			TextView resultTv, CommitDialogCallBack callback) {
		super(context);
		this.resultTv = resultTv;
		this.currentHeight = currentHeight;
		this.callback = callback;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.dialog_setheight);
		setDialogAttributes();
		initDialogView();

	}

	private void initDialogView() {
		// cell is pixels per centimetre and must be set before any conversion below; at density 3
		// it is 21.
		cell = transfer(7);
		height_number_tv = (TextView) findViewById(R.id.height_number_tv);
		height_number_tv.setText(String.valueOf(currentHeight));
		View height_iv = findViewById(R.id.height_iv);
		// Vertical padding is 51 dp less five cells, rounded to whole pixels.
		int padding = DensityUtil.dip2px(getContext(), 51)
				- (int) (cell * 5 + 0.5f);
		height_iv.setPadding(0, padding, 0, padding);
		height_sv = (MyScrollView) findViewById(R.id.height_sv);
		// Posted so the scroll happens after layout has given the scroll view its content size.
		// The listener is attached only after the first scrollTo, so that initial jump does not
		// pass through convertToHeight.
		height_sv.post(new Runnable() {
			@Override
			public void run() {
				// For example, with cell 21 and a height of 150, the offset is (200 - 150) * 21 =
				// 1050 px.
				height_sv.scrollTo(0,
						(int) ((200 - currentHeight) * cell + 0.5f));
				height_sv
						.setScrollChangedListener(new MyScrollView.ScrollViewListener() {
							@Override
							public void onScrollChanged(
									MyScrollView scrollView, int l, int t,
									int oldl, int oldt) {
								// Only vertical movement updates the height; purely horizontal
								// changes are ignored.
								if (t != oldt) {
									currentHeight = convertToHeight(t);
									height_number_tv
											.setText(String
													.valueOf(currentHeight));
								}
							}
						});
			}
		});
		findViewById(R.id.cancel_btn).setOnTouchListener(
				new OnTouchListener() {

					@Override
					public boolean onTouch(View v, MotionEvent event) {
						if (event.getAction() == MotionEvent.ACTION_UP) {
							dismiss();
						}
						return false;
					}
				});
		findViewById(R.id.sure_btn).setOnTouchListener(
				new OnTouchListener() {
					@Override
					public boolean onTouch(View v, MotionEvent event) {
						if (event.getAction() == MotionEvent.ACTION_UP) {
							// Uses the last height the scroll listener computed, or the starting
							// value if the user never scrolled.
							resultTv.setText(currentHeight + "cm");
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
		dialogWindow.setAttributes(lp);
		getWindow().setBackgroundDrawable(new ColorDrawable(0x00000000));
	}

	private float transfer(final float source) {
		float density = getContext().getResources().getDisplayMetrics().density;
		return source * density;
	}

	private int convertToHeight(int scrolly) {
		// Inverse of the initial scroll: 1050 / 21 = 50, and 200 - 50 = 150. Adding 0.5 before the
		// int cast rounds positive offsets to the nearest whole cell.
		return 200 - ((int) (scrolly / cell + 0.5f));
	}
}
