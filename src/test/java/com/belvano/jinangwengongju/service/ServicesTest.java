/*
 * Drives the app's services against Host's fake phone: the temperature notification, the prompt
 * window, and the floating bubble with its tap-to-cool and drag-to-edge behaviour. Robolectric
 * only records started services, so the tests build them by hand. They read the outcome through
 * shadows of the notification and window managers, and through broadcasts and preferences.
 */
package com.belvano.jinangwengongju.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.Display;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.belvano.jinangwengongju.QuYuJiangWenDaShiActivity;
import com.belvano.jinangwengongju.R;
import com.belvano.jinangwengongju.snow.SnowView;
import com.belvano.run.Host;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ServicesTest {

	private Application app;
	private NotificationManager nm;

	@Before
	public void start() throws Exception {
		ActionPointService.actionPointView = null;
		// 380 tenths is 38.0 degrees, the value the first test expects in the notification.
		app = Host.setUp(380);
		nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
	}

	/**
	 * Inflates notification 0's RemoteViews and returns its temperature text, its band text and
	 * the band colour as ARGB hex.
	 */
	private String[] notificationTexts() {
		Notification n = shadowOf(nm).getNotification(0);
		View v = n.contentView.apply(app, null);
		TextView band = v.findViewById(R.id.wenDu_tishi_textv_id);
		return new String[] { ((TextView) v.findViewById(R.id.wenDu_xian_textv_id)).getText().toString(),
				band.getText().toString(), Integer.toHexString(band.getCurrentTextColor()) };
	}

	@Test
	public void notificationFollowsBatteryToggleAndCooling() throws Exception {
		Robolectric.buildService(WenDuTiXinService.class).create();
		Host.battery(380);
		assertEquals("38℃", notificationTexts()[0]);
		assertEquals("温度偏高", notificationTexts()[1]);
		// bianhua 2 removes notification 0, and bianhua 1 puts it back with the band drawn in
		// opaque yellow.
		app.sendBroadcast(new Intent("dashinotice_bianhua").putExtra("bianhua", 2));
		Host.idle();
		assertNull(shadowOf(nm).getNotification(0));
		app.sendBroadcast(new Intent("dashinotice_bianhua").putExtra("bianhua", 1));
		Host.idle();
		assertEquals("ffffff00", notificationTexts()[2]);
		// A drop of 3 sent as dashiwendu_bian_hua lowers the shown 38 to 35.
		app.sendBroadcast(new Intent("dashiwendu_bian_hua").putExtra("wendu", 3));
		Host.idle();
		assertEquals("35℃", notificationTexts()[0]);
	}

	@Test
	public void temperatureBands() {
		Robolectric.buildService(WenDuTiXinService.class).create();
		// 300 tenths falls in the normal band and 460 in the highest; the 380 above sits between
		// them.
		Host.battery(300);
		assertEquals("温度正常", notificationTexts()[1]);
		Host.battery(460);
		assertEquals("46℃", notificationTexts()[0]);
		assertEquals("温度过高", notificationTexts()[1]);
	}

	/**
	 * Every view currently added through the window manager; the tests take the last entry as the
	 * newest.
	 */
	private List<View> windows() {
		ShadowWindowManagerImpl wm = Shadow.extract(app.getSystemService(Context.WINDOW_SERVICE));
		return wm.getViews();
	}

	@Test
	public void promptConfirmOpensMainScreenAndCancelCloses() throws Exception {
		// show takes an icon, the temperature text and a time in milliseconds after which the
		// window closes.
		TiShiToastUtils prompt = new TiShiToastUtils(app, (WindowManager) app.getSystemService(Context.WINDOW_SERVICE));
		prompt.show(R.drawable.bao_icon, "38", 5000);
		// The later show calls use this same view object again, which is why checks on it stay
		// valid.
		View view = windows().get(windows().size() - 1);
		assertEquals("手机温度38℃去降降温吧",
				((TextView) view.findViewById(R.id.xianshi_neinong_textvId)).getText().toString());
		// Confirm opens the main screen and hides the prompt; cancel hides it without starting
		// anything.
		view.findViewById(R.id.quding_annui_textvId).performClick();
		assertEquals(QuYuJiangWenDaShiActivity.class.getName(),
				shadowOf(app).getNextStartedActivity().getComponent().getClassName());
		assertFalse(view.isShown());
		prompt.show(R.drawable.bao_icon, "38", 5000);
		view.findViewById(R.id.qvxiao_annui_textvId).performClick();
		assertFalse(view.isShown());
		assertNull(shadowOf(app).getNextStartedActivity());
		// the timeout closes it on the main thread, which added it
		prompt.show(R.drawable.bao_icon, "38", 100);
		// The real-time sleep passes the 100 ms, yet the close waits on the paused main looper;
		// only advancing its clock by 100 ms runs it.
		Thread.sleep(300);
		assertTrue(view.isShown());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		assertFalse(view.isShown());
	}

	/**
	 * Puts the given package on top of the task list, adds one cached background process,
	 * com.example.bg, turns the floating preference on and starts the bubble service, then flushes
	 * the looper so its view is added.
	 */
	private ActionPointService bubble(String topPackage) throws Exception {
		ActivityManager am = (ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE);
		ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
		task.topActivity = new ComponentName(topPackage, topPackage + ".Main");
		shadowOf(am).setTasks(Collections.singletonList(task));
		ActivityManager.RunningAppProcessInfo other = new ActivityManager.RunningAppProcessInfo("com.example.bg", 77,
				new String[] { "com.example.bg" });
		other.importance = ActivityManager.RunningAppProcessInfo.IMPORTANCE_CACHED;
		shadowOf(am).setProcesses(Collections.singletonList(other));
		app.getSharedPreferences("shifou_piaofu", 0).edit().putBoolean("shiFou_piaoFu", true).commit();
		ActionPointService service = Robolectric.buildService(ActionPointService.class).create().startCommand(0, 1).get();
		Host.idle();
		return service;
	}

	/**
	 * Every event of one gesture shares the down time passed in, as MotionEvent expects.
	 */
	private void touch(int action, float x, float y, long down) {
		ActionPointService.actionPointView.dispatchTouchEvent(
				MotionEvent.obtain(down, SystemClock.uptimeMillis(), action, x, y, 0));
	}

	@Test
	public void bubbleTapSnowsThenTellsTheDropAndFreesMemory() throws Exception {
		bubble("com.other.app");
		View bubble = ActionPointService.actionPointView;
		assertTrue(bubble.isShown());
		// away from the home screen the helper part hides
		Host.waitFor(() -> bubble.findViewById(R.id.dashizhulingId).getVisibility() == View.GONE, 2000);
		// Down and up at the same point is a tap.
		long down = SystemClock.uptimeMillis();
		touch(MotionEvent.ACTION_DOWN, 30, 30, down);
		touch(MotionEvent.ACTION_UP, 30, 30, down);
		// Robolectric only records the started snow service, so the test builds it from that
		// intent.
		Intent snow = shadowOf(app).getNextStartedService();
		assertEquals(WindowManagerService.class.getName(), snow.getComponent().getClassName());
		WindowManagerService snowing = Robolectric.buildService(WindowManagerService.class, snow).create().startCommand(0, 1).get();
		assertTrue(windows().get(windows().size() - 1) instanceof SnowView);
		// getBackgroundPackage holds the last package passed to killBackgroundProcesses, so this
		// waits for the cached process to be freed.
		Host.waitFor(() -> "com.example.bg".equals(shadowOf((ActivityManager) app.getSystemService(
				Context.ACTIVITY_SERVICE)).getBackgroundPackage()), 2000);
		Host.waitFor(() -> windows().stream().anyMatch(v -> {
			TextView t = v.findViewById(R.id.custorm_toast_textview);
			return t != null && t.getText().toString().startsWith("温度下降：");
		}), 13000);
		Intent cooled = shadowOf(app).getBroadcastIntents().stream()
				.filter(i -> "dashiwendu_bian_hua".equals(i.getAction())).findFirst().get();
		int drop = cooled.getIntExtra("wendu", 0);
		assertTrue(drop >= 1 && drop <= 3);
		// the message and the snow go on the main thread, and the snow stops redrawing
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(19));
		assertTrue(windows().stream().noneMatch(v -> v instanceof SnowView || v.findViewById(R.id.custorm_toast_textview) != null));
		// mRedrawHandler is private; a message with what 0 left queued would mean the snow still
		// redraws.
		Field redraw = WindowManagerService.class.getDeclaredField("mRedrawHandler");
		redraw.setAccessible(true);
		assertFalse(((Handler) redraw.get(snowing)).hasMessages(0));
	}

	@Test
	public void dragSnapsToTheNearerEdgeAndIsRemembered() throws Exception {
		ActionPointService service = bubble(app.getPackageName());
		Display display = ((WindowManager) app.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
		// The far edge for y is the larger display side, whatever the orientation.
		int bigger = Math.max(display.getWidth(), display.getHeight());
		SharedPreferences sp = app.getSharedPreferences("shifou_piaofu", 0);
		long down = SystemClock.uptimeMillis();
		// near the left edge: x snaps to 0, y stays
		touch(MotionEvent.ACTION_DOWN, 100, 100, down);
		// The move is sent twice, and the position is read after both, before the up event that
		// snaps and saves it.
		touch(MotionEvent.ACTION_MOVE, 60, 200, down);
		touch(MotionEvent.ACTION_MOVE, 60, 200, down);
		int y = ((WindowManager.LayoutParams) ActionPointService.actionPointView.getLayoutParams()).y;
		touch(MotionEvent.ACTION_UP, 60, 200, down);
		assertEquals(0, sp.getInt("pos_x", -1));
		assertEquals(y, sp.getInt("pos_y", -1));
		// near the bottom: y snaps to the far edge, x stays
		down = SystemClock.uptimeMillis();
		touch(MotionEvent.ACTION_DOWN, 30, 30, down);
		touch(MotionEvent.ACTION_MOVE, 150, display.getHeight() - 10, down);
		touch(MotionEvent.ACTION_MOVE, 150, display.getHeight() - 10, down);
		touch(MotionEvent.ACTION_UP, 150, display.getHeight() - 10, down);
		assertEquals(110, sp.getInt("pos_x", -1));
		assertEquals(bigger, sp.getInt("pos_y", -1));
		// a new bubble opens where the last one was left
		service.onDestroy();
		// Clearing the static view lets bubble create a fresh one, which must read pos_x and pos_y
		// back.
		ActionPointService.actionPointView = null;
		bubble(app.getPackageName());
		WindowManager.LayoutParams lp = (WindowManager.LayoutParams) ActionPointService.actionPointView.getLayoutParams();
		assertEquals(110, lp.x);
		assertEquals(bigger, lp.y);
	}
}
