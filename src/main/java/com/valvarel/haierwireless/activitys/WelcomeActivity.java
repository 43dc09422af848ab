/*
 * Shows a start-page promotion described by a StartActivityBean that arrives in the launch intent,
 * or skips straight to MainActivity. onCreate reads the stored "isQuestSuvey" flag, pulls the bean
 * from the extras and initialises the image loader before initImage chooses between forwarding and
 * showing the promotion layout. getActivityImage fetches the same kind of bean over HTTP and
 * applies an equivalent choice, with a Status of "0" also forwarding. onClick sends an image tap
 * to the survey screen, a web page, or a delayed forward, and sends the skip text to MainActivity.
 */
package com.valvarel.haierwireless.activitys;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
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
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.valvarel.haierwireless.MyApplication;
import com.valvarel.haierwireless.R;
import com.valvarel.haierwireless.beans.StartActivityBean;
import com.valvarel.haierwireless.user.QuestSuveyActivity;
import com.valvarel.haierwireless.utils.AnalysisJsonUtil;
import com.valvarel.haierwireless.utils.ShrfUtils;

public class WelcomeActivity extends BaseActivity implements View.OnClickListener {
	private ImageLoader imageLoader = ImageLoader.getInstance();
	/**
	 * Promotion data; stays null when the intent carries no "startActivityBean" extra, which makes
	 * initImage forward at once.
	 */
	private StartActivityBean sab;
	@ViewInject(R.id.iv_activity)
	private ImageView iv_activity;
	@ViewInject(R.id.ll_activity)
	private RelativeLayout ll_activity;
	@ViewInject(R.id.tv_toapp)
	private TextView tv_toapp;
	private ShrfUtils shrfs = null;
	/**
	 * Stored survey flag, defaulting to "0"; every check here tests only for "1", so any other
	 * value counts as not yet surveyed.
	 */
	private String isQuestSuvey = null;
	private Activity mActivity = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.welcome_activity);

		ViewUtils.inject(this);

		this.mActivity = WelcomeActivity.this;
		this.shrfs = new ShrfUtils(getApplicationContext());
		// Must be read before initImage and onClick, which both branch on it.
		isQuestSuvey = shrfs.readOut("isQuestSuvey", "0");

		tv_toapp.setAnimation(AnimationUtils.loadAnimation(WelcomeActivity.this, R.anim.shake_x));
		tv_toapp.setOnClickListener(this);

		Bundle bundle = getIntent().getExtras();
		if (bundle != null && bundle.containsKey("startActivityBean")) {
			sab = (StartActivityBean) bundle.getSerializable("startActivityBean");
		}
		// The loader must be initialised before loadImage calls displayImage, so this stays ahead
		// of initImage.
		imageLoader.init(ImageLoaderConfiguration.createDefault(this));
		initImage();
	}

	private void initImage() {
		if (sab == null) {
			Intent intent = new Intent(mActivity, MainActivity.class);
			startActivity(intent);
			finish();
		} else {
			// A survey campaign ("1") that the user has already answered forwards to MainActivity;
			// any other campaign, or an unanswered survey, shows the promotion layout.
			if ("1".equals(sab.Activity_diaocha)) {
				if ("1".equals(isQuestSuvey)) {
					ll_activity.setVisibility(View.GONE);
					Intent intent = new Intent(mActivity, MainActivity.class);
					startActivity(intent);
					finish();
				} else {
					ll_activity.setVisibility(View.VISIBLE);
				}
			} else {
				ll_activity.setVisibility(View.VISIBLE);
			}
			loadImage();

			iv_activity.setOnClickListener(this);
		}
	}

	private void loadImage() {
		// Loads the picture from sab.Pic, so sab must be set before this is called.
		imageLoader.displayImage(sab.Pic, iv_activity, MyApplication.options);
	}

	private void getActivityImage() {
		String url = "https://app.vendor.example/appPort/GetStartpageActivity";
		// 20000 ms timeout, and a cache expiry of 0 so each call reaches the server.
		HttpUtils http = new HttpUtils(20000);
		RequestParams params = new RequestParams("UTF-8");
		http.configDefaultHttpCacheExpiry(0);

		http.send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBack<String>() {
			@Override
			public void onFailure(HttpException error, String faile) {
				try {
					// Waits 500 ms after a failed request before falling back to MainActivity.
					Thread.sleep(500);

					Intent intent = new Intent(mActivity, MainActivity.class);
					startActivity(intent);
					finish();
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				// A null parse result forwards, and a Status of "0" also forwards; otherwise the
				// same survey and visibility rule as initImage applies.
				sab = AnalysisJsonUtil.getStartActivityBean(responseInfo.result);
				if (sab != null) {
					ll_activity.setVisibility(View.GONE);
					if (sab.Status.equals("0")) {
						Intent intent = new Intent(mActivity, MainActivity.class);
						startActivity(intent);
						finish();
					} else {
						if ("1".equals(sab.Activity_diaocha)) {
							if ("1".equals(isQuestSuvey)) {
								ll_activity.setVisibility(View.GONE);
							} else {
								ll_activity.setVisibility(View.VISIBLE);
							}
						} else {
							ll_activity.setVisibility(View.VISIBLE);
						}
						loadImage();

						iv_activity.setOnClickListener(WelcomeActivity.this);
					}
				} else {
					Intent intent = new Intent(mActivity, MainActivity.class);
					startActivity(intent);
					finish();
				}
			}
		});
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
			case R.id.iv_activity:
				// Survey already answered: shows a toast, then a Handler posts a forward after
				// 2000 ms, leaving the activity open until then.
				if ("1".equals(isQuestSuvey)) {
					toastShort(R.string.isQuestSuveyResult);

					new Handler() {
						@Override
						public void handleMessage(Message msg) {
							Intent intent = new Intent(mActivity, MainActivity.class);
							startActivity(intent);
							finish();
						}
					}.sendEmptyMessageDelayed(0, 2000);
				} else {
					// The survey campaign opens QuestSuveyActivity with a marker extra; other
					// campaigns open sab.Url in CommenWebActivity. This activity is not finished,
					// so Back returns here.
					if ("1".equals(sab.Activity_diaocha)) {
						Intent intent = new Intent(mActivity, QuestSuveyActivity.class);
						intent.putExtra("FirstPage_Activity", "FirstPage_Activity");
						startActivity(intent);
					} else {
						Intent intent = new Intent(mActivity, CommenWebActivity.class);
						intent.putExtra("url", sab.Url);
						startActivity(intent);
					}
				}
				break;
			// Skip text: goes straight to MainActivity regardless of the promotion.
			case R.id.tv_toapp:
				Intent intent = new Intent(mActivity, MainActivity.class);
				startActivity(intent);
				finish();
				break;
		}
	}
}
