/*
 * ListView with a stretchable header for pull-to-refresh and a footer for load-more. onTouchEvent
 * resizes the header while the list is at its top. On release it either starts a refresh through
 * IXListViewListener.onRefresh or collapses the header. An upward drag past the last row, or a tap
 * on the footer, calls onLoadMore. The refreshing and loading flags block repeat callbacks until
 * the owner calls stopRefresh or stopLoadMore when its work ends.
 */
package com.valvarel.haierwireless.refresh;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.valvarel.haierwireless.R;

/**
 * 下拉刷新、底部加载更多的列表。头部占第0行，所以列表项的位置从1开始
 */
public class XListView extends ListView {

	public interface IXListViewListener {
		void onRefresh();

		void onLoadMore();
	}

	private final View headerContent;
	private final TextView headerHint;
	private final TextView headerTime;
	private final View footerContent;
	private final TextView footerHint;
	/**
	 * Pull distance in pixels that arms a refresh: 60dp times the screen density, e.g. 180px at
	 * density 3.
	 */
	private final int refreshHeight;
	private IXListViewListener listener;
	private boolean pullLoadEnable;
	private boolean refreshing;
	private boolean loading;
	/**
	 * Raw Y of the previous event, so each move applies only its own increment.
	 */
	private float lastY;
	/**
	 * Upward drag accumulated since ACTION_DOWN, in pixels; on release it is compared with
	 * refreshHeight to decide on load-more.
	 */
	private float pulledUp;

	public XListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		refreshHeight = (int) (60 * getResources().getDisplayMetrics().density);
		View header = LayoutInflater.from(context).inflate(R.layout.xlistview_header, null);
		headerContent = header.findViewById(R.id.xlistview_header_content);
		headerHint = (TextView) header.findViewById(R.id.xlistview_header_hint_textview);
		headerTime = (TextView) header.findViewById(R.id.xlistview_header_time);
		addHeaderView(header, null, false);
		// The header starts collapsed; its height is driven entirely through the content view's
		// layout params.
		setHeaderHeight(0);
		View footer = LayoutInflater.from(context).inflate(R.layout.xlistview_footer, null);
		footerContent = footer.findViewById(R.id.xlistview_footer_content);
		footerHint = (TextView) footer.findViewById(R.id.xlistview_footer_hint_textview);
		footerContent.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startLoadMore();
			}
		});
		addFooterView(footer, null, false);
		// Load-more starts disabled, which hides the footer content until the owner turns it on.
		setPullLoadEnable(false);
	}

	public void setXListViewListener(IXListViewListener l) {
		listener = l;
	}

	public void setPullLoadEnable(boolean enable) {
		pullLoadEnable = enable;
		footerContent.setVisibility(enable ? View.VISIBLE : View.GONE);
	}

	public void stopRefresh() {
		// refreshing is cleared before collapsing, so setHeaderHeight shows the normal hint rather
		// than the loading one.
		refreshing = false;
		setHeaderHeight(0);
	}

	public void stopLoadMore() {
		loading = false;
		footerHint.setText(R.string.xlistview_footer_hint_normal);
	}

	public void setRefreshTime(String time) {
		headerTime.setText(time);
	}

	private int headerHeight() {
		// Relies on the header layout giving the content view explicit layout params with a pixel
		// height.
		return headerContent.getLayoutParams().height;
	}

	private void setHeaderHeight(int height) {
		ViewGroup.LayoutParams lp = headerContent.getLayoutParams();
		// Clamped at 0 so an upward drag on an open header cannot make the height negative. The
		// hint then shows loading while refreshing, otherwise whether the height has passed
		// refreshHeight.
		lp.height = Math.max(0, height);
		headerContent.setLayoutParams(lp);
		if (refreshing) {
			headerHint.setText(R.string.xlistview_header_hint_loading);
		} else {
			headerHint.setText(lp.height > refreshHeight ? R.string.xlistview_header_hint_ready
					: R.string.xlistview_header_hint_normal);
		}
	}

	private void startLoadMore() {
		// Ignores the call while a load is running, when load-more is off, or when there is no
		// listener; loading stays set until stopLoadMore.
		if (pullLoadEnable && !loading && listener != null) {
			loading = true;
			footerHint.setText(R.string.xlistview_header_hint_loading);
			listener.onLoadMore();
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			lastY = ev.getRawY();
			pulledUp = 0;
			break;
		case MotionEvent.ACTION_MOVE:
			float dy = ev.getRawY() - lastY;
			lastY = ev.getRawY();
			// At the top of the list, a downward move, or any move while the header is open,
			// resizes the header and consumes the event so the list does not scroll. Dividing by
			// 1.8 damps the pull: a 180px drag grows the header by 100px.
			if (getFirstVisiblePosition() == 0 && (dy > 0 || headerHeight() > 0)) {
				setHeaderHeight(headerHeight() + (int) (dy / 1.8f));
				return true;
			}
			// Upward moves (negative dy) add to pulledUp and downward ones subtract from it.
			pulledUp -= dy;
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			// A release past refreshHeight starts one refresh and parks the header at exactly
			// refreshHeight until stopRefresh. A shorter release, or one with no listener,
			// collapses the header. During a refresh the header is left where it is.
			if (headerHeight() > refreshHeight && !refreshing && listener != null) {
				refreshing = true;
				setHeaderHeight(refreshHeight);
				listener.onRefresh();
			} else if (!refreshing) {
				setHeaderHeight(0);
			}
			// getCount includes the header and footer rows, so this checks that the footer row is
			// on screen after an upward drag longer than refreshHeight.
			if (pulledUp > refreshHeight && getLastVisiblePosition() == getCount() - 1) {
				startLoadMore();
			}
			break;
		}
		return super.onTouchEvent(ev);
	}
}
