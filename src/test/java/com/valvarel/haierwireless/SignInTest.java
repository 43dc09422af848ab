/*
 * Tests the IDSService sign-in calls against the server given by TestSupport.server(): verify
 * codes, registration, password and code login, session lookup and logout, init, and QQ and WeChat
 * authorize. call() turns a call's RequestListener callback into a blocking wait and parses the
 * answer string as JSON; it fails the test if an exception came back. Answers carry a string
 * "code" and, on success, data.user. The tests check these and the server's idsUsers and smsCodes
 * records.
 */
package com.valvarel.haierwireless;

import static com.valvarel.haierwireless.TestSupport.freshStart;
import static com.valvarel.haierwireless.TestSupport.server;
import static com.valvarel.haierwireless.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.calbedor.ids.IDSEnvironment;
import com.calbedor.ids.IDSException;
import com.calbedor.ids.IDSService;
import com.calbedor.ids.RequestListener;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.valvarel.haierwireless.wxapi.WXEntryActivity;

import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.util.Arrays;
import java.util.List;
import java.util.function.Consumer;

import standin.AppServer;

@RunWith(RobolectricTestRunner.class)
public class SignInTest {
	private static final String MEMBER = "13800000001";

	@Before
	public void setUp() {
		freshStart();
	}

	/** Makes one call of the library and waits for its answer, as JSON. */
	private static JSONObject call(Consumer<RequestListener> request) {
		// answer[1] doubles as the done flag. It stays null until the listener runs, then holds
		// the exception, or "" when there was none, so a null exception still ends the wait.
		final Object[] answer = new Object[2];
		request.accept((result, e) -> {
			answer[0] = result;
			answer[1] = e == null ? "" : e;
		});
		waitFor(() -> answer[1] != null);
		assertEquals("", answer[1]);
		try {
			return new JSONObject((String) answer[0]);
		} catch (JSONException e) {
			// Malformed JSON becomes an assertion failure, so callers need not handle
			// JSONException from parsing.
			throw new AssertionError(e);
		}
	}

	private static String code(JSONObject answer) throws JSONException {
		return answer.getString("code");
	}

	private static JSONObject user(JSONObject answer) throws JSONException {
		return answer.getJSONObject("data").getJSONObject("user");
	}

	@Test
	public void aCodeIsSentAndUsedToRegister() throws JSONException {
		String mobile = "13900000009";
		// Sending the code answers "0" and registering answers "1009". The new user is the third
		// in idsUsers, and the password with & and = arrives unchanged.
		assertEquals("0", code(call(l -> IDSService.sendVerifyCode(mobile, "register", l))));
		String sms = server().smsCodes.get(mobile);
		assertEquals("1009", code(call(l -> IDSService.userRegisterWithVerifyCode("hanmei", "pass&12=3", mobile, sms, l))));
		assertEquals("hanmei", server().idsUsers.get(2).get("userName"));
		assertEquals("pass&12=3", server().idsUsers.get(2).get("password"));
	}

	@Test
	public void loginByPasswordAndByCodeGiveTheUser() throws JSONException {
		// Password login answers 200 with the user, and a wrong password answers 407. Code login
		// then uses the code the server recorded in smsCodes for the number.
		JSONObject byPassword = call(l -> IDSService.loginByUP("mobile", MEMBER, "abc123", l));
		assertEquals("200", code(byPassword));
		assertEquals("U1001", user(byPassword).getString("userId"));
		assertEquals("lilei", user(byPassword).getString("userName"));
		assertEquals("407", code(call(l -> IDSService.loginByUP("mobile", MEMBER, "abc123&x", l))));

		assertEquals("0", code(call(l -> IDSService.sendVerifyCode(MEMBER, "login", l))));
		String sms = server().smsCodes.get(MEMBER);
		JSONObject byCode = call(l -> IDSService.loginByVerifyCode(MEMBER, sms, l));
		assertEquals("200", code(byCode));
		assertEquals("7f1c2e90-1001", user(byCode).getString("uuid"));
	}

	@Test
	public void aCodeForAnUnknownNumberIsRefused() throws JSONException {
		// A number the server has no user for gets 404 and no code.
		assertEquals("404", code(call(l -> IDSService.sendVerifyCode("13900000007", "login", l))));
	}

	@Test
	public void sessionIsFoundCheckedAndLoggedOut() throws JSONException {
		// The ssoSessionId from password login finds the user until logout; after logout the same
		// id answers 401. checkAttributeUnique reports the member's mobile as not unique, because
		// a user already has it.
		String session = call(l -> IDSService.loginByUP("mobile", MEMBER, "abc123", l)).getJSONObject("data")
				.getString("ssoSessionId");
		assertEquals("lilei", user(call(l -> IDSService.findUserBySSOID(session, "co", l))).getString("userName"));
		assertTrue(!call(l -> IDSService.checkAttributeUnique("mobile", MEMBER, l)).getBoolean("unique"));
		assertEquals("200", code(call(l -> IDSService.logout(session, "co", l))));
		assertEquals("401", code(call(l -> IDSService.findUserBySSOID(session, "co", l))));
	}

	@Test
	public void qqSignInRunsThroughInitAndAuthorize() throws JSONException {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		// platforms[1] is the done flag, as in call(): null until init answers, then the exception
		// or "".
		final Object[] platforms = new Object[2];
		IDSService.init(server().idsSecretKey, "haierwireless", IDSEnvironment.IDSEnvProduction, "1", activity,
				(names, e) -> {
					platforms[0] = names;
					platforms[1] = e == null ? "" : e;
				});
		waitFor(() -> platforms[1] != null);
		assertEquals("", platforms[1]);
		List<String> names = Arrays.asList((String[]) platforms[0]);
		// The list of names is the failure message, so a failure shows what init returned.
		assertTrue(names.toString(), names.contains("TXQQ") && names.contains("weixin"));

		JSONObject answer = call(l -> IDSService.authorize("TXQQ", l));
		assertEquals("200", code(answer));
		assertEquals("QQ10001", user(answer).getString("userName"));
		// QQ authorize adds a third user, bound with a "TXQQ:" prefix.
		assertEquals("TXQQ:", server().idsUsers.get(2).get("bound").substring(0, 5));
	}

	@Test
	public void initForAnAppTheServiceDoesNotKnowFails() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		final Object[] failure = new Object[1];
		// An app name the service does not know makes init report an IDSException.
		IDSService.init(server().idsSecretKey, "otherapp", IDSEnvironment.IDSEnvProduction, "1", activity,
				(names, e) -> failure[0] = e);
		waitFor(() -> failure[0] != null);
		assertTrue(failure[0] instanceof IDSException);
	}

	/** Signs in through WeChat, the phone's WeChat app signed in with account; the sign-in user's id. */
	private static String weChatUser(String account) throws JSONException {
		WXAPIFactory.account = account;
		// authorize leaves a started intent for WXEntryActivity. Building that activity from the
		// intent inside the request finishes the sign-in, and call() then waits for the listener.
		return user(call(l -> {
			IDSService.authorize("weixin", l);
			Intent entry = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
			Robolectric.buildActivity(WXEntryActivity.class, entry).setup();
		})).getString("userId");
	}

	@Test
	public void weChatSignInGivesOneUserPerAccount() throws JSONException {
		// Waits until the library has logged under its "IDSService" tag before the first sign-in.
		waitFor(() -> !ShadowLog.getLogsForTag("IDSService").isEmpty());
		String first = weChatUser("20001");
		assertEquals(first, weChatUser("20001"));
		String other = weChatUser("20002");
		assertNotEquals(first, other);
		assertEquals("weixin:", AppServer.first(server().idsUsers, "userId", other).get("bound").substring(0, 7));
		// Two distinct accounts add two users to the two already there, four in all. Signing in
		// with 20001 again adds none.
		assertEquals(4, server().idsUsers.size());
	}
}
