// Stand-in for the Getui push SDK (not rebuilt): the call only logs.
package com.igexin.sdk;

import android.content.Context;
import android.util.Log;

public class PushManager {

	private static final PushManager INSTANCE = new PushManager();

	public static PushManager getInstance() {
		return INSTANCE;
	}

	/**
	 * Nothing starts here, unlike Getui's SDK, which starts its push service.
	 */
	public void initialize(Context context) {
		Log.i("PushManager", "initialize");
	}
}
