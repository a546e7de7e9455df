/*
 * Robolectric tests of QuYuMainActivity's app list, banner pager, details screen and downloads.
 * Each test starts from start(), which builds the activity and waits for the first 10 rows.
 * Helpers read row buttons from freshly bound views, drive scrolling and touch by hand, and take
 * started activities and services from the shadows, because Robolectric records them without
 * running them. Row state is checked through the button text: 下载 (download), a percent, 安装
 * (install) or 打开 (open).
 */
package com.lanranex.youxizhushou;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.belvano.run.CutShortServer;
import com.belvano.run.Host;
import com.lanranex.youxizhushou.bean.Resolve;
import com.lanranex.youxizhushou.download.StorageUtils;
import com.lanranex.youxizhushou.download.XiaZaiService;
import com.lanranex.youxizhushou.view.XiangQingActivity;
import com.lanranex.youxizhushou.widget.ChilderViewPager;
import com.sun.net.httpserver.HttpServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowBitmapFactory;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;

@RunWith(RobolectricTestRunner.class)
public class MoreToolsTest {

	private Application app;
	private QuYuMainActivity activity;
	private ListView list;

	@Before
	public void start() throws Exception {
		app = Host.setUp(300);
		// a missing cache file decodes to nothing, as on a phone
		ShadowBitmapFactory.setAllowInvalidImageData(false);
		// The package is registered before the activity is built, so rows are bound with it
		// already installed.
		PackageInfo installed = new PackageInfo();
		installed.packageName = "com.example.app3";
		shadowOf(app.getPackageManager()).installPackage(installed);
		activity = Robolectric.buildActivity(QuYuMainActivity.class).setup().get();
		list = activity.findViewById(R.id.youxi_listId);
		Host.waitFor(() -> list.getAdapter().getCount() == 10, 10000);
	}

	private String button(int position) {
		return button(list, position);
	}

	/**
	 * Binds a new row with a null convertView, so the text reflects the adapter's state now rather
	 * than a view on screen; the static form serves lists of other activities.
	 */
	private static String button(ListView list, int position) {
		View row = list.getAdapter().getView(position, null, list);
		return ((TextView) row.findViewById(R.id.zhuati_xizai_adap_btnId)).getText().toString();
	}

	private void scrollToEnd() {
		// Calls the list's registered listener directly: a first visible row of 0 and a visible
		// count equal to the total make the last row visible, and then the idle state follows, as
		// when a real scroll stops.
		AbsListView.OnScrollListener scroll = shadowOf(list).getOnScrollListener();
		int count = list.getAdapter().getCount();
		scroll.onScroll(list, 0, count, count);
		scroll.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
	}

	private Resolve nextDetails() {
		// Each call consumes one intent from the shadow's queue, so calls must match the starts
		// they check, in order.
		Intent details = shadowOf(activity).getNextStartedActivity();
		assertEquals(XiangQingActivity.class.getName(), details.getComponent().getClassName());
		return details.getParcelableExtra("resolve");
	}

	/**
	 * Sends a raw down/up pair 50 ms apart at (50, 50), so the view's own touch handling sees it
	 * rather than only a click listener.
	 */
	private static void tap(View view) {
		long down = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, 50, 50, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(down, down + 50, MotionEvent.ACTION_UP, 50, 50, 0));
	}

	@Test
	public void appsBannersDetailsAndDownloads() throws Exception {
		// a row bound before its icon is cached shows the icon once it arrives
		new File(activity.getCacheDir(), String.valueOf(((Resolve) list.getAdapter().getItem(0)).Img.hashCode())).delete();
		// Passing the on-screen child as convertView reuses its ImageView, which is then polled
		// until the fetched drawable replaces ic_launcher.
		ImageView icon = list.getAdapter().getView(0, list.getChildAt(0), list).findViewById(R.id.zhuati_xizai_adap_imagId);
		assertEquals(R.drawable.ic_launcher, shadowOf(icon.getDrawable()).getCreatedFromResId());
		Host.waitFor(() -> shadowOf(icon.getDrawable()).getCreatedFromResId() != R.drawable.ic_launcher, 5000);
		View first = list.getAdapter().getView(0, null, list);
		assertEquals("省电管家", ((TextView) first.findViewById(R.id.zhuati_xizai_adap_nameId)).getText());
		assertEquals("下载", button(0));
		assertEquals("打开", button(2));

		ChilderViewPager banners = activity.findViewById(R.id.mYou_frag_viePa_id);
		Host.waitFor(() -> banners.getAdapter() != null && banners.getAdapter().getCount() == 4, 5000);
		// Reaching item 1 shows the timed auto-advance has run, so the tap opens the current
		// banner, whose Pid is 102.
		Host.waitFor(() -> banners.getCurrentItem() == 1, 5000);
		tap(banners);
		Resolve banner = nextDetails();
		assertEquals("102", banner.Pid);
		Activity bannerPage = Robolectric.buildActivity(XiangQingActivity.class,
				new Intent(activity, XiangQingActivity.class).putExtra("resolve", banner)).setup().get();
		assertEquals("", ((TextView) bannerPage.findViewById(R.id.aci_frag_miao_banbenId)).getText().toString());

		// The started intent is only recorded, so the details screen is built from it by hand.
		list.performItemClick(null, 3, 0);
		Intent details = new Intent(activity, XiangQingActivity.class).putExtra("resolve", nextDetails());
		Activity page = Robolectric.buildActivity(XiangQingActivity.class, details).setup().get();
		assertEquals("天气预报", ((TextView) page.findViewById(R.id.aci_frag_miao_nameId)).getText());
		assertEquals("版本：1.3", ((TextView) page.findViewById(R.id.aci_frag_miao_banbenId)).getText());

		list.getAdapter().getView(0, null, list).findViewById(R.id.zhuati_xizai_adap_btnId).performClick();
		// The row button starts XiaZaiService rather than downloading itself; the service is built
		// from the recorded intent and given startId 1.
		Intent download = shadowOf(app).getNextStartedService();
		assertEquals(XiaZaiService.class.getName(), download.getComponent().getClassName());
		Robolectric.buildService(XiaZaiService.class, download).create().startCommand(0, 1);
		// Once the file is complete the row turns to 安装, and a second tap starts an ACTION_VIEW
		// activity.
		Host.waitFor(() -> "安装".equals(button(0)), 5000);
		Resolve app1 = (Resolve) list.getAdapter().getItem(0);
		assertTrue(StorageUtils.apkFile(app1).exists());
		list.getAdapter().getView(0, null, list).findViewById(R.id.zhuati_xizai_adap_btnId).performClick();
		assertEquals(Intent.ACTION_VIEW, shadowOf(app).getNextStartedActivity().getAction());
	}

	@Test
	public void aScreenOpenedDuringADownloadShowsItsPercentAndACutShortOneFails() throws Exception {
		// The server writes 40,000 of 100,000 declared bytes (40%) and then stalls until the gate
		// opens, keeping the download in progress as long as the test needs.
		CountDownLatch gate = new CountDownLatch(1);
		HttpServer slow = CutShortServer.start(gate);
		Resolve item = (Resolve) list.getAdapter().getItem(4);
		// Changing the adapter's own Resolve before the click makes the service fetch from the
		// local server.
		item.DownloadUrl = CutShortServer.url(slow);
		list.getAdapter().getView(4, null, list).findViewById(R.id.zhuati_xizai_adap_btnId).performClick();
		Robolectric.buildService(XiaZaiService.class, shadowOf(app).getNextStartedService()).create().startCommand(0, 1);
		// Leaving 0% means bytes arrived; a second screen must then show a percent for row 4 as
		// well.
		Host.waitFor(() -> !"0%".equals(button(4)), 5000);
		ListView again = Robolectric.buildActivity(QuYuMainActivity.class).setup().get().findViewById(R.id.youxi_listId);
		Host.waitFor(() -> again.getAdapter().getCount() == 10, 5000);
		assertTrue(button(again, 4).endsWith("%"));
		// Opening the gate lets the server close short; the failed download puts the row back to
		// 下载 and leaves no apk file.
		gate.countDown();
		Host.waitFor(() -> "下载".equals(button(4)), 5000);
		assertFalse(StorageUtils.apkFile(item).exists());
		slow.stop(0);
	}

	@Test
	public void aPageJoinsTheListOnTheMainThread() throws Exception {
		ListView again = Robolectric.buildActivity(QuYuMainActivity.class).setup().get().findViewById(R.id.youxi_listId);
		// The rows join the adapter only through a task on the main looper, which sleeping does
		// not run, so the count stays 0 until waitFor.
		Thread.sleep(1000);
		assertEquals(0, again.getAdapter().getCount());
		Host.waitFor(() -> again.getAdapter().getCount() == 10, 5000);
	}

	@Test
	public void fewerBannersCycleWithinThemAndStopWithTheScreen() throws Exception {
		byte[] two = ("{\"code\":200,\"display\":[{\"ad_package_id\":\"201\",\"image_url\":\"http://downloads.example/b1.png\"},"
				+ "{\"ad_package_id\":\"202\",\"image_url\":\"http://downloads.example/b2.png\"}]}").getBytes("UTF-8");
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", e -> {
			e.sendResponseHeaders(200, two.length);
			e.getResponseBody().write(two);
			e.close();
		});
		server.start();
		// Pointing the HTTP proxy port here sends the activity's plain-HTTP requests, the banner
		// one included, to this two-banner server.
		System.setProperty("http.proxyPort", String.valueOf(server.getAddress().getPort()));
		ActivityController<QuYuMainActivity> screen = Robolectric.buildActivity(QuYuMainActivity.class).setup();
		ChilderViewPager banners = screen.get().findViewById(R.id.mYou_frag_viePa_id);
		Host.waitFor(() -> banners.getAdapter() != null && banners.getAdapter().getCount() == 2, 5000);
		// Reaching item 1 and then item 0 within 2.5 s shows that the auto-advance wraps after the
		// second banner; the tap then opens banner 201.
		Host.waitFor(() -> banners.getCurrentItem() == 1, 5000);
		Host.waitFor(() -> banners.getCurrentItem() == 0, 2500);
		tap(banners);
		assertEquals("201", ((Resolve) shadowOf(screen.get()).getNextStartedActivity().getParcelableExtra("resolve")).Pid);
		// The fragment is looked up before destroy, while the manager still holds it; its private
		// field is read by reflection, so renaming that field breaks this test.
		Object fragment = screen.get().getSupportFragmentManager().findFragmentById(R.id.youxituijia_id);
		screen.destroy();
		Field scroll = fragment.getClass().getDeclaredField("scheduledExecutorService");
		scroll.setAccessible(true);
		assertTrue(((ExecutorService) scroll.get(fragment)).isShutdown());
		server.stop(0);
	}

	@Test
	public void scrollingLoadsTheNextPageUntilTheLast() throws Exception {
		scrollToEnd();
		// The second page brings the count from 10 to 12; scrolling past it gives the toast 没有最新的了
		// (no newer ones) and adds no rows.
		Host.waitFor(() -> list.getAdapter().getCount() == 12, 5000);
		scrollToEnd();
		assertEquals("没有最新的了", ShadowToast.getTextOfLatestToast());
		assertEquals(12, list.getAdapter().getCount());
	}

	/**
	 * Sends the broadcast the list listens for, naming com.example.app2 (row 1); Host.idle() lets
	 * the receiver run before the caller checks the row.
	 */
	private void broadcast(int type, int percent) {
		Resolve item = new Resolve();
		item.PackageName = "com.example.app2";
		item.downloadPercent = percent;
		app.sendBroadcast(new Intent("com.lanranex.youxizhushou.download.XiaZaiFragment" + app.getPackageName())
				.putExtra("type", type).putExtra("resolve", item));
		Host.idle();
	}

	@Test
	public void rowStatusFollowsDownloadBroadcasts() {
		// Type 0 is progress, 1 is finished and 3 resets to 下载, as the checks below show.
		broadcast(0, 40);
		assertEquals("40%", button(1));
		// progress within 500 ms of the last one is not shown
		broadcast(0, 60);
		assertEquals("40%", button(1));
		// Completion shows at once even within 500 ms of the last progress, unlike the 60% update.
		broadcast(1, 100);
		assertEquals("安装", button(1));
		broadcast(3, 100);
		assertEquals("下载", button(1));
	}
}
