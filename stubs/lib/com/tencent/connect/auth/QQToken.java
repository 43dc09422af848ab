// Stand-in for the QQ SDK (not served by any registry), a sign-in service: a signed-in app's token.
package com.tencent.connect.auth;

public class QQToken {
	public final String appId;
	public String accessToken;
	public String openId;

	public QQToken(String appId) {
		this.appId = appId;
	}
}
