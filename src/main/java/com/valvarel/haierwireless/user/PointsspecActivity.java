/*
 * Shows how many points registering, sharing and charging each earn, fetched once from the server
 * when the screen opens. onCreate injects the three score text views and calls getRule, whose
 * success callback parses a JSON object and fills them in. Any failure, a "noresult" body or
 * unparseable JSON ends in a toast.
 */
package com.valvarel.haierwireless.user;

import android.os.Bundle;
import android.widget.TextView;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.valvarel.haierwireless.R;
import com.valvarel.haierwireless.activitys.BaseActivity;

import org.json.JSONObject;

public class PointsspecActivity extends BaseActivity {
	@ViewInject(R.id.tv_char_socre)
	private TextView tv_char_socre;
	@ViewInject(R.id.tv_reg_socre)
	private TextView tv_reg_socre;
	@ViewInject(R.id.tv_share_socre)
	private TextView tv_share_socre;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.point_rule);
		ViewUtils.inject(this);
		setUseTitle(R.string.rankPromotionRules);
		userBack();
		getRule();
	}

	public void getRule() {
		String url = "https://app.service.example/appPort/GetScoreRule";
		HttpUtils http = new HttpUtils(200000);
		// A zero expiry keeps xUtils from reusing a cached response, so the rules are read from
		// the server each time.
		http.configDefaultHttpCacheExpiry(0L);
		// The request is a POST with no parameters; the rules are the same for every member.
		http.send(HttpRequest.HttpMethod.POST, url,
				new RequestCallBack<String>() {
					@Override
					public void onFailure(HttpException error, String msg) {
						toastShort(msg);
						dismissLoadingDialog();
					}

					@Override
					public void onStart() {
						showLoadingDialog();
					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						dismissLoadingDialog();
						// The body is trimmed before comparing with "noresult", so surrounding
						// whitespace still counts as no data.
						if (responseInfo.result != null
								&& !responseInfo.result.trim().equals("noresult")) {
							try {
								JSONObject jsons = new JSONObject(responseInfo.result);
								// optString gives an empty string for a missing key, so an absent
								// rule leaves its text view blank instead of throwing.
								String reg_score = jsons.optString("Register");
								String share_score = jsons.optString("Share");
								String char_score = jsons.optString("Charge");

								tv_reg_socre.setText(reg_score);
								tv_share_socre.setText(share_score);
								tv_char_socre.setText(char_score);
							} catch (Exception e) {
								toastShort(R.string.noMoreInformation);
							}
						} else {
							toastShort(R.string.noMoreInformation);
						}
					}
				});
	}
}
