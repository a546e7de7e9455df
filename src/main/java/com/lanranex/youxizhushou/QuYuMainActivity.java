/*
 * Hosts the daily-recommendation fragment in a title-less screen with a back button that finishes
 * it.
 */
package com.lanranex.youxizhushou;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.Window;

import com.lanranex.youxizhushou.view.fragment.JingRiTuiJiangFragment;

/**
 * 更多工具：显示今日推荐
 */
public class QuYuMainActivity extends FragmentActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.quyu_activity_main_sdk);
		findViewById(R.id.acti_yoxiQin_fanhuId_sdk).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		// The fragment is added only on a fresh start; after recreation the fragment manager
		// restores the existing one, so adding again would stack a duplicate.
		if (savedInstanceState == null) {
			getSupportFragmentManager().beginTransaction()
					.add(R.id.youxituijia_id, new JingRiTuiJiangFragment()).commit();
		}
	}
}
