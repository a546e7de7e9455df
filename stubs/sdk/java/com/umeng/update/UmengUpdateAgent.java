// Stand-in for the Umeng update SDK (not rebuilt): the call only logs.
package com.umeng.update;

import android.content.Context;
import android.util.Log;

public class UmengUpdateAgent {

	/**
	 * No version check is made, unlike Umeng's agent, which asks its server for a newer version.
	 */
	public static void update(Context context) {
		Log.i("UmengUpdateAgent", "update");
	}
}
