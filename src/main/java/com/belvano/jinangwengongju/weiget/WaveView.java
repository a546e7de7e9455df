/*
 * Animated water view. Each onDraw paints two sine waves half a cycle apart, the lower colour
 * behind and the upper colour in front. It then advances the phase and schedules the next frame 30
 * ms later, so the view redraws continuously. setProgress can be called from any thread and only
 * moves the water level.
 */
package com.belvano.jinangwengongju.weiget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

import com.belvano.jinangwengongju.R;

/**
 * 水波纹：两层波浪，水位随 progress(0~100) 升降，波长、波高、速度取自 large/middle/little 和 fast/normal/slow
 */
public class WaveView extends View {

	private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private Path path = new Path();
	private int aboveColor;
	private int blowColor;
	private volatile int progress;
	// 1 large 2 middle 3 little
	private int waveLength;
	private int waveHeight;
	// 1 fast 2 normal 3 slow
	private int waveHz;
	private float offset;

	public WaveView(Context context, AttributeSet attrs) {
		super(context, attrs);
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.WaveView, R.attr.waveViewStyle, 0);
		aboveColor = a.getColor(R.styleable.WaveView_above_wave_color, Color.WHITE);
		blowColor = a.getColor(R.styleable.WaveView_blow_wave_color, Color.LTGRAY);
		progress = a.getInt(R.styleable.WaveView_progress, 80);
		waveLength = a.getInt(R.styleable.WaveView_wave_length, 2);
		waveHeight = a.getInt(R.styleable.WaveView_wave_height, 2);
		waveHz = a.getInt(R.styleable.WaveView_wave_hz, 2);
		a.recycle();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		drawWave(canvas, blowColor, offset + (float) Math.PI);
		drawWave(canvas, aboveColor, offset);
		// The phase step is 0.3 radians divided by waveHz, so 1 moves fastest and 3 slowest.
		offset += 0.3f / waveHz;
		postInvalidateDelayed(30);
	}

	private void drawWave(Canvas canvas, int color, float phase) {
		int w = getWidth();
		int h = getHeight();
		// The level is measured from the top; for example, progress 80 on a 200 px view puts the
		// mid-line at 40.
		float level = h * (100 - progress) / 100f;
		// Amplitude is 10% of the height divided by waveHeight; for example, 200 px with
		// waveHeight 2 gives 10 px.
		float amplitude = h * 0.1f / waveHeight;
		// waveLength full cycles span the width, and Math.max keeps the divisor at least 1 before
		// layout.
		double k = 2 * Math.PI * waveLength / Math.max(w, 1);
		path.reset();
		// The path starts at the bottom-left, follows the curve in 4 px steps and closes along the
		// bottom, so the area below the wave is filled.
		path.moveTo(0, h);
		for (int x = 0; x <= w; x += 4) {
			path.lineTo(x, level + amplitude * (float) Math.sin(k * x + phase));
		}
		path.lineTo(w, h);
		path.close();
		paint.setColor(color);
		canvas.drawPath(path, paint);
	}

	public void setProgress(int progress) {
		this.progress = progress;
		postInvalidate();
	}
}
