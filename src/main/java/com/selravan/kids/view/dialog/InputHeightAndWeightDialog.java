/*
 * Lets the user pick a height on a vertical scroll scale and then a weight on a horizontal one, in
 * two steps inside one non-cancelable dialog. The current button labels act as the step state: the
 * left button reads cancel or previous, and the right one reads next or ok. The touch handlers
 * compare against those strings to decide whether to switch pages, close, or deliver both values.
 * Scroll offsets map to values through cell, which is 7dp in pixels per unit, and the scroll
 * listeners keep currentHeight and currentWeight in step with the scale.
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
import android.widget.Button;
import android.widget.TextView;

import com.selravan.kids.R;
import com.selravan.kids.view.MyHorizontalScrollView;
import com.selravan.kids.view.MyScrollView;

import common.utils.DensityUtil;

/**
 *	输入时用于选择身高体重的dialog
 */
public class InputHeightAndWeightDialog extends Dialog {
	private TextView titleText;
	private MyScrollView height_sv;
	
	private View setHeight_rl;
	private TextView height_number_tv;
	private View setWeight_rl;
	private MyHorizontalScrollView weight_hsv;
	private TextView weight_number_tv;

	private int currentHeight;
	private int currentWeight;
	
	private Button left_btn;
	private Button right_btn;
	
	
	/**
	 * Pixels per height or weight unit, 7dp converted by transfer. It is set at the start of
	 * initDialogView and used by every scroll-to-value conversion.
	 */
	private float cell;
	
	private InputOverCallBack callback;
	/**
	 * Label strings are read once in the constructor. The button handlers compare button text
	 * against them, so setText must use these same strings for the step logic to work.
	 */
	private final String cancel;
	private final String next;
	private final String heightStr;
	private final String weightStr;
	private final String ok;
	private final String previous;
	
	public InputHeightAndWeightDialog(Context context, int height,int weight,InputOverCallBack callback) {
		super(context);
		this.callback = callback;
		this.currentHeight = height;
		this.currentWeight = weight;
		this.cancel = context.getString(R.string.cancel);
		this.next = context.getString(R.string.next);
		this.heightStr = context.getString(R.string.height);
		this.weightStr = context.getString(R.string.weight);
		this.ok = context.getString(R.string.ok);
		this.previous = context.getString(R.string.previous);
	}
	
	private void initDialogView(){
		cell = transfer(7f);
		titleText = (TextView) findViewById(R.id.titleText);
		setHeight_rl = findViewById(R.id.setHeight_rl);
		setWeight_rl = findViewById(R.id.setWeight_rl);
		
		// 初始化身高布局
		initHeightLayout();
		
		// 初始化下一步、上一步项
		left_btn = (Button) findViewById(R.id.left_btn);
		left_btn.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if(event.getAction() == MotionEvent.ACTION_UP){
					// Text equal to cancel means the height step is showing, so the dialog closes.
					// Otherwise the weight step is showing, so the dialog returns to height and
					// restores the step-one labels.
					if(cancel.equals(left_btn.getText().toString())){
						dismiss();
					} else {
						setWeight_rl.setVisibility(View.INVISIBLE);
						setHeight_rl.setVisibility(View.VISIBLE);
						left_btn.setText(cancel);
						right_btn.setText(next);
						titleText.setText(heightStr);
					}
				}
				// Returning false leaves the event to the button's normal touch handling.
				return false;
			}
		});
		right_btn = (Button) findViewById(R.id.right_btn);
		right_btn.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if(event.getAction() == MotionEvent.ACTION_UP){
					if(next.equals(right_btn.getText().toString())){
						setHeight_rl.setVisibility(View.INVISIBLE);
						setWeight_rl.setVisibility(View.VISIBLE);
						// Built lazily on first entry to the weight step; later calls do nothing,
						// so a weight chosen before going back is kept.
						initWeightLayout();
						left_btn.setText(previous);
						right_btn.setText(ok);
						titleText.setText(weightStr);
					}else{
						// 设置完毕
						callback.intputOver(currentHeight,currentWeight);
						dismiss();
					}
				}
				return false;
			}
		});
	}

	private void initHeightLayout(){
		height_number_tv = (TextView) findViewById(R.id.height_number_tv);
		height_number_tv.setText(String.valueOf(currentHeight));
		
		View height_iv = findViewById(R.id.height_iv);
		// Padding above and below the scale image is dip2px(51) minus five cells, rounded.
		int verticalPadding = DensityUtil.dip2px(getContext(),51) - (int)(cell*5 + 0.5f);
		
		height_iv.setPadding(0, verticalPadding, 0, verticalPadding);
		
		height_sv = (MyScrollView) findViewById(R.id.height_sv);
		
		// Posted so the scroll runs after the view is laid out. The listener is attached only
		// after the initial scrollTo, so that first scroll does not pass through it.
		height_sv.post(new Runnable() {
			public void run() {
				// The initial offset puts the current height on the scale: with cell 14 (density
				// 2) and height 120, the offset is 14*80 = 1120.
				height_sv.scrollTo(0,
						(int) (cell * (200 - currentHeight) + 0.5f));
				// 监听滚动
				height_sv
						.setScrollChangedListener(new MyScrollView.ScrollViewListener() {
							@Override
							public void onScrollChanged(MyScrollView scrollView,
									int x, int y, int oldx, int oldy) {
								if(y != oldy){
									currentHeight = convertToHeight(y);
									height_number_tv.setText(String.valueOf(currentHeight));
								}
							}
						});
			}
		});
	}
	
	private void initWeightLayout(){
		if(weight_number_tv == null){
			weight_number_tv = (TextView) findViewById(R.id.weight_number_tv);
			weight_number_tv.setText(String.valueOf(currentWeight));
			View weight_iv = findViewById(R.id.weight_iv);
			DisplayMetrics dm = new DisplayMetrics();
			getWindow().getWindowManager().getDefaultDisplay().getMetrics(dm);
			// Side padding is half the screen width minus dip2px(46), applied equally on both
			// sides of the scale image.
			int horizontalPadding = dm.widthPixels/2 - DensityUtil.dip2px(getContext(),46);
			weight_iv.setPadding(horizontalPadding, 0, horizontalPadding, 0);
			
			weight_hsv = (MyHorizontalScrollView) findViewById(R.id.weight_hsv);
			
			weight_hsv.post(new Runnable() {
				public void run() {
					// Offset 0 is weight 5: with cell 14 and weight 20, the scroll x is 14*15 =
					// 210.
					weight_hsv.scrollTo(
							(int) (cell * (currentWeight - 5) + 0.5f), 0);
					// 监听水平滚动
					weight_hsv
							.setScrollChangedListener(new MyHorizontalScrollView.ScrollViewListener() {
								@Override
								public void onScrollChanged(
										MyHorizontalScrollView scrollView, int x,
										int y, int oldx, int oldy) {
									if(x != oldx){
										currentWeight = convertToWeight(x);
										weight_number_tv.setText(String.valueOf(currentWeight));
									}
								}
							});
				}

				
			});
		}
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.dialog_input_height_weight);
		setDialogAttributes();
		initDialogView();
	}

	public void setDialogAttributes() {
		Window dialogWindow = getWindow();
		// Not cancelable, so the back key does not close it. Only the left button on the height
		// step, or ok on the weight step, dismisses the dialog.
		setCancelable(false);
		// 以下这两句是为了保证按钮可以水平满屏
		dialogWindow.setGravity(Gravity.CENTER);
		WindowManager.LayoutParams lp = dialogWindow.getAttributes();
		DisplayMetrics d = new DisplayMetrics();
		dialogWindow.getWindowManager().getDefaultDisplay().getMetrics(d); // 获取屏幕尺寸
 
		lp.width = d.widthPixels - DensityUtil.dip2px(getContext(), 30); // 设置宽度

		dialogWindow.setAttributes(lp);
		dialogWindow.setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
	}
	
	/**
	 * 将dp转换成px
	 * @param source dp数值
	 */
	private float transfer(float source){
		float density = getContext().getResources().getDisplayMetrics().density;
		return source * density;
	}
	
	private int convertToHeight(int y){
		// Adding 0.5 before the cast rounds to the nearest unit for non-negative y. For example, y
		// 1120 with cell 14 gives 200 - 80 = 120, so offset 0 is height 200 and larger offsets
		// mean shorter heights.
		return 200 - (int)(y/cell + 0.5f);
	}
	
	private int convertToWeight(int x){
		// Same rounding horizontally: x 210 with cell 14 gives 15 + 5 = 20, so weight grows from 5
		// as scroll x increases.
		return (int) (x/cell + 0.5f) + 5;
	}
	
	public interface InputOverCallBack{
		/**
		 * 参数设置完毕
		 */
		void intputOver(int height,int weight);
	}
	
}
