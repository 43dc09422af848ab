/*
 * Plugs a GridView into the generic PullToRefreshBase. createRefreshableView builds it from the
 * same attribute set, so grid attributes in the layout apply to it, and gives it the
 * android.R.id.list id.
 */
package com.valvarel.haierwireless.pullrefresh;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

/**
 * 可下拉刷新的网格，列数等属性取自布局
 */
public class PullToRefreshGridView extends PullToRefreshBase<GridView> {

	public PullToRefreshGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected GridView createRefreshableView(Context context, AttributeSet attrs) {
		GridView gridView = new GridView(context, attrs);
		gridView.setId(android.R.id.list);
		return gridView;
	}
}
