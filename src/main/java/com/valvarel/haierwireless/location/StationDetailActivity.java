/*
 * Shows a station's web page, titled with its Chinese or English name depending on the app
 * language, and adds a title-bar action that opens that station's latest activities.
 */
package com.valvarel.haierwireless.location;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.valvarel.haierwireless.MyApplication;
import com.valvarel.haierwireless.R;
import com.valvarel.haierwireless.activitys.BaseActivity;
import com.valvarel.haierwireless.beans.StationBean;

/**
 * 站点详情：站点的网页，标题栏右侧进入该站点的最新活动
 */
public class StationDetailActivity extends BaseActivity {
	@ViewInject(R.id.station_detail_webview)
	private WebView mWebView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.station_detail_activity);
		ViewUtils.inject(this);
		userBack();
		final StationBean station = (StationBean) getIntent().getSerializableExtra("StationBean");
		// Without the StationBean extra there is nothing to show, so the screen closes before it
		// touches the views.
		if (station == null) {
			finish();
			return;
		}
		setUseTitle(MyApplication.isChinese ? station.Name : station.Enname);
		// A plain WebViewClient keeps link navigation inside this WebView instead of handing it to
		// a browser.
		mWebView.setWebViewClient(new WebViewClient());
		mWebView.loadUrl(station.Url);
		initUserRightWordView(getString(R.string.latestActivity), new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(StationDetailActivity.this, LastStationActiveActy.class);
				// The station's Id goes to the activity screen under the key "stationID".
				intent.putExtra("stationID", station.Id);
				startActivity(intent);
			}
		});
	}
}
