/*
 * Static helpers that query ActivityManager and StatFs: the package of the top task, killing
 * background processes, and RAM and storage sizes. All sizes are whole megabytes, truncated by
 * dividing bytes by 1024*1024; for example, 1610612736 bytes gives 1536.
 */
package com.belvano.jinangwengongju.util;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Environment;
import android.os.StatFs;

import java.io.File;
import java.util.List;

/**
 * 悬浮窗与设备信息用到的工具：前台应用、释放内存、内存和存储大小(单位M)
 */
public class ActionPointUtils {

	private static final long MB = 1024 * 1024;

	public static String getTopActivityPackageName(Context context) {
		ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		// Asks for only the most recent task and returns null when the list is empty.
		List<ActivityManager.RunningTaskInfo> tasks = am.getRunningTasks(1);
		return tasks.isEmpty() ? null : tasks.get(0).topActivity.getPackageName();
	}

	/**
	 * 结束后台进程，保留 keepPackage 和本应用
	 */
	public static void freeMemory(Context context, String keepPackage) {
		ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningAppProcessInfo> processes = am.getRunningAppProcesses();
		if (processes == null) {
			return;
		}
		for (ActivityManager.RunningAppProcessInfo info : processes) {
			// Importance values at or below IMPORTANCE_SERVICE mean the process is as important as
			// a service or more, so it is skipped. Only less important processes are killed.
			if (info.importance <= ActivityManager.RunningAppProcessInfo.IMPORTANCE_SERVICE) {
				continue;
			}
			// Every package sharing the process is killed except keepPackage and this app.
			for (String pkg : info.pkgList) {
				if (!pkg.equals(keepPackage) && !pkg.equals(context.getPackageName())) {
					am.killBackgroundProcesses(pkg);
				}
			}
		}
	}

	private static ActivityManager.MemoryInfo memoryInfo(ActivityManager am) {
		ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
		am.getMemoryInfo(mi);
		return mi;
	}

	// 可用内存
	public static long getUsebleMemory(Context context, ActivityManager am) {
		return memoryInfo(am).availMem / MB;
	}

	// 总内存
	public static long getTotalMemory(Context context) {
		ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		return memoryInfo(am).totalMem / MB;
	}

	private static long available(File dir) {
		StatFs sf = new StatFs(dir.getPath());
		// The block count and block size are multiplied as longs before dividing, so large volumes
		// do not overflow.
		return sf.getAvailableBlocksLong() * sf.getBlockSizeLong() / MB;
	}

	private static long total(File dir) {
		StatFs sf = new StatFs(dir.getPath());
		return sf.getBlockCountLong() * sf.getBlockSizeLong() / MB;
	}

	// 机身存储剩余
	public static long shouUserPhoneSize() {
		// The data directory is the internal storage partition.
		return available(Environment.getDataDirectory());
	}

	// 机身存储总量
	public static long shouPhoneSize() {
		return total(Environment.getDataDirectory());
	}

	// sd卡剩余
	public static long showSDUseSize() {
		return available(Environment.getExternalStorageDirectory());
	}

	// sd卡总量
	public static long showSDcardSizes() {
		return total(Environment.getExternalStorageDirectory());
	}
}
