/*
 * Shows a full-screen, translucent overlay of falling snow above other windows for 19 seconds. A
 * start command inflates a fresh view and adds it unless one is already shown, sizes the SnowView
 * to the display, seeds snow and starts RefreshHandler, which invalidates the view every 100 ms.
 * stopToast ends the redraw loop and removes the view, either on the delay or when the service is
 * destroyed.
 */
package com.belvano.jinangwengongju.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.view.WindowManager.LayoutParams;

import com.belvano.jinangwengongju.R;
import com.belvano.jinangwengongju.snow.SnowView;

public class WindowManagerService extends Service {
	private View view;

	private WindowManager mWindowManager;

	// 完美雪花效果
	private SnowView snow = null;
	private RefreshHandler mRedrawHandler = new RefreshHandler();

	@Override
	public IBinder onBind(Intent intent) {

		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		mWindowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);

	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {

		// A start while the overlay is visible does nothing, so repeated starts neither stack
		// overlays nor add removal delays.
		if (view != null && view.isShown()) {
			return super.onStartCommand(intent, flags, startId);
		} else {

			DisplayMetrics dm = new DisplayMetrics();
			mWindowManager.getDefaultDisplay().getMetrics(dm);

			view = View.inflate(this, R.layout.activity_window, null);

			show();

			snow = (SnowView) view.findViewById(R.id.snow);
			snow.LoadSnowImage();
			// SetView takes the height first, then the width.
			snow.SetView(dm.heightPixels, dm.widthPixels);

			update();

			return super.onStartCommand(intent, flags, startId);

		}

	}

	/** 显示雪花悬浮窗，19秒后自动移除 **/
	public void show() {
		LayoutParams mLayoutParams = new LayoutParams();
		mLayoutParams.x = 0;
		mLayoutParams.y = 0;
		mLayoutParams.width = LayoutParams.MATCH_PARENT;
		mLayoutParams.height = LayoutParams.MATCH_PARENT;
		mLayoutParams.gravity = Gravity.CENTER;

		mLayoutParams.type = LayoutParams.TYPE_PRIORITY_PHONE;
		// The overlay takes no focus or touches, so input passes to the windows beneath it.
		mLayoutParams.flags |= LayoutParams.FLAG_NOT_FOCUSABLE | LayoutParams.FLAG_NOT_TOUCHABLE;
		mLayoutParams.format = PixelFormat.TRANSLUCENT;

		if (view.isShown()) {

			mWindowManager.updateViewLayout(view, mLayoutParams);
		} else {
			mWindowManager.addView(view, mLayoutParams);
		}
		// Removed on the main thread, where the redraws run.
		new Handler().postDelayed(new Runnable() {
			public void run() {
				stopToast();
			}
		}, 19000);

	}

	// 移除悬浮窗
	public void stopToast() {
		// The redraws end with the overlay; the next show starts them again.
		mRedrawHandler.removeMessages(0);
		// The isShown check makes a second call, such as onDestroy after the timed removal, do
		// nothing; any exception from removeView is ignored.
		try {
			if (view != null && view.isShown()) {

				snow = null;

				mWindowManager.removeView(view);
			}
		} catch (Exception e) {

		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();

		stopToast();
	}


	/*完美雪花效果*/
	
	class RefreshHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			try {
				snow.invalidate();
			} catch (Exception e) {
				e.printStackTrace();
			}
			// Reschedules itself every 100 ms, so redrawing continues until stopToast.
			this.sleep(100);
		}

		public void sleep(long delayMillis) {
			// Dropping the pending message first keeps at most one redraw queued.
			this.removeMessages(0);
			sendMessageDelayed(obtainMessage(0), delayMillis);
		}
	}

	public void update() {
		snow.addRandomSnow();
		// The first redraw comes 600 ms after the snow is seeded.
		mRedrawHandler.sleep(600);
	}
	/*完美雪花效果*/
}
