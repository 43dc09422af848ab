package com.valvarel.haierwireless;

import android.app.Application;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.valvarel.haierwireless.utils.CacheManager;

public class MyApplication extends Application {
	/** 当前界面语言是否为中文 */
	public static boolean isChinese = true;
	public static DisplayImageOptions options;
	public static DisplayImageOptions options_head;

	@Override
	public void onCreate() {
		super.onCreate();
		CacheManager.init(this);
		options = new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisk(true).build();
		options_head = new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisk(true)
				.resetViewBeforeLoading(true).build();
		ImageLoader.getInstance().init(new ImageLoaderConfiguration.Builder(this)
				.defaultDisplayImageOptions(options).build());
	}
}
