/*
 * Sends the user to turn-by-turn navigation toward a given position in the Google Maps app, or,
 * when that app is not installed, shows SelectMapNaviDialog and on confirmation opens the Maps
 * listing in an app store.
 */
package com.selravan.kids.mvp.map;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.selravan.kids.R;
import com.selravan.kids.config.userdefault.AppDefault;
import com.selravan.kids.view.dialog.SelectMapNaviDialog;
import com.google.android.gms.maps.model.LatLng;

import common.utils.PlatformUtil;
import common.utils.PromptUtil;

public class Navigate {
	Activity context;

	public Navigate(Activity context) {
		this.context = context;
		new AppDefault();
	}

	public void start(LatLng watchLocation) {
		// 检测是否已存在google地图
		if (PlatformUtil.isAvilible(context, "com.google.android.apps.maps")) {
			openGmapClient(watchLocation);
		} else {
			// 未安装google map，提示是否下载
			new SelectMapNaviDialog(context,
					new SelectMapNaviDialog.MapSelectedCallBack() {
						@Override
						public void ok() {
							Uri uri = Uri
									.parse("market://details?id=com.google.android.apps.maps");
							Intent it = new Intent(Intent.ACTION_VIEW, uri);
							// resolveActivity returns null when no installed app handles market:
							// links; a toast is shown instead of letting startActivity throw.
							if (it.resolveActivity(context.getPackageManager()) != null) {
								context.startActivity(it);
							} else {
								PromptUtil.toast(context, context
										.getString(R.string.navi_download_map_error));
							}
						}

						@Override
						public void cancle() {

						}
					}).show();
		}
	}

	private void openGmapClient(LatLng watchLatLong) {
		if (watchLatLong == null) {
			PromptUtil.toast(context, context.getString(R.string.navi_no_position));
		} else {
			// Builds e.g. google.navigation:q=22.5,114.1 from the LatLng fields.
			String map = "google.navigation:q=" + watchLatLong.latitude + ","
					+ watchLatLong.longitude;
			Uri gmmIntentUri = Uri.parse(map);
			Intent mapIntent = new Intent(Intent.ACTION_VIEW, gmmIntentUri);
			mapIntent.setPackage("com.google.android.apps.maps");
			// If nothing resolves the intent, the call ends with no message.
			if (mapIntent.resolveActivity(context.getPackageManager()) != null) {
				context.startActivity(mapIntent);
			}
		}

	}

}
