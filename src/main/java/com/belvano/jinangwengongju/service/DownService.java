/*
 * Runs one download per start request. It builds a custom-view notification keyed by startId and
 * fetches the url on a background thread into external storage as name.apk. The progress bar is
 * redrawn whenever the whole percent changes. Afterwards it cancels the notification and, on the
 * main thread, opens the installer or shows a failure toast. Each request stops only its own
 * startId, so parallel downloads keep the service running until the last one ends.
 */
package com.belvano.jinangwengongju.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;
import android.widget.RemoteViews;
import android.widget.Toast;

import com.belvano.jinangwengongju.R;
import com.lanranex.youxizhushou.util.HttpGet;
import com.lanranex.youxizhushou.util.Util;

import java.io.File;

/**
 * 下载 "url" 到 sd卡的 "name".apk，通知栏显示进度(标题为 "noticName"，没有时用 "name")，下载完打开安装界面
 */
public class DownService extends Service {

	private NotificationManager mNotificationManager;
	// 在主线程创建，下载线程通过它回到主线程
	private Handler handler = new Handler();

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
	}

	@Override
	public int onStartCommand(Intent intent, int flags, final int startId) {
		final String url = intent.getStringExtra("url");
		final String name = intent.getStringExtra("name");
		String noticName = intent.getStringExtra("noticName");
		final String title = noticName != null ? noticName : name;

		final RemoteViews views = new RemoteViews(getPackageName(), R.layout.app_download_notification);
		views.setTextViewText(R.id.download_name, title);
		final Notification notification = new NotificationCompat.Builder(this).setSmallIcon(R.drawable.bao_icon)
				.setTicker(title).setContent(views).setOngoing(true).build();
		notification.contentView = views;
		// 每个下载用自己的 startId 作为通知编号
		mNotificationManager.notify(startId, notification);

		new Thread() {
			@Override
			public void run() {
				final File file = new File(Environment.getExternalStorageDirectory(), name + ".apk");
				final boolean ok = HttpGet.download(url, file, new HttpGet.Progress() {
					private int last = -1;

					@Override
					public void onProgress(long done, long total) {
						// Percent is 0 when total is 0 or negative; for example, 512000 of 2048000
						// bytes gives 25.
						int percent = total > 0 ? (int) (done * 100 / total) : 0;
						// The notification is reissued only when the whole percent changes, so
						// there are at most about 101 updates rather than one per progress
						// callback.
						if (percent != last) {
							last = percent;
							views.setProgressBar(R.id.update_notification_progressbar, 100, percent, false);
							views.setTextViewText(R.id.update_notification_progresstext, percent + "%");
							mNotificationManager.notify(startId, notification);
						}
					}
				});
				// The notification is removed before the result is handled, whether or not the
				// download succeeded.
				mNotificationManager.cancel(startId);
				// Install and Toast go through handler, which was created on the main thread,
				// because this code runs on the worker thread.
				handler.post(new Runnable() {
					@Override
					public void run() {
						if (ok) {
							Util.install(DownService.this, file);
						} else {
							Toast.makeText(DownService.this, title + "下载失败", Toast.LENGTH_LONG).show();
						}
						// stopSelf(startId) stops the service only if no newer start request has
						// arrived, so other downloads carry on.
						stopSelf(startId);
					}
				});
			}
		}.start();
		return START_NOT_STICKY;
	}
}
