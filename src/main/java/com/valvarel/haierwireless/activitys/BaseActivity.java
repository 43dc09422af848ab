package com.valvarel.haierwireless.activitys;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.HttpUtils;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.valvarel.haierwireless.R;
import com.valvarel.haierwireless.beans.UserinfoBean;
import com.valvarel.haierwireless.utils.CacheManager;
import com.valvarel.haierwireless.utils.Tools;
import com.valvarel.haierwireless.views.CommonDialog;

import java.util.HashMap;
import java.util.Map;

/**
 * 界面基类：登录用户、缓存、网络、标题栏、加载框和出错页
 */
public class BaseActivity extends Activity {
	/** 当前登录用户，未登录为null */
	public static UserinfoBean uib;

	protected Activity activity;
	protected CacheManager cacheManager;
	protected BitmapUtils bitmapUtils;
	protected HttpUtils httpUtils;
	protected ImageLoader imageLoader;
	protected ImageView backIv;
	protected String currentVersion;
	protected String uniqCode;
	/** 城市名 -> 该城市的区县名 */
	protected Map<String, String[]> mDistrictDatasMap = new HashMap<String, String[]>();

	private CommonDialog loadingDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		activity = this;
		CacheManager.init(this);
		cacheManager = CacheManager.instance();
		if (uib == null) {
			uib = (UserinfoBean) cacheManager.getObject("UserinfoBean");
		}
		bitmapUtils = new BitmapUtils(this);
		httpUtils = new HttpUtils(200000);
		httpUtils.configDefaultHttpCacheExpiry(0);
		imageLoader = ImageLoader.getInstance();
		currentVersion = Tools.getInstance().getVersion(this);
		uniqCode = Tools.getInstance().getAndroidUniqueId(this);
	}

	public void toastShort(int resId) {
		Tools.getInstance().toastShort(this, resId);
	}

	public void toastShort(String text) {
		Tools.getInstance().toastShort(this, text);
	}

	public void toastLong(int resId) {
		android.widget.Toast.makeText(this, resId, android.widget.Toast.LENGTH_LONG).show();
	}

	public void showLoadingDialog() {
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
		showLoadingDialog();
		((TextView) loadingDialog.findViewById(R.id.loading_view)).setText(text);
	}

	public void dismissLoadingDialog() {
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
		if (imageResId != -1) {
			((ImageView) findViewById(R.id.ivError)).setImageResource(imageResId);
		}
		((TextView) findViewById(R.id.tvErrorInfo)).setText(info);
		Button retry = (Button) findViewById(R.id.btnTestAgain);
		retry.setVisibility(retryListener == null ? View.GONE : View.VISIBLE);
		retry.setOnClickListener(retryListener);
	}

	public void dismissErrorLayout() {
		((LinearLayout) findViewById(R.id.llError)).setVisibility(View.GONE);
	}
}
