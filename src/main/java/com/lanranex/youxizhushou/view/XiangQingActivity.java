/*
 * Fills a detail screen from the Resolve parcel in the launching intent's resolve extra and lets
 * the back button finish it. The image URL is Img when set, else Proicon; the version and size
 * lines show a prefixed value or stay blank when null, and the rating bar takes XingJi directly.
 */
package com.lanranex.youxizhushou.view;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.lanranex.youxizhushou.R;
import com.lanranex.youxizhushou.bean.Resolve;
import com.lanranex.youxizhushou.util.Util;

/**
 * 应用详情：图标、名称、版本、大小、星级和简介
 */
public class XiangQingActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.quyu_activity_xiang_qing);
		// The extra is required; without it every field read below fails.
		Resolve resolve = getIntent().getParcelableExtra("resolve");
		// 轮播图只有图片地址
		Util.showImage((ImageView) findViewById(R.id.aci_frag_miao_imagId),
				resolve.Img != null ? resolve.Img : resolve.Proicon);
		((TextView) findViewById(R.id.aci_frag_miao_nameId)).setText(resolve.PName);
		// 轮播图不带版本和大小，这两行留空
		((TextView) findViewById(R.id.aci_frag_miao_banbenId)).setText(resolve.Version == null ? "" : "版本：" + resolve.Version);
		((TextView) findViewById(R.id.aci_frag_miao_xiaciId)).setText(resolve.FileSize == null ? "" : "大小：" + resolve.FileSize);
		((RatingBar) findViewById(R.id.list_ratingBar)).setRating(resolve.XingJi);
		((TextView) findViewById(R.id.youxi_miao_jianjieId)).setText(resolve.Description);
		findViewById(R.id.acti_yoxiQin_fanhuId_xiang).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
}
