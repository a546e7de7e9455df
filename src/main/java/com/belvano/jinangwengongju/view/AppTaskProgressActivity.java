/*
 * Memory booster screen. onCreate wires up the list and calls loadTasks, which reads running
 * processes on a worker thread and posts the result to handler. handler replaces tasks, sums their
 * memory and updates the count and size texts on the main thread. The adapter reads tasks
 * directly, and each checkbox writes its TaskInfo.checked. cleanApps kills the checked packages
 * and reloads; the new TaskInfo objects start unchecked, so all checks are cleared.
 */
package com.belvano.jinangwengongju.view;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Debug;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.belvano.jinangwengongju.R;
import com.belvano.jinangwengongju.util.Util;

import java.util.ArrayList;
import java.util.List;

/**
 * 内存加速：列出正在运行的程序，勾选的程序点击清理后结束
 */
public class AppTaskProgressActivity extends Activity {

	private ActivityManager am;
	private ListView listView;
	private TextView countText;
	private TextView sizeText;
	private View loading;
	/**
	 * Touched only on the main thread: the worker builds a separate list, and handler copies it
	 * in.
	 */
	private List<TaskInfo> tasks = new ArrayList<TaskInfo>();
	private TaskAdapter adapter = new TaskAdapter();

	/**
	 * Created on the main thread, so handleMessage runs there and may touch views and tasks.
	 */
	private Handler handler = new Handler() {
		@SuppressWarnings("unchecked")
		@Override
		public void handleMessage(Message msg) {
			tasks.clear();
			tasks.addAll((List<TaskInfo>) msg.obj);
			// The total is the sum of bytes over all tasks; for example, PSS values of 5000 kB and
			// 3000 kB give 8192000 bytes, shown as 7.81M.
			long total = 0;
			for (TaskInfo t : tasks) {
				total += t.memory;
			}
			loading.setVisibility(View.GONE);
			adapter.notifyDataSetChanged();
			countText.setText("正在运行" + tasks.size() + "个程序");
			sizeText.setText("占用内存" + Util.FormetFileSize(total));
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_app_task_progress);
		am = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
		countText = (TextView) findViewById(R.id.tv_progress_count);
		sizeText = (TextView) findViewById(R.id.tv_progress_size);
		loading = findViewById(R.id.ll_app_manager_loading);
		listView = (ListView) findViewById(R.id.lv_app_manager);
		listView.setAdapter(adapter);
		findViewById(R.id.app_task_fanhiu).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		loadTasks();
	}

	// 在子线程读取运行中的程序，读完交给 handler 刷新界面
	private void loadTasks() {
		loading.setVisibility(View.VISIBLE);
		new Thread() {
			@Override
			public void run() {
				// readTasks runs on this thread; only the finished list is handed to the main
				// thread.
				handler.obtainMessage(0, readTasks()).sendToTarget();
			}
		}.start();
	}

	private List<TaskInfo> readTasks() {
		List<TaskInfo> list = new ArrayList<TaskInfo>();
		PackageManager pm = getPackageManager();
		List<ActivityManager.RunningAppProcessInfo> processes = am.getRunningAppProcesses();
		// 没有运行中的进程时为 null
		if (processes == null) {
			return list;
		}
		for (ActivityManager.RunningAppProcessInfo p : processes) {
			// Uses the first package in the process, or the process name when the package list is
			// empty.
			String pkg = p.pkgList != null && p.pkgList.length > 0 ? p.pkgList[0] : p.processName;
			// This app is never listed, so cleanApps never kills it.
			if (pkg.equals(getPackageName())) {
				continue;
			}
			try {
				ApplicationInfo ai = pm.getApplicationInfo(pkg, 0);
				TaskInfo t = new TaskInfo();
				t.packageName = pkg;
				t.name = pm.getApplicationLabel(ai).toString();
				t.icon = pm.getApplicationIcon(ai);
				// getTotalPss is in kilobytes, so multiplying by 1024L gives bytes in a long; for
				// example, 5000 becomes 5120000.
				Debug.MemoryInfo[] mem = am.getProcessMemoryInfo(new int[] { p.pid });
				t.memory = mem == null ? 0 : mem[0].getTotalPss() * 1024L;
				list.add(t);
			} catch (PackageManager.NameNotFoundException e) {
				// 没有安装包的系统进程不显示
			}
		}
		return list;
	}

	/**
	 * 清理按钮(布局里的 onClick)：结束勾选的程序后重新读取
	 */
	public void cleanApps(View v) {
		// Kills every checked package, then reloads to show what is still running.
		for (TaskInfo t : tasks) {
			if (t.checked) {
				am.killBackgroundProcesses(t.packageName);
			}
		}
		loadTasks();
	}

	static class TaskInfo {
		String packageName;
		String name;
		Drawable icon;
		long memory;
		boolean checked;
	}

	class TaskAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return tasks.size();
		}

		@Override
		public TaskInfo getItem(int position) {
			return tasks.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = getLayoutInflater().inflate(R.layout.task_manager_item, parent, false);
			}
			final TaskInfo t = tasks.get(position);
			((ImageView) convertView.findViewById(R.id.iv_app_icon)).setImageDrawable(t.icon);
			((TextView) convertView.findViewById(R.id.tv_app_name)).setText(t.name);
			((TextView) convertView.findViewById(R.id.tv_app_memory_size)).setText(Util.FormetFileSize(t.memory));
			CheckBox box = (CheckBox) convertView.findViewById(R.id.cb_task_checked);
			// The listener is cleared before setChecked because a recycled row still holds the
			// previous TaskInfo's listener, which would otherwise copy this row's state into that
			// item.
			box.setOnCheckedChangeListener(null);
			box.setChecked(t.checked);
			box.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					// Captures this row's TaskInfo, so the check state survives scrolling and row
					// reuse.
					t.checked = isChecked;
				}
			});
			return convertView;
		}
	}
}
