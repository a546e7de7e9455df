/*
 * Shows a message in a full-screen, non-focusable overlay window built from one view inflated in
 * the constructor and reused by every call. show sets the text, then adds the view or, if it is
 * already on screen, updates its layout, and for a positive time posts stopToast to the main
 * looper after that delay. stopToast removes the view only while it is shown.
 */
package com.belvano.jinangwengongju.service;

import android.content.Context;
import android.graphics.PixelFormat;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.belvano.jinangwengongju.R;

public class CustormToastUtils {

	public static final Integer TOAST_PROCESS_BAR = -1;

	/**
	 * Durations in milliseconds for show; 0 or less leaves the overlay up until stopToast is
	 * called.
	 */
	public static final long TOAST_SHORT = 2000L;
	public static final long TOAST_LONG = 2500L;

	private WindowManager mWindowManager;
	private View view;

	public CustormToastUtils(Context mContext, WindowManager wm) {
		mWindowManager = wm;
		view = View.inflate(mContext, R.layout.xianshi_wendu_jiang_layout, null);
	}

	/**
	 * 显示自定义布局的悬浮提示，time大于0时到时自动关闭 .
	 */
	public void show(Integer resourceId, String text, long time) {

		WindowManager.LayoutParams mLayoutParams = new WindowManager.LayoutParams();
		mLayoutParams.x = 0;
		mLayoutParams.y = 0;
		/** 宽高占满屏幕 */
		mLayoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
		mLayoutParams.height = WindowManager.LayoutParams.MATCH_PARENT;
		/** 居中布局 */
		mLayoutParams.gravity = Gravity.CENTER;
		mLayoutParams.type = WindowManager.LayoutParams.TYPE_PHONE;
		/** 窗口不获取焦点 */
		mLayoutParams.flags |= WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
		mLayoutParams.format = PixelFormat.TRANSLUCENT;

		setText(text);

		// Reusing the one view means a second call replaces the text in place instead of stacking
		// another window.
		if (view.isShown()) {
			mWindowManager.updateViewLayout(view, mLayoutParams);
		} else {
			mWindowManager.addView(view, mLayoutParams);
		}
		if (time > 0) {
			// Removed on the main thread, which added the view.
			new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {

				@Override
				public void run() {
					stopToast();
				}
			}, time);
		}
	}

	/**
	 * 
	 * 以下是取消悬浮框的 .
	 */
	public void stopToast() {
		// Does nothing when the view is not on screen, so the timed removal and a direct call may
		// both run.
		if (view != null && view.isShown()) {
			mWindowManager.removeView(view);
		}
	}

	/**
	 * 
	 * 以下是在自定义的TextView组件上设置提示或者消息 .
	 * 
	 * @param msg
	 */

	private void setText(String msg) {
		TextView tv = (TextView) view.findViewById(R.id.custorm_toast_textview);
		tv.setText(msg);
	}

}
