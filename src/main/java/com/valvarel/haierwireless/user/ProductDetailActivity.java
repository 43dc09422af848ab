/*
 * Shows one reward product and lets the member exchange points for it. The product id comes from
 * the "proid" extra and the detail is fetched by POST. onCreate starts the detail request and
 * builds the address popup; only when that reply parses does initView fill the views and, for flag
 * "change", wire the commit button. For a product with tradeTypeId "2", the first click loads the
 * member's addresses into the shared addresses list and shows the popup, and choosing a row calls
 * goChange with that address id; other products call goChange with an empty address. A successful
 * exchange shows an overlay whose close button, like the back key, returns RESULT_OK.
 */
package com.valvarel.haierwireless.user;

import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.HttpHandler;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.valvarel.haierwireless.ExitApplication;
import com.valvarel.haierwireless.MyApplication;
import com.valvarel.haierwireless.R;
import com.valvarel.haierwireless.activitys.BaseActivity;
import com.valvarel.haierwireless.beans.AddressinfoBean;
import com.valvarel.haierwireless.beans.ProductDetailBean;
import com.valvarel.haierwireless.utils.AnalysisJsonUtil;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class ProductDetailActivity extends BaseActivity {
	@ViewInject(R.id.proimg_iv)
	private ImageView productImv;

	@ViewInject(R.id.proname_tv)
	private TextView proNameTv;

	@ViewInject(R.id.prodescription_tv)
	private TextView proDescriptionTv;

	@ViewInject(R.id.all_layout)
	private RelativeLayout allLayout;

	@ViewInject(R.id.point_tv)
	private TextView pointTv;

	@ViewInject(R.id.changeinfo_tv)
	private TextView changeInfoTv;

	@ViewInject(R.id.commit_btn)
	private Button commitBtn;

	@ViewInject(R.id.change_suc_layout)
	private RelativeLayout changeSucLayout;
	@ViewInject(R.id.close_btn)
	private Button closeBtn;

	/**
	 * Stays null until the GetWareInfo reply is parsed; initView and the commit click handler both
	 * read it.
	 */
	private ProductDetailBean bean;
	private PopupWindow addressPop;
	/**
	 * Filled by getAddress and read by the adapter and the item click; while it is empty the
	 * commit click fetches addresses instead of showing the popup.
	 */
	private ArrayList<AddressinfoBean> addresses = new ArrayList<AddressinfoBean>();
	private MyAddressAdapter maa;
    /**
     * Sent as "wareid" in both the detail and the exchange request.
     */
    private String proId = "";
	/**
	 * Only the value "change" makes the commit button start an exchange; any other value just
	 * shows the converted label.
	 */
	private String flag = "";
	HttpHandler<String> prohandler;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.product_detail_layout);
		ViewUtils.inject(this);
		proId = getIntent().getStringExtra("proid");
		flag = getIntent().getStringExtra("flag");

		setUseTitle(R.string.exchangeOfGoods);
		userBack();

		// The detail request is asynchronous, so the views stay unfilled until its onSuccess calls
		// initView.
		getProDetail();
		// Built here so addressPop exists before any click can show or dismiss it.
		initPop();
	}

	/**
	 * Must run only after bean is filled, which is why its only caller is the detail request's
	 * success path.
	 */
	private void initView() {
		if (flag.equals("change")) {
			commitBtn.setText(getResources()
					.getString(R.string.immedaitelyExchange));
			commitBtn.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Canbuy "1" allows the exchange; any other value only shows the
					// exceeded-count toast.
					if (bean.canbuy.equals("1")) {
						if (bean.tradeTypeId.equals("2")) {
							// 实物
							if (addresses.size() == 0) {
								getAddress();
							} else {
								addressPop.showAtLocation(v, Gravity.BOTTOM,
										0, 0);
							}
						} else {
							goChange("");
						}
					} else {
						toastShort(R.string.exceedCountOfExchange);
					}
				}
			});
		} else {
			commitBtn.setText(R.string.converted);
		}

		// Chooses the Chinese or English text fields from the same bean.
		if (MyApplication.isChinese) {
			proNameTv.setText(bean.productName);
			proDescriptionTv.setText(bean.description);
			changeInfoTv.setText(bean.tradeMemo);
		} else {
			proNameTv.setText(bean.enWareName);
			proDescriptionTv.setText(bean.enDescription);
			changeInfoTv.setText(bean.enTradeMemo);
		}
		bitmapUtils.display(productImv, bean.pic);
		pointTv.setText(bean.productPrice);
	}

	/**
	 * An empty address means no "receivedetailid" is sent, as for products that need no delivery
	 * address.
	 */
	protected void goChange(String address) {
		String url = "https://app.vendor.example/appPort/BuyWareUseScore";
		RequestParams params = new RequestParams("UTF-8");
		params.addBodyParameter("wareid", proId);
		params.addBodyParameter("memberid", uib.Memberid);
		params.addBodyParameter("membermemo", "");
		if (!address.equals("")) {
			params.addBodyParameter("receivedetailid", address);
		}

		httpUtils.send(HttpRequest.HttpMethod.POST, url, params,
				new RequestCallBack<String>() {

					@Override
					public void onFailure(HttpException error, String msg) {
						showErrorLayout(-1, "请求出错", null);
						dismissLoadingDialog();
					}

					@Override
					public void onStart() {
						super.onStart();
						showLoadingDialog();
						dismissErrorLayout();
					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {

						// Set on every reply that reaches onSuccess, before the result or its
						// Status is checked.
						ExitApplication.isPageInfoFlush = true;
						dismissErrorLayout();
						dismissLoadingDialog();
						// An empty, null or "noresult" body is dropped without any message.
						if (responseInfo.result == null || "".equals(responseInfo.result)
								|| "noresult".equals(responseInfo.result)) {
							return;
						}
						try {
							JSONObject jsons = new JSONObject(responseInfo.result);

							String status = jsons.optString("Status");
							// Status "1" is success; any other status shows the server's Memo. A
							// missing Memo throws JSONException, which is only printed.
							if (status != null && "1".equals(status)) {
								changeSucLayout.setVisibility(View.VISIBLE);
								closeBtn.setOnClickListener(new View.OnClickListener() {
									public void onClick(View v) {
										changeSucLayout
												.setVisibility(View.GONE);
										// RESULT_OK is reported only after a successful exchange,
										// here or through the back key.
										setResult(RESULT_OK);
										finish();
									}
								});
							} else {
								toastShort(jsons.getString("Memo"));
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}

					}

				});

	}

	private void getProDetail() {
		String url = "https://app.vendor.example/appPort/GetWareInfo";
		RequestParams params = new RequestParams("UTF-8");
		params.addBodyParameter("wareid", proId);
		params.addBodyParameter("memberid", uib.Memberid);
		prohandler = httpUtils.send(HttpRequest.HttpMethod.POST, url, params,
				new RequestCallBack<String>() {

					@Override
					public void onFailure(HttpException error, String msg) {
						showErrorLayout(-1, "请求出错", null);
						dismissLoadingDialog();
					}

					@Override
					public void onStart() {
						super.onStart();
						showLoadingDialog();
						dismissErrorLayout();
					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						dismissErrorLayout();
						dismissLoadingDialog();
						if (responseInfo.result == null || "".equals(responseInfo.result)
								|| "noresult".equals(responseInfo.result)) {
							return;
						}
						// If any key is missing, getString throws, the "failed" toast appears and
						// initView is never called, so the button stays unwired.
						bean = new ProductDetailBean();
						try {

							JSONObject jsons = new JSONObject(responseInfo.result);
							bean.canbuy = jsons.getString("Canbuy");
							bean.productId = jsons.getString("Id");
							bean.productName = jsons.getString("Warename");
							bean.productPrice = jsons.getString("Price");
							bean.pic = jsons.getString("Pic");
							bean.totalCount = jsons.getString("Totalcount");
							bean.leftCount = jsons.getString("Leftcount");
							bean.tradeTypeId = jsons.getString("Tradetypeid");
							bean.tradeTypeName = jsons
									.getString("Tradetypename");
							bean.tradeMemo = jsons.getString("Tradememo");
							bean.description = jsons.getString("Description");

							bean.enDescription = jsons
									.getString("Endescription");
							bean.enTradeMemo = jsons.getString("Entradememo");
							bean.enTradeTypeName = jsons
									.getString("Entradetypename");
							bean.enWareName = jsons.getString("Enwarename");

							initView();
						} catch (Exception e) {
							toastShort(R.string.failed);
						}

					}

				});

	}

	/**
	 * Called again after each address load; every call builds a fresh adapter and PopupWindow over
	 * the current addresses.
	 */
	private void initPop() {
		View v = LayoutInflater.from(ProductDetailActivity.this).inflate(
				R.layout.select_address_layout, null);
		ListView addressListView = (ListView) v.findViewById(R.id.address_lv);
		ImageView closeIv = (ImageView) v.findViewById(R.id.close_iv);
		maa = new MyAddressAdapter();
		addressListView.setAdapter(maa);
		closeIv.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				addressPop.dismiss();

			}
		});

		addressListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// The row position indexes addresses directly, and that entry's Id becomes
				// receivedetailid.
				goChange(addresses.get(position).Id);
				addressPop.dismiss();
			}
		});

		// The popup is focusable and its background is set, so it can be dismissed by touches
		// outside it.
		addressPop = new PopupWindow(v, ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT, true);
		addressPop
				.setBackgroundDrawable(getResources().getDrawable(R.drawable.no));

		addressPop.setAnimationStyle(R.style.mystyle);
	}

	/**
	 * Uses its own HttpUtils with a 200-second timeout, and cache expiry 0 so a cached reply is
	 * not reused.
	 */
	private void getAddress() {
		String url = "https://app.vendor.example/appPort/GetReceivedetails";
		HttpUtils http = new HttpUtils(200 * 1000);
		RequestParams params = new RequestParams("UTF-8");
		params.addBodyParameter("memberid", uib.Memberid);
		http.configDefaultHttpCacheExpiry(0);
		http.send(com.lidroid.xutils.http.client.HttpRequest.HttpMethod.POST,
				url, params, new RequestCallBack<String>() {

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
						ArrayList<AddressinfoBean> list = (ArrayList<AddressinfoBean>) AnalysisJsonUtil
								.getAdressBean(responseInfo.result);
						// A null or empty list means the member has no address, so the popup is
						// not shown.
						if (list == null || list.size() == 0) {
							toastShort(R.string.youMustFirstAddAddress);
						} else {
							// The list is replaced and the popup rebuilt so the new adapter
							// reflects these addresses.
							addresses.clear();
							addresses.addAll(list);
							initPop();
							// Anchored to the root layout because no clicked view is available in
							// this callback.
							addressPop.showAtLocation(allLayout,
									Gravity.BOTTOM, 0, 0);
						}
					}
				});
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back always finishes; RESULT_OK is set only while the success overlay is showing.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (changeSucLayout.getVisibility() == View.VISIBLE) {
				changeSucLayout.setVisibility(View.GONE);
				setResult(RESULT_OK);
				finish();
			} else
				finish();
		}
		return super.onKeyDown(keyCode, event);
	}
	/**
	 * Binds the addresses list to receive_address_item rows; getItem returns the position, not the
	 * bean.
	 */
	private class MyAddressAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return addresses.size();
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
			ViewHolder vh;
			if (convertView == null) {
				vh = new ViewHolder();
				convertView = LayoutInflater.from(ProductDetailActivity.this)
						.inflate(R.layout.receive_address_item, null);
				vh.tv_default = (TextView) convertView
						.findViewById(R.id.tv_default);
				vh.tv_receive_address = (TextView) convertView
						.findViewById(R.id.tv_receive_address);
				vh.tv_receive_name = (TextView) convertView
						.findViewById(R.id.tv_receive_name);

				convertView.setTag(vh);
			} else {
				vh = (ViewHolder) convertView.getTag();
			}
			// InUse "1" marks the default address and shows its label.
			if (addresses.get(position).InUse.equals("1")) {
				vh.tv_default.setVisibility(View.VISIBLE);
			} else {
				vh.tv_default.setVisibility(View.GONE);
			}
			vh.tv_receive_name
					.setText(addresses.get(position).Receviename);
			// Province, city, area and street are joined with no separator.
			vh.tv_receive_address.setText(addresses.get(position).ProvinceName
					+ addresses.get(position).CityName
					+ addresses.get(position).AreaName
					+ addresses.get(position).Address);

			return convertView;
		}

		private class ViewHolder {
			TextView tv_default;
			TextView tv_receive_address;
			TextView tv_receive_name;
		}
	}
}
