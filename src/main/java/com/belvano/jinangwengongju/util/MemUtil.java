/*
 * Thin wrappers that narrow ActionPointUtils megabyte values from long to int.
 */
package com.belvano.jinangwengongju.util;

import android.app.ActivityManager;
import android.content.Context;

/**
 * 主界面用的内存与sd卡大小(单位M)，由 ActionPointUtils 计算
 */
public class MemUtil {

	public static int showSDcardSizes() {
		return (int) ActionPointUtils.showSDcardSizes();
	}

	// sd卡剩余空间
	public static int showSDUseSize() {
		return (int) ActionPointUtils.showSDUseSize();
	}

	public static int getTotalMemory(Context context) {
		return (int) ActionPointUtils.getTotalMemory(context);
	}

	/**
	 * Looks up ActivityManager here because getUsebleMemory takes it as a parameter.
	 */
	public static int getAvailMemory(Context context) {
		return (int) ActionPointUtils.getUsebleMemory(context,
				(ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE));
	}
}
