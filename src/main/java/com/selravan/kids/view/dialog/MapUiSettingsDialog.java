package com.selravan.kids.view.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.Window;
import android.view.WindowManager;
import android.widget.RadioGroup;

import com.selravan.kids.R;

/**
 * Map type chooser: 2D, 3D or satellite (radio ids uisettings_2d_btn, uisettings_3d_btn,
 * uisettings_satellite_btn). The given id is checked before the listener is attached, so only a
 * real change reaches it; after a change the dialog closes. With a top margin the dialog opens
 * at the top right, that many pixels down, next to the map's settings button; without one it is
 * centred.
 */
public class MapUiSettingsDialog extends Dialog {
	private final int checkedId;
	private final RadioGroup.OnCheckedChangeListener listener;
	private final int topMargin;
	private final boolean hasTopMargin;

	public MapUiSettingsDialog(Context context, int checkedId, RadioGroup.OnCheckedChangeListener listener) {
		super(context);
		this.checkedId = checkedId;
		this.listener = listener;
		this.topMargin = 0;
		this.hasTopMargin = false;
	}

	public MapUiSettingsDialog(Context context, int checkedId, RadioGroup.OnCheckedChangeListener listener,
			int topMargin) {
		super(context);
		this.checkedId = checkedId;
		this.listener = listener;
		this.topMargin = topMargin;
		this.hasTopMargin = true;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.dialog_map_ui_settings);
		setDialogAttributes();
		RadioGroup group = (RadioGroup) findViewById(R.id.uisettings_rg);
		group.check(checkedId);
		group.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup radioGroup, int id) {
				listener.onCheckedChanged(radioGroup, id);
				dismiss();
			}
		});
	}

	private void setDialogAttributes() {
		Window dialogWindow = getWindow();
		WindowManager.LayoutParams lp = dialogWindow.getAttributes();
		if (hasTopMargin) {
			dialogWindow.setGravity(Gravity.TOP | Gravity.END);
			lp.y = topMargin;
		} else {
			dialogWindow.setGravity(Gravity.CENTER);
		}
		dialogWindow.setAttributes(lp);
		dialogWindow.setBackgroundDrawable(new ColorDrawable(0x00000000));
	}
}
