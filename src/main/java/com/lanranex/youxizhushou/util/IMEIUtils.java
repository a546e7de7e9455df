/*
 * Reads the device ID from the telephony service; the app-list request body carries it.
 */
package com.lanranex.youxizhushou.util;

import android.content.Context;
import android.telephony.TelephonyManager;

public class IMEIUtils {

	public static String getImei1(Context context) {
		TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		return tm.getDeviceId();
	}
}
