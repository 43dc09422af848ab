/*
 * Shows a points-exchange screen with two tabs sharing one pull-to-refresh grid: products that can
 * be exchanged for points and products the member has already exchanged. Each tab keeps its own
 * list, adapter, page counter and saved scroll position. Tab clicks, pull-down refresh and
 * scrolling to the last item all go through getProList, which picks the endpoint and page from
 * tabFlag and, on success, replaces or appends the matching list. isLoading blocks a second
 * load-more while a request is running, and onStop cancels the most recent request.
 */
package com.valvarel.haierwireless.user;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.bitmap.PauseOnScrollListener;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.HttpHandler;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.valvarel.haierwireless.R;
import com.valvarel.haierwireless.activitys.BaseActivity;
import com.valvarel.haierwireless.beans.PointChangeBean;
import com.valvarel.haierwireless.beans.PointHasChangeBean;
import com.valvarel.haierwireless.pullrefresh.PullToRefreshBase;
import com.valvarel.haierwireless.pullrefresh.PullToRefreshGridView;
import com.valvarel.haierwireless.utils.AnalysisJsonUtil;

import java.util.ArrayList;

public class PointsChangeActivity extends BaseActivity {
	@ViewInject(R.id.product_grid)
	private PullToRefreshGridView product_gv;
	@ViewInject(R.id.change_tab)
	private TextView changeTabTv;
	@ViewInject(R.id.haschang_tab)
	private TextView hasChangeTabTv;

	/**
	 * Inner grid taken from the pull-to-refresh wrapper; both adapters are swapped in and out of
	 * this one view.
	 */
	private GridView gridview;
	/**
	 * Holds only the latest request, since each getProList call overwrites it; onStop cancels this
	 * one.
	 */
	private HttpHandler<String> proHandler;
	private ArrayList<PointChangeBean> proList = new ArrayList<PointChangeBean>();
	private ArrayList<PointHasChangeBean> hasList = new ArrayList<PointHasChangeBean>();
	private ProAdapter proAdapter;
	private HasAdapter hasAdapter;
	/**
	 * True from request start until its success or failure callback, so a second scroll to the
	 * bottom does not start another load-more.
	 */
	private boolean isLoading = false;
	/**
	 * Current page of the exchangeable list; reset to 1 on refresh, incremented on load-more, and
	 * decremented again if that load-more fails.
	 */
	private int pageNum = 1;
	private int haspageNum = 1;
	/**
	 * Either "change" or "has"; selects the endpoint, the list filled by the callback and the slot
	 * in item used for scroll position.
	 */
	private String tabFlag = "change"; // 底部 tab
	/**
	 * Index 0 holds the first visible position for the "change" tab and index 1 for the "has" tab,
	 * so switching back restores where the user was.
	 */
	private int[] item = new int[2]; // 记录两个 listview 返回是的条目位置

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.user_points_change_activity);
		ViewUtils.inject(this);
		initView();
		initTab();
		getProList(tabFlag, true);
	}

	/**
	 * 初始化底部 tab
	 */
	private void initTab() {
		// Each tab click reloads page 1 of its list, installs a fresh adapter over the kept list,
		// scrolls to the saved position and highlights the selected tab text.
		changeTabTv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				tabFlag = "change";
				getProList(tabFlag, true);
				// The adapter wraps proList itself, so rows already loaded show at once while the
				// refresh request runs.
				proAdapter = new ProAdapter(proList);
				gridview.setAdapter(proAdapter);
				gridview.setSelection(item[0]);
				changeTabTv.setTextColor(getResources().getColor(
						R.color.low_blue));
				hasChangeTabTv
						.setTextColor(getResources().getColor(R.color.gray));
			}
		});
		hasChangeTabTv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				tabFlag = "has";
				getProList(tabFlag, true);
				hasAdapter = new HasAdapter(hasList);
				gridview.setAdapter(hasAdapter);
				gridview.setSelection(item[1]);
				hasChangeTabTv.setTextColor(getResources().getColor(
						R.color.low_blue));
				changeTabTv
						.setTextColor(getResources().getColor(R.color.gray));
			}
		});
	}

	private void initView() {
		setUseTitle(R.string.intagralExchange);
		userBack();
		// The grid inside the pull-to-refresh wrapper is what holds the adapter and selection.
		gridview = product_gv.getRefreshableView();
		product_gv.setOnScrollListener(new PauseOnScrollListener(bitmapUtils,
				true, true));
		proAdapter = new ProAdapter(proList);
		gridview.setAdapter(proAdapter);
		// Colour 0 is fully transparent, so tapped cells show no selector highlight.
		gridview.setSelector(new ColorDrawable(0));
		product_gv.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// Starts a load-more when the last item is visible as the scroll state changes.
				// With 10 items that means last visible position 9, and only if no request is
				// already running.
				if (view.getLastVisiblePosition() == view.getCount() - 1
						&& isLoading == false) {
					isLoading = true;
					getProList(tabFlag, false);
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				if (tabFlag.equals("change")) {
					// Saves the first visible position under the current tab so the tab click
					// handlers can restore it.
					item[0] = firstVisibleItem;
				} else {
					item[1] = firstVisibleItem;
				}
			}
		});
		product_gv.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener() {
			@Override
			public void onRefresh() {
				// Pull-down always reloads page 1 of the current tab.
				getProList(tabFlag, true);
			}

			@Override
			public void onLoading() {

			}
		});
	}

	/**
	 * The endpoint and page counter are chosen from the tabFlag field, while the callbacks use the
	 * flag argument captured when the call was made to decide which list to update. isref true
	 * asks for page 1 and resets that tab's counter; false moves the counter forward one page. For
	 * example, with pageNum at 2 a load-more sends page 3.
	 */
	private void getProList(final String flag, final boolean isref) {
		HttpUtils https = new HttpUtils(20000);
		RequestParams params = new RequestParams("UTF-8");
		String url;
		// 判断是兑换列表还是已兑换列表
		if (tabFlag.equals("change")) {
			url = "https://app.service.example/appPort/GetWares";
			if (isref) {
				pageNum = 1;
				params.addBodyParameter("page", String.valueOf(1));
			} else {
				pageNum++;
				params.addBodyParameter("page", String.valueOf(pageNum));
			}
		} else {
			url = "https://app.service.example/appPort/GetWaresYouBought";
			// The bought-items endpoint also needs the logged-in member's id, taken from uib.
			params.addBodyParameter("memberid", uib.Memberid);
			if (isref) {
				haspageNum = 1;
				params.addBodyParameter("page", String.valueOf(1));
			} else {
				haspageNum++;
				params.addBodyParameter("page", String.valueOf(haspageNum));
			}
		}
		https.configDefaultHttpCacheExpiry(0L);
		proHandler = https.send(HttpRequest.HttpMethod.POST, url, params,
				new RequestCallBack<String>() {
					@Override
					public void onStart() {
						super.onStart();
						// The blocking loading dialog appears only while the target list is still
						// empty; later loads rely on the grid's own indicators.
						if (flag.equals("change") && proList.size() == 0) {
							showLoadingDialog();
						} else if (flag.equals("has") && hasList.size() == 0) {
							showLoadingDialog();
						}
						dismissErrorLayout();
						// Also set here because refresh and tab clicks reach this request without
						// passing through the scroll check.
						isLoading = true;
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						showErrorLayout(-1, "请求出错", null);
						dismissLoadingDialog();
						isLoading = false;
						// Undoes the page increment of a failed load-more so the next scroll asks
						// for the same page again. With pageNum going from 2 to 3 and then
						// failing, it returns to 2. A failed refresh changes no counter.
						if (!isref && flag.equals("change")) {
							pageNum--;
						} else if (!isref) {
							haspageNum--;
						}
						product_gv.onRefreshComplete();
					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						dismissLoadingDialog();
						dismissErrorLayout();
						isLoading = false;
						// An empty body or the literal "noresult" counts as no data; the lists are
						// left as they are and only the refresh indicator is stopped.
						if (responseInfo.result != null
								&& !"".equals(responseInfo.result)
								&& !"noresult".equals(responseInfo.result)) {
							ArrayList<PointChangeBean> list = new ArrayList<PointChangeBean>();
							ArrayList<PointHasChangeBean> hasl = new ArrayList<PointHasChangeBean>();
							Log.d("mytest", responseInfo.result);
							if (flag.equals("change")) {
								list = (ArrayList<PointChangeBean>) AnalysisJsonUtil
										.parseProList(responseInfo.result);
								if (list != null && list.size() > 0) {
									if (isref) {
										// Notifies between clear and addAll as well as after, so
										// the grid sees the emptied list before the new page
										// replaces it.
										proList.clear();
										proAdapter.notifyDataSetChanged();
										proList.addAll(list);
										proAdapter.notifyDataSetChanged();
									} else {
										proList.addAll(list);
										proAdapter.notifyDataSetChanged();
									}
								} else {
									// 判断是否有数据
									if (isref) {
										toastShort(R.string.noMoreInformation);
									}
								}
								product_gv.onRefreshComplete();
							} else {
								hasl = (ArrayList<PointHasChangeBean>) AnalysisJsonUtil
										.parseHasList(responseInfo.result);
								if (hasl != null && hasl.size() > 0) {
									if (isref) {
										hasList.clear();
										hasAdapter.notifyDataSetChanged();
										hasList.addAll(hasl);
										hasAdapter.notifyDataSetChanged();
									} else {
										hasList.addAll(hasl);
										hasAdapter.notifyDataSetChanged();
									}
								} else {
									// 判断是否有数据
									if (isref) {
										toastShort(R.string.noMoreInformation);
									}
								}
							}
						}
						// Reached on every success path, so the pull-to-refresh header is released
						// even when no rows were added.
						product_gv.onRefreshComplete();
					}
				});
	}

	@Override
	protected void onStop() {
		super.onStop();
		// Null until the first request is sent.
		if (proHandler != null) {
			proHandler.cancel();
		}
	}

	/**
	 * Adapter for exchangeable products; it shows the points price, a sold-out marker and opens
	 * the product detail only when stock remains.
	 */
	private class ProAdapter extends BaseAdapter {
		ArrayList<PointChangeBean> list;

		public ProAdapter(ArrayList<PointChangeBean> list) {
			this.list = list;
		}

		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public Object getItem(int position) {
			return list.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			final PointChangeBean bean = list.get(position);
			ViewHolder vh;
			if (convertView == null) {
				convertView = LayoutInflater.from(PointsChangeActivity.this)
						.inflate(R.layout.user_points_change_item, null);
				vh = new ViewHolder();
				vh.imgImv = (ImageView) convertView
						.findViewById(R.id.product_img);
				vh.nameTv = (TextView) convertView.findViewById(R.id.name_tv);
				vh.pointsTv = (TextView) convertView
						.findViewById(R.id.points_tv);
				vh.isEndImv = (ImageView) convertView.findViewById(R.id.end_iv);
				vh.proLinear = (LinearLayout) convertView
						.findViewById(R.id.pro_linear);
				convertView.setTag(vh);
			} else {
				vh = (ViewHolder) convertView.getTag();
			}
			vh.nameTv.setText(bean.productName);
			vh.pointsTv.setText(bean.productPrice);
			Log.i("pic", "图片地址：" + bean.pic);
			bitmapUtils.display(vh.imgImv, bean.pic);
			// leftCount arrives as text and is parsed as an integer. A count of 0 or less shows
			// the sold-out image; the visibility is set both ways because cell views are reused.
			if (Integer.parseInt(bean.leftCount) > 0) {
				vh.isEndImv.setVisibility(View.GONE);
			} else {
				vh.isEndImv.setVisibility(View.VISIBLE);
			}
			// A new listener is attached on every bind so a reused cell opens the product it
			// currently shows, not the one it showed before.
			vh.proLinear.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Stock is checked again at click time, and the detail screen is told through
					// the "change" flag that it was opened from the exchangeable list.
					if (Integer.parseInt(bean.leftCount) > 0) {
						Intent intent = new Intent(PointsChangeActivity.this,
								ProductDetailActivity.class);
						intent.putExtra("proid", bean.productId);
						intent.putExtra("flag", "change");
						startActivity(intent);
					} else {
						toastShort(R.string.theGoodsHasBeenSoldOut);
					}
				}
			});
			return convertView;
		}

		private class ViewHolder {
			ImageView imgImv;
			TextView nameTv;
			TextView pointsTv;
			ImageView isEndImv;
			LinearLayout proLinear;
		}
	}

	/**
	 * Adapter for already-exchanged items; it reuses the exchangeable cell layout but shows only
	 * the image and name.
	 */
	private class HasAdapter extends BaseAdapter {
		ArrayList<PointHasChangeBean> list;

		public HasAdapter(ArrayList<PointHasChangeBean> list) {
			this.list = list;
		}

		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public Object getItem(int position) {
			return list.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			final PointHasChangeBean bean = list.get(position);
			ViewHolder vh;
			if (convertView == null) {
				convertView = LayoutInflater.from(PointsChangeActivity.this)
						.inflate(R.layout.user_points_change_item, null);
				vh = new ViewHolder();
				vh.imgImv = (ImageView) convertView
						.findViewById(R.id.product_img);
				vh.nameTv = (TextView) convertView.findViewById(R.id.name_tv);
				vh.pointsTv = (TextView) convertView
						.findViewById(R.id.points_tv);
				vh.isEndImv = (ImageView) convertView.findViewById(R.id.end_iv);
				vh.proLinear = (LinearLayout) convertView
						.findViewById(R.id.pro_linear);
				convertView.setTag(vh);
			} else {
				vh = (ViewHolder) convertView.getTag();
			}
			// The points and sold-out views from the shared layout are hidden on every bind, since
			// this tab shows neither.
			vh.pointsTv.setVisibility(View.GONE);
			vh.isEndImv.setVisibility(View.GONE);
			vh.nameTv.setText(bean.proName);
			bitmapUtils.display(vh.imgImv, bean.proPic);
			vh.proLinear.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent intent = new Intent(PointsChangeActivity.this,
							ProductDetailActivity.class);
					// The detail screen gets the ware id under the same "proid" key as the other
					// tab, with flag "has" telling it which list it came from.
					intent.putExtra("proid", bean.wareId);
					intent.putExtra("flag", "has");
					startActivity(intent);
				}
			});
			return convertView;
		}

		private class ViewHolder {
			ImageView imgImv;
			TextView nameTv;
			TextView pointsTv;
			ImageView isEndImv;
			LinearLayout proLinear;
		}
	}
}
