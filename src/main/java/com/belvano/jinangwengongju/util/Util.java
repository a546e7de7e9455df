/*
 * Package and file helpers: a launcher shortcut broadcast, reading the label, icon and size of an
 * uninstalled apk into a FileBean, byte-size formatting, and pass-throughs to the other package's
 * Util for install checks and launching.
 */
package com.belvano.jinangwengongju.util;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.belvano.jinangwengongju.QuYuJiangWenDaShiActivity;
import com.belvano.jinangwengongju.R;
import com.belvano.jinangwengongju.bean.FileBean;

import java.io.File;
import java.text.DecimalFormat;

public class Util {

	/**
	 * 在桌面创建本应用的快捷方式
	 */
	public static void addShortCut(Context context) {
		Intent launch = new Intent(context, QuYuJiangWenDaShiActivity.class);
		launch.setAction(Intent.ACTION_MAIN);
		launch.addCategory(Intent.CATEGORY_LAUNCHER);
		// Broadcasts the launcher's install-shortcut action. duplicate false asks the launcher not
		// to add a second shortcut with the same name.
		Intent shortcut = new Intent("com.android.launcher.action.INSTALL_SHORTCUT");
		shortcut.putExtra(Intent.EXTRA_SHORTCUT_NAME, context.getString(R.string.app_name));
		shortcut.putExtra("duplicate", false);
		shortcut.putExtra(Intent.EXTRA_SHORTCUT_INTENT, launch);
		shortcut.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE,
				Intent.ShortcutIconResource.fromContext(context, R.drawable.ic_launcher));
		context.sendBroadcast(shortcut);
	}

	/**
	 * 读取未安装apk的名称、图标和大小，读不出来时 size 为空
	 */
	public static FileBean showUninstallAPKIcon(Context context, String path) {
		FileBean bean = new FileBean();
		// The byte size is set even when parsing fails; only name, drawable and size stay null in
		// that case.
		bean.fileSize = new File(path).length();
		PackageManager pm = context.getPackageManager();
		PackageInfo info = pm.getPackageArchiveInfo(path, PackageManager.GET_ACTIVITIES);
		if (info != null && info.applicationInfo != null) {
			ApplicationInfo appInfo = info.applicationInfo;
			// Pointing sourceDir and publicSourceDir at the archive lets PackageManager load the
			// label and icon from the file instead of from an installed app.
			appInfo.sourceDir = path;
			appInfo.publicSourceDir = path;
			bean.name = pm.getApplicationLabel(appInfo).toString();
			bean.drawable = pm.getApplicationIcon(appInfo);
			bean.size = FormetFileSize(bean.fileSize);
		}
		return bean;
	}

	/**
	 * 字节数转成 B/K/M/G 文本，例如 1572864 为 "1.50M"
	 */
	public static String FormetFileSize(long fileS) {
		DecimalFormat df = new DecimalFormat("0.00");
		// Thresholds are 1024, 1024^2 and 1024^3, and values print with two decimals; for example,
		// 500 gives 500.00B and 2048 gives 2.00K.
		if (fileS < 1024) {
			return df.format((double) fileS) + "B";
		} else if (fileS < 1048576) {
			return df.format((double) fileS / 1024) + "K";
		} else if (fileS < 1073741824) {
			return df.format((double) fileS / 1048576) + "M";
		}
		return df.format((double) fileS / 1073741824) + "G";
	}

	/**
	 * Delegates to the same-named class in the other package.
	 */
	public static boolean appIsInstall(Context context, String packageName) {
		return com.lanranex.youxizhushou.util.Util.appIsInstall(context, packageName);
	}

	public static void openApp(Context context, String packageName) {
		com.lanranex.youxizhushou.util.Util.openApp(context, packageName);
	}
}
