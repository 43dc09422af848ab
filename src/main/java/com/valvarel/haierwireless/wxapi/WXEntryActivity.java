/*
 * Forwards WeChat callbacks to the IDSService login library under the "weixin" key. Each message
 * is a map whose "action" is "init" (with this activity) or "response" (with the reply). Incoming
 * requests are ignored, and the activity finishes after passing on a response.
 */
package com.valvarel.haierwireless.wxapi;

import android.os.Bundle;

import com.calbedor.ids.IDSService;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.umeng.socialize.weixin.view.WXCallbackActivity;

import java.util.HashMap;

/**
 * 微信回调的类
 * 把微信的应答交给登录库："init" 交出自身，"response" 交出应答
 */
public class WXEntryActivity extends WXCallbackActivity implements IWXAPIEventHandler {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		IDSService.transpond("weixin", transpondHash("init", this));
	}

	@Override
	public void onReq(BaseReq req) {
	}

	@Override
	public void onResp(BaseResp resp) {
		IDSService.transpond("weixin", transpondHash("response", resp));
		finish();
	}

	/**
	 * The argument is wrapped in a one-element array under "args".
	 */
	private static HashMap<String, Object> transpondHash(String action, Object arg) {
		HashMap<String, Object> hash = new HashMap<String, Object>();
		hash.put("action", action);
		hash.put("args", new Object[] { arg });
		return hash;
	}
}
