// Stand-in for the Umeng social SDK (not served by any registry), a share service: QQ Zone.
package com.umeng.socialize.sso;

import android.app.Activity;

public class QZoneSsoHandler extends UMSsoHandler {
	public QZoneSsoHandler(Activity activity, String appId, String appKey) {
		super(appId);
	}

	@Override
	protected int getRequestCode() {
		return 1;
	}
}
