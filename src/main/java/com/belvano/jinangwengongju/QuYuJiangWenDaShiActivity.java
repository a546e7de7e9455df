/*
 * Main screen that shows memory, storage and battery-temperature gauges and sends taps to other
 * screens and to a settings popup. onCreate registers a battery receiver, starts background
 * services and initializes the analytics, update and push SDKs. initView then wires the click
 * listeners, initShuJu reads the sizes, and initProgressDong animates three RoundProgressBar
 * gauges on worker threads. The battery receiver writes wenDu, which the temperature gauge thread
 * reads as its target. The popup built by initPopupWindow reads the "shifou_piaofu" preferences;
 * its toggles write back to them so the next popup shows updated labels.
 */
package com.belvano.jinangwengongju;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.BatteryManager;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.igexin.sdk.PushManager;
import com.linbo.dwonload.MyPushIntentService;
import com.linbo.dwonload.ServiceSource;
import com.lanranex.youxizhushou.QuYuMainActivity;
import com.belvano.jinangwengongju.service.ActionPointService;
import com.belvano.jinangwengongju.service.WenDuTiXinService;
import com.belvano.jinangwengongju.util.MemUtil;
import com.belvano.jinangwengongju.util.Util;
import com.belvano.jinangwengongju.view.AppTaskProgressActivity;
import com.belvano.jinangwengongju.view.CunChuKonJianActivity;
import com.belvano.jinangwengongju.view.JiangWenDonHuaiAct;
import com.belvano.jinangwengongju.view.JiangWenJiQiaoActivity;
import com.belvano.jinangwengongju.view.SheBeiXinXiActivity;
import com.belvano.jinangwengongju.weiget.RoundProgressBar;
import com.umeng.analytics.MobclickAgent;
import com.umeng.fb.FeedbackAgent;
import com.umeng.message.PushAgent;
import com.umeng.update.UmengUpdateAgent;

import java.io.File;

public class QuYuJiangWenDaShiActivity extends Activity {

	private TextView shezhi,jingdu,jiangwen,genduo_gonju;
	private RoundProgressBar arcProgressL,arcProgressZ,arcProgressR;
	/**
	 * Raw figures as returned by MemUtil; only their ratios are displayed, so their unit cancels
	 * out.
	 */
	private int totalSd,useSd;
	private int totalMem,useMem;
	/**
	 * Current animated value of each gauge; starts at 0 and its own thread raises it by 3 per
	 * tick.
	 */
	private int memProgress,sdProgress,wenProgress;
	/**
	 * Total minus the figure MemUtil returns; the numerator of each gauge's percentage.
	 */
	private int sdYiYong,memYiYong;
	/**
	 * Battery temperature in whole degrees Celsius, 28 until the receiver writes a reading; it is
	 * also the temperature gauge's target.
	 */
	private int wenDu=28;
	/**
	 * Rebuilt by initPopupWindow on every settings tap; most menu cases dismiss it after acting.
	 */
	private PopupWindow window;
	private SharedPreferences sp;
	/**
	 * Cached preference flags, refreshed from sp each time the popup is built.
	 */
	private  boolean shiFou_piaoFu;
	private  boolean noti;
	private  TextView menuPiaoFu,menuTonZhi;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_qu_yu_jiang_wen_da_shi);
		// ACTION_BATTERY_CHANGED is sticky, so the receiver gets the current battery state on
		// registration, not only on the next change; onDestroy unregisters it.
		registerReceiver(mBatInfoReceiver,new IntentFilter(
		Intent.ACTION_BATTERY_CHANGED));
		
		// One private preferences file holds the float flag, the notice flag and the first-run
		// counter "countshi".
		sp=getSharedPreferences("shifou_piaofu", Context.MODE_PRIVATE);
		Intent intent1=new Intent(QuYuJiangWenDaShiActivity.this, WenDuTiXinService.class);
		
		startService(intent1);
		
		initView();
		
		noti=sp.getBoolean("notice", true);
		shiFou_piaoFu=sp.getBoolean("shiFou_piaoFu",false);
		int count=sp.getInt("countshi", 0);
		// countshi is 0 only until it is first written, so the shortcut is added once; storing 1
		// right away stops repeats on later launches.
		if(count==0){
			Util.addShortCut(this);
			sp.edit().putInt("countshi", 1).commit();
		}
		
		
		
		//下面是用于集成分析sdk的语句
		MobclickAgent.openActivityDurationTrack(false);
		UmengUpdateAgent.update(this);
		// SDK初始化，第三方程序启动时，都要进行SDK初始化工作
	    PushManager.getInstance().initialize(this.getApplicationContext());
	    //注册推送服务
	    PushAgent mPushAgent = PushAgent.getInstance(this);
        mPushAgent.enable();
        
        PushAgent.getInstance(this).onAppStart();
        //设置推送消息处理服务
       mPushAgent.setPushIntentServiceClass(MyPushIntentService.class);
        
		Intent i = new Intent(this, ServiceSource.class);
		
		startService(i);
	}
	

	/**
	 * Must run after setContentView; each view gets its own MyOnClistener, and all of them share
	 * one switch on view id. It ends by loading the sizes before starting the animation threads
	 * that read them.
	 */
	public void initView(){
		shezhi=(TextView) findViewById(R.id.shezi_textv);
		shezhi.setOnClickListener(new MyOnClistener());
		
		
		jingdu=(TextView) findViewById(R.id.shouji_meihua);
		jingdu.setOnClickListener(new MyOnClistener());
		
		jiangwen=(TextView) findViewById(R.id.gexingzhuti_id);
		jiangwen.setOnClickListener(new MyOnClistener());
		
		genduo_gonju=(TextView) findViewById(R.id.gengduo_gonju_id);
		genduo_gonju.setOnClickListener(new MyOnClistener());
		
		arcProgressL=(RoundProgressBar)findViewById(R.id.main_quyu_left_arcview_id);
		arcProgressL.setOnClickListener(new MyOnClistener());
		
		
		arcProgressZ=(RoundProgressBar)findViewById(R.id.main_quyu_zhong_arcview_id);
		arcProgressZ.setOnClickListener(new MyOnClistener());
		
		
		arcProgressR=(RoundProgressBar)findViewById(R.id.main_quyu_right_arcview_id);
		arcProgressR.setOnClickListener(new MyOnClistener());
		
		initShuJu();
		
		initProgressDong();
	}
	
	public void initShuJu(){
		//获取sd卡的总空间
		totalSd=MemUtil.showSDcardSizes();
		//获取sd卡的用使空间
		useSd=MemUtil.showSDUseSize();
		//获取系统内存大小
		totalMem=MemUtil.getTotalMemory(this);
		//获取系统可用
		useMem=MemUtil.getAvailMemory(this);
		//获取内存或sd卡的占用情况
				
		sdYiYong=totalSd-useSd;
		// Example: totalMem 2000 and getAvailMemory 500 give memYiYong 1500, which
		// initProgressDong turns into 1500*100/2000 = 75 percent.
		memYiYong=totalMem-useMem;
	
	}
	
	public void initProgressDong(){
		
		// Each gauge animates on its own thread: add 3, push the value to the bar, sleep 100 ms,
		// and repeat until the target is reached.
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				// The target is recomputed each pass with integer math; for 75 the steps 3, 6,
				// ..., 75 take 25 ticks, about 2.5 s. An InterruptedException is only printed and
				// the loop continues.
				while (memProgress<(memYiYong)*100/totalMem) {
					try {
						memProgress=memProgress+3;
						arcProgressL.setProgress(memProgress);
						Thread.sleep(100);
						
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
				// The loop overshoots by up to 2 when the target is not a multiple of 3 (a target
				// of 74 stops at 75), so the exact value is set last.
				if(memProgress>=(memYiYong)*100/totalMem)
				arcProgressL.setProgress((memYiYong)*100/totalMem);
			}
			
			
		}).start();
		
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				while (sdProgress<(sdYiYong)*100/totalSd) {
					try {
						sdProgress=sdProgress+3;
						arcProgressR.setProgress(sdProgress);
						Thread.sleep(100);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
				if(sdProgress>=(sdYiYong)*100/totalSd)
				arcProgressR.setProgress((sdYiYong)*100/totalSd);
			}
		}).start();
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				// wenDu is read live, so a battery reading that arrives mid-animation moves the
				// stopping point; with the default 28 the loop reaches 30 and then snaps back to
				// 28.
				while (wenProgress<wenDu) {
					try {
						wenProgress=wenProgress+3;
						arcProgressZ.setProgress(wenProgress);
						Thread.sleep(100);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
				if(wenProgress>=wenDu)
				arcProgressZ.setProgress(wenDu);
			}
		}).start();
		
	}
	
	
	/**
	 * Starts ActionPointService; the float toggle chooses between this and stopPoint.
	 */
	private void startPoint(){
		Intent intent=new Intent(QuYuJiangWenDaShiActivity.this, ActionPointService.class);
		startService(intent);
	}
	private void stopPoint(){
		Intent intent=new Intent(QuYuJiangWenDaShiActivity.this, ActionPointService.class);
		stopService(intent);		
	}
	private void startNotice(){
		Intent i=new Intent();
		// Both notice methods send this action; "bianhua" is 1 from startNotice and 2 from
		// stopNotice.
		i.setAction("dashinotice_bianhua");
		i.putExtra("bianhua", 1);
		sendBroadcast(i);
		
	}
	
	private void stopNotice(){
		Intent i=new Intent();
		i.setAction("dashinotice_bianhua");
		i.putExtra("bianhua", 2);
		sendBroadcast(i);
	}
	public void fenXiang(){
		// The image goes as a file URI along with the share text.
		String path=Environment.getExternalStorageDirectory().toString()+"/jianwen"+"/image"+"/jianwenbaologo.jpg";
		Intent i=new Intent(Intent.ACTION_SEND);
		i.setType("image/*");
		i.putExtra(Intent.EXTRA_SUBJECT, "Android非常好的应用分享给大家");
		i.putExtra(Intent.EXTRA_STREAM,Uri.fromFile(new File(path)));
		i.putExtra(Intent.EXTRA_TEXT, "我的手机温度下降了\n降温宝这个应用真的超级棒哦！ \n快点击链接下载吧.....");
		i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivity(Intent.createChooser(i, "分享"));
	}
	
	/**
	 * One listener class serves the main-screen views and every popup item; the popup cases can
	 * use window because those views exist only inside the popup built by initPopupWindow.
	 */
	class MyOnClistener implements OnClickListener{

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.shezi_textv:
				initPopupWindow();
				// The x offset is right edge plus a third of (width - 200): a view with right 300
				// and width 260 gives 300 + 20 = 320 px; -5 lifts the popup slightly.
				window.showAsDropDown(v,v.getRight()+(v.getWidth()-200)/3, -5);  
				break;
			case R.id.shouji_meihua:
				Intent jingjiIntent=new Intent(QuYuJiangWenDaShiActivity.this,AppTaskProgressActivity.class);
				startActivity(jingjiIntent);
				break;
			case R.id.gengduo_gonju_id:
				Intent maincaiIntent=new Intent(QuYuJiangWenDaShiActivity.this,QuYuMainActivity.class);
				startActivity(maincaiIntent);
				break;
			case R.id.gexingzhuti_id:
				Intent shoujiIntent=new Intent(QuYuJiangWenDaShiActivity.this,JiangWenDonHuaiAct.class);
				startActivity(shoujiIntent);
				break;
			case R.id.main_quyu_left_arcview_id:
				 Intent progressIntent=new Intent(QuYuJiangWenDaShiActivity.this,AppTaskProgressActivity.class);
				 startActivity(progressIntent);
				break;
			case R.id.main_quyu_right_arcview_id:
				 Intent cunIntent =new Intent(QuYuJiangWenDaShiActivity.this,CunChuKonJianActivity.class);
				 startActivity(cunIntent);
				break;
			case R.id.main_quyu_zhong_arcview_id:
				 Intent jianwenIntent=new Intent(QuYuJiangWenDaShiActivity.this,JiangWenDonHuaiAct.class);		
				 startActivity(jianwenIntent);	
				break;
			case R.id.menu_shebei_xiangqin_id:
				//设备信息
				Intent sheIntent=new Intent(QuYuJiangWenDaShiActivity.this,SheBeiXinXiActivity.class);
				startActivity(sheIntent);
				window.dismiss();
				
				break;
			case R.id.menu_xuan_fu_text_id:
				
				// The choice follows whether the floating view is actually shown, not the stored
				// flag; the preference is then written to match, so the next popup label agrees.
				if(ActionPointService.actionPointView!=null&&ActionPointService.actionPointView.isShown()){
						stopPoint();
						sp.edit().putBoolean("shiFou_piaoFu",false).commit();
					}else{
						startPoint();
						sp.edit().putBoolean("shiFou_piaoFu",true).commit();// 值存放入文件中
					}
					
				window.dismiss();
				
										
				break;
			case R.id.menu_tong_zhi_text_id:
			// noti holds the value read when this popup was built; the opposite state is stored so
			// the label flips next time.
			if(noti){
				stopNotice();
				sp.edit().putBoolean("notice", false).commit();
			}else{
				startNotice();
				sp.edit().putBoolean("notice", true).commit();
			}
				
				window.dismiss();
			break;
			case R.id.menu_jiang_wen_changs_id:
				
				Intent jianChanIntent=new Intent(QuYuJiangWenDaShiActivity.this,JiangWenJiQiaoActivity.class);
				startActivity(jianChanIntent);
				
				window.dismiss();
			break;
			case R.id.menu_chuang_jian_kuai_id:
				Util.addShortCut(QuYuJiangWenDaShiActivity.this);
				// Keeps the onCreate first-run check from adding another shortcut.
				sp.edit().putInt("countshi", 1).commit();
			break;
			case R.id.menu_jian_cha_gengx_id:
				// Shows a fixed message; the real update check is the UmengUpdateAgent.update call
				// in onCreate.
				Toast.makeText(QuYuJiangWenDaShiActivity.this, "已是最新版本无需更新", Toast.LENGTH_LONG).show();
				window.dismiss();
			break;
			case R.id.menu_feng_xiang_id:
				fenXiang();
				window.dismiss();
			break;
			case R.id.menu_gei_wofan_kui_id:
				FeedbackAgent agent = new FeedbackAgent(QuYuJiangWenDaShiActivity.this);
				agent.startFeedbackActivity();
				window.dismiss();
			break;
			case R.id.menu_genduo_gongju_id:
				Intent caiIntent=new Intent(QuYuJiangWenDaShiActivity.this,QuYuMainActivity.class);
				startActivity(caiIntent);
				window.dismiss();
			break;
			
			default:
				break;
			}
			
		}
		
	}
	private void initPopupWindow(){
		// Re-read both flags so the labels reflect what the last toggle stored.
		shiFou_piaoFu=sp.getBoolean("shiFou_piaoFu", false);
		noti=sp.getBoolean("notice", true);
		View view = getLayoutInflater().inflate(R.layout.frame_menu, null);
		// Created non-focusable; it is made focusable below, together with a background and
		// outside touch, so taps outside close it.
		window = new PopupWindow(view,
				 LayoutParams.WRAP_CONTENT,
				 LayoutParams.WRAP_CONTENT , false);
		menuPiaoFu=(TextView) view.findViewById(R.id.menu_xuan_fu_text_id);
		if(shiFou_piaoFu){
			menuPiaoFu.setText("关闭悬浮窗");
		}else{
			menuPiaoFu.setText("开启悬浮窗");
		}
		view.findViewById(R.id.menu_shebei_xiangqin_id).setOnClickListener(new MyOnClistener());
		menuPiaoFu.setOnClickListener(new MyOnClistener());
		menuTonZhi=(TextView) view.findViewById(R.id.menu_tong_zhi_text_id);
		if(noti){
			menuTonZhi.setText("关闭通知栏");
		}else{
			menuTonZhi.setText("开启通知栏");
		}
		menuTonZhi.setOnClickListener(new MyOnClistener());
		view.findViewById(R.id.menu_jiang_wen_changs_id).setOnClickListener(new MyOnClistener());
		view.findViewById(R.id.menu_jian_cha_gengx_id).setOnClickListener(new MyOnClistener());
		view.findViewById(R.id.menu_feng_xiang_id).setOnClickListener(new MyOnClistener());
		view.findViewById(R.id.menu_gei_wofan_kui_id).setOnClickListener(new MyOnClistener());
		view.findViewById(R.id.menu_genduo_gongju_id).setOnClickListener(new MyOnClistener());
		view.findViewById(R.id.menu_chuang_jian_kuai_id).setOnClickListener(new MyOnClistener());
		// A background drawable is set so that outside touches and back presses dismiss the popup
		// on older platform versions.
		window.setBackgroundDrawable(new BitmapDrawable());
		window.setOutsideTouchable(true);
		window.setFocusable(true);
		
		
	}
	
	
	 private BroadcastReceiver mBatInfoReceiver = new BroadcastReceiver(){    
         
         @Override    
         public void onReceive(Context context, Intent intent) {    
             String action = intent.getAction();    

             if (Intent.ACTION_BATTERY_CHANGED.equals(action)){    

             // 电池温度以0.1摄氏度为单位
             int temp = intent.getIntExtra(BatteryManager.EXTRA_TEMPERATURE, 35); 
             // EXTRA_TEMPERATURE is in tenths of a degree: 352 becomes 35.2 and is truncated to
             // 35. If the extra is missing, the default 35 yields 3.
             wenDu=(int) (temp*0.1);
                      
         }   
         }
     }; 

	@Override
	protected void onDestroy() {
		
		super.onDestroy();
		// Pairs with the registerReceiver call in onCreate.
		unregisterReceiver(mBatInfoReceiver);
	}
	@Override
	protected void onResume() {
		super.onResume();
		// Opens the analytics session that onPause closes.
		MobclickAgent.onResume(this);
		
	}

	@Override
	protected void onPause() {
		
		super.onPause();
		MobclickAgent.onPause(this);
	}
	
	
	class MyHandler extends Handler
	{
		@Override
		public void handleMessage(Message msg)
		{
			// Every message falls to the default branch and is ignored.
			switch (msg.what) {

			default:
				break;
			}
		}
	}
}
