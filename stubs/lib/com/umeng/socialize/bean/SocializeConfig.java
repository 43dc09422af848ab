// Stand-in for the Umeng social SDK (not served by any registry), a share service: the registered platforms.
package com.umeng.socialize.bean;

import com.umeng.socialize.sso.UMSsoHandler;

import java.util.HashMap;
import java.util.Map;

public class SocializeConfig {
	public static final Map<Integer, UMSsoHandler> handlers = new HashMap<Integer, UMSsoHandler>();

	public UMSsoHandler getSsoHandler(int requestCode) {
		return handlers.get(requestCode);
	}
}
