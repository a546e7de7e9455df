/*
 * Keeps an ongoing notification showing the battery temperature, rated normal up to 30℃, high up
 * to 45℃ and too high above that. Battery-changed broadcasts refresh BatteryT, held in tenths of a
 * degree, and repost notification 0. Two app broadcasts either toggle that notification or
 * subtract a cooling amount from the shown reading. A Timer task checks every half hour and, while
 * the reading is above 30℃, has the main-thread handler pop a TiShiToastUtils prompt, at most once
 * per hour window and in a fixed order. The single RemoteViews and Notification built in
 * showNotify are shared and changed by all these paths.
 */
package com.belvano.jinangwengongju.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.BatteryManager;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.support.v4.app.NotificationCompat;
import android.text.format.DateFormat;
import android.util.Log;
import android.view.WindowManager;
import android.widget.RemoteViews;

import com.belvano.jinangwengongju.QuYuJiangWenDaShiActivity;
import com.belvano.jinangwengongju.R;

import java.util.Calendar;
import java.util.Timer;
import java.util.TimerTask;

public class WenDuTiXinService extends Service {

	private NotificationManager mNotificationManager;

	private Notification notify;

	/**
	 * Battery temperature in tenths of a degree Celsius, as BatteryManager reports it; 0 until the
	 * first battery broadcast, and lowered by cooling broadcasts.
	 */
	private double BatteryT = 0;

	/**
	 * Counts cooling broadcasts that reposted the notification; from 5 on, further ones stop
	 * reposting.
	 */
	private int cishu = 0;
	/**
	 * Counts cooling broadcasts received while cishu is 5 or more; once it reaches 3, cishu goes
	 * back to 0.
	 */
	private int cishu1 = 0;

	private SharedPreferences sp;

	/** 自定义通知布局 **/
	private RemoteViews view_custom;

	/** 下一个待提醒的时段(1 早上 2 中午 3 傍晚 4 晚上) **/
	private int nageshi_jianduan_tixing = 1;

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();

		// 获取系统服务来初始化对象
		mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		// Its boolean "notice" (default true) is read before every post, so a change takes effect
		// at the next update.
		sp = getSharedPreferences("shifou_piaofu", Context.MODE_PRIVATE);
		showNotify();// 显示通知栏

		myReceiver = new MyReceiver();

		// The battery-changed action is sticky, so registering delivers the current reading at
		// once and replaces BatteryT's 0.
		registerReceiver(mBatInfoReceiver, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
		IntentFilter intentfilter = new IntentFilter();
		intentfilter.addAction("dashinotice_bianhua");
		intentfilter.addAction("dashiwendu_bian_hua");
		registerReceiver(myReceiver, intentfilter);

		mWindowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
		tiShiToast = new TiShiToastUtils(this, mWindowManager);
	}

	private void gainPriority() {
		Notification notification = new Notification();
		startForeground(1 << 6, notification);
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {

		// Every start command schedules a further task, so each start adds another half-hourly
		// check.
		fangWenThread();
		return super.onStartCommand(intent, flags, startId);
	}

	public void showNotify() {

		view_custom = new RemoteViews(getPackageName(), R.layout.view_custom);
		view_custom.setImageViewResource(R.id.custom_icon, R.drawable.bao_icon);
		// From onCreate BatteryT is still 0, so the first notification shows 28℃ with 温度正常; any
		// reading up to 25℃, e.g. 243 tenths truncated to 24, is also shown as 28℃.
		int wendu = (int) (BatteryT * 0.1);
		if (wendu <= 25) {
			wendu = 28;
		}

		view_custom.setTextViewText(R.id.wenDu_xian_textv_id, wendu + "℃");

		if (BatteryT * 0.1 <= 30) {
			view_custom.setTextViewText(R.id.wenDu_tishi_textv_id, "温度正常");
			view_custom.setTextColor(R.id.wenDu_tishi_textv_id, 0xff99cc00);
		} else if (BatteryT * 0.1 > 30 && BatteryT * 0.1 <= 45) {
			view_custom.setTextViewText(R.id.wenDu_tishi_textv_id, "温度偏高");
			view_custom.setTextColor(R.id.wenDu_tishi_textv_id, 0xffffff00);
		} else if (BatteryT * 0.1 > 45) {
			view_custom.setTextViewText(R.id.wenDu_tishi_textv_id, "温度过高");
			view_custom.setTextColor(R.id.wenDu_tishi_textv_id, 0xffff0033);
		}

		// 1.创建一个PendingInent

		Intent intent = new Intent(this, QuYuJiangWenDaShiActivity.class);
		PendingIntent pi = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_CANCEL_CURRENT);

		NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(this);
		mBuilder.setContent(view_custom).setWhen(System.currentTimeMillis()).setPriority(Notification.PRIORITY_DEFAULT).setAutoCancel(true).setTicker("").setSmallIcon(R.drawable.bao_icon)

		// 参数一PendingInent 为要显示的lntent意图，FLAG CANCEL CURRENT设置PendingInent意图动作，点击去全部跳转，而不定义部分跳转，保证每次都去修改原始的PendingInent。
		.setContentIntent(pi);

		notify = mBuilder.build();

		// Plain assignment replaces the flags the builder set, auto-cancel included, so the
		// notification stays ongoing.
		notify.flags = Notification.FLAG_ONGOING_EVENT;

		notify.flags |= Notification.FLAG_NO_CLEAR;

		notify.contentView = view_custom;

		boolean shifou_xianshi = sp.getBoolean("notice", true);

		if (shifou_xianshi) {
			// Id 0 is shared with both receivers and destroyNotice, so each post replaces this
			// same notification.
			mNotificationManager.notify(0, notify);
		}

	}

	public void startNotice() {

		showNotify();

	}

	public void destroyNotice() {
		// Only removes what is shown; the next battery broadcast posts it again while the "notice"
		// preference is true.
		mNotificationManager.cancel(0);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();

		mNotificationManager.cancel(0);

		unregisterReceiver(mBatInfoReceiver);
		unregisterReceiver(myReceiver);
		timer.cancel();
	}

	private MyReceiver myReceiver;

	private class MyReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals("dashinotice_bianhua")) {

				int bian = intent.getIntExtra("bianhua", 1);
				if (bian == 1) {
					startNotice();
				} else if (bian == 2) {
					destroyNotice();
				}
			}
			if (intent.getAction().equals("dashiwendu_bian_hua")) {
				// jianwen is a drop in whole degrees (default 1). Example: BatteryT 380 and
				// jianwen 5 give shoujiwen 38 and batteryT 33, shown as 33℃ with the yellow 温度偏高
				// label.
				int jianwen = intent.getIntExtra("wendu", 1);
				Log.e("", "Battery======" + BatteryT);
				int shoujiwen = (int) (BatteryT * 0.1);
				int batteryT = shoujiwen - jianwen;
				Log.e("", "jianwen======" + batteryT + "shoujiwen" + shoujiwen);
				view_custom.setTextViewText(R.id.wenDu_xian_textv_id, batteryT + "℃");

				if (batteryT <= 30) {
					view_custom.setTextViewText(R.id.wenDu_tishi_textv_id, "温度正常");
					view_custom.setTextColor(R.id.wenDu_tishi_textv_id, 0xff99cc00);
				} else if (batteryT > 30 && batteryT <= 45) {
					view_custom.setTextViewText(R.id.wenDu_tishi_textv_id, "温度偏高");
					view_custom.setTextColor(R.id.wenDu_tishi_textv_id, 0xffffff00);
				} else if (batteryT > 45) {
					view_custom.setTextViewText(R.id.wenDu_tishi_textv_id, "温度过高");
					view_custom.setTextColor(R.id.wenDu_tishi_textv_id, 0xffff0033);
				}
				// Writes the lowered value back in tenths (33 becomes 330) so the timer and toast
				// use it, but only while the reading is at least 30℃ and cishu is at most 5; the
				// next battery broadcast overwrites it.
				if (BatteryT * 0.1 >= 30 && cishu <= 5) {
					BatteryT = batteryT * 10;

				}
				// The first five cooling broadcasts repost the notification; later ones only
				// change view_custom until cishu1 reaches 3 and cishu restarts at 0.
				if (cishu >= 5) {
					cishu1 += 1;
					if (cishu1 >= 3) {
						cishu = 0;
					}
				} else {
					boolean shifou_xianshi = sp.getBoolean("notice", true);

					if (shifou_xianshi) {
						mNotificationManager.notify(0, notify);
					}
					cishu += 1;
				}

			}
		}
	}

	private BroadcastReceiver mBatInfoReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();

			if (Intent.ACTION_BATTERY_CHANGED.equals(action)) {
				// Falls back to 35 tenths, 3℃ after truncation, when the extra is missing.
				BatteryT = intent.getIntExtra(BatteryManager.EXTRA_TEMPERATURE, 35);// 电池温度
				int wendu = (int) (BatteryT * 0.1);
				view_custom.setTextViewText(R.id.wenDu_xian_textv_id, wendu + "℃");

				if (wendu <= 30) {
					view_custom.setTextViewText(R.id.wenDu_tishi_textv_id, "温度正常");
					view_custom.setTextColor(R.id.wenDu_tishi_textv_id, 0xff99cc00);
				} else if (wendu > 30 && wendu <= 45) {
					view_custom.setTextViewText(R.id.wenDu_tishi_textv_id, "温度偏高");
					view_custom.setTextColor(R.id.wenDu_tishi_textv_id, 0xffffff00);
				} else if (wendu > 45) {
					view_custom.setTextViewText(R.id.wenDu_tishi_textv_id, "温度过高");
					view_custom.setTextColor(R.id.wenDu_tishi_textv_id, 0xffff0033);
				}
				boolean shifou_xianshi = sp.getBoolean("notice", true);

				if (shifou_xianshi) {
					mNotificationManager.notify(0, notify);
				}
			}
		}
	};

	/** Runs every check that fangWenThread schedules, until the service is destroyed. */
	private Timer timer = new Timer();

	public void fangWenThread() {

		TimerTask timerTask = new TimerTask() {

			@Override
			public void run() {
				// Checks happen only when the device uses a 24-hour clock, and only above 30℃
				// after truncation, e.g. 305 tenths becomes 30 and is skipped.
				if (DateFormat.is24HourFormat(WenDuTiXinService.this)) {
					if (((int) (BatteryT * 0.1)) > 30) {

						Calendar mCalendar = Calendar.getInstance();
						long hour = mCalendar.get(Calendar.HOUR_OF_DAY);

						// The strict bounds leave one hour per window: 9, 13, 19 and 21.
						// nageshi_jianduan_tixing enforces the order, so a window missed while
						// cool blocks the later ones until it comes round again.
						if (hour > 8 && hour < 10 && nageshi_jianduan_tixing == 1) {
							nageshi_jianduan_tixing = 2;
							// TimerTask runs on the timer's own thread; the message hands the
							// toast over to the handler's thread.
							handler.sendEmptyMessage(1);

						} else if (hour > 12 && hour < 14 && nageshi_jianduan_tixing == 2) {
							nageshi_jianduan_tixing = 3;

							handler.sendEmptyMessage(1);

						} else if (hour > 18 && hour < 20 && nageshi_jianduan_tixing == 3) {
							nageshi_jianduan_tixing = 4;

							handler.sendEmptyMessage(1);

						} else if (hour > 20 && hour < 22 && nageshi_jianduan_tixing == 4) {
							nageshi_jianduan_tixing = 1;

							handler.sendEmptyMessage(1);
						}

					}
				}
			}
		};
		// Runs at once and then every 1,800,000 ms, i.e. 30 minutes.
		timer.schedule(timerTask, 0, 1800000);

	}

	/**
	 * Created during field initialisation on the service's main thread, so it binds to the main
	 * looper and the toast's window work runs there.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {

			switch (msg.what) {
			case 1:

				// Shows the whole-degree reading, e.g. 383 tenths as "38".
				showToast(R.drawable.bao_icon, ((int) (BatteryT * 0.1)) + "", TiShiToastUtils.TOAST_SHORT);

				Log.e("", "弹吧弹吧。。。。。。");

				break;

			default:
				break;
			}

		};
	};

	private TiShiToastUtils tiShiToast;
	/** 窗体管理器 **/
	private WindowManager mWindowManager;

	private void showToast(Integer id, String info, long time) {

		tiShiToast.show(id, info, time);

	}

}
