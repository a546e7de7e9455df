// Stand-in for the push SDK's background service (not rebuilt): it only logs its start.
package com.linbo.dwonload;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

public class ServiceSource extends Service {

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		Log.i("ServiceSource", "started");
		return START_NOT_STICKY;
	}
}
