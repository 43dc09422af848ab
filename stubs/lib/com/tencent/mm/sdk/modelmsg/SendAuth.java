// Stand-in for the WeChat SDK (not served by any registry), a sign-in service: asking the WeChat app to sign the user in.
package com.tencent.mm.sdk.modelmsg;

import android.os.Bundle;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;

public class SendAuth {
	public static class Req extends BaseReq {
		public String scope;
		public String state;
	}

	public static class Resp extends BaseResp {
		public String code;

		public Resp() {
		}

		public Resp(Bundle bundle) {
			errCode = bundle.getInt("errCode");
			code = bundle.getString("code");
		}

		@Override
		public void toBundle(Bundle bundle) {
			super.toBundle(bundle);
			bundle.putString("code", code);
		}
	}
}
