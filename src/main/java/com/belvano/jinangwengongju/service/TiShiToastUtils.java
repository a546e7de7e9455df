/*
 * Shows a full-screen, non-focusable overlay reporting the phone temperature, with confirm and
 * cancel text buttons wired in the constructor. show puts the degrees into a fixed sentence, adds
 * the inflated view or updates it if already shown, and for a positive time removes it on the main
 * looper after that delay. Confirm opens QuYuJiangWenDaShiActivity and closes the overlay; cancel
 * only closes it.
 */
package com.belvano.jinangwengongju.service;

import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.belvano.jinangwengongju.QuYuJiangWenDaShiActivity;
import com.belvano.jinangwengongju.R;

public class TiShiToastUtils {

	public static final Integer TOAST_PROCESS_BAR = -1;

	/**
	 * 5000 ms, longer than TOAST_LONG; 0 or less keeps the prompt until a button or stopToast
	 * closes it.
	 */
	public static final long TOAST_SHORT = 5000L;
	public static final long TOAST_LONG = 2500L;

	private WindowManager mWindowManager;
	private View view;
	private TextView quDing;
	private TextView qvxiao;
	/**
	 * Kept to start the activity when confirm is tapped.
	 */
	private Context context;

	public TiShiToastUtils(Context mContext, WindowManager wm) {
		context=mContext;
		mWindowManager = wm;
		view = View.inflate(mContext, R.layout.my_window_view, null);
		//确定文本框
		quDing=(TextView) view.findViewById(R.id.quding_annui_textvId);
		// Both buttons share one listener class, which tells them apart by view id.
		quDing.setOnClickListener(new MyOnClistener());
		qvxiao=(TextView) view.findViewById(R.id.qvxiao_annui_textvId);
		qvxiao.setOnClickListener(new MyOnClistener());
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

		// A repeated show updates the existing window and its text in place.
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
		TextView tv = (TextView) view.findViewById(R.id.xianshi_neinong_textvId);
		// msg is inserted as given, so passing 42 puts 42 before the degree sign.
		tv.setText("手机温度"+msg+"℃去降降温吧");
	}
	
	
	class MyOnClistener implements android.view.View.OnClickListener{

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.quding_annui_textvId:
				Intent intent = new Intent(context,QuYuJiangWenDaShiActivity.class);
				// The context may be a service, and starting an activity from outside an activity
				// requires FLAG_ACTIVITY_NEW_TASK.
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				context.startActivity(intent);
				// Closed after the launch request, so the overlay does not stay over the new
				// activity.
				stopToast();
				break;
			case R.id.qvxiao_annui_textvId:
				stopToast();
				break;
			default:
				break;
			}
		}
		
		
	}

}
