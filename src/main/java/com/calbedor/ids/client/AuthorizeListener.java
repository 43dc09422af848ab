/*
 * Callback for PlatformManager.authorize; IDSService.authorize reads its five result keys.
 */
package com.calbedor.ids.client;

import java.util.HashMap;

/**
 * 第三方授权结果：head、sex、nick、openId、authSite，失败时 e 不为null
 */
public interface AuthorizeListener {
	void onCompletion(HashMap<String, String> result, Exception e);
}
