// Stand-in for the Umeng push SDK (not rebuilt): each call only logs.
package com.umeng.message;

import android.content.Context;
import android.util.Log;

public class PushAgent {

	private static final PushAgent INSTANCE = new PushAgent();

	public static PushAgent getInstance(Context context) {
		return INSTANCE;
	}

	/**
	 * No device is registered, unlike Umeng's agent, which registers this device for push
	 * messages.
	 */
	public void enable() {
		Log.i("PushAgent", "enable");
	}

	public void onAppStart() {
		Log.i("PushAgent", "onAppStart");
	}

	public void setPushIntentServiceClass(Class<?> serviceClass) {
		Log.i("PushAgent", "setPushIntentServiceClass " + serviceClass.getName());
	}
}
