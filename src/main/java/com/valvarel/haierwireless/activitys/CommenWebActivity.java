/*
 * Full-screen WebView page that opens the address passed in the "url" extra, with JavaScript on
 * and caching off. onCreate configures the view and title, wires the back icon, and only then
 * calls initView to load the page, so every setting is in place before the first request.
 */
package com.valvarel.haierwireless.activitys;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.valvarel.haierwireless.R;

/**
 * 公用webview  activity
 */
public class CommenWebActivity extends BaseActivity {

	@ViewInject(R.id.hos_webv)
	private WebView mWebView;
	
	/**
	 * Overwritten in onCreate by the "url" extra, so it is null rather than empty when the
	 * starting intent has no such extra.
	 */
	private String url = "";
	@SuppressLint("SetJavaScriptEnabled")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		setContentView(R.layout.commen_web_layout);
		ViewUtils.inject(this);
		url = getIntent().getStringExtra("url");
		mWebView.getSettings().setJavaScriptEnabled(true);
		setUseTitle(R.string.haierwireless);
		userBack();
		// 清理WebView缓存数据  
		mWebView.clearCache(true);  
		mWebView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
	    mWebView.setVerticalScrollbarOverlay(true);
		
		WebSettings webSettings = mWebView.getSettings();
		webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
		webSettings.setUseWideViewPort(true);
		webSettings.setLoadWithOverviewMode(true);
		webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);//设置缓存
		webSettings.setDisplayZoomControls(false);
		webSettings.setJavaScriptEnabled(true);
		webSettings.setAllowFileAccess(true); //设置支持文件操作
		webSettings.setSupportZoom(true); //支持缩放
		initView();
	
	}
	/**
	 * The back icon opens MainActivity and finishes this screen instead of returning to whichever
	 * screen started it.
	 */
	@Override
	protected void userBack() {
		ImageView backIv = (ImageView) findViewById(R.id.user_back_iv);
		backIv.setVisibility(View.VISIBLE);
		backIv.setOnClickListener(new View.OnClickListener() {

			@SuppressLint("NewApi")
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(
						CommenWebActivity.this, MainActivity.class);
				startActivity(intent);
				CommenWebActivity.this.finish();
			}
		});
	}
	private void initView(){
		mWebView.loadUrl(url);
	}
	
}
