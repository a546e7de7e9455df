/*
 * Downloads one Resolve per start request on its own thread to StorageUtils.apkFile and reports
 * through update. Each new whole percent is broadcast as type 0, and the end is broadcast as 1 for
 * success or 3 for failure. update also replaces the entry in AllResolveInfo's download list,
 * matching it by package name.
 */
package com.lanranex.youxizhushou.download;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.lanranex.youxizhushou.bean.Resolve;
import com.lanranex.youxizhushou.util.AllResolveInfo;
import com.lanranex.youxizhushou.util.HttpGet;

import java.io.File;
import java.util.List;

/**
 * 推荐列表里的下载：安装包存到 StorageUtils.FILE_ROOT，进度和结果以广播通知列表
 */
public class XiaZaiService extends Service {

	/**
	 * Receivers must listen for ACTION followed by this app's package name, which is the action
	 * update sends.
	 */
	public static final String ACTION = "com.lanranex.youxizhushou.download.XiaZaiFragment";

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		final Resolve resolve = intent.getParcelableExtra("resolve");
		new Thread() {
			@Override
			public void run() {
				File file = StorageUtils.apkFile(resolve);
				// Creates the download folder before writing.
				file.getParentFile().mkdirs();
				boolean ok = HttpGet.download(resolve.DownloadUrl, file, new HttpGet.Progress() {
					@Override
					public void onProgress(long done, long total) {
						int percent = total > 0 ? (int) (done * 100 / total) : 0;
						// Records and broadcasts only when the whole percent changes, e.g. once
						// per step from 0 to 100.
						if (percent != resolve.downloadPercent) {
							resolve.downloadPercent = percent;
							resolve.downloadSize = done;
							resolve.totalSize = total;
							update(resolve, 0);
						}
					}
				});
				// Final status: 1 means downloaded, 3 means failed.
				update(resolve, ok ? 1 : 3);
			}
		}.start();
		return START_NOT_STICKY;
	}

	// 更新下载记录并广播，type 0 为进度，其他为新的状态
	private void update(Resolve resolve, int type) {
		resolve.status = type;
		List<Resolve> records = AllResolveInfo.getInstance().getDownLoading();
		// Removing and then adding keeps one record per package, moved to the end, because equals
		// compares PackageName.
		records.remove(resolve);
		records.add(resolve);
		Intent intent = new Intent(ACTION + getPackageName());
		intent.putExtra("type", type);
		intent.putExtra("resolve", resolve);
		sendBroadcast(intent);
	}
}
