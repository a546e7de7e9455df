/*
 * Pager adapter that creates one stretched ImageView per Resolve, loads its Proicon into it, and
 * removes the view when the pager destroys the page.
 */
package com.lanranex.youxizhushou.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.lanranex.youxizhushou.bean.Resolve;
import com.lanranex.youxizhushou.util.Util;

import java.util.List;

/**
 * 轮播图，每页一张缓存的图片
 */
public class YouXiTuAdapter extends PagerAdapter {

	private Context context;
	private List<Resolve> list;

	public YouXiTuAdapter(Context context, List<Resolve> list) {
		this.context = context;
		this.list = list;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		// The page object is the ImageView itself, so an identity check is enough.
		return view == object;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		// A new view is built for every page; nothing is recycled.
		ImageView image = new ImageView(context);
		image.setScaleType(ImageView.ScaleType.FIT_XY);
		Util.showImage(image, list.get(position).Proicon);
		container.addView(image);
		return image;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}
}
