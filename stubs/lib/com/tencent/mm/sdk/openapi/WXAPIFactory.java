// Stand-in for the WeChat SDK (not served by any registry), a sign-in service: the WeChat app on the phone, signed in
// with one WeChat account, answers a sign-in request by opening the app's wxapi.WXEntryActivity with a sign-in code
// for that app and account, which handleIntent hands on and WeChat's web API stand-in exchanges.
package com.tencent.mm.sdk.openapi;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelmsg.SendAuth;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public class WXAPIFactory {
	/** The WeChat account the phone is signed in with. */
	public static String account = "20001";
	/** Sign-in codes handed out and not yet exchanged: code to "appId/account". */
	public static final Map<String, String> codes = new ConcurrentHashMap<String, String>();

	public static IWXAPI createWXAPI(final Context context, final String appId, boolean checkSignature) {
		return new IWXAPI() {
			@Override
			public boolean registerApp(String id) {
				return id != null;
			}

			@Override
			public boolean sendReq(BaseReq req) {
				SendAuth.Resp resp = new SendAuth.Resp();
				resp.code = UUID.randomUUID().toString();
				codes.put(resp.code, appId + "/" + account);
				Bundle extras = new Bundle();
				resp.toBundle(extras);
				Intent intent = new Intent().setComponent(new ComponentName(context.getPackageName(),
						context.getPackageName() + ".wxapi.WXEntryActivity"));
				context.startActivity(intent.putExtras(extras).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
				return true;
			}

			@Override
			public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
				if (intent.getExtras() == null) {
					return false;
				}
				handler.onResp(new SendAuth.Resp(intent.getExtras()));
				return true;
			}
		};
	}
}
