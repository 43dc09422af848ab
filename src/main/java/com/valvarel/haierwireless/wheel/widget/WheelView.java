/*
 * Hand-drawn picker that shows visibleItems rows of a WheelAdapter, with the current item in the
 * middle row. setCurrentItem clamps the index and notifies each registered OnWheelChangedListener
 * only when the index changes, while setAdapter resets to item 0 without notifying. Dragging moves
 * the selection one item per row height, and a tap without a drag selects the tapped row.
 */
package com.valvarel.haierwireless.wheel.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * 滚轮：显示当前项及其上下几项，上下拖动或点击上下的项来选择
 */
public class WheelView extends View {
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final List<OnWheelChangedListener> changingListeners = new ArrayList<OnWheelChangedListener>();
	private WheelAdapter adapter;
	private int currentItem;
	/**
	 * With 5 rows, half is 2: two rows show above and two below the current item.
	 */
	private int visibleItems = 5;
	private float lastY;
	private boolean moved;

	public WheelView(Context context, AttributeSet attrs) {
		super(context, attrs);
		paint.setTextSize(18 * getResources().getDisplayMetrics().scaledDensity);
		paint.setTextAlign(Paint.Align.CENTER);
	}

	public void setAdapter(WheelAdapter adapter) {
		this.adapter = adapter;
		currentItem = 0;
		requestLayout();
		invalidate();
	}

	public WheelAdapter getAdapter() {
		return adapter;
	}

	public int getCurrentItem() {
		return currentItem;
	}

	public void setCurrentItem(int index) {
		if (adapter == null || adapter.getItemsCount() == 0) {
			return;
		}
		index = Math.max(0, Math.min(index, adapter.getItemsCount() - 1));
		if (index != currentItem) {
			int old = currentItem;
			currentItem = index;
			for (OnWheelChangedListener l : changingListeners) {
				l.onChanged(this, old, currentItem);
			}
			invalidate();
		}
	}

	public void addChangingListener(OnWheelChangedListener listener) {
		changingListeners.add(listener);
	}

	private float itemHeight() {
		// Each row is twice the text size, e.g. 108px for 18sp at scaled density 3.
		return paint.getTextSize() * 2;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
				resolveSize((int) (itemHeight() * visibleItems), heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if (adapter == null) {
			return;
		}
		float h = itemHeight();
		int half = visibleItems / 2;
		for (int row = 0; row < visibleItems; row++) {
			int index = currentItem + row - half;
			if (index < 0 || index >= adapter.getItemsCount()) {
				continue;
			}
			paint.setColor(row == half ? Color.BLACK : Color.GRAY);
			canvas.drawText(adapter.getItem(index), getWidth() / 2f, h * row + h * 0.65f, paint);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			lastY = event.getY();
			moved = false;
			break;
		case MotionEvent.ACTION_MOVE:
			// Only whole rows count. With 100px rows, a 250px upward drag gives 2 steps and lastY
			// moves by 200, so the remaining 50 carries into the next move. Dragging down gives
			// negative steps.
			int steps = (int) ((lastY - event.getY()) / itemHeight());
			if (steps != 0) {
				moved = true;
				lastY -= steps * itemHeight();
				setCurrentItem(currentItem + steps);
			}
			break;
		case MotionEvent.ACTION_UP:
			if (!moved) {
				// The tapped row is taken relative to the middle row: with 100px rows, a tap at y
				// 420 is row 4, so the selection moves by 4 - 2 = +2.
				setCurrentItem(currentItem + (int) (event.getY() / itemHeight()) - visibleItems / 2);
			}
			break;
		}
		return true;
	}
}
