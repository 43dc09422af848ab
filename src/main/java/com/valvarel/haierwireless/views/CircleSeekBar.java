/*
 * Ring-shaped seek bar: onDraw strokes a full background circle, then a front arc covering
 * progress/progressMax of 360 degrees starting at the top. Colours, stroke width and maximum come
 * from the CircleSeekBar styleable attributes, with defaults. Touches set progress from the touch
 * angle and report it to the listener, whereas setProgress changes it without notifying.
 */
package com.valvarel.haierwireless.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.valvarel.haierwireless.R;

/**
 * 圆环进度条：从正上方顺时针，拖动圆环设置进度
 */
public class CircleSeekBar extends View {

	public interface OnProgressChangeListener {
		void setOnProgressChangeListener(int progress, float degree);
	}

	private final Paint backPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint frontPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final RectF oval = new RectF();
	private int progressMax;
	private int progress;
	private OnProgressChangeListener listener;

	public CircleSeekBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.CircleSeekBar);
		float width = a.getDimension(R.styleable.CircleSeekBar_progress_width, 8);
		backPaint.setColor(a.getColor(R.styleable.CircleSeekBar_progress_background, Color.GRAY));
		frontPaint.setColor(a.getColor(R.styleable.CircleSeekBar_progress_front, Color.WHITE));
		progressMax = a.getInt(R.styleable.CircleSeekBar_progress_max, 100);
		a.recycle();
		backPaint.setStyle(Paint.Style.STROKE);
		frontPaint.setStyle(Paint.Style.STROKE);
		// The attribute width applies to both paints; when absent it defaults to 8 pixels.
		setProgressWidth((int) width);
	}

	public void setProgressMax(int max) {
		progressMax = max;
		invalidate();
	}

	public void setProgressFrontColor(int color) {
		frontPaint.setColor(color);
		invalidate();
	}

	public void setProgressWidth(int width) {
		backPaint.setStrokeWidth(width);
		frontPaint.setStrokeWidth(width);
		invalidate();
	}

	/** 设置进度，不通知监听器 */
	public void setProgress(int progress) {
		// Clamped to the range 0 to progressMax.
		this.progress = Math.max(0, Math.min(progress, progressMax));
		invalidate();
	}

	public void setOnProgressChangeListener(OnProgressChangeListener listener) {
		this.listener = listener;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// Insetting by half the stroke width keeps the whole stroke inside the view bounds.
		float inset = backPaint.getStrokeWidth() / 2;
		oval.set(inset, inset, getWidth() - inset, getHeight() - inset);
		canvas.drawArc(oval, 0, 360, false, backPaint);
		// Canvas angles grow clockwise from the right, so -90 is the top; e.g. progress 25 of 100
		// sweeps 90 degrees, round to the right side.
		canvas.drawArc(oval, -90, 360f * progress / progressMax, false, frontPaint);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		int action = event.getAction();
		if (action == MotionEvent.ACTION_DOWN || action == MotionEvent.ACTION_MOVE || action == MotionEvent.ACTION_UP) {
			// 触点相对圆心的角度，正上方为0度，顺时针增加
			double angle = Math.toDegrees(Math.atan2(event.getX() - getWidth() / 2f, getHeight() / 2f - event.getY()));
			// atan2 returns -180 to 180, and negatives are moved into 180 to 360. A touch left of
			// centre at mid height gives -90, so 270 degrees and progress 75 of 100.
			float degree = (float) (angle < 0 ? angle + 360 : angle);
			// Not clamped, but degree stays below 360, so progress is at most progressMax.
			progress = Math.round(progressMax * degree / 360);
			invalidate();
			if (listener != null) {
				listener.setOnProgressChangeListener(progress, degree);
			}
		}
		// Always true so the view receives the whole gesture.
		return true;
	}
}
