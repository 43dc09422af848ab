// Stand-in for the QQ SDK (not served by any registry), a sign-in service: login stands for the QQ app on the phone,
// signed in with one QQ account: it grants the app a token and the account's openid for that app.
package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.tencent.connect.auth.QQToken;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

public class Tencent {
	/** The QQ account the phone is signed in with. */
	public static String account = "10001";
	/** Tokens the stand-in has granted. */
	public static final Set<String> granted = new HashSet<String>();
	private final QQToken token;

	private Tencent(String appId) {
		token = new QQToken(appId);
	}

	public static Tencent createInstance(String appId, Context context) {
		return new Tencent(appId);
	}

	public void login(Activity activity, String scope, final IUiListener listener) {
		final JSONObject answer = new JSONObject();
		try {
			String accessToken = UUID.randomUUID().toString().replace("-", "");
			granted.add(accessToken);
			answer.put("ret", token.appId == null || token.appId.isEmpty() ? 100 : 0);
			answer.put("openid", UUID.nameUUIDFromBytes((token.appId + "/" + account).getBytes()).toString().replace("-", ""));
			answer.put("access_token", accessToken);
			answer.put("expires_in", "7776000");
		} catch (JSONException e) {
			throw new IllegalStateException(e);
		}
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				listener.onComplete(answer);
			}
		});
	}

	public void setAccessToken(String accessToken, String expiresIn) {
		token.accessToken = accessToken;
	}

	public void setOpenId(String openId) {
		token.openId = openId;
	}

	public QQToken getQQToken() {
		return token;
	}
}
