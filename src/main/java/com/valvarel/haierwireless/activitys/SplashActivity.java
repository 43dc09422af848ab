/*
 * Shows the splash screen and applies the saved language. It then fetches the start-page activity
 * and, one second after that request ends either way, routes to the next screen. Routing uses the
 * first-launch and survey flags read from preferences plus the fetched StartActivityBean. onCreate
 * must build mRunable before either request callback posts it.
 */
package com.valvarel.haierwireless.activitys;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.widget.TextView;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.valvarel.haierwireless.ExitApplication;
import com.valvarel.haierwireless.MyApplication;
import com.valvarel.haierwireless.R;
import com.valvarel.haierwireless.beans.StartActivityBean;
import com.valvarel.haierwireless.user.ChangeLanguageActivity;
import com.valvarel.haierwireless.utils.AnalysisJsonUtil;
import com.valvarel.haierwireless.utils.PreferencesService;
import com.valvarel.haierwireless.utils.ShrfUtils;

public class SplashActivity extends Activity {
	private boolean isFirstLogin = false;
	@ViewInject(R.id.SplashTitle)
	TextView SplashTitle;
	PreferencesService service;
	private Activity mActivity = null;

	private ShrfUtils shrfs; // 首选项相关
	private String isQuestSuvey = null;

	private StartActivityBean startActivityBean;

	private Handler mHandler = new Handler();
	private Runnable mRunable;
	
	private String versionCode;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ViewUtils.inject(this);
		
		service = new PreferencesService(this);
		// The language is applied before the layout is set. Any saved value other than "ch" clears
		// the app-wide Chinese flag, and an empty value leaves it as it was.
		String language = service.getValue("language", "");
		if (language != null && !language.isEmpty()) {
			ChangeLanguageActivity.switchLanguage(this, language);
			
			if (language.equals("ch")) {
				MyApplication.isChinese = true;
			} else {
				MyApplication.isChinese = false;
			}
			
		}
		setContentView(R.layout.splash_activity);
		mActivity = this;
		ExitApplication.getInstanse().addActivity(this);

		shrfs = new ShrfUtils(getApplicationContext());

		// With nothing stored, isFirstLogin defaults to true, so a first launch goes to the guide
		// screen; the survey flag defaults to "0".
		isFirstLogin = shrfs.readFlag("isFirstLogin", true); // 判断是否第一次进入.
		versionCode = shrfs.readOut("isLastVersionCode", "1.0");
		isQuestSuvey = shrfs.readOut("isQuestSuvey", "0");
		
		
		//获取启动页活动
		getActivityImage();

		mHandler.removeCallbacks(mRunable);
		mRunable = new Runnable() {
			@Override
			public void run() {
				 // Branches are checked in this order. A first launch goes to the guide screen,
				 // and a survey flag of "1" goes to the main screen. A bean with a non-null Status
				 // other than "0" opens the welcome screen carrying the bean. Anything else,
				 // including a failed fetch, goes to the main screen. Every branch finishes the
				 // splash.
				 if (isFirstLogin) {
					Intent intent = new Intent(mActivity, DirectionActivity.class);
					startActivity(intent);
					finish();
				} else if ("1".equals(isQuestSuvey)) {
					Intent intent = new Intent(mActivity, MainActivity.class);
					startActivity(intent);
					finish();
				} 
				 else if (startActivityBean!=null&&startActivityBean.Status!=null&&!startActivityBean.Status.equals("0")) {
					
					Bundle bundle = new Bundle();
					bundle.putSerializable("startActivityBean", startActivityBean);
					Intent intent = new Intent(mActivity, WelcomeActivity.class);
					intent.putExtras(bundle);
					startActivity(intent);
					finish();
				}
				else {
					Intent intent = new Intent(mActivity, MainActivity.class);
					startActivity(intent);
					finish();
				}

			}
		};
	
	}
	

	private void getActivityImage() {
		String url = "https://app.portal.example/appPort/GetStartpageActivity";
		// 20000 ms connection timeout; a cache expiry of 0 makes each launch fetch afresh.
		HttpUtils http = new HttpUtils(20000);
		RequestParams params = new RequestParams("UTF-8");
		http.configDefaultHttpCacheExpiry(0);
		http.send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBack<String>() {
			@Override
			public void onFailure(HttpException httpException, String faile) {
				// On failure startActivityBean stays null, so routing skips the welcome screen.
				mHandler.postDelayed(mRunable, 1000);
			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				startActivityBean = AnalysisJsonUtil.getStartActivityBean(responseInfo.result);
				mHandler.postDelayed(mRunable, 1000);     //延迟1秒
			}
		});
		
	}

}
