/*
 * Base for the app's screens. Each onCreate sets up cache, HTTP and image helpers, the version and
 * a device id, and the first activity in the process also loads the region table that all
 * activities share. The helper methods drive the title bar, loading dialog and error panel, and
 * rely on the subclass's layout having their view ids, so they work only after setContentView.
 */
package com.valvarel.haierwireless.activitys;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.HttpUtils;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.valvarel.haierwireless.R;
import com.valvarel.haierwireless.beans.UserinfoBean;
import com.valvarel.haierwireless.utils.CacheManager;
import com.valvarel.haierwireless.utils.Tools;
import com.valvarel.haierwireless.views.CommonDialog;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * 界面基类：登录用户、缓存、网络、标题栏、加载框和出错页
 */
public class BaseActivity extends Activity {
	/** 当前登录用户，未登录为null；应用启动时从缓存恢复（MyApplication） */
	public static UserinfoBean uib;

	protected Activity activity;
	protected CacheManager cacheManager;
	protected BitmapUtils bitmapUtils;
	protected HttpUtils httpUtils;
	protected ImageLoader imageLoader;
	protected ImageView backIv;
	protected String currentVersion;
	protected String uniqCode;
	/** 省份名 */
	protected static String[] mProvinceDatas;
	/** 省份名 -> 该省的城市名 */
	protected static Map<String, String[]> mCitisDatasMap;
	/** 城市名 -> 该城市的区县名 */
	protected static Map<String, String[]> mDistrictDatasMap;
	/** 城市名+区县名 -> 邮编 */
	protected static Map<String, String> mZipcodeDatasMap;

	private CommonDialog loadingDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		activity = this;
		CacheManager.init(this);
		cacheManager = CacheManager.instance();
		bitmapUtils = new BitmapUtils(this);
		httpUtils = new HttpUtils(200000);
		httpUtils.configDefaultHttpCacheExpiry(0);
		imageLoader = ImageLoader.getInstance();
		currentVersion = Tools.getInstance().getVersion(this);
		uniqCode = Tools.getInstance().getAndroidUniqueId(this);
		// The static region data is filled once per process; later activities skip the read.
		initProvinceDatas();
	}

	/** 读取省市区数据 assets/region.csv，每行：省,市,区县,邮编 */
	private void initProvinceDatas() {
		// mProvinceDatas is assigned last, so it marks a finished load; if reading throws, it
		// stays null and the next activity retries.
		if (mProvinceDatas != null) {
			return;
		}
		// LinkedHashMaps keep the order in which names first appear in the file, so provinces and
		// each list of cities and districts come out in file order.
		Map<String, List<String>> cities = new LinkedHashMap<String, List<String>>();
		Map<String, List<String>> districts = new LinkedHashMap<String, List<String>>();
		mZipcodeDatasMap = new HashMap<String, String>();
		try (BufferedReader in = new BufferedReader(new InputStreamReader(getAssets().open("region.csv"), "UTF-8"))) {
			for (String line; (line = in.readLine()) != null;) {
				// Each line needs at least four comma-separated fields; a shorter line throws
				// ArrayIndexOutOfBoundsException. Example: P,C,D1,100 and P,C,D2,101 give
				// provinces [P], cities {P: [C]}, districts {C: [D1, D2]} and zip codes {CD1: 100,
				// CD2: 101}.
				String[] f = line.split(",");
				if (!cities.containsKey(f[0])) {
					cities.put(f[0], new ArrayList<String>());
				}
				// Districts are keyed by city name alone, so a city name that repeats under a
				// second province shares the first one's district list and is listed only under
				// the first province.
				if (!districts.containsKey(f[1])) {
					districts.put(f[1], new ArrayList<String>());
					cities.get(f[0]).add(f[1]);
				}
				districts.get(f[1]).add(f[2]);
				// The zip key joins city and district with no separator, so lookups must join them
				// the same way.
				mZipcodeDatasMap.put(f[1] + f[2], f[3]);
			}
		} catch (IOException e) {
			// A missing or unreadable region.csv stops onCreate with IllegalStateException.
			throw new IllegalStateException(e);
		}
		mCitisDatasMap = toArrays(cities);
		mDistrictDatasMap = toArrays(districts);
		mProvinceDatas = cities.keySet().toArray(new String[0]);
	}

	/**
	 * Copies each list into an array, keeping its order; the outer HashMap needs no order because
	 * it is only looked up by name.
	 */
	private static Map<String, String[]> toArrays(Map<String, List<String>> lists) {
		Map<String, String[]> arrays = new HashMap<String, String[]>();
		for (Map.Entry<String, List<String>> e : lists.entrySet()) {
			arrays.put(e.getKey(), e.getValue().toArray(new String[0]));
		}
		return arrays;
	}

	public void toastShort(int resId) {
		Tools.getInstance().toastShort(this, resId);
	}

	public void toastShort(String text) {
		Tools.getInstance().toastShort(this, text);
	}

	public void toastLong(int resId) {
		Toast.makeText(this, resId, Toast.LENGTH_LONG).show();
	}

	public void showLoadingDialog() {
		// The dialog is created once per activity and then reused, with its title hidden and the
		// loading layout as content.
		if (loadingDialog == null) {
			loadingDialog = new CommonDialog(this);
			loadingDialog.setTitleDismiss();
			loadingDialog.setContentLayout(R.layout.common_loading_dialog_layout);
		}
		loadingDialog.show();
	}

	public void showLoadingDialog(int resId) {
		showLoadingDialog(getString(resId));
	}

	public void showLoadingDialog(String text) {
		// Shows the dialog first so that it exists, then sets the text on its loading_view.
		showLoadingDialog();
		((TextView) loadingDialog.findViewById(R.id.loading_view)).setText(text);
	}

	public void dismissLoadingDialog() {
		// Does nothing when no dialog was created or it is already hidden.
		if (loadingDialog != null && loadingDialog.isShowing()) {
			loadingDialog.dismiss();
		}
	}

	public void setUseTitle(int resId) {
		setUseTitle(getString(resId));
	}

	public void setUseTitle(String title) {
		((TextView) findViewById(R.id.user_title_tv)).setText(title);
	}

	/** 显示返回键，点击关闭当前界面 */
	protected void userBack() {
		// Stores the back button in backIv for subclasses; a click finishes only this activity.
		backIv = (ImageView) findViewById(R.id.user_back_iv);
		backIv.setVisibility(View.VISIBLE);
		backIv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	/** 标题栏右侧文字按钮 */
	public void initUserRightWordView(String text, View.OnClickListener listener) {
		Button rightBtn = (Button) findViewById(R.id.user_right_btn);
		rightBtn.setText(text);
		rightBtn.setVisibility(View.VISIBLE);
		rightBtn.setOnClickListener(listener);
	}

	/** 出错页：图片（-1为默认）、提示文字和重试按钮 */
	public void showErrorLayout(int imageResId, String info, View.OnClickListener retryListener) {
		findViewById(R.id.llError).setVisibility(View.VISIBLE);
		// -1 keeps whatever image the layout already shows.
		if (imageResId != -1) {
			((ImageView) findViewById(R.id.ivError)).setImageResource(imageResId);
		}
		((TextView) findViewById(R.id.tvErrorInfo)).setText(info);
		Button retry = (Button) findViewById(R.id.btnTestAgain);
		// A null retryListener hides the retry button.
		retry.setVisibility(retryListener == null ? View.GONE : View.VISIBLE);
		retry.setOnClickListener(retryListener);
	}

	public void dismissErrorLayout() {
		findViewById(R.id.llError).setVisibility(View.GONE);
	}
}
