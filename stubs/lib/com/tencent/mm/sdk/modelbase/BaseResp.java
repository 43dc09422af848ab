// Stand-in for the WeChat SDK (not served by any registry), a sign-in service: the WeChat app's answer.
package com.tencent.mm.sdk.modelbase;

import android.os.Bundle;

public abstract class BaseResp {
	public static class ErrCode {
		public static final int ERR_OK = 0;
		public static final int ERR_USER_CANCEL = -2;
	}

	public int errCode;

	public void toBundle(Bundle bundle) {
		bundle.putInt("errCode", errCode);
	}
}
