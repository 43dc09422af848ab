/*
 * Runs a login screen with two modes picked by a radio group: username plus password, or phone
 * number plus a one-time code. On start it fills in the last cached username and, if the stored
 * history record holds a non-blank password, also the password and the remember checkbox. A login
 * first calls IDSService; on code 200 the returned user is posted to the app backend by
 * loginByHaierU. Its success handler updates the cached username list, the last-username key and
 * the stored password record, then opens MainActivity. The isNormalLogin flag, set in
 * onCheckedChanged, decides which fields are checked and which IDSService call runs, while a
 * CodeRunnable thread drives the resend countdown through the handler.
 */
package com.valvarel.haierwireless.activitys;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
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
import com.valvarel.haierwireless.beans.UjiaUser;
import com.valvarel.haierwireless.beans.UserLoginHistoryBean;
import com.valvarel.haierwireless.utils.AnalysisJsonUtil;
import com.valvarel.haierwireless.utils.StringUtils;
import com.valvarel.haierwireless.utils.Tools;
import com.valvarel.haierwireless.utils.UserLoginDbManager;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.Executors;

import org.json.JSONObject;

public class LoginActivity extends BaseActivity implements
		RadioGroup.OnCheckedChangeListener, View.OnClickListener {

	/**
	 * Cache key under which the usernames of successful logins are stored as an ArrayList<String>.
	 */
	public static final String USERSKEY = "userskey";

	/**
	 * Cache key for the username of the most recent successful login, read in onCreate to fill in
	 * the form.
	 */
	public static final String USERSKEY_LAST = "USERSKEY_LAST";

	@ViewInject(R.id.iv_return)
	private ImageView iv_return;

	@ViewInject(R.id.et_username)
	private EditText et_username;

	@ViewInject(R.id.et_password)
	private EditText et_password;

	@ViewInject(R.id.et_VerfyCode)
	private EditText et_VerfyCode;

	@ViewInject(R.id.tv_getCode)
	private TextView tv_getCode;

	@ViewInject(R.id.iv_history)
	private ImageView iv_history;

	@ViewInject(R.id.btn_login)
	private Button btn_login;

	@ViewInject(R.id.tv_forget_password)
	private TextView tv_forget_password;

	@ViewInject(R.id.tv_register)
	private TextView tv_register;

	@ViewInject(R.id.login_type_radiogroup)
	private RadioGroup login_type_radiogroup;

	@ViewInject(R.id.cb_rem_password)
	private CheckBox cb_rem_password;

	@ViewInject(R.id.LoginMemo)
	TextView LoginMemo;

	private Dialog dialog;

	/**
	 * Working copy of the username history; it is replaced by the cached list when the history
	 * dialog opens and when loginByHaierU succeeds.
	 */
	private ArrayList<String> users = new ArrayList<String>();

	public String username_last;

	/**
	 * Created with no looper argument during construction, so it posts to the main thread;
	 * CodeRunnable sends from its worker thread. what 0 carries the remaining seconds in obj and
	 * disables the button, what 1 restores it.
	 */
	Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case 0:
				// 剩余秒数
				tv_getCode.setText("("
						+ getResources().getString(R.string.reSendCode)
						+ msg.obj + ")");
				tv_getCode.setClickable(false);
				tv_getCode.setBackgroundColor(Color.GRAY);
				break;

			case 1:
				// 恢复原状
				tv_getCode.setClickable(true);
				tv_getCode.setBackgroundDrawable(getResources().getDrawable(R.drawable.getcode_text_background));
				tv_getCode.setText(getResources().getString(R.string.getCode));

				break;
			}
		}
	};

	/**
	 * True in password mode, false in code mode; set only in onCheckedChanged and read by the
	 * login checks, loginHaier and the password-saving step.
	 */
	private boolean isNormalLogin = true;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.login_activity);
		ViewUtils.inject(this);

		// Puts the app version into the format placeholder of the memo text.
		LoginMemo.setText(String.format(
				getResources().getString(R.string.LoginMemo),
				Tools.getInstance().getVersion(this)));

		// Null until some login has succeeded, in which case the form starts empty.
		username_last = (String) cacheManager.getObject(USERSKEY_LAST);

		if (username_last != null) {
			et_username.setText(username_last);

			UserLoginHistoryBean ulhb = UserLoginDbManager.getInstance()
					.getInfo(this, username_last);
			if (ulhb != null) {

				// A blank stored password means the user chose not to remember it, so the checkbox
				// is cleared.
				if (ulhb.password != null
						&& !ulhb.password.trim().equals("")) {
					cb_rem_password.setChecked(true);
					et_password.setText(ulhb.password);
				} else {
					cb_rem_password.setChecked(false);
					et_password.setText("");
				}

			}
		}

		setOnClickListener();
	}

	@Override
	protected void onPause() {
		super.onPause();

		// Setting time to 0 ends the countdown loop after its current sleep, and the loop then
		// posts message 1 to restore the button.
		if (codeRunnable != null) {
			codeRunnable.time = 0;
		}
	}

	private void setOnClickListener() {
		iv_return.setOnClickListener(this);
		iv_history.setOnClickListener(this);

		btn_login.setOnClickListener(this);
		tv_forget_password.setOnClickListener(this);
		tv_register.setOnClickListener(this);

		tv_getCode.setOnClickListener(this);

		login_type_radiogroup.setOnCheckedChangeListener(this);
		// Checking the first button fires onCheckedChanged, so the screen opens in password mode
		// with the code field hidden; the listener has to be set before this call.
		login_type_radiogroup.check(R.id.login_type_radiobutton1);

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_return:
			this.finish();
			break;

		// 登录历史选择
		case R.id.iv_history:
			// Reloads the history on each tap so that names saved since onCreate appear; a null
			// result shows the noHistory toast instead of a dialog.
			users = (ArrayList<String>) cacheManager.getObject(USERSKEY);
			if (users != null) {
				dialog = new Dialog(this, R.style.MyDialogStyle);
				View view = LayoutInflater.from(this).inflate(
						R.layout.users_history, null);
				dialog.setContentView(view);

				ListView listview = (ListView) view
						.findViewById(R.id.listView1);

				ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,
						android.R.layout.simple_list_item_1, android.R.id.text1,
						users);
				listview.setAdapter(adapter);
				listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						et_username.setText(users.get(position));
						// A record saved without remembering holds "", which clears the password
						// field.
						UserLoginHistoryBean bean = UserLoginDbManager
								.getInstance().getInfo(LoginActivity.this,
										users.get(position));
						if (bean != null)
							et_password.setText(bean.password);

						dialog.dismiss();
					}
				});

				dialog.show();
			} else
				toastShort(R.string.noHistory);
			break;

		// 获取验证码
		case R.id.tv_getCode:
			getCode();
			break;

		// 注册
		case R.id.tv_register:
			Intent intentRgister = new Intent(this, RegisterActivity.class);
			startActivity(intentRgister);
			break;

		// 忘记密码
		case R.id.tv_forget_password:
			Intent intent = new Intent(this, ForgetPasswordActivity.class);
			startActivity(intent);
			break;

		// 登录
		case R.id.btn_login:
			// The username is checked first; after that only the field for the active mode is
			// required, so a blank password passes in code mode.
			if (et_username.getText().toString().trim() == null
					|| et_username.getText().toString().trim().equals("")) {

				toastShort(R.string.usernameIsNotNull);
				break;
			}
			if (isNormalLogin) {
				if (et_password.getText().toString().trim() == null
						|| et_password.getText().toString().trim().equals("")) {

					toastShort(R.string.pwdIsNotNull);
					break;
				}
			} else {
				if (et_VerfyCode.getText().toString().trim() == null
						|| et_VerfyCode.getText().toString().trim().equals("")) {

					toastShort(R.string.codeIsNotNull);
					break;
				}
			}
			// 登录服务器
			loginHaier();
			break;

		default:
			break;
		}

	}

	/**
	 * 获取验证码
	 */
	private void getCode() {
		String phoneNum = et_username.getText().toString();
		if (phoneNum == null || phoneNum.isEmpty()) {
			toastShort(R.string.phoneNumNotNull);
			return;
		}
		// An invalid number only shows a toast; no countdown starts and no code is requested.
		if (!StringUtils.isMobileNO(phoneNum)) {
			toastLong(R.string.inputSuccPhoneNum);
		} else {
			// Ends any running countdown before starting a new one, so two threads do not both
			// post to the handler.
			if (codeRunnable != null)
				codeRunnable.time = 0;
			codeRunnable = new CodeRunnable();
			// The countdown starts before the request; each failure branch below sets time to 0,
			// so the button is enabled again within about a second.
			Executors.newCachedThreadPool().execute(codeRunnable);
			IDSService.sendVerifyCode(phoneNum, "login", new RequestListener() {

				@Override
				public void onCompletion(String response, Exception e) {
					Log.d("Ujia", response);
					if (e == null) {
						try {
							JSONObject res = new JSONObject(response);
							String code = res.getString("code");
							// Code "0" means the code was sent; 404 and any other code show
							// different failure toasts.
							if (code.equals("0"))
								toastShort(R.string.sendSuccess);
							else if (code.equals("404")) {
								codeRunnable.time = 0;
								toastShort(R.string.sendFailed_undesigned);
							} else {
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
		}

	}

	CodeRunnable codeRunnable;

	/**
	 * Counts down from 60 once per second on a worker thread and posts each remaining value. time
	 * is volatile so that the 0 written by onPause, getCode or the send callback is seen by the
	 * loop. Example: the first message shows 59, and after about 60 seconds 0 is shown, followed
	 * by message 1.
	 */
	class CodeRunnable implements Runnable {
		volatile int time = 60;

		@Override
		public void run() {

			// The check runs before the decrement, so a time set to 0 from outside stops the loop
			// at its next pass.
			while (time > 0) {
				time--;
				Message msg = new Message();
				msg.what = 0;
				msg.obj = Integer.valueOf(time);
				handler.sendMessage(msg);
				try {
					Thread.sleep(1000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
			Message msg = new Message();
			msg.what = 1;
			handler.sendMessage(msg);

		}
	}

	/**
	 * 登录Haier U家账户
	 */
	private void loginHaier() {
		// The dialog stays up until a callback dismisses it; on success that happens through
		// loginByHaierU's own callbacks.
		showLoadingDialog();
		if (isNormalLogin) {
			String userName = et_username.getText().toString();
			String pwd = et_password.getText().toString();
			IDSService.loginByUP("mobile", userName, pwd,
					new RequestListener() {
						@Override
						public void onCompletion(String response, Exception e) {
							try {
								JSONObject res = new JSONObject(response);
								String code = res.getString("code");
								// Only 200 goes on, passing data.user to the backend. 407 is
								// reported as a wrong account or password, and any other code or
								// parse error as a general failure.
								if (code.equals("200")) {
									UjiaUser user = JSON.parseObject(res.getJSONObject("data").getJSONObject("user").toString(), UjiaUser.class);
									loginByHaierU(user);
								} else if (code.equals("407")) {
									dismissLoadingDialog();
									toastShort(R.string.loginFailed_AccOrPwd);
								} else {
									dismissLoadingDialog();
									toastShort(R.string.loginFailed);
								}
							} catch (Exception e2) {
								dismissLoadingDialog();
								toastShort(R.string.loginFailed);
								e2.printStackTrace();
							}
						}
					});
		} else {
			String phoneNum = et_username.getText().toString();
			String verfyCode = et_VerfyCode.getText().toString();
			// Code mode sends the phone number and the typed code; as in password mode, only code
			// 200 leads on to loginByHaierU.
			IDSService.loginByVerifyCode(phoneNum, verfyCode, new RequestListener() {
				@Override
				public void onCompletion(String response, Exception e) {
					dismissLoadingDialog();
					try {
						JSONObject res = new JSONObject(response);
						if (res.getString("code").equals("200")) {
							UjiaUser user = JSON.parseObject(res
									.getJSONObject("data")
									.getJSONObject("user").toString(),
									UjiaUser.class);

							loginByHaierU(user);
						} else {
							dismissLoadingDialog();
							toastShort(R.string.loginFailed);
						}
					} catch (Exception e2) {
						dismissLoadingDialog();
						toastShort(R.string.loginFailed);
						e2.printStackTrace();
					}
				}
			});

		}

	}

	/**
	 * 用U家账户登录应用服务器
	 * 
	 * @param user
	 */
	private void loginByHaierU(UjiaUser user) {
		// Posts the user's id, name and uuid with AppType 0 as form fields; the 200000 given to
		// HttpUtils is its connection timeout in milliseconds.
		String url = "https://app.backend.example/appPort/LoginByHaierU";

		HttpUtils http = new HttpUtils(200000);
		RequestParams params = new RequestParams("UTF-8");
		params.addBodyParameter("UserId", user.getUserId());
		params.addBodyParameter("UserName", user.getUserName());
		params.addBodyParameter("AppType", "0");
		params.addBodyParameter("uuid", user.getUuid());
		// An expiry of 0 keeps xUtils from answering with a cached response.
		http.configDefaultHttpCacheExpiry(0);
		http.send(HttpRequest.HttpMethod.POST, url, params,
				new RequestCallBack<String>() {

					@Override
					public void onFailure(HttpException httpException,
							String faile) {
						dismissLoadingDialog();
					}

					@Override
					public void onStart() {
						showLoadingDialog();
					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						dismissLoadingDialog();
						// A null body or the literal "noresult" is ignored without a message;
						// Status "0" shows the server's Msg and "1" is success.
						if (responseInfo.result != null
								&& !responseInfo.result.trim().equals(
										"noresult")) {
							try {
								JSONObject jsons = new JSONObject(
										responseInfo.result);
								String code = jsons.getString("Status");
								// 0 失败 1 成功
								if (code.equals("0")) {
									toastShort(jsons.optString("Msg"));
								} else if (code.equals("1")) {
									// 以已缓存的登录历史为基础追加
									ArrayList<String> cachedUsers = (ArrayList<String>) cacheManager.getObject(USERSKEY);
									// Deduplication goes through a HashSet. Example: cached [a, b]
									// plus a gives {a, b}, and the list order afterwards follows
									// the set, not the login order.
									users = cachedUsers != null ? cachedUsers : new ArrayList<String>();
									users.add(et_username.getText().toString()
											.trim());
									Set<String> set = new HashSet<String>();
									set.addAll(users);
									// removeAll with the list itself empties it, so it can be
									// refilled from the set.
									users.removeAll(users);
									users.addAll(set);
									cacheManager.putObject(USERSKEY, users);
									cacheManager.putObject(USERSKEY_LAST,
											et_username.getText().toString()
													.trim());

									// The password is kept only in password mode with the box
									// checked; otherwise a record with an empty password is saved,
									// which makes onCreate uncheck the box next time.
									if (isNormalLogin && cb_rem_password.isChecked()) {
										// 将密码加入到历史记录里
										UserLoginHistoryBean bean = new UserLoginHistoryBean();
										bean.username = et_username.getText()
												.toString().trim();
										bean.password = et_password.getText()
												.toString().trim();

										UserLoginDbManager.getInstance()
												.saveInfo(LoginActivity.this,
														bean);

										cacheManager.put("hasRememberPwd", "1");

									} else {

										UserLoginHistoryBean bean = new UserLoginHistoryBean();

										bean.username = et_username.getText()
												.toString().trim();
										bean.password = "";

										UserLoginDbManager.getInstance()
												.saveInfo(LoginActivity.this,
														bean);

										cacheManager.put("hasRememberPwd", "0");
									}

									// The whole response body is parsed into the user bean and
									// cached under "UserinfoBean".
									uib = AnalysisJsonUtil.getLoginUserBean(responseInfo.result);
									cacheManager.putObject("UserinfoBean", uib);

									Intent intent = new Intent(LoginActivity.this,
											MainActivity.class);
									// The menu index is passed as the string "3", not as an int
									// extra.
									intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
									intent.putExtra("curIndex", "3");
									startActivity(intent);
									
								} 
							} catch (Exception e) {
								toastShort(R.string.loginFailed);
							}
						}
					}
				});
	}

	/**
	 * Posts the form's trimmed username and password together with uniqCode to a second endpoint,
	 * and handles the reply like loginByHaierU. It differs in two ways: it appends to the current
	 * users list without reloading the cache, and it saves the password whenever the box is
	 * checked, whatever the mode.
	 */
	private void login() {
		String url = "https://app.backend.example/appPort/login2";

		HttpUtils http = new HttpUtils(200000);
		RequestParams params = new RequestParams("UTF-8");
		params.addBodyParameter("membername", et_username.getText().toString()
				.trim());
		params.addBodyParameter("password", et_password.getText().toString()
				.trim());
		params.addBodyParameter("apptype", "0");
		params.addBodyParameter("code", uniqCode);
		http.configDefaultHttpCacheExpiry(0);
		http.send(HttpRequest.HttpMethod.POST, url, params,
				new RequestCallBack<String>() {

					@Override
					public void onFailure(HttpException httpException,
							String faile) {
						dismissLoadingDialog();
					}

					@Override
					public void onStart() {
						showLoadingDialog();
					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						dismissLoadingDialog();
						if (responseInfo.result != null
								&& !responseInfo.result.trim().equals(
										"noresult")) {
							try {
								JSONObject jsons = new JSONObject(
										responseInfo.result);

								String code = jsons.getString("Status");
								// 0 失败 1 成功
								if (code.equals("0")) {
									toastShort(jsons.optString("Msg"));
								} else if (code.equals("1")) {
									users.add(et_username.getText().toString()
											.trim());
									Set<String> set = new HashSet<String>();
									set.addAll(users);
									users.removeAll(users);
									users.addAll(set);
									cacheManager.putObject(USERSKEY, users);
									cacheManager.putObject(USERSKEY_LAST,
											et_username.getText().toString()
													.trim());

									// The isNormalLogin check used in loginByHaierU is absent
									// here.
									if (cb_rem_password.isChecked()) {
										// 将密码加入到历史记录里
										UserLoginHistoryBean bean = new UserLoginHistoryBean();
										bean.username = et_username.getText()
												.toString().trim();
										bean.password = et_password.getText()
												.toString().trim();

										UserLoginDbManager.getInstance()
												.saveInfo(LoginActivity.this,
														bean);

										cacheManager.put("hasRememberPwd", "1");

									} else {

										UserLoginHistoryBean bean = new UserLoginHistoryBean();

										bean.username = et_username.getText()
												.toString().trim();
										bean.password = "";

										UserLoginDbManager.getInstance()
												.saveInfo(LoginActivity.this,
														bean);

										cacheManager.put("hasRememberPwd", "0");
									}

									uib = AnalysisJsonUtil
											.getLoginUserBean(responseInfo.result);

									cacheManager.putObject("UserinfoBean", uib);

									Intent intent = new Intent(
											LoginActivity.this,
											MainActivity.class);
									intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
									intent.putExtra("curIndex", "3");
									startActivity(intent);
								}
							} catch (Exception e) {
								toastShort(R.string.loginFailed);
							}
						}
					}
				});
	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		// Swaps the visible input fields and the username hint for the chosen mode; the code
		// button appears only in code mode.
		switch (checkedId) {
		case R.id.login_type_radiobutton1:
			et_password.setVisibility(View.VISIBLE);
			et_VerfyCode.setVisibility(View.GONE);
			tv_getCode.setVisibility(View.GONE);
			et_username.setHint(getResources().getString(
					R.string.User_name_phonenumber_email));
			isNormalLogin = true;
			break;
		case R.id.login_type_radiobutton2:
			et_VerfyCode.setVisibility(View.VISIBLE);
			et_password.setVisibility(View.GONE);
			tv_getCode.setVisibility(View.VISIBLE);
			et_username.setHint(getResources().getString(
					R.string.User_phonenumber));
			isNormalLogin = false;
			break;
		default:
			break;
		}

	}

}
