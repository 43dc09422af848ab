// Stand-in for the QQ SDK (not served by any registry), a sign-in service: the profile of the signed-in QQ account, for
// a token the stand-in granted.
package com.tencent.connect;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.tencent.connect.auth.QQToken;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;

import org.json.JSONException;
import org.json.JSONObject;

public class UserInfo {
	private final QQToken token;

	public UserInfo(Context context, QQToken token) {
		this.token = token;
	}

	public void getUserInfo(final IUiListener listener) {
		final JSONObject answer = new JSONObject();
		try {
			if (!Tencent.granted.contains(token.accessToken)) {
				answer.put("ret", 1);
			} else {
				answer.put("ret", 0);
				answer.put("nickname", "QQ" + Tencent.account);
				answer.put("gender", "男");
				answer.put("figureurl_qq_2", "http://qzapp.example/qq/" + Tencent.account + "/100");
			}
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
}
