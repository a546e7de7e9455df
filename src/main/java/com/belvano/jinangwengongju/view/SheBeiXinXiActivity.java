/*
 * Shows a device information screen and offers companion tools. Brand, model, OS release, device
 * ID, root state and memory and storage figures are read once in initView when the activity is
 * created. Five tappable labels each either open a companion app, if its package is installed, or
 * start DownService with an intent carrying a download url, a file name and a notification title.
 * All clicks go through one MyOnCliener class that switches on the view id. The root label's
 * behaviour also depends on the rootshifou flag that initView sets. Analytics sessions are opened
 * in onResume and closed in onPause.
 */
package com.belvano.jinangwengongju.view;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.belvano.jinangwengongju.R;
import com.belvano.jinangwengongju.service.DownService;
import com.belvano.jinangwengongju.util.ActionPointUtils;
import com.belvano.jinangwengongju.util.ShouJiXinXi;
import com.belvano.jinangwengongju.util.Util;
import com.umeng.analytics.MobclickAgent;

public class SheBeiXinXiActivity extends Activity {
	private TextView fanHui;
	private TextView pinpai;
	private TextView xinghao;
	private TextView anbanben;
	private TextView shebeichuang;
	private TextView roottextv;
	private TextView neicun;
	private TextView jishencun;
	private TextView neizhicun;
	private TextView qinglislanji; // 立即清理垃圾的
	private TextView xinhaozeng;
	private TextView shoujimei;
	private TextView yijieping;
	/**
	 * Set only in initView from the root check; the root click handler reads it to decide whether
	 * a download is still offered.
	 */
	private boolean rootshifou = false;
	private long totalMemory = 0;
	private long currentAvailMemory = 0;
	private long lanji;
	private TextView zhanshi_laji_qingli; // 这个是显示 垃圾清理了多少的
	private TelephonyManager tm;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_she_bei_xin_xi);
		// The telephony service has to be fetched before initView runs, because initView reads the
		// device ID through tm.
		tm = (TelephonyManager) this
				.getSystemService(Context.TELEPHONY_SERVICE);
		initView();

	}

	public void initView() {
		fanHui = (TextView) findViewById(R.id.xianQi_fanHui_textv_id);
		fanHui.setOnClickListener(new MyOnCliener());
		pinpai = (TextView) findViewById(R.id.pinpai_textv); // 制造商
		pinpai.setText(Build.BRAND);
		xinghao = (TextView) findViewById(R.id.xinhao_textv);
		xinghao.setText(Build.MODEL); // 获取手机型号了
		anbanben = (TextView) findViewById(R.id.banben_textv); // 手机版本
		anbanben.setText(Build.VERSION.RELEASE);
		shebeichuang = (TextView) findViewById(R.id.shebeichhao); // 设备串号
		shebeichuang.setText(tm.getDeviceId()); // 这个有申请权限问题
		roottextv = (TextView) findViewById(R.id.root_textv);
		// The check is given the app's own package code path; its result picks the label text and
		// also fixes rootshifou for later clicks.
		if (ShouJiXinXi.isRoot(SheBeiXinXiActivity.this.getPackageCodePath())) {
			// 说明已经root了
			rootshifou = true;
			roottextv.setText("已经root");
		} else {
			roottextv.setText("立即root");
		}
		roottextv.setOnClickListener(new MyOnCliener());
		ActivityManager activityManager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
		neicun = (TextView) findViewById(R.id.neicun_textv); // 内存
		// 1是剩余的内存 2是总的内存
		neicun.setText(ActionPointUtils.getUsebleMemory(this, activityManager)
				+ "M" + "/" + ActionPointUtils.getTotalMemory(this) + "M");
		// Each figure is a number followed by M, free first and then total, so a phone with 2048
		// free of 4096 shows 2048M/4096M; the storage and SD labels below use the same order.
		jishencun = (TextView) findViewById(R.id.jianshcun_textv); // 机身存储
		jishencun.setText(ActionPointUtils.shouUserPhoneSize() + "M" + "/"
				+ ActionPointUtils.shouPhoneSize() + "M"); // 机身存储 剩余与总的
		neizhicun = (TextView) findViewById(R.id.neizhi_cun); // 内置卡信息
		neizhicun.setText(ActionPointUtils.showSDUseSize() + "M" + "/"
				+ ActionPointUtils.showSDcardSizes() + "M"); // 内置卡 剩多少与总的
		qinglislanji = (TextView) findViewById(R.id.lajiqing_textv);
		qinglislanji.setOnClickListener(new MyOnCliener());
		xinhaozeng = (TextView) findViewById(R.id.wifizeng_textv); // wifi信号增强
		xinhaozeng.setOnClickListener(new MyOnCliener());
		shoujimei = (TextView) findViewById(R.id.shoujimei_textv);
		shoujimei.setOnClickListener(new MyOnCliener());
		yijieping = (TextView) findViewById(R.id.yijian_textv);
		yijieping.setOnClickListener(new MyOnCliener());
		zhanshi_laji_qingli = (TextView) findViewById(R.id.lajizhanshi_textv); // 清理多少垃圾

	}

	/**
	 * Acts only on what == 1: it marks the cleanup label as done and shows the size held in lanji,
	 * with Math.abs keeping the shown figure positive. Any other message code is ignored.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1: {
				qinglislanji.setText("清理完成");
				zhanshi_laji_qingli.setText("清理垃圾" + Math.abs(lanji) + "M"); 
			}
				break;
			default:
				break;
			}
		}
	};

	/**
	 * 监听器的内部类
	 * 
	 */
	public class MyOnCliener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			// Every action button follows one pattern. If its companion package is installed, it
			// is opened directly; otherwise DownService is started with url, name and noticName
			// extras. Each tap while the package is missing sends a new start request.
			switch (v.getId()) {
			case R.id.xianQi_fanHui_textv_id:
				SheBeiXinXiActivity.this.finish();
				break;
			case R.id.root_textv:
				//判断这个包名是不是有了 
              if(Util.appIsInstall(SheBeiXinXiActivity.this,"com.zhiqupk.root")){
            	  //说明已经安装了 那么就开启吧
            	  Util.openApp(SheBeiXinXiActivity.this,"com.zhiqupk.root");
              }else{
				// Reached only when the root tool package is absent. On a device already found
				// rooted, the tap does nothing, so the download is offered only to unrooted
				// phones.
				if (!rootshifou) {
					Intent intent = new Intent(SheBeiXinXiActivity.this,
							DownService.class);
					intent.putExtra("url","http://static.root-tools.example/rootdashi/rootdashi_jiepingzhushou.apk");
					intent.putExtra("name", "baoroot");
					intent.putExtra("noticName", "手机root工具");
					startService(intent);
				
				}
				}
				break;
			case R.id.lajiqing_textv:
				if (Util.appIsInstall(SheBeiXinXiActivity.this,
						"com.quyu.uninstaller")) {
					// 如果存在这个软件的话 那么就启动
					Util.openApp(SheBeiXinXiActivity.this,
							"com.quyu.uninstaller");
				} else {
					Intent intent = new Intent(SheBeiXinXiActivity.this,
							DownService.class);
					intent.putExtra("url","http://downloads.example/Run/Upload/Apk/JiangWenBaoUninstaller_11_6.apk");
					intent.putExtra("name", "baoxiezaidashi");
					intent.putExtra("noticName", "手机清理工具");
					startService(intent);
				}
				break;
			case R.id.wifizeng_textv:
				if (Util.appIsInstall(SheBeiXinXiActivity.this,
						"com.quyu.uninstaller")) {
					// 如果存在这个软件的话 那么就启动
					Util.openApp(SheBeiXinXiActivity.this,
							"com.quyu.uninstaller");
				} else {
					// 这个就下载卸载包啦
					Intent intent = new Intent(SheBeiXinXiActivity.this,
							DownService.class);
					intent.putExtra("url","http://downloads.example/Run/Upload/Apk/uninstaller111.apk");
					intent.putExtra("name", "baowifiguanjia");
					intent.putExtra("noticName", "wifi管理工具");
					startService(intent);
				}
				break;
			case R.id.shoujimei_textv:
				if (Util.appIsInstall(SheBeiXinXiActivity.this,
						"com.paper.view")) {
					// 如果存在这个软件的话 那么就启动
					Util.openApp(SheBeiXinXiActivity.this, "com.paper.view");
				} else {
					// 那么这个就要下载
					Intent intent = new Intent(SheBeiXinXiActivity.this,
							DownService.class);
					intent.putExtra("url","http://downloads.example/Run/Upload/Apk/JiangWenWallPaper.apk");
					intent.putExtra("name", "bao手机美化");
					intent.putExtra("noticName", "手机壁纸");
					startService(intent);
				}
				break;
			case R.id.yijian_textv:
				if (Util.appIsInstall(SheBeiXinXiActivity.this,
						"com.quyu.cutscreen")) {
					Util.openApp(SheBeiXinXiActivity.this,
							"com.quyu.cutscreen");
				} else {
					Intent intent = new Intent(SheBeiXinXiActivity.this,
							DownService.class);
					intent.putExtra("url","http://downloads.example/Run/Upload/Apk/JiangWenCutScreen.apk");
					intent.putExtra("name", "baojieping");
					intent.putExtra("noticName", "手机截屏工具");
					startService(intent);
				}
				break;
			}
		}
	}

	/**
	 * Paired with onPause so the analytics agent records each period in which this screen is
	 * visible.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

}
