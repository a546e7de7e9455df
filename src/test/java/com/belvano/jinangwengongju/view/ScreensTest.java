/*
 * Exercises the secondary screens and the download service: the speed-up list, the cooling
 * animation, the storage cleanup scan, the download prompt and service, the device info page and
 * the tips page. Each test starts from Host's fake phone at 36.5 degrees. Helpers fake installed
 * packages and write APK files to external storage, and waitFor covers the screens' own scanning
 * threads.
 */
package com.belvano.jinangwengongju.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Build;
import android.os.Environment;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.belvano.jinangwengongju.R;
import com.belvano.jinangwengongju.service.DownService;
import com.belvano.run.CutShortServer;
import com.belvano.run.Host;
import com.sun.net.httpserver.HttpServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Collections;
import java.util.concurrent.CountDownLatch;

@RunWith(RobolectricTestRunner.class)
public class ScreensTest {

	private Application app;

	@Before
	public void start() throws Exception {
		app = Host.setUp(365);
	}

	private static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	/**
	 * Registers a package with a fixed label and a launcher activity, so it counts as installed
	 * and can be launched through its launch intent.
	 */
	private void install(String pkg, String label) {
		PackageInfo info = new PackageInfo();
		info.packageName = pkg;
		info.applicationInfo = new ApplicationInfo();
		info.applicationInfo.packageName = pkg;
		info.applicationInfo.nonLocalizedLabel = label;
		shadowOf(app.getPackageManager()).installPackage(info);
		ComponentName main = new ComponentName(pkg, pkg + ".Main");
		shadowOf(app.getPackageManager()).addActivityIfNotPresent(main);
		IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
		filter.addCategory(Intent.CATEGORY_LAUNCHER);
		shadowOf(app.getPackageManager()).addIntentFilterForActivity(main, filter);
	}

	@Test
	public void speedUpListsRunningAppsAndKillsTheCheckedOnes() throws Exception {
		install("com.example.game", "小游戏");
		ActivityManager am = (ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE);
		ActivityManager.RunningAppProcessInfo game = new ActivityManager.RunningAppProcessInfo("com.example.game", 88,
				new String[] { "com.example.game" });
		// One running process belonging to that package.
		shadowOf(am).setProcesses(Arrays.asList(game));
		Activity a = Robolectric.buildActivity(AppTaskProgressActivity.class).setup().get();
		ListView list = a.findViewById(R.id.lv_app_manager);
		// The list fills from a background scan, so the test waits for it.
		Host.waitFor(() -> list.getAdapter().getCount() == 1, 3000);
		assertEquals("正在运行1个程序", text(a.getWindow().getDecorView(), R.id.tv_progress_count));
		// Row labels come from the installed package's label, not the process name.
		View row = list.getAdapter().getView(0, null, list);
		assertEquals("小游戏", text(row, R.id.tv_app_name));
		// Checking the row marks that process for the one-tap clean.
		row.findViewById(R.id.cb_task_checked).performClick();
		// The list is emptied first, so the rescan after cleaning finds nothing.
		shadowOf(am).setProcesses(Collections.emptyList());
		clickText(a, "一键清理");
		// The checked process was passed to killBackgroundProcesses.
		assertEquals("com.example.game", shadowOf(am).getBackgroundPackage());
		Host.waitFor(() -> list.getAdapter().getCount() == 0, 3000);
		assertEquals("正在运行0个程序", text(a.getWindow().getDecorView(), R.id.tv_progress_count));
	}

	/**
	 * Clicks the first view found carrying the label text; it throws if none is found.
	 */
	private static void clickText(Activity a, String label) {
		java.util.ArrayList<View> found = new java.util.ArrayList<>();
		a.getWindow().getDecorView().findViewsWithText(found, label, View.FIND_VIEWS_WITH_TEXT);
		found.get(0).performClick();
	}

	@Test
	public void coolingAnimationEndsOnTheTemperatureResult() throws Exception {
		// The animation screen finishes itself within six seconds and hands over to the result
		// screen.
		JiangWenDonHuaiAct a = Robolectric.buildActivity(JiangWenDonHuaiAct.class).setup().get();
		Host.waitFor(() -> a.isFinishing(), 6000);
		assertEquals("正在给手机降温", text(a.getWindow().getDecorView(), R.id.zhenzai_caomiao_shou_jiId));
		Intent next = shadowOf(a).getNextStartedActivity();
		assertEquals(CpuJiangWenAct.class.getName(), next.getComponent().getClassName());
		Activity result = Robolectric.buildActivity(CpuJiangWenAct.class, next).setup().get();
		// The result screen starts from the intent the animation sent; 365 tenths shows as 36, cut
		// rather than rounded.
		assertEquals("36℃", text(result.getWindow().getDecorView(), R.id.cpu_wendu));
	}

	/**
	 * Writes the bytes to a path under external storage, creating parent folders first.
	 */
	private File apk(String name, byte[] bytes) throws Exception {
		File file = new File(Environment.getExternalStorageDirectory(), name);
		file.getParentFile().mkdirs();
		Files.write(file.toPath(), bytes);
		return file;
	}

	/**
	 * Waits until the scan status text shows the finished state.
	 */
	private CunChuKonJianActivity storage() throws Exception {
		CunChuKonJianActivity a = Robolectric.buildActivity(CunChuKonJianActivity.class).setup().get();
		Host.waitFor(() -> "扫描完成：".equals(text(a.getWindow().getDecorView(), R.id.cun_chu_zheng_sao)), 5000);
		return a;
	}

	@Test
	public void storageCleanupListsApksAndDeletesTheSelectedOne() throws Exception {
		// A real APK from stubs and a 14-byte file that is not a zip, so only the first can be
		// parsed.
		File good = apk("Download/demo.apk", Files.readAllBytes(new File("stubs/data/apk/demo.apk").toPath()));
		File broken = apk("broken.apk", "not an archive".getBytes());
		CunChuKonJianActivity a = storage();
		View root = a.getWindow().getDecorView();
		ListView list = a.findViewById(R.id.cun_chu_list);
		ListAdapter adapter = list.getAdapter();
		assertEquals(2, adapter.getCount());
		// Both files together are under 1 MB and the total is shown in whole megabytes, so it
		// reads 0M.
		assertEquals("可清理0M", text(root, R.id.cun_chu_cao_wen_jian));
		// ordered by title: broken, demo
		View first = adapter.getView(0, null, list);
		assertEquals("不完整文件", text(first, R.id.cun_chu_name));
		// The unparseable file gets a fallback name, and its 14 bytes print with two decimals.
		assertEquals("14.00B", text(first, R.id.cun_chu_size));
		View second = adapter.getView(1, null, list);
		assertEquals("示例应用", text(second, R.id.cun_chu_name));
		// Only the demo row is checked before delete.
		second.findViewById(R.id.cun_chu_check).performClick();
		root.findViewById(R.id.cun_shan_chu).performClick();
		Host.idle();
		assertFalse(good.exists());
		assertTrue(broken.exists());
		// The deleted entry leaves the list, and the header switches to the done text.
		assertEquals(1, adapter.getCount());
		assertEquals("清理完成", text(root, R.id.cun_chu_cao_wen_jian));
	}

	@Test
	public void selectAllThenNoneDeletesNothing_selectAllDeletesAllAndOffersTheDownload() throws Exception {
		File one = apk("a.apk", "one".getBytes());
		File two = apk("b.apk", "two".getBytes());
		CunChuKonJianActivity a = storage();
		View root = a.getWindow().getDecorView();
		View all = root.findViewById(R.id.cun_chu_quan_xuan);
		// Two clicks on select-all leave nothing checked, so delete removes no file.
		all.performClick();
		all.performClick();
		root.findViewById(R.id.cun_shan_chu).performClick();
		assertTrue(one.exists() && two.exists());
		// check a row, select all, uncheck that row: only the others are deleted
		ListView list = a.findViewById(R.id.cun_chu_list);
		// Row 0 is a.apk; checking it, selecting all and unchecking it leaves only b.apk checked.
		list.getAdapter().getView(0, null, list).findViewById(R.id.cun_chu_check).performClick();
		all.performClick();
		list.getAdapter().getView(0, null, list).findViewById(R.id.cun_chu_check).performClick();
		root.findViewById(R.id.cun_shan_chu).performClick();
		assertTrue(one.exists());
		assertFalse(two.exists());
		// Select-all was left on by the step above, so two more clicks end with it on again and
		// every remaining file is deleted.
		all.performClick();
		all.performClick();
		root.findViewById(R.id.cun_shan_chu).performClick();
		Host.idle();
		assertFalse(one.exists() || two.exists());
		// Emptying the list shows the done panel and opens the download prompt.
		assertEquals(View.VISIBLE, root.findViewById(R.id.qin_li_wancheng).getVisibility());
		assertEquals(XiaZaiYiJiangActivity.class.getName(),
				shadowOf(a).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void returningToTheScreenReplacesTheLastScan() throws Exception {
		// Two files of 2 << 20 bytes, 2 MiB each, so the total reads 4M.
		apk("a.apk", new byte[2 << 20]);
		apk("b.apk", new byte[2 << 20]);
		ActivityController<CunChuKonJianActivity> screen = Robolectric.buildActivity(CunChuKonJianActivity.class).setup();
		View root = screen.get().getWindow().getDecorView();
		ListView list = screen.get().findViewById(R.id.cun_chu_list);
		Host.waitFor(() -> text(root, R.id.cun_chu_cao_wen_jian).startsWith("可清理"), 5000);
		assertEquals("可清理4M", text(root, R.id.cun_chu_cao_wen_jian));
		list.getAdapter().getView(0, null, list).findViewById(R.id.cun_chu_check).performClick();
		root.findViewById(R.id.cun_shan_chu).performClick();
		// Going away and back starts a new scan whose result replaces the list instead of adding
		// to it, leaving one file and 2M.
		screen.pause().stop().restart().resume();
		Host.waitFor(() -> text(root, R.id.cun_chu_cao_wen_jian).startsWith("可清理"), 5000);
		assertEquals(1, list.getAdapter().getCount());
		assertEquals("可清理2M", text(root, R.id.cun_chu_cao_wen_jian));
	}

	@Test
	public void downloadPageStartsTheUninstallerDownloadOrJustCloses() {
		Activity a = Robolectric.buildActivity(XiaZaiYiJiangActivity.class).setup().get();
		// The prompt runs as a floating window.
		assertTrue(a.getWindow().isFloating());
		// Confirm starts the download service with the download URL and closes; the other button
		// only closes.
		a.findViewById(R.id.xia__zaida_shi_id).performClick();
		Intent down = shadowOf(app).getNextStartedService();
		assertEquals(DownService.class.getName(), down.getComponent().getClassName());
		assertEquals("http://downloads.example/Run/Upload/Apk/JiangWenBaoUninstaller_11_6.apk", down.getStringExtra("url"));
		assertTrue(a.isFinishing());
		Activity b = Robolectric.buildActivity(XiaZaiYiJiangActivity.class).setup().get();
		b.findViewById(R.id.xia__zaizhi_dao_id).performClick();
		assertTrue(b.isFinishing());
		assertEquals(null, shadowOf(app).getNextStartedService());
	}

	/**
	 * Starts DownService directly with a URL, a file base name and the notification title; the
	 * file is saved as that name plus .apk under external storage.
	 */
	private Intent download(String url) {
		Intent intent = new Intent(app, DownService.class).putExtra("url", url).putExtra("name", "baoxiezaidashi")
				.putExtra("noticName", "手机清理工具");
		Robolectric.buildService(DownService.class, intent).create().startCommand(0, 1);
		return intent;
	}

	@Test
	public void downloadServiceFetchesShowsProgressAndOpensTheInstaller() throws Exception {
		download("http://downloads.example/Run/Upload/Apk/JiangWenBaoUninstaller_11_6.apk");
		NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		// Notification 1 is the download notice titled by noticName.
		View note = shadowOf(nm).getNotification(1).contentView.apply(app, null);
		assertEquals("手机清理工具", text(note, R.id.download_name));
		// The installer is started only after the download finishes, so the test polls for it.
		Host.waitFor(() -> shadowOf(app).peekNextStartedActivity() != null, 5000);
		Intent install = shadowOf(app).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals("application/vnd.android.package-archive", install.getType());
		File file = new File(install.getData().getPath());
		assertEquals(new File(Environment.getExternalStorageDirectory(), "baoxiezaidashi.apk"), file);
		// The saved file has exactly the stub APK's length, so the whole body arrived.
		assertEquals(new File("stubs/data/apk/demo.apk").length(), file.length());
	}

	@Test
	public void failedOrCutShortDownloadSaysSo() throws Exception {
		// One URL the server answers without the file and one from CutShortServer; both must end
		// in the failure toast and start no installer.
		HttpServer cut = CutShortServer.start(new CountDownLatch(0));
		for (String url : new String[] { "http://downloads.example/Run/Upload/Apk/missing.apk", CutShortServer.url(cut) }) {
			// Cleared each round, so the previous round's toast cannot satisfy the wait.
			ShadowToast.reset();
			download(url);
			Host.waitFor(() -> "手机清理工具下载失败".equals(ShadowToast.getTextOfLatestToast()), 5000);
			assertEquals(null, shadowOf(app).getNextStartedActivity());
		}
		cut.stop(0);
	}

	@Test
	public void deviceInfoShowsThePhoneAndHelperButtonsOpenOrDownload() {
		Activity a = Robolectric.buildActivity(SheBeiXinXiActivity.class).setup().get();
		View root = a.getWindow().getDecorView();
		assertEquals(Build.BRAND, text(root, R.id.pinpai_textv));
		assertEquals(Build.MODEL, text(root, R.id.xinhao_textv));
		assertEquals(Build.VERSION.RELEASE, text(root, R.id.banben_textv));
		assertEquals("860000000000001", text(root, R.id.shebeichhao));
		// Free over total in MiB from Host, cut down: memory 1024 of 3072, internal 976 of 3906,
		// card 1953 of 7812.
		assertEquals("1024M/3072M", text(root, R.id.neicun_textv));
		assertEquals("976M/3906M", text(root, R.id.jianshcun_textv));
		assertEquals("1953M/7812M", text(root, R.id.neizhi_cun));
		// Without the helper package installed, the button downloads it under the name baojieping;
		// once it is installed, the button launches that package instead.
		root.findViewById(R.id.yijian_textv).performClick();
		Intent down = shadowOf(app).getNextStartedService();
		assertEquals(DownService.class.getName(), down.getComponent().getClassName());
		assertEquals("baojieping", down.getStringExtra("name"));
		install("com.quyu.cutscreen", "截屏");
		root.findViewById(R.id.yijian_textv).performClick();
		assertEquals("com.quyu.cutscreen", shadowOf(app).getNextStartedActivity().getComponent().getPackageName());
	}

	@Test
	public void coolingTipsPageShowsTheTips() {
		Activity a = Robolectric.buildActivity(JiangWenJiQiaoActivity.class).setup().get();
		java.util.ArrayList<View> found = new java.util.ArrayList<>();
		a.getWindow().getDecorView().findViewsWithText(found, "降温技巧", View.FIND_VIEWS_WITH_TEXT);
		assertEquals(1, found.size());
	}
}
