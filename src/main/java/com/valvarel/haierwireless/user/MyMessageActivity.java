/*
 * Shows a pull-to-refresh list of push messages fetched page by page from the server, and opens a
 * detail screen for a tapped message. onCreate wires the list, its adapter and click listener,
 * then loads page 1. onRefresh and onLoadMore set currentAction and page before calling
 * getMessage, whose success callback reads currentAction to replace or extend messagelist.
 * messagelist is shared by the adapter and the click handler, so it has to stay in step with the
 * rows on screen.
 */
package com.valvarel.haierwireless.user;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.valvarel.haierwireless.R;
import com.valvarel.haierwireless.activitys.BaseActivity;
import com.valvarel.haierwireless.beans.MessageBean;
import com.valvarel.haierwireless.refresh.XListView;
import com.valvarel.haierwireless.utils.AnalysisJsonUtil;
import com.valvarel.haierwireless.utils.DateUtil;

import java.util.ArrayList;
import java.util.List;

public class MyMessageActivity extends BaseActivity implements
		XListView.IXListViewListener {
	@ViewInject(R.id.xListView1)
	private XListView xListView1;

	private MyMessageAdapter adapter;
	/**
	 * The adapter and the click handler both read this list directly, so every change to it is
	 * followed by notifyDataSetChanged.
	 */
	private List<MessageBean> messagelist = new ArrayList<MessageBean>();
	/**
	 * One-based page number sent with each request. A refresh followed by two load-mores sends
	 * page 1, then 2, then 3.
	 */
	private int page = 1;
	/**
	 * Starts as PULL_DOWN_REFRESH, so the first load from onCreate replaces the empty list rather
	 * than appending to it.
	 */
	private int currentAction = 0;
	private static final int PULL_DOWN_REFRESH = 0;
	private static final int PULL_UP_DOWNLOAD = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mymessage_activity);
		ViewUtils.inject(this);
		setUseTitle(R.string.myMessage);
		userBack();
		xListView1.setPullLoadEnable(true);
		xListView1.setXListViewListener(this);
		adapter = new MyMessageAdapter();
		xListView1.setAdapter(adapter);
		xListView1.setOnItemClickListener(listener);
		// Runs last, after the adapter is attached, so the response has a list to fill.
		getMessage();
	}

	private AdapterView.OnItemClickListener listener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view,
				final int position, long id) {
			Intent mIntent = new Intent(MyMessageActivity.this,
					MyMessageDetailActy.class);
			// The click position is reduced by one before indexing messagelist, so list rows are
			// taken to sit one position ahead of their data. Tapping the first message (position
			// 1) reads index 0.
			mIntent.putExtra("url", messagelist.get(position - 1).Url);
			startActivity(mIntent);
		}
	};

	public void getMessage() {
		String url = "https://app.service.example/appPort/GetPushMessageList";
		HttpUtils http = new HttpUtils(200000);
		RequestParams params = new RequestParams("UTF-8");
		// The page counter is sent as a decimal string form field; no other parameter is sent.
		params.addBodyParameter("page", page + "");
		// A zero expiry keeps xUtils from reusing a cached response, so each page comes from the
		// server.
		http.configDefaultHttpCacheExpiry(0L);
		http.send(HttpRequest.HttpMethod.POST, url, params,
				new RequestCallBack<String>() {
					@Override
					public void onFailure(HttpException error, String msg) {
						toastShort(msg);
						dismissLoadingDialog();
					}

					@Override
					public void onStart() {
						showLoadingDialog();
					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						dismissLoadingDialog();
						List<MessageBean> templist = (ArrayList<MessageBean>) AnalysisJsonUtil
								.getMessageListBean(responseInfo.result);
						// An empty page only shows a toast and leaves messagelist as it was, for a
						// refresh as well as a load-more.
						if (templist.size() > 0) {
							// Refresh swaps the whole list for the first page; load-more appends
							// the new page after the rows already shown.
							if (currentAction == PULL_DOWN_REFRESH) {
								messagelist.clear();
								messagelist.addAll(templist);
								adapter.notifyDataSetChanged();
							} else if (currentAction == PULL_UP_DOWNLOAD) {
								messagelist.addAll(templist);
								adapter.notifyDataSetChanged();
							}
							stopToRefresh();
						} else {
							toastShort(R.string.noMoreInformation);
							stopToRefresh();
						}
					}
				});
	}

	@Override
	public void onRefresh() {
		// 刷新
		currentAction = PULL_DOWN_REFRESH;
		// Re-enables pull-up loading on each refresh so loading more stays available after the
		// list restarts at page 1.
		xListView1.setPullLoadEnable(true);
		page = 1;
		getMessage();
	}

	@Override
	public void onLoadMore() {
		// 加载
		currentAction = PULL_UP_DOWNLOAD;
		xListView1.setPullLoadEnable(true);
		// Incremented before the request, so getMessage sends the next page.
		page++;
		getMessage();

	}

	/**
	 * Stops both the pull-down and the load-more indicator, because the callback does not record
	 * which one started the request, then sets the current time as the last refresh time.
	 */
	private void stopToRefresh() {
		xListView1.stopRefresh();
		xListView1.stopLoadMore();
		xListView1.setRefreshTime(DateUtil.getNowDate("yyyy-MM-dd HH:mm:ss"));
	}

	private class MyMessageAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return messagelist.size();
		}

		@Override
		public Object getItem(int position) {
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder vh = null;
			if (convertView == null) {
				vh = new ViewHolder();
				convertView = LayoutInflater.from(MyMessageActivity.this)
						.inflate(R.layout.message_item, null);
				vh.tv_title = (TextView) convertView.findViewById(R.id.tv_title);
				vh.tv_desc = (TextView) convertView.findViewById(R.id.tv_desc);
				vh.tv_date = (TextView) convertView.findViewById(R.id.tv_date);
				convertView.setTag(vh);
			} else {
				vh = (ViewHolder) convertView.getTag();
			}
			// Every field is set on each call because a recycled row view still shows the text of
			// the message it last held.
			vh.tv_title.setText(messagelist.get(position).Title);
			vh.tv_date.setText(messagelist.get(position).Pubdate);
			vh.tv_desc.setText(messagelist.get(position).Outline);
			return convertView;
		}

		private class ViewHolder {
			TextView tv_title;
			TextView tv_desc;
			TextView tv_date;
		}

	}
}
