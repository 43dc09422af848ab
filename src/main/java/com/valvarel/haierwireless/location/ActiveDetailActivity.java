/*
 * Shows one activity's web page in a WebView and offers a way back to the station it belongs to.
 * onCreate reads the bean from the "ActivityBean" extra, uses its Name as the title, loads its Url
 * and keeps its StationId. goIntoWeb then keeps link navigation inside the WebView and ties the
 * loading dialog to page progress. The back link looks up the matching StationBean in the shared
 * AddressActivity.stations and reopens StationDetailActivity. The hardware back key walks back
 * through web history before it closes the screen.
 */
package com.valvarel.haierwireless.location;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.valvarel.haierwireless.R;
import com.valvarel.haierwireless.activitys.BaseActivity;
import com.valvarel.haierwireless.beans.ActivityBean;
import com.valvarel.haierwireless.beans.StationBean;

/**
 * 活动
 *
 */
public class ActiveDetailActivity extends BaseActivity {

    @ViewInject(R.id.hos_webv)
    private WebView hos_webv;

    @ViewInject(R.id.back_stationDetail)
    private TextView back_stationDetail;

    private ActivityBean ab;

    /**
     * Starts empty, so with no bean the station lookup compares against an empty id.
     */
    private String StationID = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_detail_activity);
        ViewUtils.inject(this);
        userBack();
        // The extra can be absent; the else branch then shows a generic title and loads no page.
        ab = (ActivityBean) getIntent().getSerializableExtra("ActivityBean");
        if (ab != null) {
            setUseTitle(ab.Name);
            hos_webv.loadUrl(ab.Url);
            StationID = ab.StationId;
        } else {
            setUseTitle(R.string.stationDetail);
        }

        goIntoWeb();
        back_stationDetail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(ActiveDetailActivity.this, StationDetailActivity.class);
                // Carries null when no entry in AddressActivity.stations has an Id equal to
                // StationID.
                intent.putExtra("StationBean", getTargetStationBean());
                // CLEAR_TOP removes any activities stacked above an existing StationDetailActivity
                // instead of adding a second copy; finish() then closes this screen as well.
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                finish();
            }
        });
    }

    /**
     * Scans the static station list in order and returns the first station whose Id equals
     * StationID, or null when none matches.
     */
    private StationBean getTargetStationBean() {
        for (StationBean stationBean : AddressActivity.stations) {
            if (StationID.equals(stationBean.Id)) {
                return stationBean;
            }
        }
        return null;
    }

    private void goIntoWeb() {
        hos_webv.clearCache(true);
        // This cache mode is overwritten further down by LOAD_CACHE_ELSE_NETWORK, which is the
        // mode that stays in effect.
        hos_webv.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        hos_webv.requestFocus();
        hos_webv.setWebViewClient(new WebViewClient() {

            // Loading the URL into the same view and returning true keeps every clicked link
            // inside this WebView.
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {

                view.loadUrl(url);
                return true;
            }
        });
        WebSettings settings = hos_webv.getSettings();
        settings.setDomStorageEnabled(true);
        settings.setJavaScriptEnabled(true);
        settings.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);

        hos_webv.setWebChromeClient(new WebChromeClient() {

            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                // Progress runs up to 100; each update below 100 calls showLoadingDialog again,
                // and only 100 dismisses it.
                if (newProgress == 100) {
                    //网页加载完成
                    closeDialog();
                } else {
                    //加载中
                    openDialog(newProgress);
                }
            }

            private void openDialog(int newProgress) {
                showLoadingDialog();
            }

            private void closeDialog() {
                dismissLoadingDialog();
            }

        });
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Both back branches fall through to return true, so the back key is always consumed here;
        // other keys get the default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (hos_webv.canGoBack())
                hos_webv.goBack();
            else
                finish();
        } else {
            return super.onKeyDown(keyCode, event);
        }
        return true;
    }

}
