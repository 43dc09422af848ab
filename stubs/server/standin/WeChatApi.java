// Stand-in for WeChat's web API (api.weixin.qq.com), a sign-in service that can't be had here: the
// exchange of a sign-in code for a token and the openid, and the profile for that token. A code is
// one the WeChat SDK stand-in handed out, for the app id the sign-in service gave the app with its
// secret; the openid stands for the WeChat account at that app. AppServer routes the two calls here.
package standin;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

final class WeChatApi {
	/** The WeChat app ids the sign-in service hands out, with their secrets. */
	private final Map<String, String> secrets = new HashMap<>();
	/** Tokens granted: token to the "appId/account" it is for. */
	private final Map<String, String> tokens = new HashMap<>();

	WeChatApi(JsonObject ids) {
		for (JsonElement e : ids.getAsJsonArray("thirdParty")) {
			JsonObject platform = e.getAsJsonObject();
			if ("weixin".equals(platform.get("type").getAsString())) {
				secrets.put(platform.get("testappkey").getAsString(), platform.get("testappsecret").getAsString());
				secrets.put(platform.get("productappkey").getAsString(), platform.get("productappsecret").getAsString());
			}
		}
	}

	/** /sns/oauth2/access_token: appid, secret, code, grant_type; access_token and openid, or 401. */
	Object accessToken(Map<String, String> p) {
		String grant = WXAPIFactory.codes.remove(p.getOrDefault("code", ""));
		String appId = p.get("appid");
		if (grant == null || !grant.startsWith(appId + "/") || !secrets.getOrDefault(appId, "").equals(p.get("secret"))
				|| !"authorization_code".equals(p.get("grant_type")))
			return 401;
		String token = UUID.randomUUID().toString().replace("-", "");
		tokens.put(token, grant);
		Map<String, String> answer = new LinkedHashMap<>();
		answer.put("access_token", token);
		answer.put("openid", openId(grant));
		return answer;
	}

	/** /sns/userinfo: access_token, openid; openid, nickname, sex and headimgurl, or 401. */
	Object userInfo(Map<String, String> p) {
		String grant = tokens.get(p.getOrDefault("access_token", ""));
		if (grant == null || !openId(grant).equals(p.get("openid")))
			return 401;
		String account = grant.substring(grant.indexOf('/') + 1);
		Map<String, String> answer = new LinkedHashMap<>();
		answer.put("openid", openId(grant));
		answer.put("nickname", "WX" + account);
		answer.put("sex", "1");
		answer.put("headimgurl", "http://wx.example/head/" + account + ".png");
		return answer;
	}

	private static String openId(String grant) {
		return UUID.nameUUIDFromBytes(grant.getBytes(StandardCharsets.UTF_8)).toString().replace("-", "");
	}
}
