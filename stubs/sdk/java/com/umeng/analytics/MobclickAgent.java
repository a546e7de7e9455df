// Stand-in for the Umeng analytics SDK (not rebuilt): each call only logs.
package com.umeng.analytics;

import android.content.Context;
import android.util.Log;

public class MobclickAgent {

	public static void openActivityDurationTrack(boolean track) {
		Log.i("MobclickAgent", "openActivityDurationTrack " + track);
	}

	/**
	 * No session is timed, unlike Umeng's agent, which times page sessions between onResume and
	 * onPause.
	 */
	public static void onResume(Context context) {
		Log.i("MobclickAgent", "onResume " + context.getClass().getSimpleName());
	}

	public static void onPause(Context context) {
		Log.i("MobclickAgent", "onPause " + context.getClass().getSimpleName());
	}
}
