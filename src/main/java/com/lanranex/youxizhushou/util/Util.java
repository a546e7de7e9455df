/*
 * Static helpers around the package manager, intents and image views: checking for and launching
 * installed apps, opening the system installer for an APK, and showing a remote image cached by
 * URL.
 */
package com.lanranex.youxizhushou.util;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.widget.ImageView;

import com.lanranex.youxizhushou.R;

import java.io.File;

public class Util {

	public static boolean appIsInstall(Context context, String packageName) {
		try {
			context.getPackageManager().getPackageInfo(packageName, 0);
			return true;
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}

	public static void openApp(Context context, String packageName) {
		// getLaunchIntentForPackage is null when the package has no launcher activity, and then
		// nothing happens.
		Intent intent = context.getPackageManager().getLaunchIntentForPackage(packageName);
		if (intent != null) {
			// NEW_TASK is needed when the Context is not an activity, such as a service.
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(intent);
		}
	}

	// 打开系统的安装界面
	public static void install(Context context, File apk) {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setDataAndType(Uri.fromFile(apk), "application/vnd.android.package-archive");
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}

	/**
	 * 显示缓存目录里以 url.hashCode() 命名的图片；还没下载好时先显示默认图标，
	 * 在子线程下载到这个缓存文件，下载好时视图仍显示这个地址才换上
	 */
	public static void showImage(final ImageView view, final String url) {
		// The tag records the URL the view wants now; if a reused view gets a newer URL before the
		// thread ends, the tag check below stops the older image from replacing it.
		view.setTag(url);
		// A null URL gets no cache file, so it shows only the default icon and starts no thread.
		final File file = url == null ? null : new File(view.getContext().getCacheDir(), String.valueOf(url.hashCode()));
		Bitmap bitmap = file == null ? null : BitmapFactory.decodeFile(file.getPath());
		if (bitmap != null) {
			view.setImageBitmap(bitmap);
			return;
		}
		view.setImageResource(R.drawable.ic_launcher);
		if (file != null) {
			new Thread() {
				@Override
				public void run() {
					final Bitmap fetched = HttpGet.download(url, file, null) ? BitmapFactory.decodeFile(file.getPath()) : null;
					view.post(new Runnable() {
						@Override
						public void run() {
							if (fetched != null && url.equals(view.getTag())) {
								view.setImageBitmap(fetched);
							}
						}
					});
				}
			}.start();
		}
	}
}
