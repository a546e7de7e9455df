/*
 * Holds shared string constants and builds the form body for the app-list request: a json field
 * carrying the device IMEI, read through IMEIUtils, plus the type, num and page values.
 */
package com.lanranex.youxizhushou.util;

import android.content.Context;

public class Contant {
	// 下载进度刷新时间的存储文件和键
	public static final String progess = "progess";
	public static final String progess1 = "progess1";
	// 推荐应用列表
	public static final String YINGYONG = "http://app.example/index.php/Package/lists?";

	/**
	 * 应用列表的请求体：json={"imei":"...","type":0,"num":10,"page":0}
	 */
	public static String GETYINGYONGJSON(Context context, int type, int num, int page) {
		return "json={\"imei\":\"" + IMEIUtils.getImei1(context) + "\",\"type\":" + type
				+ ",\"num\":" + num + ",\"page\":" + page + "}";
	}
}
