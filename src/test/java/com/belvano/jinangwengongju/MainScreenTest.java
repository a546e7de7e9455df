/*
 * Checks the main screen: its three gauges, the shortcut and temperature service from launch, and
 * each item of the settings popup menu. Every test clears the static bubble view, sets up the
 * phone at 36.5 degrees and creates the activity fresh.
 */
package com.belvano.jinangwengongju;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.TextView;

import com.belvano.jinangwengongju.service.ActionPointService;
import com.belvano.jinangwengongju.service.WenDuTiXinService;
import com.belvano.jinangwengongju.view.JiangWenJiQiaoActivity;
import com.belvano.jinangwengongju.view.SheBeiXinXiActivity;
import com.belvano.jinangwengongju.weiget.RoundProgressBar;
import com.belvano.run.Host;
import com.lanranex.youxizhushou.QuYuMainActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;

@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {

	private Application app;
	private QuYuJiangWenDaShiActivity activity;

	@Before
	public void start() throws Exception {
		// The bubble view is a static field, so one left by an earlier test would otherwise carry
		// over.
		ActionPointService.actionPointView = null;
		app = Host.setUp(365);
		activity = Robolectric.buildActivity(QuYuJiangWenDaShiActivity.class).setup().get();
	}

	/**
	 * Reads RoundProgressBar's private progress field by reflection to get the value the gauge
	 * settled on.
	 */
	static int progress(View gauge) throws Exception {
		Field f = RoundProgressBar.class.getDeclaredField("progress");
		f.setAccessible(true);
		return f.getInt(gauge);
	}

	/**
	 * Counts every launcher shortcut broadcast the application has sent so far.
	 */
	private long shortcuts() {
		return shadowOf(app).getBroadcastIntents().stream()
				.filter(i -> "com.android.launcher.action.INSTALL_SHORTCUT".equals(i.getAction())).count();
	}

	@Test
	public void gaugesSettleOnUsedShares_shortcutAddedOnce_temperatureServiceStarted() throws Exception {
		View mem = activity.findViewById(R.id.main_quyu_left_arcview_id);
		View temp = activity.findViewById(R.id.main_quyu_zhong_arcview_id);
		View sd = activity.findViewById(R.id.main_quyu_right_arcview_id);
		// 2048 of 3072 MB memory used, 36.5 degrees, 3/4 of the card used
		Host.waitFor(() -> {
			try {
				// Values are cut, not rounded: 2048/3072 is 66.67 percent and gives 66, and 36.5
				// gives 36.
				return progress(mem) == 66 && progress(temp) == 36 && progress(sd) == 75;
			} catch (Exception e) {
				throw new AssertionError(e);
			}
		}, 8000);
		// The temperature service must be the first service the screen starts.
		assertEquals(WenDuTiXinService.class.getName(),
				shadowOf(app).getNextStartedService().getComponent().getClassName());
		assertEquals(1, shortcuts());
		// A second launch of the screen must not send another shortcut broadcast.
		Robolectric.buildActivity(QuYuJiangWenDaShiActivity.class).setup();
		assertEquals(1, shortcuts());
	}

	/**
	 * Opens the popup by clicking the settings text and finds the item in the most recent popup
	 * window, so each call works on a fresh opening.
	 */
	private View menuItem(int id) {
		activity.findViewById(R.id.shezi_textv).performClick();
		return shadowOf(app).getLatestPopupWindow().getContentView().findViewById(id);
	}

	private String nextActivity() {
		return shadowOf(activity).getNextStartedActivity().getComponent().getClassName();
	}

	@Test
	public void settingsMenuItemsEachDoTheirJob() {
		assertEquals("开启悬浮窗", ((TextView) menuItem(R.id.menu_xuan_fu_text_id)).getText());
		assertEquals("关闭通知栏", ((TextView) menuItem(R.id.menu_tong_zhi_text_id)).getText());
		// Drops any activity started during launch, so each check below sees only the one its item
		// started.
		shadowOf(activity).clearNextStartedActivities();
		menuItem(R.id.menu_shebei_xiangqin_id).performClick();
		assertEquals(SheBeiXinXiActivity.class.getName(), nextActivity());
		menuItem(R.id.menu_jiang_wen_changs_id).performClick();
		assertEquals(JiangWenJiQiaoActivity.class.getName(), nextActivity());
		menuItem(R.id.menu_genduo_gongju_id).performClick();
		assertEquals(QuYuMainActivity.class.getName(), nextActivity());
		menuItem(R.id.menu_feng_xiang_id).performClick();
		// Sharing goes through a chooser whose wrapped intent sends an image by file URI.
		Intent chooser = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("image/*", share.getType());
		assertEquals("file", ((Uri) share.getParcelableExtra(Intent.EXTRA_STREAM)).getScheme());
		menuItem(R.id.menu_jian_cha_gengx_id).performClick();
		assertEquals("已是最新版本无需更新", ShadowToast.getTextOfLatestToast());
		// The shortcut item adds a second broadcast on top of the one from launch.
		menuItem(R.id.menu_chuang_jian_kuai_id).performClick();
		assertEquals(2, shortcuts());

		// Earlier started services are cleared, so the next one read is the bubble service.
		shadowOf(app).clearStartedServices();
		menuItem(R.id.menu_xuan_fu_text_id).performClick();
		assertEquals(ActionPointService.class.getName(),
				shadowOf(app).getNextStartedService().getComponent().getClassName());
		// With the bubble on, the item's label switches to the closing text.
		assertEquals("关闭悬浮窗", ((TextView) menuItem(R.id.menu_xuan_fu_text_id)).getText());

		// Switching the notification off broadcasts bianhua 2, which ServicesTest shows removes
		// the notification, and the label flips to the opening text.
		menuItem(R.id.menu_tong_zhi_text_id).performClick();
		Intent toggle = shadowOf(app).getBroadcastIntents().get(shadowOf(app).getBroadcastIntents().size() - 1);
		assertEquals("dashinotice_bianhua", toggle.getAction());
		assertEquals(2, toggle.getIntExtra("bianhua", 0));
		assertEquals("开启通知栏", ((TextView) menuItem(R.id.menu_tong_zhi_text_id)).getText());
		menuItem(R.id.menu_gei_wofan_kui_id).performClick();
		// The shifou_piaofu flag, which ServicesTest sets before showing a bubble, is still true
		// after the later items.
		assertTrue(activity.getSharedPreferences("shifou_piaofu", 0).getBoolean("shiFou_piaoFu", false));
	}
}
