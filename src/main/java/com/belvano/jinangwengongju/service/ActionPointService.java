/*
 * Keeps a draggable 80x80 bubble floating over other apps and turns a tap on it into a timed
 * cooling run. onStartCommand builds or reuses the static bubble view, adds it to the window
 * manager and schedules a 5-second timer task that shows the bubble's inner layout on a home
 * screen and hides it elsewhere. A tap starts WindowManagerService, frees memory on one worker
 * thread and, on another, waits 10 seconds before posting a result to handler_showText. That
 * handler shows a toast, restores the snow image and stops WindowManagerService. A drag snaps the
 * bubble to an edge and saves its position.
 */
package com.belvano.jinangwengongju.service;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.app.Notification;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.PixelFormat;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.belvano.jinangwengongju.R;
import com.belvano.jinangwengongju.util.ActionPointUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class ActionPointService extends Service implements View.OnClickListener,
		View.OnLongClickListener {
	// 气泡图标
	public static View actionPointView;
	/** 气泡图标的屏幕参数 */
	private WindowManager.LayoutParams mLayoutParams;

	/** 窗口管理类,作用于窗口的对象的创建和销毁都要用到 */
	private WindowManager mWindowManager;

	/**
	 * Preferences file holding the saved bubble position under pos_x and pos_y and the
	 * shiFou_piaoFu switch read by the timer task.
	 */
	private SharedPreferences sp;

	private Animation operatingAnim;

	final int CLEANTASK = 0x001;
	final int CLEANMEMORY = 0x002;

	private LinearLayout zhulin;

	/**
	 * Degrees chosen by the last tap, as text, handed to handler_showText as the message object.
	 */
	private static String result = "";

	private ActivityManager mActivityManager;

	private ImageView xuehua;

	private CustormToastUtils mCustormToastUtils;

	private List<String> homeList;

	/**
	 * Degrees chosen by the last tap, 1 to 3, sent as an int in the broadcast after the result
	 * message.
	 */
	private int redom;
	Context mContext;
	/**
	 * Taps counted by getOnTouchView; above 5 the result toast is replaced by a patience message.
	 */
	private int cishu = 0;
	/**
	 * Patience messages shown so far; never reset here, so once it reaches 3 every later patience
	 * message sets cishu back to 0.
	 */
	private int cishu1 = 0;

	@Override
	public IBinder onBind(Intent intent) {

		return null;
	}

	private void gainPriority() {
		Notification notification = new Notification();
		startForeground(1 << 6, notification);

	}

	/**
	 * Ends the WindowManagerService that getOnTouchView started for the tap.
	 */
	private void homeJiangWenWanCheng() {

		Intent intent = new Intent(ActionPointService.this,
				WindowManagerService.class);
		ActionPointService.this.stopService(intent);
	}

	private void showToast(Integer id, String Text, long time) {
		mCustormToastUtils.show(id, Text, time);
	}

	public void clean_myself() {

		new Thread() {

			@Override
			public void run() {
				// Math.round(random*3) gives 0 and 3 with chance 1/6 each and 1 and 2 with 1/3
				// each; folding 0 into 3 makes 1, 2 and 3 each 1/3 likely.
				redom = getRandom(3);
				if (redom == 0) {
					redom = 3;
				}

				result = String.valueOf(redom);
				try {
					// Set before the 10-second sleep so the timer task leaves the bubble's inner
					// layout alone until handler_showText clears it.
					donghua = true;
					Thread.sleep(10000L);
					Message msg = new Message();
					msg.what = 2;
					msg.obj = result;
					// Posted to a handler created on the main thread, where the toast window and
					// bubble views are changed.
					handler_showText.sendMessage(msg);
					getWenduNoticService();
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}

		}.start();
	}

	public void cleanMemory() {
		new Thread() {

			@Override
			public void run() {
				try {

					// Runs off the main thread; the package on top when the tap is handled goes to
					// ActionPointUtils.freeMemory, and any exception is only printed.
					String currentPackageName = ActionPointUtils
							.getTopActivityPackageName(ActionPointService.this);
					ActionPointUtils.freeMemory(ActionPointService.this,
							currentPackageName);
				} catch (Exception e) {
					e.printStackTrace();
				}
			};
		}.start();
	}

	@Override
	public boolean onLongClick(View v) {

		return false;
	}

	public void getWenduNoticService() {
		try {
			Intent intent = new Intent();
			// Receivers of this action get the drop in degrees, 1 to 3, under the extra wendu.
			intent.setAction("dashiwendu_bian_hua");
			intent.putExtra("wendu", redom);
			sendBroadcast(intent);
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Returns 0..max inclusive; the two end values are half as likely as the inner ones.
	 */
	public int getRandom(int max) {
		return (int) Math.round(Math.random() * max);
	}

	@Override
	public void onCreate() {
		super.onCreate();
		mContext = this;
		mWindowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
		mCustormToastUtils = new CustormToastUtils(this, mWindowManager);
		// 获得sp存储区对象
		sp = getSharedPreferences("shifou_piaofu", Context.MODE_PRIVATE);

		// 初始化窗口属性
		mLayoutParams = new WindowManager.LayoutParams();
		// 获得sp存储的悬浮提示窗的初始位置x与y，若没有就设置窗口初始位置为屏幕的（0，0）位置
		mLayoutParams.x = sp.getInt("pos_x", 0);
		mLayoutParams.y = sp.getInt("pos_y", 0);
		// 宽高为固定值
		mLayoutParams.width = 80;
		mLayoutParams.height = 80;
		mLayoutParams.gravity = Gravity.TOP | Gravity.LEFT;
		// TYPE_PHONE places the bubble above ordinary app windows; not being focusable, it leaves
		// key input to the app underneath.
		mLayoutParams.type = WindowManager.LayoutParams.TYPE_PHONE;
		// 窗口不获取焦点
		mLayoutParams.flags |= WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
		mLayoutParams.format = PixelFormat.TRANSLUCENT;
		// Launchers are looked up once here, so one installed later is not seen by isHome until
		// the service is created again.
		homeList = getHomes();
	}

	public void getOnTouchView() {
		// Counted at tap time but read by handler_showText 10 seconds later, so the count includes
		// any taps made during the wait.
		cishu = cishu + 1;
		xuehua.setVisibility(View.GONE);
		Intent intent = new Intent(ActionPointService.this, WindowManagerService.class);
		ActionPointService.this.startService(intent);
	}

	public void cleanedMemory() {
		xuehua.setVisibility(View.VISIBLE);
	}

	public void initPointView() {
		operatingAnim = AnimationUtils.loadAnimation(this, R.anim.tip);
		LinearInterpolator lin = new LinearInterpolator();
		operatingAnim.setInterpolator(lin);
		// 给气泡图标赋值
		actionPointView = View.inflate(this, R.layout.service_fengshan_imager_layout,null);
		zhulin = (LinearLayout) actionPointView.findViewById(R.id.dashizhulingId);
		xuehua = (ImageView) actionPointView.findViewById(R.id.xuehua_id);
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// Every start command runs all three steps; showActionPointView adds the view only when it
		// is not on screen, while fangWenThread adds one more periodic task to the shared timer
		// each time.
		initActionPointView();
		showActionPointView();
		// The desktop check needs zhulin, which exists from here on.
		fangWenThread();
		return super.onStartCommand(intent, flags, startId);
	}

	private void initActionPointView() {
		// Later starts reuse the static view but still look up zhulin and xuehua again, because
		// those fields belong to this service instance.
		if (actionPointView == null) {
			initPointView();
		} else {
			Animation operatingAnim = AnimationUtils.loadAnimation(this,
					R.anim.tip);
			LinearInterpolator lin = new LinearInterpolator();
			operatingAnim.setInterpolator(lin);
			zhulin = (LinearLayout) actionPointView.findViewById(R.id.dashizhulingId);
			xuehua = (ImageView) actionPointView.findViewById(R.id.xuehua_id);
		}
		// The listener is replaced on each start, which resets the drag state kept in its fields.
		actionPointView.setOnTouchListener(new View.OnTouchListener() {

			private float originalX;

			private float originalY;

			/**
			 * 状态栏的高度
			 */
			private int statusBarHeight;

			private boolean isDragging = false;

			private void checkDrag(final int origX, final int origY,
					final int newX, final int newY) {
				// More than 20 pixels on either axis from the press point makes the gesture a
				// drag; a 15-pixel wobble still counts as a tap.
				if (Math.abs(origX - newX) > 20 || Math.abs(origY - newY) > 20) {
					isDragging = true;
				} else {
					isDragging = false;
				}
			}

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// 仅在拖动中或按下不超过1秒时处理
				if (isDragging
						|| event.getEventTime() - event.getDownTime() <= 1000)
				{
					// Events outside the condition above are swallowed: a press held past 1 second
					// without moving 20 pixels neither drags nor taps, because its UP arrives
					// after the limit.
					int action = event.getAction();
					float x = event.getRawX();
					float y = event.getRawY();
					switch (action) {
					case MotionEvent.ACTION_UP:
						Log.e("ActionPointService", "action");
						if (!isDragging) {
							// 没有拖动时视为点击
							getOnTouchView();
							// getOnTouchView updates views on the main thread first; only then do
							// the two worker threads start.
							clean_myself();
							cleanMemory();
						} else {
							// 拖动结束后将气泡贴到距离较近的屏幕边
							Display display = mWindowManager
									.getDefaultDisplay();
							int screenWidth = display.getWidth();
							int screenHeight = display.getHeight();
							// Example on a 1080x1920 screen with x=900, y=600: x is past half
							// (1800>1080), y is not (1200<1920), offsetX=180 and offsetY=600, so x
							// is set to 1920 and y stays 600.
							boolean xOverHalf = mLayoutParams.x * 2 > screenWidth;
							boolean yOverHalf = mLayoutParams.y * 2 > screenHeight;

							int offsetX = xOverHalf ? screenWidth
									- mLayoutParams.x : mLayoutParams.x;
							int offsetY = yOverHalf ? screenHeight
									- mLayoutParams.y : mLayoutParams.y;
							int screenBiggerSide = screenWidth > screenHeight ? screenWidth
									: screenHeight;

							/*
							 * 沿偏移较小的坐标轴方向贴边
							 */
							if (offsetX < offsetY) {
								// The far edge is given as the larger screen side, not as the size
								// of this axis.
								mLayoutParams.x = xOverHalf ? screenBiggerSide
										: 0;
							} else {
								mLayoutParams.y = yOverHalf ? screenBiggerSide
										: 0;
							}

							mWindowManager.updateViewLayout(actionPointView, mLayoutParams);

							// Saved so onCreate places the bubble at the same spot when the
							// service is next created.
							SharedPreferences sp = ActionPointService.this.getSharedPreferences(
											"shifou_piaofu", Context.MODE_PRIVATE);
							SharedPreferences.Editor editor = sp.edit();
							editor.putInt("pos_x", mLayoutParams.x);
							editor.putInt("pos_y", mLayoutParams.y);
							editor.commit();
							isDragging = false;
						}
						break;
					case MotionEvent.ACTION_DOWN:
						// Each press starts undecided; later MOVE events decide whether it becomes
						// a drag.
						isDragging = false;
						originalX = x;
						originalY = y;
						try {
							// The status bar height is read by reflection from the platform's
							// internal dimension resource; if that fails, 0 is used and the bubble
							// sits that much lower under the finger.
							Class<?> dimenClass = Class
									.forName("com.android.internal.R$dimen");
							Object dimen = dimenClass.newInstance();
							int statusBarHeightId = Integer.parseInt(dimenClass.getField(
									"status_bar_height").get(dimen)
									.toString());
							statusBarHeight = getResources()
									.getDimensionPixelSize(statusBarHeightId);
						} catch (Exception e) {
							e.printStackTrace();
							statusBarHeight = 0;
						}
						break;
					case MotionEvent.ACTION_MOVE:
						Log.e("ActionPointService", "move_move_move");

						if (isDragging) {
							// Half the view size centres the bubble under the finger, and the
							// status bar height is taken off the raw screen y.
							mLayoutParams.x = (int) x - actionPointView.getWidth() / 2;
							mLayoutParams.y = (int) y
									- actionPointView.getHeight() / 2
									- statusBarHeight;
							mWindowManager.updateViewLayout(actionPointView, mLayoutParams);
						} else {
							checkDrag((int) originalX, (int) originalY,
									(int) x, (int) y);
						}
						break;
					}
				}
				// Returning true for every event, ignored ones included, keeps the gesture coming
				// to this listener and skips the view's own click handling.
				return true;
			}
		});
	}

	private void showActionPointView() {
		// Prevents adding the same view twice, which the window manager rejects.
		if (actionPointView != null && actionPointView.isShown() == false) {
			mWindowManager.addView(actionPointView, mLayoutParams);
		}
	}

	@Override
	public void onDestroy() {
		closeActionPointView();
		// Cancelling stops every desktop check scheduled by fangWenThread; a cancelled Timer
		// cannot schedule again.
		timer.cancel();
		super.onDestroy();

	}

	private void closeActionPointView() {
		if (actionPointView != null && actionPointView.isShown()) {
			mWindowManager.removeView(actionPointView);
		}
	}

	public void xianshiView() {
		zhulin.setVisibility(View.VISIBLE);
	}

	public void zhanshiView() {
		zhulin.setVisibility(View.GONE);
	}

	@Override
	public void onClick(View v) {
	}

	// 根据是否在桌面显示或隐藏
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// what 1 means a home screen is on top and shows zhulin, 2 hides it; the timer thread
			// posts here so the view changes on the main thread.
			switch (msg.what) {
			case 1:
				xianshiView();
				break;

			case 2:
				zhanshiView();
				break;
			}
		}
	};

	// 降温结束后提示结果
	@SuppressLint("HandlerLeak")
	Handler handler_showText = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 2) {
				// Clears the pause set in clean_myself, so the next timer run checks the home
				// screen again.
				donghua = false;
				String result = (String) msg.obj;
				// If each result arrives before the next tap: taps 1 to 5 show the drop, taps 6 to
				// 8 show patience and tap 8 resets cishu, then every sixth tap shows patience and
				// resets again.
				if (cishu <= 5) {
					showToast(R.drawable.bao_icon, "温度下降：" + result
							+ "℃\n大幅度的降温还需要耐心等待", CustormToastUtils.TOAST_SHORT);
					cleanedMemory();
					homeJiangWenWanCheng();
				} else {
					cishu1 = cishu1 + 1;
					showToast(R.drawable.bao_icon, "大幅降温不要急！！！", CustormToastUtils.TOAST_SHORT);
					cleanedMemory();
					if (cishu1 >= 3) {
						cishu = 0;
					}
					homeJiangWenWanCheng();
				}
			}
		}
	};

	private boolean donghua = false;

	/** Runs the desktop checks, until the service is destroyed. */
	private Timer timer = new Timer();

	// 判断是否回到了桌面
	public void fangWenThread() {
		TimerTask timerTask = new TimerTask() {
			@Override
			public void run() {
				// Runs on the Timer thread and does nothing unless the shiFou_piaoFu preference is
				// true.
				boolean shiFou_piaoFu = sp.getBoolean("shiFou_piaoFu", false);
				if (shiFou_piaoFu == true) {
					if (donghua == false) {
						// 判断是否进入了桌面
						if (isHome()) {
							handler.sendEmptyMessage(1);
						} else {
							handler.sendEmptyMessage(2);
						}
					}
				}
			}
		};
		// First run at once, then every 5000 ms.
		timer.schedule(timerTask, 0, 5000);
	}

	public boolean isHome() {

		if (mActivityManager == null) {
			mActivityManager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
		}

		// Only the topmost task is asked for; its package is matched against getHomes, so the
		// inner layout also shows while this app itself is in front.
		List<ActivityManager.RunningTaskInfo> rti = mActivityManager.getRunningTasks(1);
		return homeList.contains(rti.get(0).topActivity.getPackageName());
	}

	private List<String> getHomes() {
		List<String> names = new ArrayList<String>();
		// This app counts as a home screen alongside every launcher that answers the HOME intent.
		names.add("com.belvano.jinangwengongju");
		PackageManager packageManager = this.getPackageManager();
		Intent intent = new Intent(Intent.ACTION_MAIN);
		intent.addCategory(Intent.CATEGORY_HOME);
		List<ResolveInfo> resolveInfo = packageManager.queryIntentActivities(
				intent, PackageManager.MATCH_DEFAULT_ONLY);
		for (ResolveInfo ri : resolveInfo) {
			names.add(ri.activityInfo.packageName);
		}
		return names;
	}

}
