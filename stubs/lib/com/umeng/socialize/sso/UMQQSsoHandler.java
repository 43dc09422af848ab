// Stand-in for the Umeng social SDK (not served by any registry), a share service: QQ.
package com.umeng.socialize.sso;

import android.app.Activity;

public class UMQQSsoHandler extends UMSsoHandler {
	public UMQQSsoHandler(Activity activity, String appId, String appKey) {
		super(appId);
	}

	@Override
	protected int getRequestCode() {
		return 2;
	}
}
