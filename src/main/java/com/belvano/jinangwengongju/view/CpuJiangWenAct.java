/*
 * Result screen that reads the battery temperature once and shows it in whole degrees Celsius,
 * with a back button that closes it.
 */
package com.belvano.jinangwengongju.view;

import android.app.Activity;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.belvano.jinangwengongju.R;

/**
 * 降温动画结束后的结果页，显示当前电池温度
 */
public class CpuJiangWenAct extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_cpu_jiang_wen);
		// 电池广播是粘性的，不注册接收者也能取到最近一次的温度(单位0.1摄氏度)
		Intent battery = registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
		// A missing intent or extra gives 0, and tenths are truncated; for example, 357 shows 35℃.
		int wendu = battery == null ? 0 : battery.getIntExtra("temperature", 0) / 10;
		((TextView) findViewById(R.id.cpu_wendu)).setText(wendu + "℃");
		findViewById(R.id.jiangWen_fanHui_textVie_id).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
}
