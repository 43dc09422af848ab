/*
 * Runs the WeChat SDK authorization flow and then fetches the user's profile through IDSService.
 * authorize sends the request and saves the listener in a field, because the answer arrives later,
 * when the host passes a "response" action to transpond. An ERR_OK response yields a code that
 * getUserInfo exchanges, together with the stored appId and appSecret, for a profile body. That
 * body is parsed into the same map keys that the QQ client uses.
 */
package com.calbedor.ids.client;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.calbedor.ids.IDSException;
import com.calbedor.ids.IDSException.ErrorCode;
import com.calbedor.ids.RequestListener;

import java.util.HashMap;

import org.json.JSONObject;

import com.calbedor.ids.IDSService;
import com.calbedor.ids.PlatformClient;

public class WeixinClient implements PlatformClient {

	private String appId;
	private String appSecret;
	private IWXAPI api;
	private AuthorizeListener listener;
	private Class wxClass;

	@Override
	public boolean isValid() {
		try {
			wxClass = Class.forName("com.tencent.mm.sdk.openapi.IWXAPI");
		} catch (Exception e) {

		}
		return wxClass != null;
	}

	@Override
	public void init(HashMap<String, String> initDataHash, Context context) {
		this.appId = initDataHash.get("appId");
		this.appSecret = initDataHash.get("appSecret");
		api = WXAPIFactory.createWXAPI(context, appId, false);
		api.registerApp(appId);
	}

	@Override
	public void authorize(final AuthorizeListener listener) {
		// Kept in a field because transpond, not this call, delivers the result; a "response"
		// before any authorize call would dereference null.
		this.listener = listener;
		final SendAuth.Req req = new SendAuth.Req();
		req.scope = "snsapi_userinfo";
		req.state = "con.trs.ids";
		api.sendReq(req);
	}

	@Override
	public void transpond(HashMap<String, Object> transpondHash) {
		String action = (String) transpondHash.get("action");
		Object[] args = (Object[]) transpondHash.get("args");

		// The "init" action rebuilds the API around the given activity, which must implement
		// IWXAPIEventHandler for the cast to succeed.
		if (action.equals("init")) {
			Activity activity = (Activity) args[0];
			api = WXAPIFactory.createWXAPI(activity, appId, false);
			api.handleIntent(activity.getIntent(), (IWXAPIEventHandler) activity);
		} else if (action.equals("response")) {

			BaseResp baseResp = (BaseResp) args[0];

			Bundle extras = new Bundle();

			switch (baseResp.errCode) {
			case BaseResp.ErrCode.ERR_OK:
				baseResp.toBundle(extras);
				// The base response is copied into a Bundle so that it can be rebuilt as a
				// SendAuth.Resp, which exposes the authorization code.
				SendAuth.Resp sendResp = new SendAuth.Resp(extras);
				String code = sendResp.code;
				getUserInfo(code);
				break;
			case BaseResp.ErrCode.ERR_USER_CANCEL:
				listener.onCompletion(null, new IDSException(
						ErrorCode.WeixinLoginCanceled));
				break;
			case -3:
				listener.onCompletion(null, new IDSException(
						ErrorCode.WeixinLoginFailed));
				break;
			}
		}
	}

	private void getUserInfo(String code) {
		IDSService.getWeChatUserInfo(code, this.appId, this.appSecret, new RequestListener() {
			@Override
			public void onCompletion(String body, Exception e) {
				if (e == null) {
					try {
						HashMap<String, String> userInfoHash = new HashMap<String, String>();
						JSONObject json = new JSONObject(body);
						String headImg = json.getString("headimgurl");
						String sex = json.getString("sex");
						String nick = json.getString("nickname");
						String openId = json.getString("openid");

						userInfoHash.put("head", headImg);
						userInfoHash.put("nick", nick);
						// The sex value is passed through exactly as the service returned it,
						// unlike the QQ client, which maps it to "1", "2" or "3".
						userInfoHash.put("sex", sex);
						userInfoHash.put("openId", openId);
						userInfoHash.put("authSite", "weixin");
						listener.onCompletion(userInfoHash, null);
					} catch (Exception e2) {
						listener.onCompletion(null, new IDSException(
								ErrorCode.WeixinLoginFailed));
					}
				} else {
					// A transport error from IDSService reaches the listener unchanged.
					listener.onCompletion(null, e);
				}
			}
		});
	}

}
