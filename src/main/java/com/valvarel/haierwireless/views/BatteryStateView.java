/*
 * Draws a vertical fill bar whose height tracks a fraction set through setPercent, which stores
 * the value and requests a redraw. onDraw strokes one line as wide as the canvas from the bottom
 * edge upward, so the bar fills a column from the bottom.
 */
package com.valvarel.haierwireless.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.TextView;

public class BatteryStateView extends TextView {

	private int width;
	private int height;
	/**
	 * Fraction of the height to fill, expected between 0 and 1.
	 */
	private float percent;
	private Paint paint;

	public void setPercent(float percent) {
		this.percent = percent;
		invalidate();
	}

	public BatteryStateView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	public BatteryStateView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public BatteryStateView(Context context) {
		super(context);
		init();
	}

	private void init() {
		paint = new Paint();
		paint.setColor(Color.parseColor("#C6D8E6"));
		paint.setStyle(Paint.Style.STROKE);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// Only the bar is painted; the inherited TextView drawing is not invoked, so text set on
		// the view does not appear.
		width = canvas.getWidth();
		height = canvas.getHeight();
		// A stroke as wide as the canvas, centred at width/2, makes the single line cover the full
		// width.
		paint.setStrokeWidth(width);
		if (percent == 1.0f) {
			canvas.drawLine(width/2, height, width/2, 0, paint);
		} else {
			// For height 200 and percent 0.25, stopY is 150, so the bottom 50 pixels are filled.
			float stopY = height * (1 - percent);
			canvas.drawLine(width/2, height, width/2, stopY, paint);
		}

	}

}
