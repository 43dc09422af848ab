/*
 * Shows the user's grade and score totals, copied from UserConstants when the screen opens, and
 * lists score records from the server in a pull-to-refresh XListView. page and currentAction
 * together decide what a reply does to the list. A pull-down sets page to 1 and replaces the list.
 * A pull-up increments page and appends. A failed or empty pull-up reply rolls page back, so the
 * next pull-up asks for the same page again. The adapter reads pointlist directly, so each change
 * to it is followed by notifyDataSetChanged.
 */
package com.valvarel.haierwireless.user;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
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
import com.valvarel.haierwireless.beans.PointBean;
import com.valvarel.haierwireless.content.UserConstants;
import com.valvarel.haierwireless.refresh.XListView;
import com.valvarel.haierwireless.utils.AnalysisJsonUtil;
import com.valvarel.haierwireless.utils.DateUtil;

import java.util.ArrayList;

/**
 * 我的积分
 */
public class UserPointActivity extends BaseActivity implements XListView.IXListViewListener
{
	@ViewInject(R.id.xListView1)
	private XListView xListView1;
	@ViewInject(R.id.total_points_tv)
	private TextView total_points_tv;
	@ViewInject(R.id.surplus_points_tv)
	private TextView surplus_points_tv;
	@ViewInject(R.id.grade_tv)
	private TextView grade_tv;
	@ViewInject(R.id.myMessage_pointsRule_tv)
	private TextView tv_pointsRule;

	/**
	 * The only data the adapter shows; it is cleared or extended in place, never replaced.
	 */
	private ArrayList<PointBean> pointlist = new ArrayList<PointBean>();
	private MyPointAdapter adapter ;
	private final static int PULL_DOWN_REFRESH = 0;
	private final static int PULL_UP_DOWNLOAD = 1;
	/**
	 * Page number sent with the next request, starting at 1.
	 */
	public int page = 1;
	private int currentAction = PULL_DOWN_REFRESH;
	private Activity mActivity = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.user_points_activity);
		ViewUtils.inject(this);
		mActivity = this;
		total_points_tv.setText(UserConstants.score);
		grade_tv.setText(UserConstants.grade);
		surplus_points_tv.setText(UserConstants.leftscore);
		// The request is asynchronous and its callbacks arrive on the main thread after onCreate
		// returns, so the adapter set below already exists when they touch it.
		getRecordPoint();
		setUseTitle(R.string.myPoints);
		userBack();
		xListView1.setPullLoadEnable(true);
		xListView1.setXListViewListener(this);
		adapter = new MyPointAdapter();
		xListView1.setAdapter(adapter);

		tv_pointsRule.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(mActivity,PointsspecActivity.class);
				startActivity(intent);

			}
		});
	}

	/**
	 * Posts the member id from the inherited uib and the current page to the score-record
	 * endpoint. The reply is handled according to currentAction, so callers set currentAction and
	 * page before calling.
	 */
	public void getRecordPoint() {
		String url = "https://api.example/appPort/GetScoreRecord";
		HttpUtils http = new HttpUtils(200000);
		RequestParams params = new RequestParams("UTF-8");
		params.addBodyParameter("Memberid", uib.Memberid);
		params.addBodyParameter("page", ""+page);
		http.configDefaultHttpCacheExpiry(0);
		http.send(HttpRequest.HttpMethod.POST, 
				url, 
				params, 
				new RequestCallBack<String>() {

					@Override
					public void onFailure(HttpException httpException, String message) {
						toastShort(message);
						dismissLoadingDialog();
						if(currentAction==PULL_UP_DOWNLOAD){
							// Undoes the increment made in onLoadMore. Example: page 3 is shown,
							// and a pull-up sets page to 4 and fails, so page returns to 3.
							page--;
						}
						stopToRefresh();
					}

					@Override
					public void onStart() {
						showLoadingDialog();
					}

					@SuppressWarnings("unchecked")
					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						dismissLoadingDialog();
						ArrayList<PointBean> templist =(ArrayList<PointBean>) AnalysisJsonUtil.getPointsBean(responseInfo.result);
						// An empty page counts as the end of the data: the list is kept as it is,
						// and a pull-up's page is rolled back as on failure.
						if(templist.size()<1){
							toastShort(R.string.noMoreInformation);
							if(currentAction==PULL_UP_DOWNLOAD){
								page--;
							}
							stopToRefresh();
						}
						else{
							if(pointlist!=null){
								if(currentAction==PULL_DOWN_REFRESH){
									pointlist.clear();
									pointlist.addAll(templist);
									adapter.notifyDataSetChanged();
								}else if(currentAction==PULL_UP_DOWNLOAD){
									pointlist.addAll(templist);
									adapter.notifyDataSetChanged();
								}
								stopToRefresh();
							}
						}
					}				
				});

	}

	/**
	 * Ends both the refresh and load-more indicators, whichever started the request, and shows the
	 * current time as the last refresh time.
	 */
	private void stopToRefresh() {
		//时间处理
		xListView1.stopRefresh();
		xListView1.stopLoadMore();
		xListView1.setRefreshTime(DateUtil.getNowDate("yyyy-MM-dd HH:mm:ss"));

	}
	@Override
	public void onRefresh() {
		currentAction=PULL_DOWN_REFRESH;
		// Re-enables the load-more footer in case the list had turned it off.
		xListView1.setPullLoadEnable(true);
		page=1;
		getRecordPoint();

	}
	@Override
	public void onLoadMore() {
		currentAction=PULL_UP_DOWNLOAD;
		xListView1.setPullLoadEnable(true);
		page++;

		getRecordPoint();
	}

	private class MyPointAdapter extends BaseAdapter
	{
		@Override
		public int getCount() 
		{
			return pointlist.size();
		}

		@Override
		public Object getItem(int position) 
		{
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) 
		{
			ViewHolder vh ;
			if (convertView==null) 
			{
				vh = new ViewHolder();
				convertView = LayoutInflater.from(
						UserPointActivity.this).inflate(R.layout.points_item, null);
				vh.tv_time=(TextView) convertView.findViewById(R.id.tv_time);
				vh.tv_type=(TextView) convertView.findViewById(R.id.tv_type);
				vh.tv_socre=(TextView) convertView.findViewById(R.id.tv_socre);

				convertView.setTag(vh);
			}
			else 
			{
				vh = (ViewHolder) convertView.getTag();
			}
			// The score is shown with the score string resource appended after it.
			vh.tv_socre.setText(pointlist.get(position).Score+getResources().getString(R.string.score));
			vh.tv_type.setText(pointlist.get(position).Reason);
			vh.tv_time.setText(pointlist.get(position).Pubdate);

			return convertView;
		}
		/**
		 * Caches the three row views on the recycled row, so getView does not search for them
		 * again on every bind.
		 */
		private class ViewHolder
		{
			TextView tv_time;
			TextView tv_type;
			TextView tv_socre;
		}
	}
}
