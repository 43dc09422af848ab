/*
 * Builds the settings screen: it restores the low-battery reminder switch and threshold from
 * cacheManager, wires each row to its own screen or action, and asks the server for the latest
 * version when requested. init reads the cached "isOpen" and "isRemind" strings, defaulting to
 * "false" and "0", and paints the switch, threshold label and radio selection from them before the
 * listeners are attached. onCheckedChanged writes the chosen threshold to both
 * UserConstants.lowbatter and the cache, while onClick flips the switch state and caches it.
 * getLastestVersion posts to the server and, when VersionUtils reports a newer build, hands the
 * parsed VerionBean to VersionUpdateActivity.
 */
package com.valvarel.haierwireless.user;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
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
import com.valvarel.haierwireless.beans.VerionBean;
import com.valvarel.haierwireless.content.UserConstants;
import com.valvarel.haierwireless.utils.AnalysisJsonUtil;
import com.valvarel.haierwireless.utils.ShrfUtils;
import com.valvarel.haierwireless.utils.Tools;
import com.valvarel.haierwireless.utils.VersionUtils;

/**
 * 设置页面
 * 
 */
public class SettingActivity extends BaseActivity implements RadioGroup.OnCheckedChangeListener, View.OnClickListener {

	@ViewInject(R.id.rl_quest_suvey)
	private RelativeLayout rl_quest_suvey;
	@ViewInject(R.id.rl_fedback)
	private RelativeLayout rl_fedback;
	@ViewInject(R.id.iv_lowbattery_remind)
	private ImageView iv_lowbattery_remind;//蓝牙提醒开关的
	@ViewInject(R.id.rb_5)
	private RadioButton rb_5;
	@ViewInject(R.id.rb_10)
	private RadioButton rb_10;
	@ViewInject(R.id.rb_15)
	private RadioButton rb_15;
	@ViewInject(R.id.rb_20)
	private RadioButton rb_20;
	@ViewInject(R.id.rb_25)
	private RadioButton rb_25;
	@ViewInject(R.id.tv_versionNo)
	private TextView tv_versionNo;
	@ViewInject(R.id.rl_select_language)
	private RelativeLayout rl_select_language;
	@ViewInject(R.id.rl_comment)
	private RelativeLayout rl_comment;
	@ViewInject(R.id.rl_version_update)
	private RelativeLayout rl_version_update;
	@ViewInject(R.id.tv_lowbattery_detail)
	private TextView tv_lowbattery_detail;
	@ViewInject(R.id.rl_aboutus)
	private RelativeLayout rl_aboutus;
	@ViewInject(R.id.rg_setting)
	private RadioGroup rg_setting;
	@ViewInject(R.id.lowBatteryLi)
	private LinearLayout lowBatteryLi;

	/**
	 * Threshold percentage kept as text, one of "5" to "25" in steps of five when chosen through
	 * the radio group, and shown with a "%" suffix.
	 */
	private String isRemind="0";
	/**
	 * Switch state as the text "true" or "false"; any other value matches neither branch in init
	 * or onClick, so the switch would not react.
	 */
	private String isOpen = "false";
	private ShrfUtils shrfs=null;
	/**
	 * Survey flag read from ShrfUtils on each tap; "1" blocks opening the survey again.
	 */
	private String isQuestSuvey=null;

	/**
	 * Version info from the last successful check, passed to VersionUpdateActivity as the
	 * "version" extra.
	 */
	private VerionBean vb;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.setting_activity);
		// Injection must run after setContentView so the @ViewInject fields find their views; init
		// relies on them being non-null.
		ViewUtils.inject(this);
		shrfs = new ShrfUtils(this);
		setUseTitle(R.string.Setting);
		userBack();
		init();
	}

	private void init() {
		
		// The back arrow is shown only when the locale country is "CN".
		if (getResources().getConfiguration().locale.getCountry().equals("CN")) {
			backIv.setVisibility(View.VISIBLE);
		}else {
			backIv.setVisibility(View.GONE);
		}
		// currentVersion is not declared in this class; it is appended directly after the
		// localized label.
		tv_versionNo.setText(getResources().getString(R.string.currentVersion)+currentVersion);
		// Cached values can be absent, for example on first run, hence the null defaults below.
		isRemind=(String) cacheManager.getObject("isRemind");
		isOpen=(String) cacheManager.getObject("isOpen");
		if(isRemind==null){
			isRemind="0";
		}
		if(isOpen==null){
			isOpen="false";
		}
		if(isOpen.equals("true")){
			iv_lowbattery_remind.setBackgroundResource(R.drawable.low_batter_on);
			setEnable(View.VISIBLE);
		}else if(isOpen.equals("false")){
			iv_lowbattery_remind.setBackgroundResource(R.drawable.low_batter_off);
			setEnable(View.GONE);
		}
		// The label shows the cached threshold even when no radio button matches it, e.g. "0%" on
		// first run.
		tv_lowbattery_detail.setText(isRemind+"%");
		// 低电量提醒开关
		iv_lowbattery_remind.setOnClickListener(this);
		// Selection is restored before the listener is attached, so restoring the cached value
		// does not rewrite the cache or UserConstants.
		radioButtonChecked();
		rg_setting.setOnCheckedChangeListener(this);
		
		rl_comment.setOnClickListener(this);// 给我们评论
		rl_fedback.setOnClickListener(this);// 问题反馈
		rl_quest_suvey.setOnClickListener(this);// 问卷调查
		rl_select_language.setOnClickListener(this);// 切换语言
		rl_version_update.setOnClickListener(this);// 版本更新
		rl_aboutus.setOnClickListener(this);// 关于我们
	}
	/**
	 * 是否显示 低电量
	 * @param value
	 */
	private void setEnable(int value){
		lowBatteryLi.setVisibility(value);
		tv_lowbattery_detail.setVisibility(value);
	}
	/**
	 * 预定义RadioButton是否选中
	 */
	private void radioButtonChecked() {
		// Any value outside the five options, such as the default "0", leaves every button
		// unchecked.
		if(isRemind.equals("5")){
			rb_5.setChecked(true);
		}else if(isRemind.equals("10")){
			rb_10.setChecked(true);
		}else if(isRemind.equals("15")){
			rb_15.setChecked(true);
		}else if(isRemind.equals("20")){
			rb_20.setChecked(true);
		}else if(isRemind.equals("25")){
			rb_25.setChecked(true);
		}
		
	}
	/**
	 * 获取我们的最新版本的网络请求
	 */
	public void getLastestVersion() {
		String url = "https://app.service.example/appPort/GetLatestVersion";
		HttpUtils http = new HttpUtils(200000);
		RequestParams params = new RequestParams("UTF-8");//  编码要与服务端保持一致，否则出现中文乱码的可能。
		params.addBodyParameter("Type", "0");
		// Cache expiry 0 makes each check reach the server instead of reusing an earlier reply.
		http.configDefaultHttpCacheExpiry(0L);
		http.send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBack<String>() {
			
			@Override
			public void onFailure(HttpException error, String msg) {
				toastShort(msg);
				dismissLoadingDialog();
			}
			
			@Override
			public void onStart() {
				// onStart shows the spinner, and both onFailure and onSuccess dismiss it, so any
				// new exit path must dismiss it too.
				showLoadingDialog();
			}
			
			@Override
			public void onSuccess(ResponseInfo<String> response) {
				dismissLoadingDialog();
				// A null body or the literal "noresult" is ignored without any toast.
				if (response.result != null && !response.result.trim().equals("noresult")) {
					vb = AnalysisJsonUtil.getVersionBean(response.result);
					if ("0".equals(vb.Has)) {//接口返回无版本号
						toastShort(R.string.currentVersionIsLastVersion);
					}else {
						
						String webVersion = vb.Version;
						// This local shadows the inherited currentVersion and is read fresh from
						// Tools for the comparison.
						String currentVersion = Tools.getInstance().getVersion(SettingActivity.this);
						
						if (vb!=null) {
							// compareVersion receives the current version first and the server
							// version second; a true result opens the update screen with vb
							// attached.
							if (VersionUtils.compareVersion(currentVersion, webVersion)) {
								Intent intent = new Intent(SettingActivity.this, VersionUpdateActivity.class);
								intent.putExtra("version", vb);
								startActivity(intent);
							}else {
								toastShort(R.string.currentVersionIsLastVersion);
							} 	
						}else {
							toastShort(R.string.currentVersionIsLastVersion);
						}
						
					}
				}
			}
		});
		
	}

	// 当选择radioButton低电量报警阈值的时候
	@Override
	public void onCheckedChanged(final RadioGroup group, int checkedId) {
		// An id outside these five cases skips the switch, and the lines after it then store
		// whatever UserConstants.lowbatter already held.
		switch (checkedId) {
		case R.id.rb_5:
			UserConstants.lowbatter = "5";
			tv_lowbattery_detail.setText("5%");
			
			break;
		case R.id.rb_10:
			UserConstants.lowbatter = "10";
			tv_lowbattery_detail.setText("10%");
			
			break;
		case R.id.rb_15:
			UserConstants.lowbatter = "15";
			tv_lowbattery_detail.setText("15%");			
			
			break;
		case R.id.rb_20:
			UserConstants.lowbatter = "20";
			tv_lowbattery_detail.setText("20%");
			
			break;
		case R.id.rb_25:
			UserConstants.lowbatter = "25";
			tv_lowbattery_detail.setText("25%");
			
			break;
		}
		// Field and cache are updated after the switch in every case, so the threshold persists
		// under "isRemind" across visits.
		isRemind=UserConstants.lowbatter;
		cacheManager.putObject("isRemind", isRemind);
	}

	// 对其他控件的点击事件
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.rl_comment:// 给我们好评
			// Opens the store listing for this app's own package through the market: scheme.
			Uri uri = Uri.parse("market://details?id=" + getPackageName());
			Intent intent = new Intent(Intent.ACTION_VIEW, uri);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(intent);
			break;

		case R.id.iv_lowbattery_remind:// 蓝牙低电量提醒
			// Turning the switch off only hides the detail views and keeps the threshold; turning
			// it on copies UserConstants.lowbatter into isRemind but leaves the label and radio
			// buttons as they are.
			if (isOpen.equals("true")) {
				iv_lowbattery_remind
						.setBackgroundResource(R.drawable.low_batter_off);
				setEnable(View.GONE);
				isOpen = "false";
			} else if (isOpen.equals("false")) {
				isRemind = UserConstants.lowbatter;
				iv_lowbattery_remind
						.setBackgroundResource(R.drawable.low_batter_on);
				setEnable(View.VISIBLE);
				isOpen = "true";
			}
			// The state is cached on every tap so that init restores it on the next visit.
			cacheManager.putObject("isOpen", isOpen);
			break;

		case R.id.rl_fedback:// 问题反馈
			Intent intent1=new Intent(this,FedbackActivity.class);
			startActivity(intent1);
			break;

		case R.id.rl_quest_suvey:// 问卷调查
			// The flag is read on every tap with a default of "0", so a survey completed elsewhere
			// takes effect without reopening this screen.
			isQuestSuvey=shrfs.readOut("isQuestSuvey", "0");
			if("1".equals(isQuestSuvey)){
				toastShort(R.string.hasBeenInvolvedInInvestigation);
			}else{
				Intent intent2=new Intent(this,QuestSuveyActivity.class);
				startActivity(intent2);
			}
			break;

		case R.id.rl_select_language:// 选择语言
			Intent intent4=new Intent(this,ChangeLanguageActivity.class);
			startActivity(intent4);
			break;

		case R.id.rl_version_update:// 版本更新
			getLastestVersion();
			break;
			
		case R.id.rl_aboutus:// 关于我们
			Intent intent3=new Intent(this,AboutusActivity.class);
			startActivity(intent3);
			break;

		}
	}

}
