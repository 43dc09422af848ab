// Stand-in for the Umeng social SDK (not served by any registry), a share service: WeChat, to a friend or to the moments circle.
package com.umeng.socialize.weixin.controller;

import android.content.Context;

import com.umeng.socialize.sso.UMSsoHandler;

public class UMWXHandler extends UMSsoHandler {
	public boolean toCircle;

	public UMWXHandler(Context context, String appId, String appSecret) {
		super(appId);
	}

	public void setToCircle(boolean toCircle) {
		this.toCircle = toCircle;
	}

	@Override
	protected int getRequestCode() {
		return toCircle ? 4 : 3;
	}
}
