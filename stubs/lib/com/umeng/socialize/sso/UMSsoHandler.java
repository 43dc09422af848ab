// Stand-in for the Umeng social SDK (not served by any registry), a share service: a platform the share sheet can sign in to,
// registered with the service under its request code.
package com.umeng.socialize.sso;

import android.content.Intent;

import com.umeng.socialize.bean.SocializeConfig;

public abstract class UMSsoHandler {
	public final String appId;
	public String targetUrl;

	protected UMSsoHandler(String appId) {
		this.appId = appId;
	}

	protected abstract int getRequestCode();

	public void setTargetUrl(String targetUrl) {
		this.targetUrl = targetUrl;
	}

	public void addToSocialSDK() {
		SocializeConfig.handlers.put(getRequestCode(), this);
	}

	/** A platform's sign-in answer; the stand-in signs in to no platform, so there is none. */
	public void authorizeCallBack(int requestCode, int resultCode, Intent data) {
	}
}
