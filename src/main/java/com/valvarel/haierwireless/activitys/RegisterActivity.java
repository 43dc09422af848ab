/*
 * Runs the registration screen: it checks the form, asks the identity service for an SMS
 * verification code, then sends the username, password, phone and code to that service. Every
 * clickable view routes through onClick, which dispatches on view id. Requesting a code starts a
 * CodeRunnable on a worker thread that counts down from 60 and posts each remaining second to the
 * handler. The handler greys out and locks the code button until the count ends. The countdown's
 * shared volatile time field is set to 0 to stop it early on pause, on a new request, or when
 * sending fails.
 */
package com.valvarel.haierwireless.activitys;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.calbedor.ids.IDSService;
import com.calbedor.ids.RequestListener;
import com.valvarel.haierwireless.R;
import com.valvarel.haierwireless.utils.StringUtils;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONObject;

public class RegisterActivity extends BaseActivity implements OnClickListener {

	@ViewInject(R.id.tv_getCode)
	private TextView tv_getCode;
	@ViewInject(R.id.et_code)
	private TextView et_code;
	@ViewInject(R.id.btn_register)
	private Button btn_register;
	@ViewInject(R.id.et_register_username)
	private EditText et_register_username;
	@ViewInject(R.id.et_register_password)
	private EditText et_register_password;
	@ViewInject(R.id.et_register_surepassword)
	private EditText et_register_surepassword;
	@ViewInject(R.id.et_register_phone)
	private EditText et_register_phone;
	@ViewInject(R.id.et_register_email)
	private EditText et_register_email;
	@ViewInject(R.id.tv_protocal)
	private TextView tv_protocal;
	@ViewInject(R.id.cb_protocal)
	private CheckBox cb_protocal;
	@ViewInject(R.id.et_age)
	private TextView et_age;
	@ViewInject(R.id.ll_sex_male)
	private LinearLayout ll_sex_male;
	@ViewInject(R.id.ll_sex_female)
	private LinearLayout ll_sex_female;
	@ViewInject(R.id.iv_sex_male)
	private ImageView iv_sex_male; // 性别男
	@ViewInject(R.id.iv_sex_female)
	private ImageView iv_sex_female;

	/**
	 * Tracks the selected sex; the sex click handlers flip it and swap the two indicator images to
	 * match.
	 */
	private boolean isMale = true;
	private View parentView;
	private Activity mActivity = null;
	/**
	 * Age bracket code from the age picker; it stays "1" until the picker returns a value.
	 */
	public String ageRange = "1";
	private String email = null;
	/**
	 * Current countdown. It is replaced on each code request, and setting its time field to 0
	 * makes the old thread leave its loop.
	 */
	CodeRunnable codeRunnable;  //用于倒计时60s

	/**
	 * Runs on the main thread so the countdown thread can update the button. What 0 shows the
	 * remaining seconds and blocks clicks; what 1 restores the clickable button with its normal
	 * text and background.
	 */
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				tv_getCode.setText("("+getResources().getString(R.string.reSendCode)+msg.obj+")");
				tv_getCode.setClickable(false);
				tv_getCode.setBackgroundColor(Color.GRAY);
				break;
			case 1:
				tv_getCode.setClickable(true);
				tv_getCode.setBackgroundDrawable(getResources().getDrawable(R.drawable.getcode_text_background));
				tv_getCode.setText(getResources().getString(R.string.getCode));
				break;
			default:
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.register_activity);
		mActivity = this;
		// Binds the @ViewInject fields; it must follow setContentView so the views exist, and
		// precede setOnListener, which dereferences them.
		ViewUtils.inject(this);
		setUseTitle(R.string.userRegist);
		userBack();
		setOnListener();

	}
	/**
	 * Stopping the count here ends the thread within one second, and its final what 1 message
	 * re-enables the code button.
	 */
	@Override
	protected void onPause() {
		super.onPause();
		if (codeRunnable != null) {
			codeRunnable.time = 0;  //页面暂停时，先停止倒计时线程
		}
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_getCode:
			final String phoneNum = et_register_phone.getText().toString();
			// An empty number gets its own message before the format check runs.
			if(phoneNum == null || phoneNum.isEmpty()){
				toastShort(R.string.phoneNumNotNull);
				return;
			}
			if (!StringUtils.isMobileNO(phoneNum)) {
				toastLong(R.string.inputSuccPhoneNum);
				return;
			}
			if (codeRunnable != null) {
				codeRunnable.time = 0;  //先停止上一次的倒计时线程
			}
			// The countdown starts before the send completes, so the button is locked while the
			// code is in flight; each request creates a new cached pool.
			codeRunnable = new CodeRunnable();
			ExecutorService pool = Executors.newCachedThreadPool();
			pool.execute(codeRunnable);
			
			IDSService.sendVerifyCode(phoneNum,"register", new RequestListener() {
				
				@Override
				public void onCompletion(String response, Exception e) {
					// A "0" code means the code was sent and "-6" means a bad number. Any other
					// code, a parse error or an exception sets time to 0, so the button frees up
					// within a second and the user can retry.
					if(response != null) {
						Log.d("Ujia", response);
					}
					if(e == null) {
						try {
							JSONObject resJson = new JSONObject(response);
							String responseCode = resJson.getString("code");
							if(responseCode.equals("0")) {
								toastShort(R.string.sendSuccess);
							} else if (responseCode.equals("-6")) {
								codeRunnable.time = 0;
								toastShort(R.string.sendFailed_wrongPhoneNum);
							}  else {
								codeRunnable.time = 0;
								toastShort(R.string.sendFailed);
							}
						} catch (Exception e2) {
							codeRunnable.time = 0;
							e2.printStackTrace();
						}
					} else {
						codeRunnable.time = 0;
						toastShort(R.string.sendFailed);
					}
				}
			});
			break;
		case R.id.ll_sex_male:
			if (isMale) {
				iv_sex_male.setBackgroundResource(R.drawable.hlowbattery_unselect);
				iv_sex_female.setBackgroundResource(R.drawable.hlowbattery_selected);
				isMale = false;
			} else {
				iv_sex_female.setBackgroundResource(R.drawable.hlowbattery_unselect);
				iv_sex_male.setBackgroundResource(R.drawable.hlowbattery_selected);
				isMale = true;
			}
			break;
		case R.id.ll_sex_female:
			if (isMale) {
				iv_sex_male.setBackgroundResource(R.drawable.hlowbattery_unselect);
				iv_sex_female.setBackgroundResource(R.drawable.hlowbattery_selected);
				isMale = false;
			} else {
				isMale = true;
				iv_sex_female.setBackgroundResource(R.drawable.hlowbattery_unselect);
				iv_sex_male.setBackgroundResource(R.drawable.hlowbattery_selected);
			}
			break;
		case R.id.et_age:
			// Request code 1001 ties this launch to the age handling in onActivityResult.
			Intent intent = new Intent(this,AgeDialogActivity.class);
			startActivityForResult(intent, 1001);
			break;
		case R.id.tv_protocal:
			openProtocalPage();
			break;
		case R.id.btn_register:
			// Phone and code are not trimmed, unlike the other fields. The checks run in order and
			// return at the first failure, so only one toast appears.
			String username = et_register_username.getText().toString().trim();
			String tel = et_register_phone.getText().toString();
			email = et_register_email.getText().toString().trim();
			String password1 = et_register_password.getText().toString().trim();
			String password2 = et_register_surepassword.getText().toString().trim();
			String verfyCode = et_code.getText().toString();
			
			if(username.equals("") || username == null) {
				toastLong(R.string.usernameIsNotNull);
				return;
			}
			
			if(tel.equals("") || tel == null) {
				toastLong(R.string.phoneNumNotNull);
				return;
			}
			
			if(verfyCode.equals("") || verfyCode == null) {
				toastLong(R.string.codeIsNotNull);
				return;
			}
			if(password1.equals("") || password1 == null) {
				toastLong(R.string.pwdIsNotNull);
				return;
			}
			if(!password1.equals(password2)) {
				toastLong(R.string.twicePwdCheckError);
				return;
			}
			if(!cb_protocal.isChecked()) {
				toastLong(R.string.pleaseAgreementDeal);
				return;
			}

			// registerWithVerifyCode reads the fields again itself, untrimmed, rather than taking
			// the values checked here.
			registerWithVerifyCode();
			break;
		default:
			break;
		}

	}

	/**
	 * All six views share this activity's onClick.
	 */
	private void setOnListener() {

		btn_register.setOnClickListener(this);
		tv_protocal.setOnClickListener(this);
		ll_sex_male.setOnClickListener(this);
		ll_sex_female.setOnClickListener(this);
		et_age.setOnClickListener(this);
		tv_getCode.setOnClickListener(this);

	}

	private void registerWithVerifyCode() {
		String userName = et_register_username.getText().toString();
		String pwd = et_register_password.getText().toString();
		String verfyCode = et_code.getText().toString();
		String phoneNum = et_register_phone.getText().toString();
		// Maps the service result code to a message. "1009" is success and closes the screen, and
		// each known failure code has its own string. Any other code shows the server's desc text,
		// while an exception or an unreadable body shows the generic failure.
		IDSService.userRegisterWithVerifyCode(userName, pwd, phoneNum, verfyCode, new RequestListener() {
			@Override
			public void onCompletion(String response, Exception e) {
				Log.d("Ujia", ""+response);
				if(e == null) {
					try {
						JSONObject resJson = new JSONObject(response);
						String code = resJson.getString("code");
						String desc = resJson.getString("desc");
						if(code.equals("1009")) {
							toastShort(R.string.registSuccess);
							finish();
						} else if(code.equals("-14")) {
							toastShort(R.string.registFailed_014);
						} else if(code.equals("1038")) {
							toastShort(R.string.registFailed_1038);
						} else if(code.equals("7001")) {
							toastShort(R.string.registFailed_7001);
						} else if(code.equals("9000")) {
							toastShort(R.string.registFailed_9000);
						} else if(code.equals("-6")) {
							toastShort(R.string.registFailed_06);
						} else if(code.equals("9003")) {
							toastShort(R.string.registFailed_9003);
						} else if(code.equals("-15")) {
							toastShort(R.string.registFailed_015);
						} else {
							toastShort(desc);
						}
					} catch (Exception e2) {
						toastShort(R.string.registFailed);
						e2.printStackTrace();
					}
				} else {
					toastShort(R.string.registFailed);
				}
			}
		});
	}
	private void register() {
		String url = "https://app.portal.example/appPort/RegisterMember";
		HttpUtils http = new HttpUtils(200000);
		RequestParams params = new RequestParams("UTF-8");
		params.addBodyParameter("UserName", et_register_username.getText().toString().trim());
		params.addBodyParameter("UserPass", et_register_password.getText().toString().trim());
		params.addBodyParameter("Tel", et_register_phone.getText().toString().trim());
		if (email == null || email.equals("")) {
			email = et_register_username.getText().toString().trim() + "-" + et_register_phone.getText().toString().trim() + "@portal.example";
		}
		params.addBodyParameter("Email", email);
		params.addBodyParameter("Agerange", ageRange);
		params.addBodyParameter("apptype", "0");
		if (isMale) {
			params.addBodyParameter("Sex", "0");
		} else {
			params.addBodyParameter("Sex", "1");
		}

		http.configDefaultHttpCacheExpiry(0);
		http.send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBack<String>() {

			@Override
			public void onFailure(HttpException httpException, String faile) {
				dismissLoadingDialog();
			}

			@Override
			public void onStart() {
				showLoadingDialog();
			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				dismissLoadingDialog();
				if (responseInfo.result != null && !responseInfo.result.trim().equals("noresult")) {
					try {
						JSONObject jsons = new JSONObject(responseInfo.result);
						String code = jsons.getString("Status");
						if (code.equals("0")) {
							toastShort(jsons.optString("Memo"));
						} else if (code.equals("1")) {
							toastShort(jsons.optString("Memo"));
							Intent intent = new Intent(RegisterActivity.this, LoginActivity.class);
							intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
							startActivity(intent);
						}
					} catch (Exception e) {

					}
				}

			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only a confirmed result from the age picker is used: the readable label goes into the
		// field and the code into ageRange.
		if (requestCode == 1001 && resultCode == RESULT_OK) {
			String age = data.getStringExtra("age");
			String ageStr = data.getStringExtra("ageStr");
			et_age.setText(ageStr);
			ageRange = age;
		}
	}

	/**
	 * Shows the agreement text in a full-screen, focusable popup that its OK button dismisses.
	 */
	private void openProtocalPage() {
		parentView = LayoutInflater.from(mActivity).inflate(R.layout.register_activity, null);
		View layout = LayoutInflater.from(mActivity).inflate(R.layout.user_protocal_pop, null);
		// 宽度为屏幕宽度，高度为屏幕高度
		final PopupWindow mPopupWindow = new PopupWindow(layout, LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
		ColorDrawable dw = new ColorDrawable(0x00000000);
		mPopupWindow.setBackgroundDrawable(dw);
		mPopupWindow.setFocusable(true);
		Button btn_pop_ok = (Button) layout.findViewById(R.id.user_tab_protocal_pop_ok);
		btn_pop_ok.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				mPopupWindow.dismiss();
			}
		});
		mPopupWindow.showAtLocation(parentView, Gravity.CENTER, 0, 0);
	}
	
	/**
	 * Counts down on a worker thread; time is volatile so that a 0 written from the main thread is
	 * seen by the loop.
	 */
	class CodeRunnable implements Runnable{
		volatile int time = 60;
		@Override
		public void run() {
			
			// Each pass decrements before reporting, so a full run posts 59 down to 0, one per
			// second. A time set to 0 from outside ends the loop after the current sleep.
			while (time > 0) {
				time--;
				
				Message msg = new Message();
				msg.what = 0;
				msg.obj = time;
				handler.sendMessage(msg);
				
				try {
					Thread.sleep(1000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
			// Sent both at the normal end and after an early stop, so the code button is always
			// restored.
			Message msg = new Message();
			msg.what = 1;
			handler.sendMessage(msg);
			
		}
		
	}
}
