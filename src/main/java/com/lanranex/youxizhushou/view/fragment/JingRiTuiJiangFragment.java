/*
 * Shows a paged list of recommended apps below an auto-scrolling banner, and keeps each row's
 * download state in step with download broadcasts. onCreate registers the download receiver and
 * starts the banner fetch; onCreateView builds the list and asks for the first page. Worker
 * threads parse server JSON into Resolve items and pass them to the main thread as DownHandler
 * messages: 20 appends a page, 21 sets up the banner and its timer, 22 moves the banner, 23 shows
 * an empty notice and 24 redraws rows. pager, hasMore and currentItem are read and written both by
 * these threads and by the main thread.
 */
package com.lanranex.youxizhushou.view.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.lanranex.youxizhushou.R;
import com.lanranex.youxizhushou.adapter.YouXiTuAdapter;
import com.lanranex.youxizhushou.adapter.YouXiZhuaTiAdapter;
import com.lanranex.youxizhushou.bean.Resolve;
import com.lanranex.youxizhushou.download.StorageUtils;
import com.lanranex.youxizhushou.util.AllResolveInfo;
import com.lanranex.youxizhushou.util.Contant;
import com.lanranex.youxizhushou.util.HttpGet;
import com.lanranex.youxizhushou.util.IMEIUtils;
import com.lanranex.youxizhushou.util.Util;
import com.lanranex.youxizhushou.view.XiangQingActivity;
import com.lanranex.youxizhushou.widget.ChilderViewPager;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONObject;

public class JingRiTuiJiangFragment extends Fragment {

	/**
	 * Backs the list adapter directly, so rows change by appending here on message 20 or by
	 * patching items in place from the receiver, then calling notifyDataSetChanged.
	 */
	private List<Resolve> dataList = new ArrayList<Resolve>();
	private ListView listApp;
	private YouXiZhuaTiAdapter adapter;
	private DownHandler handler;
	/**
	 * Running counter given to each parsed item as ItemId; it keeps counting across pages, so
	 * ItemIds keep rising from one page to the next.
	 */
	private int itemId = 0;
	/**
	 * Overwritten from "total" in each page response and compared with pager before another page
	 * is asked for.
	 */
	private int totalpager;// 总共多少个page
	/**
	 * Page index sent with the next request; it rises only when a page arrives as message 20.
	 */
	private int pager = 0;
	private ChilderViewPager lunboViewPager;
	// 标识当前展示的哪个图
	private int currentItem = 0;
	/**
	 * Four indicator views whose index matches the banner position; positions above 3 have no dot.
	 */
	private List<View> dots;
	/**
	 * Runs ScrollTask on one thread; onDestroy shuts it down, which ends the banner rotation.
	 */
	private ScheduledExecutorService scheduledExecutorService;
	/**
	 * Filled by MyZhuanThread on its worker thread before message 21 hands it to the banner
	 * adapter.
	 */
	private List<Resolve> lunbos = new ArrayList<Resolve>();
	/**
	 * Download records, read once in onCreate and used to copy progress into newly parsed items.
	 */
	private List<Resolve> databaseResolve = new ArrayList<Resolve>();
	private AllResolveInfo allreinfo;
	private MyRecover myRecover;
	/**
	 * Holds the time the last progress broadcast was applied, under Contant.progess1.
	 */
	private SharedPreferences sp;
	/**
	 * Icons are saved here under the hashCode of their URL.
	 */
	private File cache;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		cache = getActivity().getCacheDir();
		sp = getActivity().getSharedPreferences(Contant.progess,
				Context.MODE_PRIVATE);
		handler = new DownHandler(this);
		scheduledExecutorService = Executors.newSingleThreadScheduledExecutor();
		allreinfo = AllResolveInfo.getInstance();
		databaseResolve = allreinfo.getDownLoading();
		myRecover = new MyRecover();
		IntentFilter filter = new IntentFilter();
		// The action carries the package name, and handleIntent checks the same string before
		// acting on a broadcast.
		filter.addAction("com.lanranex.youxizhushou.download.XiaZaiFragment" + getActivity().getPackageName());
		getActivity().registerReceiver(myRecover, filter);
		// The banner fetch starts here, before the view exists; the views are only touched later,
		// when message 21 is handled.
		new MyZhuanThread().start();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.quyu_youxitui_list, container, false);
		lunboViewPager = (ChilderViewPager) v
				.findViewById(R.id.mYou_frag_viePa_id);
		listApp = (ListView) v.findViewById(R.id.youxi_listId);
		// The adapter gets dataList itself, not a copy, so the clicked position in addListener
		// indexes the same list.
		adapter = new YouXiZhuaTiAdapter(getActivity(), dataList);
		adapter.setListView(listApp);
		listApp.setAdapter(adapter);
		dots = new ArrayList<View>();
		dots.add(v.findViewById(R.id.you_fra_vId1));
		dots.add(v.findViewById(R.id.you_fra_vId2));
		dots.add(v.findViewById(R.id.you_fra_vId3));
		dots.add(v.findViewById(R.id.you_fra_vId4));
		Log.e("JingRiTuiJiangFragment", "pixiancheng");
		// The first request uses pager 0; later pages are started by the scroll listener.
		new MyThread().start();
		addListener();
		return v;
	}

	/**
	 * Runs on message 21, once every banner entry has been added to lunbos.
	 */
	public void initViewImage() {
		try {
			lunboViewPager.setAdapter(new YouXiTuAdapter(getActivity(), lunbos));
		} catch (Exception e) {
		}
		lunboViewPager.setOnPageChangeListener(new MyPageChangeListener());
		lunboViewPager.setOnSingleTouchListener(new MyPagerListener());
	}

	/**
	 * 当ViewPager中页面的状态发生改变时调用
	 */
	private class MyPageChangeListener implements ViewPager.OnPageChangeListener {
		/**
		 * Remembers which dot is lit so it can be reset; moving from page 1 to page 2 sets dot 1
		 * normal and dot 2 focused.
		 */
		private int oldPosition = 0;

		@SuppressWarnings("deprecation")
		public void onPageSelected(int position) {
			currentItem = position;
			dots.get(oldPosition).setBackgroundResource(R.drawable.dot_normal);
			dots.get(position).setBackgroundResource(R.drawable.dot_focused);
			oldPosition = position;
		}

		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		}

		@Override
		public void onPageScrollStateChanged(int state) {
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Pairs with the registerReceiver call in onCreate.
		getActivity().unregisterReceiver(myRecover);
		scheduledExecutorService.shutdown();
	}

	public void addListener() {
		listApp.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent intent = new Intent(getActivity(), XiangQingActivity.class);
				Resolve resolve = dataList.get(position);
				intent.putExtra("resolve", resolve);
				startActivity(intent);
				getActivity().overridePendingTransition(
						R.anim.push_left_in, R.anim.push_left_out);
			}
		});
		listApp.setOnScrollListener(new AbsListView.OnScrollListener() {
			private int lastPosition;

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				if (scrollState != AbsListView.OnScrollListener.SCROLL_STATE_FLING) {
					// The next page loads only when the last adapter row is visible, the list is
					// idle and no request is pending. hasMore stays false until message 20
					// arrives or the page can't be read, which blocks duplicate requests.
					if (lastPosition == adapter.getCount() - 1
							&& scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE
							&& hasMore) {
						// With total 3, pages 0 to 3 are fetched; after the fourth page pager is
						// 4, which is above 3, so only the toast shows.
						if (pager > totalpager) {
							Toast.makeText(getActivity(), "没有最新的了", Toast.LENGTH_LONG).show();
						} else {
							new MyThread().start();
							hasMore = false;
						}
					}
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				// Index of the last visible row; first row 5 with 4 visible gives 8, which matches
				// getCount() - 1 when the list holds 9 rows.
				lastPosition = firstVisibleItem + visibleItemCount - 1;
			}
		});
	}

	/**
	 * Runs on the main thread through DownHandler, so the adapter and views are only touched here.
	 */
	public void handleMessage(Message msg) {
		switch (msg.what) {
		case 20:
			Log.e("", "开始更新==" + databaseResolve.size());
			// The page joins the list on the main thread, just before the list is told.
			dataList.addAll((List<Resolve>) msg.obj);
			adapter.notifyDataSetChanged();
			hasMore = true;
			// Counting only here means a page that fails to parse is asked for again with the same
			// index.
			pager++;
			break;
		case 24:
			adapter.notifyDataSetChanged();
			break;
		case 21:
			initViewImage();
			try {
				// The first move comes after 1 second and then one every 2 seconds; scheduling on
				// an executor that has been shut down throws, and that is ignored here.
				scheduledExecutorService.scheduleAtFixedRate(new ScrollTask(),
						1, 2, TimeUnit.SECONDS);
			} catch (Exception e) {
			}
			break;
		case 22:
			lunboViewPager.setCurrentItem(currentItem);
			break;
		case 23:
			Toast.makeText(getActivity(), "没有内容了", Toast.LENGTH_LONG).show();
			break;
		default:
			break;
		}
	}

	/**
	 * Holds the fragment weakly so queued messages don't keep it alive; once it is collected,
	 * messages are dropped.
	 */
	static class DownHandler extends Handler {
		WeakReference<JingRiTuiJiangFragment> reference;

		DownHandler(JingRiTuiJiangFragment df) {
			reference = new WeakReference<JingRiTuiJiangFragment>(df);
		}

		@Override
		public void handleMessage(Message msg) {
			JingRiTuiJiangFragment df = reference.get();
			if (df != null) {
				df.handleMessage(msg);
			}
		}
	}

	class MyPagerListener implements ChilderViewPager.OnSingleTouchListener {

		@Override
		public void onSingleTouch() {// 点击图片的监听，进入详情
			// Opens the detail screen for the banner now showing; only positions 0 to 3 start an
			// activity, but the transition is applied in every case.
			switch (currentItem) {
			case 0:
				Intent intent = new Intent(getActivity(),
						XiangQingActivity.class);
				intent.putExtra("resolve", lunbos.get(0));
				getActivity().startActivity(intent);
				break;
			case 1:
				intent = new Intent(getActivity(), XiangQingActivity.class);
				intent.putExtra("resolve", lunbos.get(1));
				getActivity().startActivity(intent);
				break;
			case 2:
				intent = new Intent(getActivity(), XiangQingActivity.class);
				intent.putExtra("resolve", lunbos.get(2));
				getActivity().startActivity(intent);
				break;
			case 3:
				intent = new Intent(getActivity(), XiangQingActivity.class);
				intent.putExtra("resolve", lunbos.get(3));
				getActivity().startActivity(intent);
				break;
			}
			getActivity().overridePendingTransition(R.anim.push_left_in,
					R.anim.push_left_out);
		}

	}

	class MyRecover extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			handleIntent(intent);
		}

		private void handleIntent(Intent intent) {
			if (intent != null
					&& intent.getAction().equals(
							"com.lanranex.youxizhushou.download.XiaZaiFragment" + getActivity().getPackageName())) {
				// A missing type gives -1, which falls to the default branch and is stored as the
				// row status.
				int type = intent.getIntExtra("type", -1);
				Resolve baseItem = intent.getParcelableExtra("resolve");
				switch (type) {
				case 0:
					// Progress broadcasts (type 0) are applied at most once per 500 ms. The last
					// applied time is stored in preferences. When none is stored, the default
					// is the same reading of the clock, so the first update passes.
					long now = System.currentTimeMillis();
					long time = sp
							.getLong(Contant.progess1,
									now);
					// Example: the last apply at 1000 and a broadcast at 1300 are skipped; a
					// broadcast at 1600 passes and stores 1600.
					if (time == now
							|| now - time > 500) {
						sp.edit()
								.putLong(Contant.progess1,
										now).commit();
						if (dataList.contains(baseItem)) {
							for (int i = 0; i < dataList.size(); i++) {
								// Rows are matched by PackageName, and only the first match is
								// updated.
								if (dataList.get(i).PackageName
										.equals(baseItem.PackageName)) {
									dataList.get(i).downloadPercent = baseItem.downloadPercent;
									dataList.get(i).status = 0;
									// The receiver only edits data; the redraw is sent to the
									// handler as message 24.
									handler.sendEmptyMessage(24);
									break;
								}
							}
						}
					}
					break;
				default:
					if (dataList.contains(baseItem)) {
						for (int i = 0; i < dataList.size(); i++) {
							if (dataList.get(i).PackageName
									.equals(baseItem.PackageName)) {
								dataList.get(i).downloadPercent = baseItem.downloadPercent;
								dataList.get(i).status = type;
								handler.sendEmptyMessage(24);
								break;
							}
						}
					}
					break;
				}
			}
		}
	}

	class MyThread extends Thread {
		public void run() {
			// Requests the page at the current pager; the response is parsed here and handed to
			// the main thread as one message.
			String result = HttpGet.sendPost(Contant.YINGYONG,
					Contant.GETYINGYONGJSON(getActivity(), 0,
							10, pager));
			// A reply of "0" sends message 23; a null reply sends no message, so hasMore keeps
			// whatever value it had.
			if (result != null && !"0".equals(result)) {
				try {
					JSONObject jobject = new JSONObject(result);
					int status = jobject.getInt("code");
					// total is read before the code is checked, so it is updated even when the
					// code isn't 200.
					totalpager = jobject.getInt("total");
					// Only code 200 is parsed; other codes send no message.
					switch (status) {
					case 200:
						Log.e("", "开始解析");
						String items = jobject.getString("item");
						JSONArray array = new JSONArray(items);
						List<Resolve> childList = new ArrayList<Resolve>();
						for (int i = 0; i < array.length(); i++) {
							JSONObject object = array.getJSONObject(i);
							Resolve item = new Resolve();
							item.Img = object.getString("icon_url");
							item.PName = object.getString("app_name");
							item.PackageName = object.getString("package_name");
							item.Pid = object.getString("id");
							item.DownloadUrl = object.getString("download_url");
							item.FileSize = object.getString("size");
							item.Description = object.getString("description");
							item.CreateTime = object.getString("ctime");
							item.XingJi = object.getInt("level");
							item.Version = object.getString("version_name");
							// version_code arrives as a string; a value that isn't a number
							// throws, and the whole page is dropped by the catch.
							item.VersionCode = Integer.valueOf(object
									.getString("version_code"));
							item.ItemId = itemId;
							//如果已经安装过
							if (Util.appIsInstall(getActivity(), item.PackageName)) {
								// Installed apps get status 11, but a matching download record
								// below replaces it.
								item.status = 11;
							}
							//如果在下载记录中，同步下载状态
							for (int j = 0; j < databaseResolve.size(); j++) {
								Resolve rein = databaseResolve.get(j);
								if (rein.Pid.equals(item.Pid)) {
									item.status = rein.status;
									item.downloadPercent = rein.downloadPercent;
									item.totalSize = rein.totalSize;
									item.downloadSize = rein.downloadSize;
								}
							}
							//如果SD卡中已有下载好的安装包
							File file = new File(StorageUtils.FILE_ROOT + "/"
									+ item.PName + "@#@" + item.Version + ".apk");
							if (file.exists()) {
								if(item.status != 3){
									item.status = 1;
								}
							}
							childList.add(item);
							
							// Each icon is saved on its own thread, and the page is handed on
							// without waiting for these downloads.
							new Thread() {
								public void run() {
									try {
										String url = item.Img;
										String name = String.valueOf(url
												.hashCode());
										HttpGet.saveBitmap(url, new File(
												cache, name));
									} catch (Exception e) {
										e.printStackTrace();
									}
								}
							}.start();
							
							
							itemId++;
						}
						// A copy is sent because childList is cleared straight after, before the
						// main thread reads the message.
						handler.obtainMessage(20, new ArrayList<Resolve>(childList)).sendToTarget();
						childList.clear();
						break;
					}
				} catch (Exception e) {
					// A page that can't be read is asked for again on the next scroll to the end.
					hasMore = true;
				}
			} else if ("0".equals(result)) {
				handler.sendEmptyMessage(23);
			}
		}
	}

	class MyZhuanThread extends Thread {
		public void run() {
			super.run();
			// The request body is json= followed by an object holding the device IMEI.
			String str = "json={\"imei\":\""
					+ IMEIUtils.getImei1(getActivity()) + "\"}";
			Log.e("", "imei==" + str);
			String result = HttpGet.sendPost("http://app.example/index.php/AdPackage/display?", str);
			try {
				// A null reply or any parse error is ignored, so message 21 isn't sent and the
				// banner is never set up.
				if (result != null) {
					JSONObject jobject = new JSONObject(result);
					int status = jobject.getInt("code");
					switch (status) {
					case 200:
						JSONArray array = jobject.getJSONArray("display");
						for (int i = 0; i < array.length(); i++) {
							JSONObject object = array.getJSONObject(i);
							Resolve item = new Resolve();
							item.Pid = object.getString("ad_package_id");
							item.Proicon = object.getString("image_url");
							new Thread() {
								public void run() {
									try {
										String url = item.Proicon;
										String name = String.valueOf(url
												.hashCode());
										HttpGet.saveBitmap(url, new File(cache, name));
									} catch (Exception e) {
										e.printStackTrace();
									}
								}
							}.start();
							// Each banner keeps ad_package_id as Pid and the image URL as Proicon;
							// its image is saved under the URL's hashCode.
							lunbos.add(item);
						}
						handler.sendEmptyMessage(21);
						break;
					}
				}
			} catch (Exception e) {
			}
		}
	}

	private class ScrollTask implements Runnable {
		public void run() {
			// Cycles through the banners, so the last wraps to 0. This runs on the executor
			// thread, so the page change is posted as message 22 and applied on the main thread.
			currentItem = (currentItem + 1) % lunbos.size();
			// Message 22 shows the new page and fires onPageSelected, which moves the lit dot.
			handler.sendEmptyMessage(22);
		}
	}

	/**
	 * Starts false; set true when a page arrives or fails to parse, and false again when a new
	 * request starts.
	 */
	private boolean hasMore;
}
