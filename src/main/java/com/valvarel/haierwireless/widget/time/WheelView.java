package com.valvarel.haierwireless.widget.time;

import android.content.Context;
import android.util.AttributeSet;

/**
 * 时间选择用的滚轮，即 wheel.widget 的滚轮，配本包的适配器和监听器
 */
public class WheelView extends com.valvarel.haierwireless.wheel.widget.WheelView {

	public WheelView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setAdapter(final WheelAdapter adapter) {
		super.setAdapter(new com.valvarel.haierwireless.wheel.widget.WheelAdapter() {
			@Override
			public int getItemsCount() {
				return adapter.getItemsCount();
			}

			@Override
			public String getItem(int index) {
				return adapter.getItem(index);
			}

			@Override
			public int getMaximumLength() {
				return adapter.getMaximumLength();
			}
		});
	}

	public void addChangingListener(final OnWheelChangedListener listener) {
		super.addChangingListener(new com.valvarel.haierwireless.wheel.widget.OnWheelChangedListener() {
			@Override
			public void onChanged(com.valvarel.haierwireless.wheel.widget.WheelView wheel, int oldValue, int newValue) {
				listener.onChanged(WheelView.this, oldValue, newValue);
			}
		});
	}
}
