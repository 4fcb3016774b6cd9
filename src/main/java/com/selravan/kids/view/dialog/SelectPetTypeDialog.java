/*
 * Fills a four-column grid from SelectPetTypeRecycleViewAdapter with the given petType marked. On
 * confirm it reads the adapter's current selection rather than petType, so taps made in the grid
 * decide the result. Cancel closes without calling the callback.
 */
package com.selravan.kids.view.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.selravan.kids.R;
import com.selravan.kids.mvp.fillwatchinfo.SelectPetTypeRecycleViewAdapter;

import common.utils.DensityUtil;

/**
 * Pet type chooser for a pet device's profile: the eight pet types four to a row, the current
 * one marked. Confirm hands the marked type to the callback.
 */
public class SelectPetTypeDialog extends Dialog {
	/**
	 * The type marked when the dialog opens; it only seeds the adapter and is not what confirm
	 * returns.
	 */
	private final int petType;
	private final SelectPetTypeCallBack callBack;

	public SelectPetTypeDialog(Context context, int petType, SelectPetTypeCallBack callBack) {
		super(context);
		this.petType = petType;
		this.callBack = callBack;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.dialog_select_pet_type);
		Window dialogWindow = getWindow();
		dialogWindow.setGravity(Gravity.CENTER);
		WindowManager.LayoutParams lp = dialogWindow.getAttributes();
		DisplayMetrics dm = new DisplayMetrics();
		dialogWindow.getWindowManager().getDefaultDisplay().getMetrics(dm);
		lp.width = dm.widthPixels - DensityUtil.dip2px(getContext(), 30);
		dialogWindow.setAttributes(lp);
		dialogWindow.setBackgroundDrawable(new ColorDrawable(0x00000000));

		final SelectPetTypeRecycleViewAdapter adapter = new SelectPetTypeRecycleViewAdapter(getContext());
		// The starting mark is handed to the adapter before the adapter is attached to the list.
		adapter.setSelected(petType);
		RecyclerView recyclerView = (RecyclerView) findViewById(R.id.pet_type_rv);
		// Four cells per row.
		recyclerView.setLayoutManager(new GridLayoutManager(getContext(), 4));
		recyclerView.setAdapter(adapter);
		findViewById(R.id.sure_btn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
				// The selection is read at confirm time, so the last type tapped in the grid is
				// the one returned, or petType if none was tapped.
				callBack.selected(adapter.getSelected());
			}
		});
		findViewById(R.id.cancel_btn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
	}
}
