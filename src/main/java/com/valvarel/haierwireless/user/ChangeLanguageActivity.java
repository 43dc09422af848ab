/*
 * Lets the user switch the app between Chinese and English. Each choice sets
 * MyApplication.isChinese, changes the locale through switchLanguage, and stores "ch" or "en"
 * under the key "language" with PreferencesService. It then starts MainActivity with CLEAR_TOP and
 * NEW_TASK, so the screens are rebuilt using the new locale.
 */
package com.valvarel.haierwireless.user;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.valvarel.haierwireless.MyApplication;
import com.valvarel.haierwireless.R;
import com.valvarel.haierwireless.activitys.BaseActivity;
import com.valvarel.haierwireless.activitys.MainActivity;
import com.valvarel.haierwireless.utils.PreferencesService;

import java.util.Locale;

public class ChangeLanguageActivity extends BaseActivity implements View.OnClickListener {
	//切换中英文的按钮
	@ViewInject(R.id.select_chinese)
	TextView select_chinese;
	@ViewInject(R.id.select_english)
	TextView select_english;
	PreferencesService service;
	Resources resources;
	Configuration config;
	DisplayMetrics dm;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.change_language_activity);
		ViewUtils.inject(this);
		init();
		control();
	}
	/**
	 * 事件处理
	 */
	public void control() {
		select_chinese.setOnClickListener(this);
		select_english.setOnClickListener(this);
	}
	/**
	 * 业务处理
	 */
	private void init() {
		// Runs before control() in onCreate, so the preferences service already exists when the
		// first click arrives.
		service=new PreferencesService(this);
	}
	@Override
	public void onClick(View v) {
		Intent restart=new Intent(ChangeLanguageActivity.this, MainActivity.class);
		restart.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP); 
		restart.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK); 
		switch (v.getId()) {
		case R.id.select_chinese:
			//中文分支
			MyApplication.isChinese=true;
			switchLanguage(ChangeLanguageActivity.this,"ch");
			service.save("language", "ch");
			startActivity(restart);
			break;
		case R.id.select_english:
			//英文分支
			MyApplication.isChinese=false;
			switchLanguage(ChangeLanguageActivity.this,"en");
			service.save("language", "en");
			startActivity(restart);
		// The English case has no break and runs on into default, which only breaks, so the result
		// is the same as breaking.
		default:
			break;
		}
	}
	/**
	 * Any code other than "en" selects simplified Chinese. updateConfiguration changes the
	 * activity's Resources, so string lookups made after this call use the new locale.
	 */
	public static void switchLanguage(Activity mActivity, String language) { 
	    Resources resources = mActivity.getResources(); 
	    Configuration config = resources.getConfiguration(); 
	    DisplayMetrics dm = resources.getDisplayMetrics(); 
	    if (language.equals("en")) 
	        config.locale = Locale.ENGLISH; 
	    else 
	        config.locale = Locale.SIMPLIFIED_CHINESE; 
	    resources.updateConfiguration(config, dm); 
	} 
}
