/*
 * A ViewPager that still pages normally but also reports a tap to an optional listener when
 * finger-down and finger-up land within ten pixels on both axes; it stores the down point between
 * the two events.
 */
package com.lanranex.youxizhushou.widget;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * 轮播图的 ViewPager：按下和抬起几乎在同一位置时算作点击
 */
public class ChilderViewPager extends ViewPager {

	public interface OnSingleTouchListener {
		void onSingleTouch();
	}

	private static final int TOUCH_SLOP = 10;

	private OnSingleTouchListener onSingleTouchListener;
	private float downX;
	private float downY;

	public ChilderViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			downX = ev.getX();
			downY = ev.getY();
			break;
		case MotionEvent.ACTION_UP:
			// Down at (100, 50) and up at (105, 58) is a tap; up at (100, 60) is not, since 10 is
			// not below the slop.
			if (Math.abs(ev.getX() - downX) < TOUCH_SLOP && Math.abs(ev.getY() - downY) < TOUCH_SLOP
					&& onSingleTouchListener != null) {
				onSingleTouchListener.onSingleTouch();
			}
			break;
		}
		super.onTouchEvent(ev);
		// 没有滑动的时候也要收到抬起事件
		return true;
	}

	public void setOnSingleTouchListener(OnSingleTouchListener onSingleTouchListener) {
		this.onSingleTouchListener = onSingleTouchListener;
	}
}
