// Stand-in for the push SDK's message service (not rebuilt): it receives nothing and only logs.
package com.linbo.dwonload;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

public class MyPushIntentService extends Service {

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		Log.i("MyPushIntentService", "started");
		return START_NOT_STICKY;
	}
}
