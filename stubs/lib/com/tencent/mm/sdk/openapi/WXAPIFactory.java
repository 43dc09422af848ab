// Stand-in for the WeChat SDK (not served by any registry), a sign-in service: the WeChat app answers a sign-in request by
// opening the app's wxapi.WXEntryActivity with a sign-in code, which handleIntent hands on.
package com.tencent.mm.sdk.openapi;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelmsg.SendAuth;

import java.util.UUID;

public class WXAPIFactory {

	public static IWXAPI createWXAPI(final Context context, String appId, boolean checkSignature) {
		return new IWXAPI() {
			@Override
			public boolean registerApp(String id) {
				return id != null;
			}

			@Override
			public boolean sendReq(BaseReq req) {
				SendAuth.Resp resp = new SendAuth.Resp();
				resp.code = UUID.randomUUID().toString();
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
