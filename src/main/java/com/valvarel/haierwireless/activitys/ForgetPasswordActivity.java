/*
 * Resets a password in two steps: the user asks the server to send a check code for a member name,
 * then submits that code with a new password. onClick validates the fields before either POST is
 * sent. A reply to the code request starts a one-second timer that locks the send button for 60
 * seconds, with the Handler running the countdown on the UI thread. A successful reset returns to
 * LoginActivity.
 */
package com.valvarel.haierwireless.activitys;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.valvarel.haierwireless.R;
import com.valvarel.haierwireless.utils.StringUtils;

import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;

/**
 * 忘记密码
 */
public class ForgetPasswordActivity extends BaseActivity implements View.OnClickListener {
	@ViewInject(R.id.btn_ok)
	private Button btn_ok;
	@ViewInject(R.id.btn_send_emailcheckcode)
	private Button btn_send_emailcheckcode;
	@ViewInject(R.id.et_forget_username)
	private EditText et_forget_username;
	@ViewInject(R.id.et_reset_password)
	private EditText et_reset_password;
	@ViewInject(R.id.et_reset_surepassword)
	private EditText et_reset_surepassword;
	@ViewInject(R.id.et_email_checkcode)
	private EditText et_email_checkcode;

	private Timer mTimer = null;
	/**
	 * Seconds left before the send button is enabled again; only the Handler decrements it, and it
	 * is reset to 60 when the countdown ends.
	 */
	private int countDown = 60;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.forget_password_activity);
		ViewUtils.inject(this);
		setUseTitle(R.string.find_pwd);
		userBack();
		btn_ok.setOnClickListener(this);
		btn_send_emailcheckcode.setOnClickListener(this);

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_ok:
			// Checks run in order: member name, check code, the password rule in
			// StringUtils.startCheck, then the matching confirmation; the first check that fails
			// shows its toast and nothing is sent.
			if (et_forget_username.getText().toString().trim() != null && !et_forget_username.getText().toString().trim().equals("")) {
				if (et_email_checkcode.getText().toString().trim() != null && !et_email_checkcode.getText().toString().trim().equals("")) {

					if (StringUtils.startCheck(et_reset_password.getText().toString().trim())) {
						if (et_reset_password.getText().toString().trim().equals(et_reset_surepassword.getText().toString().trim())) {
							resetPassword();
						} else {
							toastShort(R.string.twicePwdCheckError);
						}
					} else {
						toastShort(R.string.pwdRule);
					}

				} else {
					toastShort(R.string.emailPwdIsNotNull);
				}

			} else {
				toastShort(R.string.tipinfo);
			}
			break;
		case R.id.btn_send_emailcheckcode:
			if (et_forget_username.getText().toString().trim() != null && !et_forget_username.getText().toString().trim().equals("")) {
				sendEmailCode();
			} else {
				toastShort(R.string.usernameIsNotNull);
			}

			break;
		default:
			break;
		}
	}
	/**
	 * 请服务器生成并发送校验码
	 */
	private void sendEmailCode() {
		String url = "https://app.vendor.example/appPort/RemindPassword";
		// Sets a 200000 ms connection timeout; the zero cache expiry below stops xUtils from
		// answering a repeated request from its cache.
		HttpUtils http = new HttpUtils(200000);
		RequestParams params = new RequestParams("UTF-8");
		params.addBodyParameter("Membername", et_forget_username.getText().toString().trim());
		http.configDefaultHttpCacheExpiry(0);
		http.send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBack<String>() {

			@Override
			public void onFailure(HttpException httpException, String faile) {

			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				
				// A body reading "noresult" is treated like an empty one and produces no message.
				if (responseInfo.result != null && !responseInfo.result.trim().equals("noresult")) {
					try {
						JSONObject jsons = new JSONObject(responseInfo.result);
						String code = jsons.getString("Status");
						if (code.equals("0")) {
							toastShort(jsons.optString("Memo"));
						} else if (code.equals("1")) {
							toastShort(jsons.optString("Memo"));
						}
						// The countdown starts for any parsed reply, whether Status is "0", "1" or
						// another value. It does not start when the body is not valid JSON or has
						// no Status, because those cases land in the catch.
						startCountDown();
					} catch (Exception e) {
						toastShort(R.string.sendError);
					}

				}
			}
		});
	}

	/**
	 * 重置密码 网络连接
	 */
	public void resetPassword() {
		String url = "https://app.vendor.example/appPort/ChangePassword";
		HttpUtils http = new HttpUtils(200000);
		RequestParams params = new RequestParams("UTF-8");
		params.addBodyParameter("Membername", et_forget_username.getText().toString().trim());
		params.addBodyParameter("identifycode", et_email_checkcode.getText().toString().trim());
		params.addBodyParameter("newpwd", et_reset_password.getText().toString().trim());
		http.configDefaultHttpCacheExpiry(0);
		http.send(HttpRequest.HttpMethod.POST, url, params, callBack);
	}

	private RequestCallBack<String> callBack = new RequestCallBack<String>() {

		@Override
		public void onFailure(HttpException httpException, String faile) {
			toastShort(R.string.pwdResetError);
		}

		@Override
		public void onSuccess(ResponseInfo<String> responseInfo) {
			if (responseInfo.result != null && !responseInfo.result.trim().equals("noresult")) {
				try {
					JSONObject jsons = new JSONObject(responseInfo.result);
					String code = jsons.getString("Status");
					if (code.equals("0")) {
							toastShort(jsons.optString("Memo"));
					} else if (code.equals("1")) {
						toastShort(jsons.optString("Memo"));
						// With CLEAR_TOP, if LoginActivity is already in the task, the screens
						// above it, this one included, are closed instead of stacking a second
						// login screen.
						Intent intent = new Intent(ForgetPasswordActivity.this,LoginActivity.class);
						intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						startActivity(intent);
					}
				} catch (Exception e) {
					toastShort(R.string.pwdResetError);
				}

			}
		}

	};


	private void startCountDown() {
		mTimer = new Timer();
		mTimer.schedule(new TimerTask() {

			@Override
			public void run() {
				// Runs on the Timer's thread, so it only posts messages and the Handler changes
				// the button. Trace: the first tick comes at once and shows "(59s)", the sixtieth
				// shows "(0s)", and the tick after that sends message 1 to reset and stop.
				if (countDown >= 1) {
					mHandler.sendEmptyMessage(0);
				} else if (countDown == 0) {
					mHandler.sendEmptyMessage(1);
				}
			}
		}, 0, 1000);
	}

	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				countDown--;
				btn_send_emailcheckcode.setEnabled(false);
				btn_send_emailcheckcode.setTextColor(getResources().getColor(R.color.gray));
				btn_send_emailcheckcode.setText("("+countDown + "s)");
				break;
			case 1:
				countDown = 60;
				btn_send_emailcheckcode.setEnabled(true);
				btn_send_emailcheckcode.setTextColor(getResources().getColor(R.color.tohere_text_color));
				btn_send_emailcheckcode.setText(R.string.send_to_email_for_check);
				// Stopping the timer here matters: countDown is back at 60, so without it the next
				// tick would start counting down again.
				cancel();
				break;
			default:
				break;
			}
		}
	};

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Stops the timer when the screen goes away, so its thread no longer posts to the Handler.
		cancel();
	}

	private void cancel() {
		if (mTimer != null) {
			mTimer.cancel();
			mTimer = null;
		}
	}
}
