/*
 * Shows stations near the user as a pull-to-refresh list or as markers on a Baidu map, with
 * filters for district and station type. onCreate fetches the station types and starts Baidu
 * location. The first location fix stores the city and coordinates in UserConstants and calls
 * getCityID, which turns the city name into an id and then loads a page of stations. Results go
 * into the static stations list, which the list adapter, the map markers (their zIndex is the list
 * index) and the info popup all index into. The filter grid, onRefresh and onLoadMore pick one of
 * four query paths from currentArea and currentType. Tapping a marker or a row's "to here" button
 * opens a bottom popup that starts navigation in the Baidu Map app, or on the web when the app
 * call throws.
 */
package com.valvarel.haierwireless.location;

import android.content.Intent;
import android.graphics.drawable.PaintDrawable;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.MyLocationConfiguration;
import com.baidu.mapapi.map.MyLocationData;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.navi.BaiduMapNavigation;
import com.baidu.mapapi.navi.NaviParaOption;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.valvarel.haierwireless.ExitApplication;
import com.valvarel.haierwireless.MyApplication;
import com.valvarel.haierwireless.R;
import com.valvarel.haierwireless.activitys.BaseActivity;
import com.valvarel.haierwireless.beans.StationBean;
import com.valvarel.haierwireless.beans.StationTypeBean;
import com.valvarel.haierwireless.content.UserConstants;
import com.valvarel.haierwireless.refresh.XListView;
import com.valvarel.haierwireless.user.SelectCityActivity;
import com.valvarel.haierwireless.utils.AnalysisJsonUtil;
import com.valvarel.haierwireless.utils.DateUtil;
import com.valvarel.haierwireless.utils.DensityUtil;
import com.valvarel.haierwireless.utils.Tools;
import com.valvarel.haierwireless.views.RoundImageView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AddressActivity extends BaseActivity implements
		XListView.IXListViewListener, PopupWindow.OnDismissListener, View.OnClickListener {
	/**
	 * Values of currentAction: a pull-down refresh replaces the list with the page that arrives,
	 * and a pull-up load appends that page.
	 */
	private static final int PULL_DOWN_REFRESH = 0;
	private static final int PULL_UP_DOWNLOAD = 1;
	@ViewInject(R.id.webViewFrameLayout)
	private FrameLayout webViewFrameLayout;// webView的布局文件
	@ViewInject(R.id.all_layout)
	private LinearLayout all_layout;
	@ViewInject(R.id.tv_list)
	private TextView tv_list;
	@ViewInject(R.id.tv_map)
	private TextView tv_map;
	@ViewInject(R.id.ll_list)
	private LinearLayout ll_list;
	@ViewInject(R.id.ll_map)
	private LinearLayout ll_map;
	@ViewInject(R.id.tv_quancheng)
	private TextView tv_quancheng;
	@ViewInject(R.id.tv_shaixuan)
	private TextView tv_shaixuan;
	@ViewInject(R.id.rl_quancheng)
	private LinearLayout rl_quancheng;
	@ViewInject(R.id.rl_shaixuan)
	private LinearLayout rl_shaixuan;
	@ViewInject(R.id.iv_quancheng_errow)
	private ImageView iv_quancheng_errow;
	@ViewInject(R.id.iv_char_errow)
	private ImageView iv_char_errow;
	/**
	 * Started in initBaiduMap, then stopped after the first fix in MyLocationListenner and again
	 * in onDestroy.
	 */
	private LocationClient mLocClient;
	public MyLocationConfiguration.LocationMode mCurrentMode;
	private BaiduMap mBaiduMap;
	private GridView gridView;
	private RelativeLayout rl_local_city;
	private TextView tv_local_city;
	@ViewInject(R.id.webview)
	private WebView mWebView;//导航页面
	/**
	 * Selects which header setHeadText updates: 1 is the area header (tv_quancheng) and 2 is the
	 * type header (tv_shaixuan).
	 */
	private int idx = 0;
	/**
	 * Time of the last back press that showed the exit toast; a second press less than 2000 ms
	 * later exits the app.
	 */
	private long exitTime;
	private MyStationadapter msa;

	/**
	 * Static, so it outlives this activity instance and is shared by every reader. List rows,
	 * marker zIndex values and the popup all use its indices, so its order must not change between
	 * drawing markers and handling a marker tap.
	 */
	public static List<StationBean> stations = new ArrayList<StationBean>();
	public static int REQUEST_SELECT_CITY = 1002;
	private PopupWindow popupWindow;
	private int screenWidth;
	private GridAdapter adapter;
	/**
	 * District names for the current city. The area grid puts the whole-city cell first, so grid
	 * position p shows gridareas[p - 1].
	 */
	private String[] gridareas;
	private PopupWindow addressPop;// 地图界面弹出pop
	@ViewInject(R.id.rl_newactivity)
	private LinearLayout rl_newactivity;
	@ViewInject(R.id.tv_newactivity)
	private TextView tv_newactivity;
	@ViewInject(R.id.ll_map_1)
	private LinearLayout ll_map_1;
	@ViewInject(R.id.v_list_divider)
	private View v_list_divider;
	@ViewInject(R.id.v_map_divider)
	private View v_map_divider;
	@ViewInject(R.id.ll_station_1)
	private LinearLayout ll_station_1;
	@ViewInject(R.id.xlv_station)
	private XListView xlv_station;
	/**
	 * True while the list pane is shown. When it is false, each station page that arrives also
	 * redraws the map markers.
	 */
	private boolean isList = true;
	/**
	 * Once GetAllStationType succeeds, index 0 holds a null placeholder so that type-grid
	 * positions equal list indices. Position 0 means "all types" and never reads its entry. Until
	 * then the list is empty.
	 */
	private List<StationTypeBean> types = new ArrayList<StationTypeBean>();
	private NaviParaOption para;
	private int currentAction = PULL_DOWN_REFRESH;

	/**
	 * Holds either a city id or an area id, whichever lookup ran last. The station queries send it
	 * as cityid or areaid.
	 */
	public String ID = "";
	public String typeID = "";
	/**
	 * 1-based page number sent to the station queries. Filter changes and refreshes reset it to 1,
	 * and onLoadMore increments it before querying.
	 */
	public int page = 1;
	/**
	 * 1 when the popup grid lists districts, 2 when it lists types. GridAdapter and the grid click
	 * handler both branch on it.
	 */
	public int currentGridview = 1;
	/**
	 * currentType is 1 for all types and 2 for one type; currentArea is 1 for the whole city and 2
	 * for one district. Each pair maps to one of four query paths: city without a type, city with
	 * typeID, area without a type, or area with typeID.
	 */
	public int currentType = 1;// 全部类型=1
	public int currentArea = 1;// 全城=1
	public int currentindex1 = -1;
	/**
	 * Type-grid position last chosen, or -1 if none has been chosen. An area-grid click uses it to
	 * recover the type id, because that click's own position refers to the district grid.
	 */
	public int currentindex2 = -1;
	/**
	 * When true, the next station response clears the list before merging, even if the response is
	 * empty. The response handler then resets it to false.
	 */
	private boolean isRefresh = false;// '刷新为true

	public MyLocationListenner myListener = new MyLocationListenner();// 定位监听器
	private MapView mMapView;// 地图控件
	/**
	 * Lets only the first location fix centre the map, store the city and start the first station
	 * load.
	 */
	private boolean isFirstLoc = true;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.address_tab_layout);
		ViewUtils.inject(this);
		// Stays visible until the first location fix dismisses it in MyLocationListenner.
		this.showLoadingDialog(R.string.Positioning);
		initScreenWidth();
		// Runs in parallel with location, so the type list may still be empty when the first
		// station page loads.
		GetAllStationType();
		rl_quancheng.setOnClickListener(this);
		rl_shaixuan.setOnClickListener(this);
		rl_newactivity.setOnClickListener(this);
		iv_quancheng_errow.setOnClickListener(this);
		iv_char_errow.setOnClickListener(this);
		ll_list.setOnClickListener(this);
		ll_map.setOnClickListener(this);
		xlv_station.setPullLoadEnable(true);
		xlv_station.setXListViewListener(this);
		msa = new MyStationadapter();
		xlv_station.setAdapter(msa);

		// Must run before onClickMethod, which attaches a marker listener to the mBaiduMap
		// assigned here.
		initBaiduMap();
		onClickMethod();
	}

	// 对点击方法进行监听
	private void onClickMethod() {
		xlv_station.setOnItemClickListener(new AdapterView.OnItemClickListener() {// listview的点击方法
					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						Intent intent = new Intent(AddressActivity.this,
								StationDetailActivity.class);
						// Positions are offset by one: row 0 of this list is not a station, so row
						// 1 maps to stations[0].
						intent.putExtra("StationBean", stations.get(position - 1));
						startActivity(intent);
					}
				});
		mBaiduMap.setOnMarkerClickListener(new BaiduMap.OnMarkerClickListener() {

			@Override
			public boolean onMarkerClick(Marker marker) {
				// The marker's zIndex was set to the station's index in stations when it was
				// drawn, so it leads back to the bean.
				final StationBean stationBean = stations.get(marker
						.getZIndex());
				initPop(stationBean);
				addressPop.showAtLocation(all_layout, Gravity.BOTTOM, 0,
						DensityUtil.dip2px(getApplicationContext(), 56));
				// Returning false leaves the map free to also run its default handling of the tap.
				return false;
			}
		});
	}
	private void initBaiduMap() {
		mCurrentMode = MyLocationConfiguration.LocationMode.NORMAL;
		mMapView = (MapView) findViewById(R.id.bmapView);
		mBaiduMap = mMapView.getMap();
		mBaiduMap.setMyLocationEnabled(true);// 开启定位图层
		mLocClient = new LocationClient(getApplicationContext());
		mLocClient.registerLocationListener(myListener);
		LocationClientOption option = new LocationClientOption();
		option.setOpenGps(true);
		// Asks for Baidu's bd09ll latitude/longitude so fixes match the map's coordinates. The
		// address flag is needed for location.getCity() to be filled in the listener.
		option
				.setCoorType("bd09ll");
		option.setIsNeedAddress(true);
		mLocClient.setLocOption(option);
		// Fixes are delivered to myListener.onReceiveLocation.
		mLocClient.start();
	}

	/**
	 * 获取所有类型
	 */
	private void GetAllStationType() {
		String url = "https://api.charging.example/appPort/GetAllStationType";
		// The argument is the connection timeout in milliseconds (200 seconds). Cache expiry 0
		// makes each POST go to the server instead of an xUtils cached reply.
		HttpUtils http = new HttpUtils(200000);
		RequestParams params = new RequestParams("UTF-8");
		http.configDefaultHttpCacheExpiry(0);
		http.send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBack<String>() {
			@Override
			public void onFailure(HttpException httpException, String faile) {
				toastShort(faile);
			}

			@Override
			public void onStart() {
				showLoadingDialog();
			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				// A body of "noresult" is treated like no data, and the type list is left as it
				// was.
				if (responseInfo.result != null
						&& !responseInfo.result.trim().equals("noresult")) {
					dismissLoadingDialog();
					types = AnalysisJsonUtil
							.getAllStationTypeBean(responseInfo.result);
					// Shifts the fetched types up by one so grid position n reads types.get(n).
					// For example, five fetched types become a six-item list with null at 0.
					types.add(0, null);
				}
			}
		});
	}

	/**
	 * 根据当前城市名称获取cityId
	 * 
	 * @param typeId
	 * 站点类型id，为null时不按类型筛选
	 */
	public void getCityID(final String typeId) {
		String url = "https://api.charging.example/appPort/GetCityInfoByName";
		HttpUtils http = new HttpUtils(200000);
		RequestParams params = new RequestParams("UTF-8");
		// The city name is read from the area header, so the header must show a city name, not a
		// district, when this is called.
		params.addBodyParameter("cityname", tv_quancheng.getText()
				.toString().trim());
		http.configDefaultHttpCacheExpiry(0);
		http.send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBack<String>() {
			@Override
			public void onFailure(HttpException httpException, String faile) {
				toastShort(faile);
				dismissLoadingDialog();
				stopToRefresh();
			}

			@Override
			public void onStart() {
				showLoadingDialog();
			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				if (responseInfo.result != null
						&& !responseInfo.result.trim().equals("noresult")) {
					JSONObject jsons;
					try {
						jsons = new JSONObject(responseInfo.result);
						// "Has" equal to "1" stores CityId in ID and chains to the city station
						// query with the same typeId. Any other value only shows a toast.
						if (jsons.optString("Has").equals("1")) {
							ID = jsons.optString("CityId");
							GetCityStationsByPageAndType(typeId);// 返回城市列表
						} else {
							toastShort(R.string.requestIsLessThanID);
							dismissLoadingDialog();
						}
					} catch (Exception e) {
						toastShort(R.string.errorNetworkRequest);
					}
				}
			}
		});
	}

	/**
	 * 根据名称获取该城市的areaID
	 * 
	 * @param typeId
	 * 站点类型id，为null时不按类型筛选
	 */
	public void getAreaID(final String typeId) {
		String url = "https://api.charging.example/appPort/GetAreaInfoByName";
		HttpUtils http = new HttpUtils(200000);
		RequestParams params = new RequestParams("UTF-8");
		// The grid click writes the chosen district into tv_quancheng before calling this, so the
		// header text is the district name that gets sent.
		params.addBodyParameter("areaname", tv_quancheng.getText()
				.toString().trim());
		http.configDefaultHttpCacheExpiry(0);
		http.send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBack<String>() {
			@Override
			public void onFailure(HttpException httpException, String faile) {
				dismissLoadingDialog();
			}

			@Override
			public void onStart() {
				showLoadingDialog();
			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				dismissLoadingDialog();
				if (responseInfo.result != null
						&& !responseInfo.result.trim().equals("noresult")) {
					JSONObject jsons;
					try {
						jsons = new JSONObject(responseInfo.result);

						// getString throws if "Has" is absent, and the catch below turns that into
						// the network-error toast.
						if (jsons.getString("Has").equals("1")) {
							ID = jsons.optString("Id");
							GetAreaStationsByPageAndType(typeId);// 根据areaId和类型
																	// 返回列表
						} else {
							toastShort(R.string.requestIsLessThanID);
						}
					} catch (Exception e) {
						toastShort(R.string.errorNetworkRequest);
					}
				}
			}
		});
	}

	/**
	 * 初始化弹出的Pop
	 */
	private void initPop(final StationBean stationBean) {
		// Builds a new popup for each call and stores it in addressPop. Callers show it right
		// after, and goIntoWebBaiduMap dismisses it.
		View v = LayoutInflater.from(this).inflate(R.layout.map_info_pop, null);
		TextView tv_name = (TextView) v.findViewById(R.id.tv_name);
		TextView tv_dist = (TextView) v.findViewById(R.id.tv_dist);
		TextView tv_address = (TextView) v.findViewById(R.id.tv_address);
		TextView tv_nav = (TextView) v.findViewById(R.id.tv_nav);
		tv_nav.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Without coordinates the tap does nothing.
				if (stationBean.Latitude == null || stationBean.Longitude == null)
					return;
				startNavi(Double.parseDouble(stationBean.Latitude), Double
						.parseDouble(stationBean.Longitude));
			}
		});

		if (MyApplication.isChinese) {
			tv_name.setText(stationBean.Name);
			tv_address.setText(stationBean.Address);
		} else {
			tv_name.setText(stationBean.Enname);
			tv_address.setText(stationBean.Enaddress);
		}
		if (stationBean.Distance != null) {
			// Distance is taken as metres and shown in km to one decimal. For example, "1234"
			// becomes 1.234, then Math.round(12.34) = 12, giving "1.2km". A value of "1250" rounds
			// 12.5 up to 13, giving "1.3km".
			float fdis = Float.parseFloat(stationBean.Distance) / 1000;
			float num = (float) (Math.round(fdis * 10)) / 10;
			tv_dist.setText(num + "km");
		}
		addressPop = new PopupWindow(v, ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT, true);
		addressPop.setBackgroundDrawable(getResources().getDrawable(
				R.drawable.no));
		addressPop.setAnimationStyle(R.style.mystyle);
	}

	private void GetAreaStationsByPageAndType(String typeId) {
		String url = "https://api.charging.example/appPort/GetAreaStationsByPageAndType";
		HttpUtils http = new HttpUtils(200000);
		RequestParams params = new RequestParams("UTF-8");
		params.addBodyParameter("areaid", ID);
		// Leaving out typeid makes this an untyped query, used for the "all types" filter.
		if (typeId != null)
			params.addBodyParameter("typeid", typeId + "");
		params.addBodyParameter("page", page + "");
		// These are the coordinates saved at the first fix; the server presumably uses them for
		// each station's Distance.
		params.addBodyParameter("gpslong", UserConstants.longitude + "");
		params.addBodyParameter("gpslat", UserConstants.latitude + "");

		http.configDefaultHttpCacheExpiry(0);
		http.send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBack<String>() {
			@Override
			public void onFailure(HttpException httpException, String faile) {
				dismissLoadingDialog();
			}

			@Override
			public void onStart() {
				showLoadingDialog();
			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				dismissLoadingDialog();
				// The cast expects getStationBean to return an ArrayList.
				ArrayList<StationBean> templist = (ArrayList<StationBean>) AnalysisJsonUtil
						.getStationBean(responseInfo.result);
				// Worked cases: a refresh with an empty reply leaves an empty list and shows the
				// toast. A load-more with an empty reply keeps the existing rows and shows the
				// same toast. A non-empty reply replaces the list on PULL_DOWN_REFRESH and is
				// appended on PULL_UP_DOWNLOAD.
				if (isRefresh) {
					stations.clear();// 如果数据是刷新
					msa.notifyDataSetChanged();
				}
				if (templist == null || templist.size() == 0) {
					toastShort(R.string.noMoreInformation);
				} else {
					if (currentAction == PULL_DOWN_REFRESH) {
						stations.clear();
						stations.addAll(templist);
						msa.notifyDataSetChanged();
					} else if (currentAction == PULL_UP_DOWNLOAD) {
						stations.addAll(templist);
						msa.notifyDataSetChanged();
					}
				}
				isRefresh = false;
				// Ends both the refresh and the load-more indicators, whichever one started the
				// request.
				stopToRefresh();
				// Keeps the markers in step with the list when the map pane is showing.
				if (!isList)
					showStationMarkers();
			}
		});
	}


	/**
	 * Mirrors GetAreaStationsByPageAndType except that it sends ID as cityid. Any change to the
	 * merge logic has to be made in both.
	 */
	private void GetCityStationsByPageAndType(final String typeId) {

		String url = "https://api.charging.example/appPort/GetCityStationsByPageAndType";
		HttpUtils http = new HttpUtils(200000);
		RequestParams params = new RequestParams("UTF-8");
		params.addBodyParameter("cityid", ID);
		if (typeId != null)
			params.addBodyParameter("typeid", typeId + "");
		params.addBodyParameter("page", page + "");
		params.addBodyParameter("gpslong", UserConstants.longitude + "");
		params.addBodyParameter("gpslat", UserConstants.latitude + "");

		http.configDefaultHttpCacheExpiry(0);
		http.send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBack<String>() {
			@Override
			public void onFailure(HttpException httpException, String faile) {
				dismissLoadingDialog();
			}

			@Override
			public void onStart() {
				showLoadingDialog();
			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				dismissLoadingDialog();
				ArrayList<StationBean> templist = (ArrayList<StationBean>) AnalysisJsonUtil
						.getStationBean(responseInfo.result);
				if (isRefresh) {
					stations.clear();// 如果数据是刷新
					msa.notifyDataSetChanged();
				}
				if (templist == null || templist.size() == 0) {
					toastShort(R.string.noMoreInformation);
				} else {
					if (currentAction == PULL_DOWN_REFRESH) {
						stations.clear();
						stations.addAll(templist);
						msa.notifyDataSetChanged();
					} else if (currentAction == PULL_UP_DOWNLOAD) {
						stations.addAll(templist);
						msa.notifyDataSetChanged();
					}
				}
				isRefresh = false;
				stopToRefresh();
				if (!isList)
					showStationMarkers();
			}
		});
	}

	/** 地图上每个当前站点一个标记 */
	private void showStationMarkers() {
		// Removes every overlay, including a single marker drawn by toHereMap, before redrawing
		// one marker per station.
		mBaiduMap.clear();
		// 在百度地图上添加标记
		for (int i = 0; i < stations.size(); i++) {
			// Latitude and Longitude are parsed from strings, so each station needs numeric values
			// here.
			LatLng point = new LatLng(Double
					.parseDouble(stations.get(i).Latitude), Double
					.parseDouble(stations.get(i).Longitude));
			BitmapDescriptor bitmap = BitmapDescriptorFactory
					.fromResource(R.drawable.icon_gcoding);
			OverlayOptions option;
			if (MyApplication.isChinese)
				option = new MarkerOptions().position(point)
						.icon(bitmap).title(stations.get(i).Name)
						.zIndex(i);
			else
				option = new MarkerOptions().position(point)
						.icon(bitmap).title(stations.get(i).Enname)
						.zIndex(i);

			mBaiduMap.addOverlay(option);

		}
	}

	private void startNavi(Double latitude, Double longitude) {
		// The start point is the location stored at the first fix.
		LatLng pt1 = new LatLng(UserConstants.latitude, UserConstants.longitude);
		LatLng pt2 = new LatLng(latitude, longitude);

		// 构建 导航参数 NaviParaOption对象，设置路径的起点/终点的名字，起点/终点经纬度
		para = new NaviParaOption().startPoint(pt1).startName("从这里开始")
				.endPoint(pt2).endName("到这里结束");
		double lat1 = pt1.latitude;
		double lon1 = pt1.longitude;
		double lat2 = pt2.latitude;
		double lon2 = pt2.longitude;

		openWebViewOrBaiduMap(lat1, lon1, lat2, lon2);
	}

	private void openWebViewOrBaiduMap(double lat1, double lon1,
			double lat2, double lon2) {
		
		try {
			// Tries the Baidu Map app first. If that call throws, it falls back to Baidu's web
			// navigation when Tools reports a browser, and otherwise shows a toast.
			BaiduMapNavigation.openBaiduMapNavi(para, this);
		} catch (Exception e) {
			boolean hasBrowser = Tools.getInstance().hasBrowser(activity);
			if (hasBrowser)
				BaiduMapNavigation.openWebBaiduMapNavi(para, this);
			else
				toastShort(R.string.noHasBrowser);
		}
	}

	private void goIntoWebBaiduMap(String url) {
		// addressPop must already exist, so this assumes an info popup was built earlier.
		addressPop.dismiss();
		webViewFrameLayout.setVisibility(View.VISIBLE);
		mWebView = (WebView) webViewFrameLayout.findViewById(R.id.webview);
		mWebView.requestFocus();
		mWebView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String urls) {
				// Loads each followed link in this same WebView instead of handing it to another
				// app.
				view.loadUrl(urls);
				// return false代表应用程序传递 URL 到 WebView 中，
				// 而 return true 在本应用程序内，通过 WebView 显示 URL
				return true;
			}
		});
		WebSettings settings = mWebView.getSettings();
		// 启用localStorage 和 sessionStorage
		settings.setDomStorageEnabled(true);
		// 设置是否允许WebView使用JavaScript,脚本
		settings.setJavaScriptEnabled(true);
		// 优先使用缓存
		settings.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
		mWebView.loadUrl(url);
		mWebView.setWebChromeClient(new WebChromeClient() {
			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				// The loading dialog shows the percentage until progress reaches 100, then closes.
				if (newProgress == 100) {
					closeDialog();
				} else {
					openDialog(newProgress);
				}
			}

			private void openDialog(int newProgress) {
				showLoadingDialog(newProgress + "%");

			}

			private void closeDialog() {
				dismissLoadingDialog();
			}
		});
	}

	@Override
	protected void onDestroy() {
		// 退出时销毁定位
		super.onDestroy();
		// Teardown order: stop location, turn off the location layer, destroy the map, then null
		// mMapView. MyLocationListenner checks mMapView for null, so a late fix is ignored.
		mLocClient.stop();
		// 关闭定位图层
		mBaiduMap.setMyLocationEnabled(false);
		mMapView.onDestroy();
		mMapView = null;
	}

	@Override
	protected void onResume() {
		super.onResume();
		// 在activity执行onResume时执行mMapView. onResume ()，
		// 实现地图生命周期管理
		mMapView.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
		// 在activity执行onPause时执行mMapView. onPause ()，
		// 实现地图生命周期管理
		mMapView.onPause();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		// -1 is Activity.RESULT_OK.
		if (resultCode == -1 && requestCode == REQUEST_SELECT_CITY) {
			if (data.getStringExtra("mCurrentCityName") != null) {
				tv_quancheng
						.setText(data.getStringExtra("mCurrentCityName"));
				UserConstants.currentCity = data
						.getStringExtra("mCurrentCityName");
				// Reloads the whole city for the new name with no type id, whatever currentType
				// holds.
				isRefresh = true;
				this.getCityID(null);// 返回城市列表
				currentArea = 1;// 全城
				popupWindow.dismiss();
			}
		}
	}

	private void showPopupWindow(View v, int flag) {
		// A new popup and grid are built each time the area or type header is tapped.
		popupWindow = new PopupWindow(this);
		View mView = LayoutInflater.from(this).inflate(
				R.layout.windows_popupwindow, null);
		gridView = (GridView) mView.findViewById(R.id.gv);
		rl_local_city = (RelativeLayout) mView
				.findViewById(R.id.rl_local_city);
		tv_local_city = (TextView) mView.findViewById(R.id.tv_local_city);
		// Taps on the local-city row go to onClick's rl_local_city case, which opens city
		// selection.
		rl_local_city.setOnClickListener(this);
		switch (flag) {
		// Flag 1 is the area grid, which shows the current city in the local-city row. Flag 2 is
		// the type grid, which hides that row. In both cases the header arrow is swapped here and
		// restored in onDismiss.
		case 1:
			iv_quancheng_errow.setImageResource(R.drawable.icon_43343434);
			tv_local_city.setText(UserConstants.currentCity);
			adapter = new GridAdapter();
			break;
		case 2:
			iv_char_errow.setImageResource(R.drawable.icon_43343434);
			rl_local_city.setVisibility(View.GONE);
			adapter = new GridAdapter();
			break;
		default:
			break;
		}
		gridView.setAdapter(adapter);
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Any filter change starts again at page 1 and clears the list when the reply
				// arrives.
				page = 1;
				isRefresh = true;
				if (currentGridview == 1) {
					// 点击全城的pop
					if (position == 0) { // 全城
						currentArea = 1;
						String name = UserConstants.currentCity;
						setHeadText(idx, name);
					} else {
						currentArea = 2;
						String name = gridareas[position - 1];
						setHeadText(idx, name);
					}
				} else if (currentGridview == 2) {
					if (position == 0) {
						currentType = 1;// 全部类型
						String name = "全部类型";
						setHeadText(idx, name);

					} else {
						currentType = 2;
						String name;
						if (MyApplication.isChinese) {
							name = types.get(position).Name;
						} else
							name = types.get(position).Enname;
						setHeadText(idx, name);
					}
					currentindex2 = position;
				}

				if (currentArea == 1 && currentType == 1) {
					getCityID(null);// 全城 全部类型
				} else if (currentArea == 1 && currentType == 2) {
					// In an area-grid click, position indexes districts, so the last chosen type
					// position stands in. For example, if type 3 was picked earlier and district 2
					// is now tapped, the request uses types.get(3).Id. In a type-grid click,
					// currentindex2 already equals position.
					position = currentindex2 == -1 ? position : currentindex2;
					getCityID(types.get(position).Id);
					typeID = types.get(position).Id;
				} else if (currentArea == 2 && currentType == 1) {
					getAreaID(null);
				} else {
					position = currentindex2 == -1 ? position : currentindex2;
					typeID = types.get(position).Id;
					getAreaID(types.get(position).Id);

				}
				popupWindow.dismiss();
			}
		});
		// Closing the popup runs onDismiss, which resets both header arrows.
		popupWindow.setOnDismissListener(this);
		popupWindow.setWidth(screenWidth);
		popupWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		popupWindow.setContentView(mView);
		popupWindow.setFocusable(true);
		// Outside-touchable together with a background drawable lets a tap outside the window
		// close it.
		popupWindow.setOutsideTouchable(true);
		popupWindow.setBackgroundDrawable(new PaintDrawable());
		// Anchored just below the header that was tapped.
		popupWindow.showAsDropDown(v);
		popupWindow.update();
	}

	private void setHeadText(int idx, String text) {
		switch (idx) {
		case 1:
			tv_quancheng.setText(text);
			break;
		case 2:
			tv_shaixuan.setText(text);
			break;
		default:
			break;
		}
	}

	@Override
	public void onDismiss() {
		iv_quancheng_errow.setImageResource(R.drawable.icon_435);
		iv_char_errow.setImageResource(R.drawable.icon_435);
	}

	private void initScreenWidth() {
		DisplayMetrics dm = new DisplayMetrics();
		dm = getResources().getDisplayMetrics();
		screenWidth = dm.widthPixels;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ll_list:
			// Switches to the list pane only when the map pane is showing. The web view frame is
			// hidden as well.
			if (!isList) {
				isList = true;
				tv_list.setTextColor(getResources().getColor(
						R.color.low_blue));
				tv_map
						.setTextColor(getResources().getColor(R.color.gray));
				v_list_divider.setVisibility(View.VISIBLE);
				v_map_divider.setVisibility(View.GONE);
				ll_station_1.setVisibility(View.VISIBLE);
				ll_map_1.setVisibility(View.GONE);
				webViewFrameLayout.setVisibility(View.GONE);

			}
			break;
		case R.id.ll_map:
			if (isList) {
				isList = false;
				// Markers are redrawn from the current stations on each switch to the map.
				showStationMarkers();
				tv_map
						.setTextColor(getResources().getColor(
								R.color.low_blue));
				tv_list.setTextColor(getResources().getColor(R.color.gray));
				v_list_divider.setVisibility(View.GONE);
				v_map_divider.setVisibility(View.VISIBLE);
				ll_map_1.setVisibility(View.VISIBLE);
				ll_station_1.setVisibility(View.GONE);
				webViewFrameLayout.setVisibility(View.GONE);
			}
			break;
		case R.id.rl_quancheng:
			idx = 1;
			// In whole-city mode the district list is reloaded for the city shown in the header.
			// In district mode the header holds a district name, so the previous array is kept.
			if (currentArea == 1) {
				gridareas = mDistrictDatasMap.get(tv_quancheng.getText()
						.toString().trim()); // 根据城市数组
				currentGridview = 1;
			} else {
				currentGridview = 1; // 得到市下面的区

			}
			showPopupWindow(findViewById(R.id.rl_quancheng), 1);
			break;
		case R.id.rl_shaixuan:
			idx = 2;
			currentGridview = 2;
			// 得到所有的类型
			showPopupWindow(findViewById(R.id.rl_shaixuan), 2);
			// Runs after the popup is built, so tv_local_city points at this popup's row even
			// though the type grid hides it.
			tv_local_city.setText(UserConstants.currentCity);
			break;
		case R.id.rl_newactivity:// 最新活动
			Intent intent = new Intent(AddressActivity.this,
					LastActivityActivity.class);
			// Passes the current filter state and ids, so the next screen can query with the same
			// filter.
			intent.putExtra("currentArea", currentArea);
			intent.putExtra("currentType", currentType);
			intent.putExtra("typeID", typeID);
			intent.putExtra("ID", ID);
			startActivity(intent);
			break;
		case R.id.rl_local_city:// 定位切换城市
			// Resets paging before city selection; the chosen city comes back through
			// onActivityResult.
			page = 1;
			popupWindow.dismiss();
			Intent intent1 = new Intent(AddressActivity.this,
					SelectCityActivity.class);
			intent1.putExtra("address", "1");
			startActivityForResult(intent1, REQUEST_SELECT_CITY);
			break;
		default:
			break;

		}
	}

	@Override
	public void onRefresh() {
		// Same four-way dispatch as the grid click, but it reuses the stored typeID instead of
		// reading the grid.
		currentAction = PULL_DOWN_REFRESH;
		xlv_station.setPullLoadEnable(true);
		page = 1;
		if (currentArea == 1 && currentType == 1) {

			getCityID(null);// 全城 全部类型
		} else if (currentArea == 1 && currentType == 2) {
			getCityID(typeID);
		} else if (currentArea == 2 && currentType == 1) {
			getAreaID(null);
		} else {
			getAreaID(typeID);

		}
	}

	@Override
	public void onLoadMore() {
		currentAction = PULL_UP_DOWNLOAD;
		xlv_station.setPullLoadEnable(true);
		// The page is advanced before the request. For example, with page 1 shown, a pull-up asks
		// for page 2 and appends it.
		page++;
		if (currentArea == 1 && currentType == 1) {

			getCityID(null);// 全城 全部类型
		} else if (currentArea == 1 && currentType == 2) {
			getCityID(typeID);
		} else if (currentArea == 2 && currentType == 1) {
			getAreaID(null);
		} else {
			getAreaID(typeID);
		}
	}

	private void stopToRefresh() {
		xlv_station.stopRefresh();
		xlv_station.stopLoadMore();
		// Stamps the list's last-refresh time with the current date and time.
		xlv_station.setRefreshTime(DateUtil.getNowDate("yyyy-MM-dd HH:mm:ss"));
	}
	
	/**
	 * 获得百度地图的数据
	 */
	public void getBaiduNaviCoordinates(String url){
			HttpUtils http=new HttpUtils(200000);
			RequestParams params=new RequestParams("UTF-8");
			http.configDefaultHttpCacheExpiry(0);
			// Expects a JSON reply with "status" and a "result" array. When status is "0", entries
			// 0 and 1 give the x/y of the start and end points.
			http.send(HttpRequest.HttpMethod.GET, url, params, new RequestCallBack<String>() {
				
				@Override
				public void onStart() {
				}
				
				@Override
				public void onFailure(HttpException httpException, String faile) {
				}
				
				@Override
				public void onSuccess(ResponseInfo<String> responseInfo) {
					try {
						JSONObject object = new JSONObject(responseInfo.result);
						String status = object.getString("status");
						if("0".equals(status)){
							JSONArray array = object.getJSONArray("result");
							JSONObject obj0 = array.getJSONObject(0);
							JSONObject obj1 = array.getJSONObject(1);
							String x1 = obj0.getString("x");
							String y1 = obj0.getString("y");
							String x2 = obj1.getString("x");
							String y2 = obj1.getString("y");
							// Builds the web navigation address from the start and end x/y and
							// opens it in the in-app WebView.
							String url = "http://daohang.map.baidu.com/mobile/#navi/naving/start="+x1+","+y1+"&endp="+x2+","+y2+"&fromprod=%E6%97%A0%E7%BA%BF%E5%85%85%E7%94%B5/vt=map&state=entry";
							goIntoWebBaiduMap(url);
						}
					} catch (JSONException e) {
						// Malformed or incomplete JSON leads only to this toast.
						toastShort("定位错误");
					}
				}
			});
	}
	

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Back steps through WebView history first, and only when there is none does it go on
			// to the exit check.
			if (mWebView.canGoBack()) {
				mWebView.goBack();
			} else {
				// Double-press to exit. For example, presses at t and t+1500 ms exit, while a
				// second press at t+2500 ms only shows the toast again and restarts the window.
				if (System.currentTimeMillis() - exitTime < 2000) {
					ExitApplication.getInstanse().exit();
				} else {
					toastShort(R.string.ClickExitAgain);
					exitTime = System.currentTimeMillis();
				}
			}
		} else {
			return super.onKeyDown(keyCode, event);
		}
		return true;
	}

	/**
	 * 区域/类型筛选弹窗的网格适配器
	 */
	private class GridAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			// In area mode with no district list the grid is empty. Area mode counts one extra
			// cell for the whole city, so three districts give four cells. Type mode uses
			// types.size() directly because the null placeholder already occupies index 0.
			if (gridareas == null && currentGridview != 2)return 0;
			return currentGridview == 1 ? gridareas.length + 1
					: currentGridview == 2 ? types.size() : gridareas.length + 1;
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
			Holder mHolder;
			if (convertView == null) {
				mHolder = new Holder();
				convertView = LayoutInflater.from(AddressActivity.this)
						.inflate(R.layout.shaixuan_item, null);
				mHolder.tv = (TextView) convertView
						.findViewById(R.id.tv_item_shaixuan);
				convertView.setTag(mHolder);
			} else {
				mHolder = (Holder) convertView.getTag();
			}
			// Cell 0 is the "everything" choice: the current city in area mode, or "all types" in
			// type mode.
			if (position == 0) {
				if (currentGridview == 1) {
					mHolder.tv.setText(UserConstants.currentCity);
				} else if (currentGridview == 2) {
					mHolder.tv.setText("全部类型");
				}

			}
			else {
				if (currentGridview == 1) {
					// Offset by one, because cell 0 is the whole-city choice.
					mHolder.tv.setText(gridareas[position - 1]);
				} else if (currentGridview == 2) {
					if (MyApplication.isChinese)
						mHolder.tv.setText(types.get(position).Name);
					else
						mHolder.tv.setText(types.get(position).Enname);
					
				}
			}
			return convertView;
		}
		private class Holder {
			TextView tv;
		}
	}

	/**
	 * 站点adapter
	 */
	private class MyStationadapter extends BaseAdapter {

		private ImageLoader imageLoader;

		public MyStationadapter() {
			// Sets up the shared ImageLoader with default settings before any row asks it to
			// display an image.
			imageLoader = ImageLoader.getInstance();
			imageLoader.init(ImageLoaderConfiguration
					.createDefault(AddressActivity.this));
		}

		@Override
		public int getCount() {
			return stations.size();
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
		public View getView(final int position, View convertView, ViewGroup parent) {
			ViewHolder vh;
			if (convertView == null) {
				vh = new ViewHolder();
				convertView = LayoutInflater.from(AddressActivity.this)
						.inflate(R.layout.station_item, null);
				vh.iv_logo = (RoundImageView) convertView
						.findViewById(R.id.iv_logo);
				vh.tv_Enname = (TextView) convertView
						.findViewById(R.id.tv_Enname);
				vh.tv_Address = (TextView) convertView
						.findViewById(R.id.tv_Address);
				vh.tv_Distance = (TextView) convertView
						.findViewById(R.id.tv_Distance);
				vh.tv_tohere = (TextView) convertView
						.findViewById(R.id.tv_tohere);
				convertView.setTag(vh);
			} else {
				vh = (ViewHolder) convertView.getTag();
			}
			// Loads the station's Pic into the round logo view using the app's shared display
			// options.
			imageLoader.displayImage(stations.get(position).Pic, vh.iv_logo,
					MyApplication.options_head);
			if (MyApplication.isChinese) {
				vh.tv_Enname.setText(stations.get(position).Name);
				vh.tv_Address.setText(stations.get(position).Address);
			} else {
				vh.tv_Enname.setText(stations.get(position).Enname);
				vh.tv_Address.setText(stations.get(position).Enaddress);
			}

			// Same metres-to-km rounding as initPop. When Distance is null, a recycled row keeps
			// its previous text.
			if (stations.get(position).Distance != null) {
				float fdis = Float.parseFloat(stations.get(position).Distance) / 1000;
				float num = (float) (Math.round(fdis * 10)) / 10;
				vh.tv_Distance.setText(num + "km");
			}

			vh.tv_tohere.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// position is captured when the row is bound, so the tap opens the station
					// that was at that index at binding time.
					final StationBean stationBean = stations.get(position);
					toHereMap(stationBean);
				}
			});
			return convertView;
		}

		private void toHereMap(final StationBean stationBean) {
			// Clears all markers and draws only this station. Its zIndex is its index in stations,
			// so a marker tap still finds it.
			mBaiduMap.clear();

			LatLng point = new LatLng(
					Double.parseDouble(stationBean.Latitude), Double
							.parseDouble(stationBean.Longitude));
			BitmapDescriptor bitmap = BitmapDescriptorFactory
					.fromResource(R.drawable.icon_gcoding);
			OverlayOptions option;
			if (MyApplication.isChinese)
				option = new MarkerOptions().position(point).icon(bitmap)
						.title(stationBean.Name).zIndex(stations.indexOf(stationBean));
			else
				option = new MarkerOptions().position(point).icon(bitmap)
						.title(stationBean.Enname).zIndex(stations.indexOf(stationBean));

			mBaiduMap.addOverlay(option);

			// Switches the tabs to map mode by hand instead of through onClick, so
			// showStationMarkers is not called and only this one marker shows.
			tv_map.setTextColor(getResources().getColor(R.color.low_blue));
			tv_list.setTextColor(getResources().getColor(R.color.gray));
			v_list_divider.setVisibility(View.GONE);
			v_map_divider.setVisibility(View.VISIBLE);
			ll_map_1.setVisibility(View.VISIBLE);
			ll_station_1.setVisibility(View.GONE);
			isList = false;
			// 在底部显示站点信息窗口
			
			initPop(stationBean);
			// The popup sits 56 dp above the bottom edge of the root layout, as in onMarkerClick.
			addressPop.showAtLocation(all_layout, Gravity.BOTTOM, 0,
					DensityUtil.dip2px(getApplicationContext(), 56));
		}

		private class ViewHolder {
			RoundImageView iv_logo;
			TextView tv_Enname;
			TextView tv_Address;
			TextView tv_Distance;
			TextView tv_tohere;
		}
	}

	/**
	 * 定位SDK监听函数
	 */
	public class MyLocationListenner implements BDLocationListener {
		@Override
		public void onReceiveLocation(BDLocation location) {
			// map view 销毁后不在处理新接收的位置
			if (location == null || mMapView == null)
				return;
			// Accuracy and position come from the fix, while the direction is a fixed 100 degrees.
			MyLocationData locData = new MyLocationData.Builder()
					.accuracy(location.getRadius())
					// 此处设置开发者获取到的方向信息，顺时针0-360
					.direction(100).latitude(location.getLatitude())
					.longitude(location.getLongitude()).build();
			mBaiduMap.setMyLocationData(locData);
			// Only the first fix does this work. It dismisses the dialog, centres the map, stores
			// the city and coordinates that the station queries and navigation use, loads the
			// city's districts and starts the first station load. Stopping the client afterwards
			// means no further fixes arrive.
			if (isFirstLoc) {
				dismissLoadingDialog();
				isFirstLoc = false;
				LatLng ll = new LatLng(location.getLatitude(), location
						.getLongitude());
				MapStatusUpdate u = MapStatusUpdateFactory.newLatLng(ll);
				mBaiduMap.animateMapStatus(u);
				UserConstants.localCity = location.getCity();
				UserConstants.currentCity = location.getCity();
				UserConstants.longitude = location.getLongitude();
				UserConstants.latitude = location.getLatitude();
				// When the fix has no city name, a fixed default city is used for both current and
				// local city.
				if (UserConstants.currentCity == null) {
					UserConstants.currentCity = "黄岛市";
					UserConstants.localCity = "黄岛市";
				}
				tv_quancheng.setText(UserConstants.currentCity);
				gridareas = mDistrictDatasMap
						.get(UserConstants.currentCity);
				// The header was set just above, and getCityID reads the city name from it.
				getCityID(null);// 根据名字获取cityId
				mLocClient.stop();// 停止定位
			}
		}
	}
}
