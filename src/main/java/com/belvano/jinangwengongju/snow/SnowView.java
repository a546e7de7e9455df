/*
 * Draws falling snow. After LoadSnowImage and SetView, addRandomSnow scatters 40 flakes with
 * random positions, speeds and images, and each onDraw paints them and moves them down by their
 * speed. The view never schedules its own redraw, so the caller has to invalidate it repeatedly to
 * keep the flakes moving.
 */
package com.belvano.jinangwengongju.snow;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.belvano.jinangwengongju.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

/**
 * 雪花：每次重绘把每片雪花往下移，落出屏幕后回到顶部
 */
public class SnowView extends View {

	private static final int MAX_SNOW_COUNT = 40;

	private Bitmap[] snowImages = new Bitmap[3];
	private List<Snow> snows = new ArrayList<Snow>();
	private Random random = new Random();
	private Paint paint = new Paint();
	private int viewHeight;
	private int viewWidth;

	public SnowView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void LoadSnowImage() {
		snowImages[0] = BitmapFactory.decodeResource(getResources(), R.drawable.xue1);
		snowImages[1] = BitmapFactory.decodeResource(getResources(), R.drawable.xue2);
		snowImages[2] = BitmapFactory.decodeResource(getResources(), R.drawable.xue3);
	}

	public void SetView(int height, int width) {
		viewHeight = height;
		viewWidth = width;
	}

	/**
	 * SetView must first be given a positive width and height, because Random.nextInt rejects a
	 * bound of 0. Each call adds another 40 flakes rather than replacing the existing ones.
	 */
	public void addRandomSnow() {
		for (int i = 0; i < MAX_SNOW_COUNT; i++) {
			// Speed is 2 + nextInt(6), so 2 to 7 pixels per frame. image indexes snowImages, so
			// LoadSnowImage must run before drawing.
			snows.add(new Snow(random.nextInt(viewWidth), random.nextInt(viewHeight),
					2 + random.nextInt(6), random.nextInt(snowImages.length)));
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		for (Snow snow : snows) {
			canvas.drawBitmap(snowImages[snow.image], snow.x, snow.y, paint);
			snow.y += snow.speed;
			// A flake that passes the bottom restarts at the top edge at a new random x.
			if (snow.y > viewHeight) {
				snow.y = 0;
				snow.x = random.nextInt(viewWidth);
			}
		}
	}

	private static class Snow {
		int x;
		int y;
		int speed;
		int image;

		Snow(int x, int y, int speed, int image) {
			this.x = x;
			this.y = y;
			this.speed = speed;
			this.image = image;
		}
	}
}
