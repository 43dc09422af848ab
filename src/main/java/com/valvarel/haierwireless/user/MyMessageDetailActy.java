/*
 * Shows a web page in a WebView. The address comes from the launching intent's "url" extra, and
 * installing a plain WebViewClient keeps link navigation inside the view instead of handing it to
 * a browser.
 */
package com.valvarel.haierwireless.user;

import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.valvarel.haierwireless.R;
import com.valvarel.haierwireless.activitys.BaseActivity;

/**
 * 消息详情：显示消息的网页
 */
public class MyMessageDetailActy extends BaseActivity {
	@ViewInject(R.id.mymessage_webview)
	private WebView mWebView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mymessage_detail_activity);
		ViewUtils.inject(this);
		setUseTitle(R.string.messageDetail);
		userBack();
		mWebView.setWebViewClient(new WebViewClient());
		mWebView.loadUrl(getIntent().getStringExtra("url"));
	}
}
