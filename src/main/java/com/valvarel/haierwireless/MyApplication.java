/*
 * Application setup that runs once per process before any activity starts. It restores the cached
 * user, configures the image loader with memory and disk caching, and starts the login-service
 * client in production with type 1. The platforms or error that client reports are only logged.
 */
package com.valvarel.haierwireless;

import android.app.Application;
import android.util.Log;

import com.calbedor.ids.IDSEnvironment;
import com.calbedor.ids.IDSService;
import com.calbedor.ids.RegistThirdControlerListener;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.valvarel.haierwireless.activitys.BaseActivity;
import com.valvarel.haierwireless.beans.UserinfoBean;
import com.valvarel.haierwireless.utils.CacheManager;

import java.util.Arrays;

public class MyApplication extends Application {
	/** 当前界面语言是否为中文 */
	public static boolean isChinese = true;
	public static DisplayImageOptions options;
	public static DisplayImageOptions options_head;
	/** 登录服务（IDS）交换数据的密钥和本应用在其中的名字 */
	private static final String IDS_SECRET_KEY = "ids-data-secret";
	private static final String IDS_APP_NAME = "haierwireless";

	@Override
	public void onCreate() {
		super.onCreate();
		// CacheManager must be initialised before the stored UserinfoBean is read back into
		// BaseActivity.uib.
		CacheManager.init(this);
		BaseActivity.uib = (UserinfoBean) CacheManager.instance().getObject("UserinfoBean");
		options = new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisk(true).build();
		// options_head adds resetViewBeforeLoading, which clears the view before a new head image
		// loads.
		options_head = new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisk(true)
				.resetViewBeforeLoading(true).build();
		ImageLoader.getInstance().init(new ImageLoaderConfiguration.Builder(this)
				.defaultDisplayImageOptions(options).build());
		// Starts the platform query asynchronously; IDSService.authorize and transpond need it to
		// have succeeded.
		IDSService.init(IDS_SECRET_KEY, IDS_APP_NAME, IDSEnvironment.IDSEnvProduction, "1", this,
				new RegistThirdControlerListener() {
					@Override
					public void onCompletion(String[] platforms, Exception e) {
						Log.d("IDSService", e == null ? "platforms: " + Arrays.toString(platforms) : e.toString());
					}
				});
	}
}
