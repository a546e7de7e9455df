/*
 * Tests call setUp first in each @Before; battery can be called again later to change the
 * temperature. idle and waitFor flush the paused main looper, so broadcasts and work the app posts
 * are actually delivered.
 */
package com.belvano.run;

import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.os.Looper;
import android.telephony.TelephonyManager;

import com.belvano.host.MediaFilesProvider;
import com.belvano.host.StoreServer;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowStatFs;

import java.util.function.BooleanSupplier;

/** The part a phone plays for the app: permissions, battery, memory, storage, IMEI, media index, network. */
public class Host {

	public static Application setUp(int batteryTenths) throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		shadowOf(app).grantPermissions(app.getPackageManager()
				.getPackageInfo(app.getPackageName(), PackageManager.GET_PERMISSIONS).requestedPermissions);
		battery(batteryTenths);
		ActivityManager.MemoryInfo memory = new ActivityManager.MemoryInfo();
		// 3072 MiB total and 1024 MiB free, which the device info screen shows as 1024M/3072M.
		memory.totalMem = 3072L << 20;
		memory.availMem = 1024L << 20;
		shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setMemoryInfo(memory);
		// 4 KiB blocks: about 7.6 GB external storage a quarter free, 3.8 GB internal a quarter free
		ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 2000000, 500000, 500000);
		// With 4096-byte blocks, 1,000,000 blocks are 3906 MiB and 250,000 free ones are 976 MiB;
		// the external card is 7812 MiB with 1953 free.
		ShadowStatFs.registerStats(Environment.getDataDirectory(), 1000000, 250000, 250000);
		shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId("860000000000001");
		Robolectric.setupContentProvider(MediaFilesProvider.class, "media");
		StoreServer.start();
		return app;
	}

	/** The sticky battery broadcast, temperature in tenths of a degree. */
	public static void battery(int tenths) {
		// Sticky, so a receiver registered later still gets the last value; 365 means 36.5
		// degrees.
		RuntimeEnvironment.getApplication().sendStickyBroadcast(
				new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra("temperature", tenths));
		idle();
	}

	public static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Runs the main looper until the condition holds, for threads the app starts itself. */
	public static void waitFor(BooleanSupplier condition, long millis) throws InterruptedException {
		// Milliseconds become nanoseconds; the condition is checked before the deadline test, so
		// even 0 gets one try.
		long end = System.nanoTime() + millis * 1000000;
		while (true) {
			idle();
			if (condition.getAsBoolean()) {
				return;
			}
			if (System.nanoTime() > end) {
				throw new AssertionError("timed out");
			}
			// The short sleep gives the app's own threads time to run between looper flushes.
			Thread.sleep(20);
		}
	}
}
