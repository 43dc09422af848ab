/*
 * Wraps a list built by the subclass below a hidden header and turns vertical drags past a
 * threshold into refresh or load requests. onInterceptTouchEvent takes over a drag only when it
 * pulls down from the top or up from the bottom and no refresh is running. onTouchEvent then
 * updates the header and, on release, calls onRefresh or onLoading. The refreshing flag set on
 * refresh blocks further pulls until the owner calls onRefreshComplete.
 */
package com.valvarel.haierwireless.pullrefresh;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valvarel.haierwireless.R;

/**
 * 包住一个列表：在顶部下拉刷新，在底部上拉加载
 */
public abstract class PullToRefreshBase<T extends AbsListView> extends LinearLayout {

	public interface OnRefreshListener {
		void onRefresh();

		void onLoading();
	}

	private final View header;
	private final TextView headerText;
	private final T refreshableView;
	private final int pullDistance;
	private OnRefreshListener onRefreshListener;
	private boolean refreshing;
	private float downY;

	public PullToRefreshBase(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		// 60 dp in pixels, such as 120 px at density 2; a drag must go past it to trigger
		// anything.
		pullDistance = (int) (60 * getResources().getDisplayMetrics().density);
		header = LayoutInflater.from(context).inflate(R.layout.pull_to_refresh_header, this, false);
		headerText = (TextView) header.findViewById(R.id.pull_to_refresh_text);
		header.setVisibility(View.GONE);
		addView(header);
		refreshableView = createRefreshableView(context, attrs);
		// The header is added first, so it shows above the list when made visible.
		addView(refreshableView, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
	}

	protected abstract T createRefreshableView(Context context, AttributeSet attrs);

	public final T getRefreshableView() {
		return refreshableView;
	}

	public void setOnRefreshListener(OnRefreshListener listener) {
		onRefreshListener = listener;
	}

	public void setOnScrollListener(AbsListView.OnScrollListener listener) {
		refreshableView.setOnScrollListener(listener);
	}

	public void onRefreshComplete() {
		// The owner must call this after a refresh; until then new pulls are not intercepted.
		refreshing = false;
		header.setVisibility(View.GONE);
	}

	private boolean isAtTop() {
		// An empty list counts as being at the top.
		return refreshableView.getChildCount() == 0 || (refreshableView.getFirstVisiblePosition() == 0
				&& refreshableView.getChildAt(0).getTop() >= 0);
	}

	private boolean isAtBottom() {
		return refreshableView.getLastVisiblePosition() == refreshableView.getCount() - 1;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			downY = ev.getY();
		} else if (ev.getAction() == MotionEvent.ACTION_MOVE && !refreshing) {
			float dy = ev.getY() - downY;
			// A positive dy is a downward drag. Returning true hands the rest of the gesture to
			// onTouchEvent.
			return (dy > 0 && isAtTop()) || (dy < 0 && isAtBottom());
		}
		return false;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		float dy = ev.getY() - downY;
		switch (ev.getAction()) {
		case MotionEvent.ACTION_MOVE:
			if (dy > 0) {
				header.setVisibility(View.VISIBLE);
				headerText.setText(dy > pullDistance ? R.string.pull_to_refresh_release_label
						: R.string.pull_to_refresh_pull_label);
			}
			return true;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			// At density 2, releasing after 150 px down starts a refresh and leaves the header
			// showing; releasing after 130 px up calls onLoading, which sets no flag and hides the
			// header.
			if (dy > pullDistance && onRefreshListener != null) {
				refreshing = true;
				headerText.setText(R.string.pull_to_refresh_refreshing_label);
				onRefreshListener.onRefresh();
			} else {
				header.setVisibility(View.GONE);
				if (dy < -pullDistance && onRefreshListener != null) {
					onRefreshListener.onLoading();
				}
			}
			return true;
		}
		return true;
	}
}
