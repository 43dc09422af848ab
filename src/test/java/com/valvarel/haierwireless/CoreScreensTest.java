/*
 * Covers the smaller screens: feedback, points rules, password change, profile, restoring a
 * remembered login at app start, version update, the age picker and about us. Each test opens a
 * screen through TestSupport, types and clicks, and then checks toasts, started intents, whether
 * the screen finishes, or the records server() holds. freshStart runs before each test, and tests
 * that need a member call loggedIn first, so BaseActivity.uib is set before a screen reads it.
 */
package com.valvarel.haierwireless;

import static com.valvarel.haierwireless.TestSupport.click;
import static com.valvarel.haierwireless.TestSupport.freshStart;
import static com.valvarel.haierwireless.TestSupport.loggedIn;
import static com.valvarel.haierwireless.TestSupport.loggedOut;
import static com.valvarel.haierwireless.TestSupport.open;
import static com.valvarel.haierwireless.TestSupport.server;
import static com.valvarel.haierwireless.TestSupport.text;
import static com.valvarel.haierwireless.TestSupport.type;
import static com.valvarel.haierwireless.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.valvarel.haierwireless.activitys.AgeDialogActivity;
import com.valvarel.haierwireless.activitys.BaseActivity;
import com.valvarel.haierwireless.activitys.LoginActivity;
import com.valvarel.haierwireless.beans.VerionBean;
import com.valvarel.haierwireless.user.AboutusActivity;
import com.valvarel.haierwireless.user.ChangePwdActivity;
import com.valvarel.haierwireless.user.FedbackActivity;
import com.valvarel.haierwireless.user.PointsspecActivity;
import com.valvarel.haierwireless.user.UserinfoActivity;
import com.valvarel.haierwireless.user.VersionUpdateActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class CoreScreensTest {

	@Before
	public void setUp() {
		freshStart();
	}

	@Test
	public void feedbackIsSentWithTheMembersContact() {
		loggedIn("1001");
		FedbackActivity a = open(FedbackActivity.class);
		// The contact field starts with the member's phone.
		assertEquals("13800000001", text(a, R.id.ContactWay));
		type(a, R.id.et_fedback, "The charging station in the lobby is out of order at night.");
		click(a, R.id.user_right_btn);
		waitFor(a::isFinishing);
		// The newest suggestion is the last entry in the list.
		Map<String, String> sent = server().suggestions.get(server().suggestions.size() - 1);
		assertEquals("1001", sent.get("Memberid"));
		// The sent content is the contact, a newline, then the typed text.
		assertEquals("13800000001\nThe charging station in the lobby is out of order at night.", sent.get("suggestcontent"));
		assertEquals("Thank you for your feedback", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void feedbackEmptyOrShorterThan15IsRefused() {
		FedbackActivity a = open(FedbackActivity.class);
		// The count is taken first, so the last assert shows that neither refused click sent
		// anything.
		int before = server().suggestions.size();
		click(a, R.id.user_right_btn);
		assertEquals(a.getString(R.string.FeedbackContentCanNotEmpty), ShadowToast.getTextOfLatestToast());
		// A four-word text still gets the under-15 toast.
		type(a, R.id.et_fedback, "too short to send");
		click(a, R.id.user_right_btn);
		assertEquals(a.getString(R.string.FeedbackContentCanNotBeLessThan15Words), ShadowToast.getTextOfLatestToast());
		assertEquals(before, server().suggestions.size());
	}

	@Test
	public void pointsRulesAreShown() {
		PointsspecActivity a = open(PointsspecActivity.class);
		// The rule values load in the background, so the test waits for the first one before
		// reading all three.
		waitFor(() -> text(a, R.id.tv_reg_socre).length() > 0);
		assertEquals("100", text(a, R.id.tv_reg_socre));
		assertEquals("10", text(a, R.id.tv_share_socre));
		assertEquals("5", text(a, R.id.tv_char_socre));
		// Each row pairs a value view with the string its label should show; the label is the
		// first child of the value's parent.
		int[][] labels = { { R.id.tv_reg_socre, R.string.Score_for_registration },
				{ R.id.tv_share_socre, R.string.Share_for_registration },
				{ R.id.tv_char_socre, R.string.PerHour_for_registration } };
		for (int[] label : labels)
			assertEquals(a.getString(label[1]),
					((TextView) ((ViewGroup) a.findViewById(label[0]).getParent()).getChildAt(0)).getText().toString());
		assertEquals(a.getString(R.string.rankPromotionRules), text(a, R.id.user_title_tv));
	}

	@Test
	public void passwordIsChanged() {
		loggedIn("1001");
		ChangePwdActivity a = open(ChangePwdActivity.class);
		type(a, R.id.oldpsd_ed, "abc123");
		type(a, R.id.newpsd_ed, "newpass1");
		type(a, R.id.nsuerpsd_ed, "newpass1");
		click(a, R.id.user_right_btn);
		waitFor(a::isFinishing);
		assertEquals("Password changed", ShadowToast.getTextOfLatestToast());
		// uib is cleared so each login below starts with no member, and a non-null uib can come
		// only from a successful login.
		BaseActivity.uib = null;
		LoginActivity old = login("13800000001", "abc123");
		waitFor(() -> old.getString(R.string.loginFailed_AccOrPwd).equals(ShadowToast.getTextOfLatestToast()));
		assertNull(BaseActivity.uib);
		login("13800000001", "newpass1");
		waitFor(() -> BaseActivity.uib != null);
		assertEquals("1001", BaseActivity.uib.Memberid);
	}

	/**
	 * Opens LoginActivity directly and does not wait; callers watch the toast or uib for the
	 * result.
	 */
	private static LoginActivity login(String phone, String password) {
		LoginActivity login = open(LoginActivity.class);
		type(login, R.id.et_username, phone);
		type(login, R.id.et_password, password);
		click(login, R.id.btn_login);
		return login;
	}

	@Test
	public void passwordChangeMistakesAreRefused() {
		loggedIn("1001");
		ChangePwdActivity a = open(ChangePwdActivity.class);
		type(a, R.id.oldpsd_ed, "abc123");
		type(a, R.id.newpsd_ed, "12");
		click(a, R.id.user_right_btn);
		// A two-character new password is refused on the screen by showing prompting_title, with
		// no toast.
		assertEquals(View.VISIBLE, a.findViewById(R.id.prompting_title).getVisibility());

		type(a, R.id.newpsd_ed, "newpass1");
		type(a, R.id.nsuerpsd_ed, "newpass2");
		click(a, R.id.user_right_btn);
		// The new password and its confirmation differ, so the screen toasts twicePwdCheckError.
		assertEquals(a.getString(R.string.twicePwdCheckError), ShadowToast.getTextOfLatestToast());

		type(a, R.id.oldpsd_ed, "wrong1");
		type(a, R.id.nsuerpsd_ed, "newpass1");
		click(a, R.id.user_right_btn);
		// A wrong old password gets past the screen's checks and is refused by the server; the
		// screen still finishes, and the stored password stays unchanged.
		waitFor(a::isFinishing);
		assertEquals("The old password is wrong", ShadowToast.getTextOfLatestToast());
		assertEquals("abc123", server().member("1001").get("Password"));
	}

	@Test
	public void profileIsShownForTheMemberOnly() {
		loggedIn("1001");
		UserinfoActivity a = open(UserinfoActivity.class);
		waitFor(() -> text(a, R.id.username_tv).length() > 0);
		assertEquals("LiLei", text(a, R.id.username_tv));
		assertEquals("13800000001", text(a, R.id.phoe_tv));
		assertEquals("lilei@example.com", text(a, R.id.email_tv));
		// Sex and age show the member's stored choices as the app's own labels.
		assertEquals("男", text(a, R.id.sex_tv));
		assertEquals("20~30岁", text(a, R.id.age_tv));

		loggedOut();
		// With no member, the profile screen finishes as soon as it is created.
		assertTrue(open(UserinfoActivity.class).isFinishing());
	}

	@Test
	public void rememberedLoginIsRestoredAtStart() {
		loggedIn("1001");
		// uib is cleared and the application's onCreate runs again, so the member seen afterwards
		// can only have come from the copy that loggedIn stored.
		BaseActivity.uib = null;
		RuntimeEnvironment.getApplication().onCreate();
		assertEquals("LiLei", BaseActivity.uib.Membername);
	}

	@Test
	public void versionScreenOpensTheDownload() {
		VerionBean vb = new VerionBean();
		vb.Version = "2.0";
		vb.Description = "Faster station search";
		vb.Path = "http://download.example/haier.apk";
		// The version travels to the screen under the extra "version".
		Intent intent = new Intent().putExtra("version", vb);
		VersionUpdateActivity a = open(intent, VersionUpdateActivity.class);
		assertEquals("2.0", text(a, R.id.tv_versionNo));
		assertEquals("Faster station search", text(a, R.id.et_vesionDesc));
		click(a, R.id.btn_update);
		Intent opened = shadowOf(a).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, opened.getAction());
		// Update opens the bean's Path with ACTION_VIEW and then finishes the screen.
		assertEquals("http://download.example/haier.apk", opened.getDataString());
		assertTrue(a.isFinishing());
	}

	@Test
	public void agePickerReturnsTheChosenRange() {
		AgeDialogActivity a = open(AgeDialogActivity.class);
		// The third option returns RESULT_OK with its code "3" and its label under ageStr, then
		// finishes.
		click(a, R.id.age_tv3);
		assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
		assertEquals("3", shadowOf(a).getResultIntent().getStringExtra("age"));
		assertEquals("20~30岁", shadowOf(a).getResultIntent().getStringExtra("ageStr"));
		assertTrue(a.isFinishing());
	}

	@Test
	public void aboutUsShowsItsTitleAndGoesBack() {
		AboutusActivity a = open(AboutusActivity.class);
		assertEquals(a.getString(R.string.AboutUs), text(a, R.id.user_title_tv));
		// The back icon finishes the screen.
		click(a, R.id.user_back_iv);
		assertTrue(a.isFinishing());
	}
}
