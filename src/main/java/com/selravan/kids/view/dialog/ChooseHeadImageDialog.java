/*
 * Builds its window on creation: no title, the dialog_choose_head_image layout, and full screen
 * width at the bottom over a transparent window background. Each of the three buttons dismisses
 * the dialog. Only camera and album then call the listener, so a cancel is never reported.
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

import com.selravan.kids.R;

/**
 * Bottom sheet for a new avatar: take a photo or pick one from the album. The dialog closes
 * before the listener runs, so the listener can start the camera or gallery at once.
 */
public class ChooseHeadImageDialog extends Dialog {
	private final Listener listener;

	public ChooseHeadImageDialog(Context context, Listener listener) {
		super(context);
		this.listener = listener;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The title feature has to be requested before setContentView, or the window throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.dialog_choose_head_image);
		setDialogAttributes();
		initDialogView();
	}

	private void setDialogAttributes() {
		Window dialogWindow = getWindow();
		dialogWindow.setGravity(Gravity.BOTTOM);
		WindowManager.LayoutParams lp = dialogWindow.getAttributes();
		DisplayMetrics dm = new DisplayMetrics();
		dialogWindow.getWindowManager().getDefaultDisplay().getMetrics(dm);
		// The full pixel width of the display, so the sheet spans the screen from edge to edge.
		lp.width = dm.widthPixels;
		dialogWindow.setAttributes(lp);
		// A transparent window background leaves only the layout's own drawing visible.
		dialogWindow.setBackgroundDrawable(new ColorDrawable(0x00000000));
	}

	private void initDialogView() {
		findViewById(R.id.choose_camera_tv).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
				listener.getImageFromCamera();
			}
		});
		findViewById(R.id.choose_album_tv).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
				listener.getImageFromAlbum();
			}
		});
		findViewById(R.id.cancel_btn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The listener hears nothing of this close.
				dismiss();
			}
		});
	}

	public interface Listener {
		void getImageFromCamera();

		void getImageFromAlbum();
	}
}
