/*
 * Ring progress view configured from XML attributes, with defaults for each. onDraw paints the
 * background circle, optionally the value text, then a progress arc or wedge starting at twelve
 * o'clock. setProgress clamps the value and calls postInvalidate, so it can be called from any
 * thread. The draw reads progress once into a local, so the text and the arc always agree.
 */
package com.belvano.jinangwengongju.weiget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.belvano.jinangwengongju.R;

/**
 * 圆环进度条：外环底色，进度部分按 style 画成圆弧(STROKE)或扇形(FILL)，中间显示进度值
 */
public class RoundProgressBar extends View {

	public static final int STROKE = 0;
	public static final int FILL = 1;

	private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private int roundColor;
	private int roundProgressColor;
	private int textColor;
	private float textSize;
	private float roundWidth;
	private int max;
	// true 显示百分号，false 显示温度单位
	private boolean baiortext;
	private boolean textIsDisplayable;
	private int style;
	// 工作线程也会设置，所以用 volatile
	private volatile int progress;

	public RoundProgressBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.RoundProgressBar);
		roundColor = a.getColor(R.styleable.RoundProgressBar_roundColor, Color.LTGRAY);
		roundProgressColor = a.getColor(R.styleable.RoundProgressBar_roundProgressColor, Color.GREEN);
		textColor = a.getColor(R.styleable.RoundProgressBar_textColor, Color.WHITE);
		textSize = a.getDimension(R.styleable.RoundProgressBar_textSize, 15);
		roundWidth = a.getDimension(R.styleable.RoundProgressBar_roundWidth, 5);
		max = a.getInteger(R.styleable.RoundProgressBar_max, 100);
		baiortext = a.getBoolean(R.styleable.RoundProgressBar_baiortext, true);
		textIsDisplayable = a.getBoolean(R.styleable.RoundProgressBar_textIsDisplayable, true);
		style = a.getInt(R.styleable.RoundProgressBar_style, STROKE);
		a.recycle();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// Draws in the top-left square of the view, sized by the shorter side. The radius is inset
		// by half the stroke width so the ring stays inside that square.
		float centre = Math.min(getWidth(), getHeight()) / 2f;
		float radius = centre - roundWidth / 2;
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(roundWidth);
		paint.setColor(roundColor);
		canvas.drawCircle(centre, centre, radius, paint);

		int shown = progress;
		if (textIsDisplayable) {
			paint.setStrokeWidth(0);
			paint.setStyle(Paint.Style.FILL);
			paint.setColor(textColor);
			paint.setTextSize(textSize);
			// baiortext picks the unit; for example, 45 shows as 45% or 45℃.
			String text = shown + (baiortext ? "%" : "℃");
			// The text is centred horizontally by its measured width, and adding a third of the
			// text size roughly centres the baseline vertically.
			canvas.drawText(text, centre - paint.measureText(text) / 2, centre + textSize / 3, paint);
		}

		paint.setColor(roundProgressColor);
		paint.setStrokeWidth(roundWidth);
		RectF oval = new RectF(centre - radius, centre - radius, centre + radius, centre + radius);
		// The sweep scales progress to degrees; for example, 25 of max 100 gives 90.
		float sweep = 360f * shown / max;
		// FILL draws a wedge through the centre (useCenter true), while STROKE draws only the arc.
		if (style == FILL) {
			paint.setStyle(Paint.Style.FILL_AND_STROKE);
			// A start angle of -90 begins at the top, and a positive sweep runs clockwise.
			canvas.drawArc(oval, -90, sweep, true, paint);
		} else {
			paint.setStyle(Paint.Style.STROKE);
			canvas.drawArc(oval, -90, sweep, false, paint);
		}
	}

	/**
	 * 可以在任何线程调用，超过 max 的按 max 显示
	 */
	public void setProgress(int progress) {
		// Clamped to 0..max; for example, with max 100, 130 becomes 100 and -5 becomes 0.
		this.progress = Math.max(0, Math.min(progress, max));
		postInvalidate();
	}
}
