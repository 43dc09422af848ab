/*
 * Shows the signed-in member's profile and offers an Edit action that opens
 * UpdateUserInfoActivity. On create it binds the views, sets up the title bar, then posts the
 * member id from the inherited uib to a remote endpoint. The callback parses the JSON reply back
 * into uib, fills the avatar, name, phone, email, sex and age views, and copies grade and score
 * values into static UserConstants fields. A loading dialog is shown when the request starts and
 * dismissed on both success and failure.
 */
package com.valvarel.haierwireless.user;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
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
import com.valvarel.haierwireless.content.UserConstants;
import com.valvarel.haierwireless.utils.AnalysisJsonUtil;

public class UserinfoActivity extends BaseActivity {
   private @ViewInject(R.id.iv_avator) ImageView iv_avator;
   private @ViewInject(R.id.username_tv) TextView username_tv;
   private @ViewInject(R.id.sex_tv) TextView sex_tv;
   private @ViewInject(R.id.age_tv) TextView age_tv;
   private @ViewInject(R.id.phoe_tv) TextView phoe_tv;
   private @ViewInject(R.id.email_tv) TextView email_tv;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.userinfos_activity);
		// ViewUtils.inject must run after setContentView so the @ViewInject fields resolve against
		// the inflated layout; the callback below writes into them.
		ViewUtils.inject(this);
		initView();
		getUserinfo();
	}

	private void initView() {
		setUseTitle(R.string.personalInformation);
		userBack();
		initUserRightWordView(getResources().getString(R.string.edit), new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(UserinfoActivity.this, UpdateUserInfoActivity.class));
			}
		});
	}
	private void getUserinfo(){
		// Without a member bean there is no member id to send, so the screen closes instead of
		// requesting.
		if(uib == null){
			this.finish();
		}else{
			String url = "https://app.example/appPort/GetMemberInfo";
			// In xUtils the constructor argument is a timeout in milliseconds, here 200 seconds.
			HttpUtils http = new HttpUtils(200000);
			RequestParams params = new RequestParams("UTF-8");
			params.addBodyParameter("memberid", uib.Memberid);
			// A cache expiry of 0 makes each visit fetch a fresh reply.
			http.configDefaultHttpCacheExpiry(0);
			http.send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBack<String>() {

				@Override
				public void onSuccess(ResponseInfo<String> responseInfo) {
					dismissLoadingDialog();
					// uib is replaced by the parsed reply; if parsing yields null, the views keep
					// their old text and uib stays null.
					uib = AnalysisJsonUtil.getUserInfoBean(responseInfo.result);
					if(uib != null){
						bitmapUtils.display(iv_avator, uib.Pic);
						username_tv.setText(uib.Membername);
						phoe_tv.setText(uib.Tel);
						email_tv.setText(uib.Email);
						// "1" shows male and any other non-null code shows female; null leaves the
						// view unchanged.
						if(uib.Sex != null){
							if(uib.Sex.equals("1")){
								sex_tv.setText("男");
							}else{
								sex_tv.setText("女");
							}
						}
						// Codes "1" to "6" map to ten-year bands, with "6" meaning over 50; any
						// other code, such as "7", leaves the view unchanged.
						if(uib.Agerange != null){
							if(uib.Agerange.equals("1")){
								age_tv.setText("0~10岁");
							}else if(uib.Agerange.equals("2")){
								age_tv.setText("10~20岁");
							}else if(uib.Agerange.equals("3")){
								age_tv.setText("20~30岁");
							}else if(uib.Agerange.equals("4")){
								age_tv.setText("30~40岁");
							}else if(uib.Agerange.equals("5")){
								age_tv.setText("40~50岁");
							}else if(uib.Agerange.equals("6")){
								age_tv.setText("大于50岁");
							}
						}
						// These are static fields, so the values outlive this activity within the
						// app process.
						UserConstants.grade = uib.Grade;
						UserConstants.leftscore = uib.Leftscore;
						UserConstants.score = uib.Score;
					}
				}

				@Override
				public void onFailure(HttpException error, String msg) {
					toastShort(msg);
					dismissLoadingDialog();
				}

				@Override
				public void onStart() {
					showLoadingDialog();
				}
			});
		}
	}
}
