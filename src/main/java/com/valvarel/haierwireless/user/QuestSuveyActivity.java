/*
 * Runs a questionnaire whose pages are ContentFragment0 to ContentFragment7, swapped into one
 * container by selectItem. Answers live in the static PublicInfo fields, and submitInfo posts them
 * with a device id and the member id. The shared callback clears those answers when the request
 * starts, fails or succeeds. On status "0" or "1" it stores "isQuestSuvey" = "1" and leaves. When
 * the "FirstPage_Activity" extra equals its own key, no member id is sent and leaving opens
 * MainActivity.
 */
package com.valvarel.haierwireless.user;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.valvarel.haierwireless.ExitApplication;
import com.valvarel.haierwireless.R;
import com.valvarel.haierwireless.activitys.BaseActivity;
import com.valvarel.haierwireless.activitys.MainActivity;
import com.valvarel.haierwireless.content.PublicInfo;
import com.valvarel.haierwireless.user.fragment.ContentFragment0;
import com.valvarel.haierwireless.user.fragment.ContentFragment1;
import com.valvarel.haierwireless.user.fragment.ContentFragment2;
import com.valvarel.haierwireless.user.fragment.ContentFragment3;
import com.valvarel.haierwireless.user.fragment.ContentFragment4;
import com.valvarel.haierwireless.user.fragment.ContentFragment5;
import com.valvarel.haierwireless.user.fragment.ContentFragment6;
import com.valvarel.haierwireless.user.fragment.ContentFragment7;
import com.valvarel.haierwireless.utils.ShrfUtils;
import com.valvarel.haierwireless.utils.SystemUtils;
import com.valvarel.haierwireless.utils.Tools;
import com.valvarel.haierwireless.views.CommonDialog;

import org.json.JSONObject;

public class QuestSuveyActivity extends FragmentActivity implements
		View.OnClickListener {
	@ViewInject(R.id.quest_back_iv)
	private ImageView quest_back;
	@ViewInject(R.id.quest_right_btn)
	private Button btn_Next;

	/**
	 * Passed to each page fragment as its "isZh" argument when selectItem creates it.
	 */
	public boolean isZh = true;

	private CommonDialog loadingDialog;
	private Activity mActivity = null;
	private String memberId = null;
	private ShrfUtils shrfs = null;
	private Tools tools = Tools.getInstance();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.questsuvey_activity);
		ExitApplication.getInstanse().addActivity(this); // 加入Activity
		ViewUtils.inject(this);
		mActivity = this;
		shrfs = new ShrfUtils(mActivity);

		quest_back.setOnClickListener(this);
		btn_Next.setOnClickListener(this);

		// Only on first creation; after recreation the fragment manager restores the page already
		// shown, so page 0 is not forced again.
		if (savedInstanceState == null) {
			selectItem(0);
		}

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.quest_back_iv:
			// Started from the first page, the back icon goes on to MainActivity; otherwise it
			// simply finishes.
			if ("FirstPage_Activity".equals(getIntent().getStringExtra(
					"FirstPage_Activity"))) {
				Intent intent = new Intent(this, MainActivity.class);
				this.startActivity(intent);
				this.finish();
			} else
				finish();
			break;
		default:
			break;
		}
	}

	/**
	 * 显示问卷调查每个&每页具体内容等
	 */
	public void selectItem(int position) {
		// Valid positions are 0 to 7, one per page fragment.
		Fragment fragment = null;
		Bundle bundle = new Bundle();
		switch (position) {
		case 0:
			fragment = new ContentFragment0();
			break;
		case 1:
			fragment = new ContentFragment1();
			break;
		case 2:
			fragment = new ContentFragment2();
			break;
		case 3:
			fragment = new ContentFragment3();
			break;
		case 4:
			fragment = new ContentFragment4();
			break;
		case 5:
			fragment = new ContentFragment5();
			break;
		case 6:
			fragment = new ContentFragment6();
			break;
		case 7:
			fragment = new ContentFragment7();
			break;
		default:
			break;
		}

		bundle.putBoolean("isZh", isZh);
		fragment.setArguments(bundle);

		FragmentManager fragmentManager = getSupportFragmentManager();
		FragmentTransaction tx = fragmentManager.beginTransaction();
		// No back stack entry is added, so the back key leaves the activity instead of returning
		// to an earlier page.
		tx.replace(R.id.content_frame, fragment).commit();
	}

	/**
	 * 问卷调查提交接口
	 */
	public void submitInfo() {
		String uniqueId = tools.getAndroidUniqueId(mActivity);
		if ("FirstPage_Activity".equals(getIntent().getStringExtra(
				"FirstPage_Activity"))) {
			// From the first page the survey is sent without a member; otherwise the logged-in
			// member is used when one exists.
			memberId = null;
		} else if (BaseActivity.uib != null)
			memberId = BaseActivity.uib.Memberid;
		String url = "https://app.vendor.example/appPort/JoinQuestionnaire";
		HttpUtils http = new HttpUtils(200 * 1000);
		RequestParams params = new RequestParams("UTF-8");
		params.addBodyParameter("MemberID", memberId);
		params.addBodyParameter("UDID", uniqueId);
		params.addBodyParameter("Q1", PublicInfo.answer1);
		// answer2 is concatenated to a string, so its reset value "0" is sent when the page did
		// not set it.
		params.addBodyParameter("Q2", "" + PublicInfo.answer2);
		params.addBodyParameter("Q3", PublicInfo.answer3);
		params.addBodyParameter("Q4", PublicInfo.answer4);
		params.addBodyParameter("Q5", PublicInfo.answer5);
		params.addBodyParameter("Q6", PublicInfo.answer6);
		params.addBodyParameter("Q7", PublicInfo.answer7);
		// Cache expiry 0 stops a cached reply from being reused for a new submission.
		http.configDefaultHttpCacheExpiry(0);
		http.send(
				com.lidroid.xutils.http.client.HttpRequest.HttpMethod.POST,
				url, params, callBack);
	}

	/**
	 * Shared by every submitInfo call.
	 */
	private RequestCallBack<String> callBack = new RequestCallBack<String>() {

		@Override
		public void onFailure(HttpException error, String msg) {
			dismissLoadingDialog();
			clear();
		}

		@Override
		public void onStart() {// 开始请求时显示加载框
			showLoadingDialog();
			// Answers are cleared as soon as the request starts, and again on failure and success,
			// so a second submission needs the pages to set them again.
			clear();
		}

		@Override
		public void onSuccess(ResponseInfo<String> responseInfo) {

			dismissLoadingDialog();
			clear();
			JSONObject jsons = null;
			// A null or "noresult" body is ignored; an empty body fails JSON parsing and lands in
			// the catch.
			if (responseInfo.result != null &&!responseInfo.result.trim().equals("noresult")) {

				try {
					jsons = new JSONObject(responseInfo.result);
					String status = jsons.getString("Status");
					// Statuses "0" and "1" are handled the same way; any other status leaves the
					// activity open with no message.
					if (status.equals("0")) {
						shrfs.writeInto("isQuestSuvey", "1");
						tools.toastShort(mActivity, jsons.optString("Memo"));
						
						if ("FirstPage_Activity".equals(getIntent()
								.getStringExtra("FirstPage_Activity"))) {
							Intent intent = new Intent(mActivity,MainActivity.class);
							QuestSuveyActivity.this.startActivity(intent);
							QuestSuveyActivity.this.finish();
						} else
							QuestSuveyActivity.this.finish();

					} else if (status.equals("1")) {
						shrfs.writeInto("isQuestSuvey", "1");
						tools.toastShort(mActivity, jsons.optString("Memo"));
						if ("FirstPage_Activity".equals(getIntent()
								.getStringExtra("FirstPage_Activity"))) {
							Intent intent = new Intent(mActivity,
									MainActivity.class);
							QuestSuveyActivity.this.startActivity(intent);
							QuestSuveyActivity.this.finish();
						} else
							QuestSuveyActivity.this.finish();

					}
				} catch (Exception e) {
					// jsons is non-null only if parsing succeeded and reading Status failed, so
					// the Memo can still be shown.
					if (jsons != null) {
						tools.toastShort(mActivity, jsons.optString("Memo"));
					}
				}
			}
		}
	};

	private void dismissLoadingDialog() {
		if (loadingDialog != null && loadingDialog.isShowing()) {
			loadingDialog.dismiss();
		}
	}

	/**
	 * 显示Dialog
	 */
	public void showLoadingDialog() {
		// Without a network only a toast appears; the request itself is still sent by submitInfo.
		if (SystemUtils.isNetworkConnected(mActivity)) {
			if (loadingDialog == null) {
				loadingDialog = new CommonDialog(this);
				loadingDialog.setTitleDismiss();// 去掉提示框的标题栏
				loadingDialog
						.setContentLayout(R.layout.common_loading_dialog_layout);
			}
			loadingDialog.show();
		} else {
			tools.toastShort(mActivity, getString(R.string.No_Network_Connection));
		}

	}
	
	@Override
	public void onBackPressed() {
		// The superclass finishes first; from the first page MainActivity is then opened.
		super.onBackPressed();
		if ("FirstPage_Activity".equals(getIntent().getStringExtra(
				"FirstPage_Activity"))) {
			Intent intent = new Intent(this, MainActivity.class);
			this.startActivity(intent);
			this.finish();
		}
	}

	/**
	 * Resets every answer to null except answer2, which returns to "0".
	 */
	private void clear() {
		PublicInfo.answer1 = null;
		PublicInfo.answer2 = "0";
		PublicInfo.answer3 = null;
		PublicInfo.answer4 = null;
		PublicInfo.answer5 = null;
		PublicInfo.answer6 = null;
		PublicInfo.answer7 = null;
	}
}
