/*
 * Downloads the file at the URL in the "url" extra into Constants.TEMP_PATH on the IntentService
 * worker thread, showing a custom progress notification under id 8899, then opens the file with
 * the package installer. onHandleIntent posts the notification first because
 * changeNotificationProgress, addPendingIntent and the failure path all reuse the manager and
 * updateAppNotification fields it sets.
 */
package com.selravan.kids.component;

import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.app.NotificationCompat;
import android.widget.RemoteViews;

import com.selravan.kids.R;
import com.selravan.kids.config.Constants;

import common.utils.IOUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class DownloadAppIntentService extends IntentService {

	private Notification updateAppNotification;
	private NotificationManager manager;

	public DownloadAppIntentService() {
		super("DownloadAppIntentService");

	}

	@Override
	protected void onHandleIntent(Intent intent) {

		String url = intent.getStringExtra("url");
		showUpdateNotification();
		HttpURLConnection urlConnection = null;
		InputStream is = null;
		FileOutputStream fileOutputStream = null;

		try {
			urlConnection = (HttpURLConnection) new URL(url).openConnection();
			urlConnection.setConnectTimeout(15000);
			// Only HTTP 200 goes on; any other status skips the download and leaves the progress
			// notification showing.
			if (urlConnection.getResponseCode() == 200) {
				String filePath = Constants.TEMP_PATH
						+ url.substring(url.lastIndexOf("/"));
				// 获取文件的大小
				float max = urlConnection.getContentLength();
				is = urlConnection.getInputStream();
				fileOutputStream = new FileOutputStream(
						filePath);
				byte[] buf = new byte[1024 * 4];
				// 写入到文件中
				int downLoadCount = 0;
				int loopCount = 0;
				int count = 0;
				while ((count = is.read(buf)) != -1) {
					fileOutputStream.write(buf, 0, count);
					downLoadCount += count;
					// refresh the notification every 200 reads only, when the length is known
					if ((++loopCount) % 200 == 0 && max > 0) {
						// downLoadCount / max is a 0–1 fraction: 200 full reads of 4096 bytes from
						// a 1,000,000-byte body give 0.8192, shown as 81%.
						changeNotificationProgress(downLoadCount / max);
					}

				}
				fileOutputStream.close();
				// The final call passes 100, which selects the click-to-setup text instead of a
				// percentage.
				changeNotificationProgress(100);
				// 下载完成,通知安装
				postResult(filePath);
			}
		} catch (IOException e) {
			e.printStackTrace();
			// A failed download removes the notification by the same id used to post it.
			manager.cancel(8899);
		} finally {
			IOUtils.close(is);
			IOUtils.close(fileOutputStream);
			if (urlConnection != null) {
				urlConnection.disconnect();
			}
		}

	}

	private void postResult(String filePath) {

		Uri data = Uri.fromFile(new File(filePath));
		Intent intent = new Intent("android.intent.action.VIEW");
		// Needed because the activity is started from a Service context.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.setDataAndType(data, "application/vnd.android.package-archive");
		// The intent is attached to the notification first, so tapping it later reopens the
		// installer.
		addPendingIntent(intent);
		startActivity(intent);
	}

	private void showUpdateNotification() {
		manager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
		RemoteViews remoteViews = new RemoteViews(getPackageName(),
				R.layout.notification_progress);

		updateAppNotification = new NotificationCompat.Builder(this)
				.setAutoCancel(true).setContent(remoteViews)
				.setTicker(getString(R.string.downloading))
				.setSmallIcon(R.drawable.ic_launcher).build();
		manager.notify(8899, updateAppNotification);
	}

	private void changeNotificationProgress(float progress) {
		// Turns the fraction into a percent for the 0–100 progress bar.
		int value = (int) (progress * 100);
		updateAppNotification.contentView.setProgressBar(
				R.id.notification_progress, 100, value, false);

		if (progress == 100) {
			updateAppNotification.contentView.setTextViewText(
					R.id.notification_tv, getString(R.string.click_to_setup));
		} else {
			updateAppNotification.contentView.setTextViewText(
					R.id.notification_tv, getString(R.string.downloading_progress) + value
							+ "%");
		}
		manager.notify(8899, updateAppNotification);
	}

	private void addPendingIntent(Intent intent) {

		updateAppNotification.contentIntent = PendingIntent.getActivity(this, 0,
				intent, PendingIntent.FLAG_UPDATE_CURRENT);
		manager.notify(8899, updateAppNotification);

	}

}
