/*
 * Hosts four tab screens in a TabHost, each an Intent to another activity, and restyles the tab
 * row when a tab is chosen by click or by the "curIndex" extra. onCreate injects views, starts the
 * cache, reads a device id, and, when a remembered-password user exists, posts a login check whose
 * Status "0" reply clears the cached user and sets hasforbidFLogin. It then asks for the latest
 * version, opening VersionUpdateActivity when compareVersion says so, and starts a location
 * request whose first fix writes city and coordinates into UserConstants. Injection and
 * CacheManager.init must come before any of the fields or cache reads are used.
 */
package com.valvarel.haierwireless.activitys;

import android.app.ProgressDialog;
import android.app.TabActivity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TabHost;
import android.widget.TextView;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.map.MyLocationConfiguration;
import com.baidu.mapapi.map.MyLocationData;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.valvarel.haierwireless.ExitApplication;
import com.valvarel.haierwireless.R;
import com.valvarel.haierwireless.battery.BattryManagerActivity;
import com.valvarel.haierwireless.beans.UserLoginHistoryBean;
import com.valvarel.haierwireless.beans.UserinfoBean;
import com.valvarel.haierwireless.beans.VerionBean;
import com.valvarel.haierwireless.content.UserConstants;
import com.valvarel.haierwireless.control.ControlMainActivity;
import com.valvarel.haierwireless.location.AddressActivity;
import com.valvarel.haierwireless.user.UserCenterActivity;
import com.valvarel.haierwireless.user.VersionUpdateActivity;
import com.valvarel.haierwireless.utils.AnalysisJsonUtil;
import com.valvarel.haierwireless.utils.CacheManager;
import com.valvarel.haierwireless.utils.Tools;
import com.valvarel.haierwireless.utils.UserLoginDbManager;
import com.valvarel.haierwireless.utils.VersionUtils;

import org.json.JSONObject;

/**
 * @ClassName: MainActivity
 * @Function: 主界面tab容器
 */
public class MainActivity extends TabActivity implements View.OnClickListener {

	/**
	 * Index 0–3 of the shown tab (0 battery, 1 control, 2 address, 3 user), taken from the
	 * "curIndex" extra or from clicks and passed to selectTab.
	 */
	private int selectIndex = 0; // 标识当前选择的Tab

	/**
	 * ViewUtils.inject in onCreate fills these annotated fields from the layout; they are null
	 * until then, so initView must run after injection.
	 */
	@ViewInject(R.id.batery_tv)
	private TextView batery_tv;

	@ViewInject(R.id.batery_iv)
	private ImageView bateryIv;

	@ViewInject(R.id.batery_tab)
	private RelativeLayout bateryRl;

	@ViewInject(R.id.control_tv)
	private TextView control_tv;

	@ViewInject(R.id.control_iv)
	private ImageView controlIv;

	@ViewInject(R.id.control_tab)
	private RelativeLayout controRl;

	@ViewInject(R.id.address_tv)
	private TextView address_tv;

	@ViewInject(R.id.address_iv)
	private ImageView addressIv;

	@ViewInject(R.id.address_tab)
	private RelativeLayout addressRl;

	/**
	 * The user tab has an icon but no text view, so selectTab and initTabRow change only its
	 * image.
	 */
	@ViewInject(R.id.icon3)
	private ImageView userIv;

	@ViewInject(R.id.user_info)
	private RelativeLayout userRl;

	/**
	 * Each tab's content Intent, built in initTab and given to the TabHost, which launches that
	 * activity as the tab's content.
	 */
	private Intent bateryIntent; // Battery
	private Intent userIntent; // User
	private Intent controlIntent;// Control
	private Intent addressIntent;// Address

	private TabHost tabHost;

	private CacheManager cacheManager;

	private LocationClient mLocClient;

	// 定位相关声明
	MyLocationConfiguration.LocationMode mCurrentMode;

	private ProgressDialog dialog;

	/**
	 * Static flags shared with other activities: hasforbidFLogin becomes true on a Status "0"
	 * login reply and false on any other status; the login check runs only when hasRememberPwd
	 * equals "1".
	 */
	public static boolean hasforbidFLogin = false;
	public static String hasRememberPwd = null;
	private VerionBean mVerionBean;
	/**
	 * Copy of BaseActivity.uib taken in onCreate; loginCheck reads its Memberid, so it must be
	 * non-null when the check runs.
	 */
	public static UserinfoBean uib;

	/**
	 * Device id from Tools, sent as the "code" parameter of the login check.
	 */
	public static String uniqCode = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ExitApplication.getInstanse().addActivity(this);

		setContentView(R.layout.activity_main);
		ViewUtils.inject(this);
		// init must come before CacheManager.instance() and the cache reads that follow.
		CacheManager.init(this);
		uniqCode = Tools.getInstance().getAndroidUniqueId(this);
		cacheManager = CacheManager.instance();
		// parseInt throws on a non-numeric extra; a number outside 0–3 matches no case in
		// selectTab, so no tab is highlighted.
		if (getIntent().getStringExtra("curIndex") != null) {
			selectIndex = Integer.parseInt(getIntent().getStringExtra(
					"curIndex"));
		}

		hasRememberPwd = (String) cacheManager.getObject("hasRememberPwd");

		uib = BaseActivity.uib;
		// Without a remembered password or a known user no request is sent, and hasforbidFLogin
		// keeps its previous value.
		if ("1".equals(hasRememberPwd) && uib != null) {
			loginCheck();
		}

		// Tabs and listeners are set up first; the version check and location request both answer
		// later, asynchronously.
		initView();
		getLastestVersion();
		initLocation();
	}

	/*
	 * 校验用户是否在其它手机上登录
	 */
	public void loginCheck() {
		// read user info
		String username_last = (String) cacheManager
				.getObject("USERSKEY_LAST");
		// Stays null when no login history row matches the last cached user name.
		String password = null;

		UserLoginHistoryBean ulhb = UserLoginDbManager.getInstance().getInfo(
				this, username_last);
		if (ulhb != null) {
			password = ulhb.password;
		}

		String url = "https://app.tabhome.example/appPort/LoginByID";
		HttpUtils http = new HttpUtils(200000);
		RequestParams params = new RequestParams("UTF-8");
		params.addBodyParameter("memberid", uib.Memberid);
		params.addBodyParameter("password", password);
		params.addBodyParameter("apptype", "0");
		params.addBodyParameter("code", uniqCode);
		// Cache expiry 0 keeps a stored reply from standing in for a fresh check.
		http.configDefaultHttpCacheExpiry(0L);
		http.send(HttpRequest.HttpMethod.POST, url, params, callBack);
	}

	/**
	 * Callback for loginCheck: failure toasts the error text; success parses the body only when it
	 * is non-null and not "noresult".
	 */
	private RequestCallBack<String> callBack = new RequestCallBack<String>() {

		@Override
		public void onFailure(HttpException httpException, String faile) {
			Tools.getInstance().toastShort(MainActivity.this, faile);
		}

		@Override
		public void onSuccess(ResponseInfo<String> responseInfo) {
			// trim means a body such as " noresult " is skipped too, with nothing shown.
			if (responseInfo.result != null
					&& !responseInfo.result.trim().equals("noresult")) {
				try {
					JSONObject json = new JSONObject(responseInfo.result);

					// getString throws when "Status" is missing, and malformed JSON also throws;
					// both reach the catch and show loginFailed.
					if (json.getString("Status").equals("0")) {
						BaseActivity.uib = null;
						// Stores the now-null user under "UserinfoBean" so the cleared login also
						// holds after restart.
						cacheManager.putObject("UserinfoBean", BaseActivity.uib);
						MainActivity.hasforbidFLogin = true;
					} else {
						MainActivity.hasforbidFLogin = false;
					}
				} catch (Exception e) {
					Tools.getInstance().toastShort(MainActivity.this, R.string.loginFailed);
				}
			}
		}
	};

	public MyLocationListenner myListener = new MyLocationListenner();

	public void initLocation() {
		mCurrentMode = MyLocationConfiguration.LocationMode.NORMAL;
		// 定位初始化
		mLocClient = new LocationClient(getApplicationContext());
		// Registered before start so the first fix reaches the listener.
		mLocClient.registerLocationListener(myListener);

		LocationClientOption option = new LocationClientOption();
		option.setOpenGps(true);// 打开gps
		option.setCoorType("gcj02");// 设置坐标类型
		// Address data is requested so getCity below can return a city; coordinates come back in
		// gcj02.
		option.setIsNeedAddress(true);
		mLocClient.setLocOption(option);
		mLocClient.start();

	}

	/**
	 * 定位SDK监听函数
	 */
	public class MyLocationListenner implements BDLocationListener {

		@Override
		public void onReceiveLocation(BDLocation location) {
			// A null location is ignored and the client keeps running, waiting for another
			// callback.
			if (location == null) {
				return;
			}
			MyLocationData locData = new MyLocationData.Builder()
					.accuracy(location.getRadius())
					// 此处设置开发者获取到的方向信息，顺时针0-360
					.direction(100.0F).latitude(location.getLatitude())
					.longitude(location.getLongitude()).build();
			// Stopping on the first fix makes this a one-shot lookup; later position changes are
			// not tracked.
			mLocClient.stop();

			// Static values read elsewhere; they keep their earlier values until this first fix
			// arrives.
			UserConstants.localCity = location.getCity();
			UserConstants.longitude = location.getLongitude();
			UserConstants.latitude = location.getLatitude();

		}
	}

	private void initView() {
		initTab();

		// Container and icon both route to onClick, so a tap on either selects the tab.
		bateryRl.setOnClickListener(this);
		bateryIv.setOnClickListener(this);

		controRl.setOnClickListener(this);
		controlIv.setOnClickListener(this);

		addressRl.setOnClickListener(this);
		addressIv.setOnClickListener(this);

		userRl.setOnClickListener(this);
		userIv.setOnClickListener(this);
	}

	/*
	 * 获取当前系统最新版本
	 */
	public void getLastestVersion() {
		String url = "https://app.tabhome.example/appPort/GetLatestVersion";
		HttpUtils http = new HttpUtils(200000);

		RequestParams params = new RequestParams("UTF-8");
		params.addBodyParameter("Type", "0");

		http.configDefaultHttpCacheExpiry(0L);

		http.send(HttpRequest.HttpMethod.POST, url, params,
				new RequestCallBack<String>() {
					// onStart and onFailure are empty, so a failed version check is silent.
					@Override
					public void onStart() {
					}

					@Override
					public void onFailure(HttpException httpException, String faile) {
					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						mVerionBean = AnalysisJsonUtil.getVersionBean(responseInfo.result);
						// Has "0" means no update info; any other value, null included, goes on to
						// the version comparison.
						if (mVerionBean != null && !"0".equals(mVerionBean.Has)) {

							String lastedVersion = mVerionBean.Version;
							String currentVersion = Tools.getInstance().getVersion(MainActivity.this);
							// When compareVersion(current, latest) is true, the bean travels as
							// the "version" extra to VersionUpdateActivity.
							if (mVerionBean != null && VersionUtils.compareVersion(currentVersion, lastedVersion)) {
								Intent intent = new Intent(MainActivity.this, VersionUpdateActivity.class);
								intent.putExtra("version", mVerionBean);
								startActivity(intent);
							}
						}
					}
				});

	}

	private void initTab() {

		tabHost = getTabHost();

		bateryIntent = new Intent(this, BattryManagerActivity.class);
		controlIntent = new Intent(this, ControlMainActivity.class);
		addressIntent = new Intent(this, AddressActivity.class);
		userIntent = new Intent(this, UserCenterActivity.class);

		// Tabs are added in order 0–3, matching the indices used by selectTab and onClick; each
		// tag is also its indicator label.
		tabHost.addTab(tabHost.newTabSpec("首页").setIndicator("首页")
				.setContent(bateryIntent));

		tabHost.addTab(tabHost.newTabSpec("设备").setIndicator("设备")
				.setContent(controlIntent));

		tabHost.addTab(tabHost.newTabSpec("地址").setIndicator("地址")
				.setContent(addressIntent));

		tabHost.addTab(tabHost.newTabSpec("我的").setIndicator("我的")
				.setContent(userIntent));

		// Shows the tab named by curIndex, or tab 0 by default.
		selectTab(selectIndex);// 启动当前选中的tab

	}

	private void selectTab(int index) {
		// Resetting all four first leaves only the chosen tab highlighted, e.g. selectTab(2): all
		// gray and normal, then address icon pressed and text low_blue, then tab 2 shown.
		initTabRow();// 把之前选择的恢复原样

		switch (index) {
		case 0:
			bateryIv.setImageResource(R.drawable.tab_btn1_pressed);
			batery_tv.setTextColor(getResources().getColor(R.color.low_blue));
			break;
		case 1:
			controlIv.setImageResource(R.drawable.tab_btn2_pressed);
			control_tv.setTextColor(getResources().getColor(R.color.low_blue));
			break;
		case 2:
			addressIv.setImageResource(R.drawable.tab_btn3_pressed);
			address_tv.setTextColor(getResources().getColor(R.color.low_blue));
			break;
		case 3:
			userIv.setImageResource(R.drawable.tab_btn4_pressed);
			break;
		default:
			break;
		}

		tabHost.setCurrentTab(index);
	}

	private void initTabRow() {
		bateryIv.setImageResource(R.drawable.tab_btn1_normal);
		batery_tv.setTextColor(getResources().getColor(R.color.gray));

		controlIv.setImageResource(R.drawable.tab_btn2_normal);
		control_tv.setTextColor(getResources().getColor(R.color.gray));

		addressIv.setImageResource(R.drawable.tab_btn3_normal);
		address_tv.setTextColor(getResources().getColor(R.color.gray));

		userIv.setImageResource(R.drawable.tab_btn4_normal);
	}

	@Override
	public void onClick(View v) {
		// Each tab's container id and icon id map to the same index; user_info and icon3 share one
		// case through fall-through.
		switch (v.getId()) {
		// 首页
		case R.id.batery_tab:
			selectIndex = 0;
			selectTab(selectIndex);
			break;
		case R.id.batery_iv:
			selectIndex = 0;
			selectTab(selectIndex);
			break;
		// 设备
		case R.id.control_tab:
			selectIndex = 1;
			selectTab(selectIndex);
			break;
		case R.id.control_iv:
			selectIndex = 1;
			selectTab(selectIndex);
			break;
		// 地址
		case R.id.address_tab:
			selectIndex = 2;
			selectTab(selectIndex);
			break;
		case R.id.address_iv:
			selectIndex = 2;
			selectTab(selectIndex);
			break;
		// 我的
		case R.id.user_info:
		case R.id.icon3:
			selectIndex = 3;
			selectTab(selectIndex);
			break;
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Stops the client in case the activity ends before any fix arrived; after a fix it has
		// already stopped itself.
		mLocClient.stop();
	}
}
