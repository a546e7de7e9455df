/*
 * Shows the static cooling-tips layout without a title bar; it has no logic beyond setting the
 * content view.
 */
package com.belvano.jinangwengongju.view;

import android.app.Activity;
import android.os.Bundle;
import android.view.Window;

import com.belvano.jinangwengongju.R;

/**
 * 降温技巧页面
 */
public class JiangWenJiQiaoActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_jiang_wen_ji_qiao);
	}
}
