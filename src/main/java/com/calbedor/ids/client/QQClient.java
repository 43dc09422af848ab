/*
 * Signs a user in through the Tencent QQ SDK and turns the result into a flat string map of
 * profile fields. init must run first: it creates the Tencent instance from the "appId" entry and
 * keeps the context, which authorize later casts to Activity. authorize's login callback stores
 * the token and openid on the Tencent instance, then chains into getUserInfo, which reads the
 * profile and reports to the same listener. Every outcome reaches the listener either as a map
 * with a null error or as a null map with an error.
 */
package com.calbedor.ids.client;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.tencent.connect.UserInfo;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;
import com.calbedor.ids.IDSException;
import com.calbedor.ids.IDSException.ErrorCode;

import java.util.HashMap;

import org.json.JSONObject;

import com.calbedor.ids.PlatformClient;

public class QQClient implements PlatformClient {

	private Tencent tencent;
	private Context context;
	private String openId;
	private Class tencentClass;

	@Override
	public boolean isValid() {
		// Class.forName throws when the QQ SDK is not on the classpath; the exception is
		// swallowed, so the field stays null and the method returns false instead of failing.
		try {
			tencentClass = Class.forName("com.tencent.tauth.Tencent");
		} catch (Exception e) {

		}
		return tencentClass != null;
	}

	@Override
	public void init(HashMap<String, String> initDataHash, Context context) {
		String appId = initDataHash.get("appId");
		this.tencent = Tencent.createInstance(appId, context);
		this.context = context;
	}

	@Override
	public void authorize(final AuthorizeListener listener) {
		// Throws ClassCastException if init was given a context that is not an Activity.
		Activity activity = (Activity) context;
		tencent.login(activity, "all", new IUiListener() {
			public void onComplete(Object jsonObject) {
				try {
					JSONObject json = (JSONObject) jsonObject;
					String ret = json.getString("ret");
					if (!ret.equals("0")) {
						listener.onCompletion(null, new IDSException(
								ErrorCode.TencentLoginFailed));
					} else {
						String accesstoken = json.getString("access_token");
						String expiresin = json.getString("expires_in");

						// openId is kept in a field because getUserInfo later puts it into the
						// result map; a missing key makes getString throw, which the catch below
						// reports as TencentLoginFailed.
						openId = json.getString("openid");
						if (TextUtils.isEmpty(accesstoken)
								|| TextUtils.isEmpty(expiresin)
								|| TextUtils.isEmpty(openId)) {

							listener.onCompletion(null, new IDSException(
									ErrorCode.TencentNoAccessToken));
						} else {
							// The Tencent instance must hold the token and openid before
							// getUserInfo reads getQQToken, so these calls have to come first.
							tencent.setAccessToken(accesstoken, expiresin);
							tencent.setOpenId(openId);
							getUserInfo(listener);
						}
					}
				} catch (Exception e) {
					listener.onCompletion(null, new IDSException(
							ErrorCode.TencentLoginFailed));
				}

			}

			public void onError(UiError uiError) {
				// For example, errorCode 100 with message "x" yields the text
				// "code=100;message=x"; this is a plain Exception, not an IDSException.
				Exception e = new Exception("code=" + uiError.errorCode
						+ ";message=" + uiError.errorMessage);
				listener.onCompletion(null, e);
			}

			public void onCancel() {

				listener.onCompletion(null, new IDSException(
						ErrorCode.TencentLoginCanceled));
			}
		});

	}

	private void getUserInfo(final AuthorizeListener listener) {
		UserInfo mInfo = new UserInfo(context, tencent.getQQToken());
		mInfo.getUserInfo(new IUiListener() {
			public void onComplete(Object jsonObject) {
				try {
					JSONObject json = (JSONObject) jsonObject;
					String ret = json.getString("ret");
					if (!ret.equals("0")) {
						listener.onCompletion(null, new IDSException(
								ErrorCode.TencentLoginFailed));
					} else {
						String headImg = json.getString("figureurl_qq_2");
						String sex = json.getString("gender");
						String nick = json.getString("nickname");
						HashMap<String, String> userInfoHash = new HashMap<String, String>();
						userInfoHash.put("head", headImg);

						// The two literal gender strings map to "1" and "2"; any other value,
						// including an empty one, becomes "3".
						switch (sex) {
						case "男":
							userInfoHash.put("sex", "1");
							break;
						case "女":
							userInfoHash.put("sex", "2");
							break;

						default:
							userInfoHash.put("sex", "3");
							break;
						}

						userInfoHash.put("nick", nick);
						userInfoHash.put("openId", openId);
						userInfoHash.put("authSite", "TXQQ");
						listener.onCompletion(userInfoHash, null);
					}
				} catch (Exception e) {
					listener.onCompletion(null, new IDSException(
							ErrorCode.TencentLoginFailed));
				}
			}

			public void onError(UiError uiError) {
				Exception e = new Exception("code=" + uiError.errorCode
						+ ";message=" + uiError.errorMessage);
				listener.onCompletion(null, e);
			}

			public void onCancel() {
				listener.onCompletion(null, new IDSException(
						ErrorCode.TencentLoginFailed));
			}
		});
	}

	@Override
	public void transpond(HashMap<String, Object> transpondHash) {
	}
}
