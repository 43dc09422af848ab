/*
 * Drives the account screens under Robolectric from login to logout: password and SMS-code login,
 * the remembered-account list, registration, password reset by mail, the one-device login check,
 * the user centre with its sliding menu, and profile and avatar edits. Each test clicks and types
 * into real views through the TestSupport helpers. It then waits with waitFor until background
 * work shows up either in the records that server() holds or in the app's static state:
 * BaseActivity.uib, CacheManager and MainActivity.hasforbidFLogin. Screens whose code button
 * starts a countdown thread are kept in counting, so that endCountdowns can stop them after each
 * test.
 */
package com.valvarel.haierwireless;

import static com.valvarel.haierwireless.TestSupport.click;
import static com.valvarel.haierwireless.TestSupport.freshStart;
import static com.valvarel.haierwireless.TestSupport.loggedIn;
import static com.valvarel.haierwireless.TestSupport.open;
import static com.valvarel.haierwireless.TestSupport.rowText;
import static com.valvarel.haierwireless.TestSupport.server;
import static com.valvarel.haierwireless.TestSupport.text;
import static com.valvarel.haierwireless.TestSupport.type;
import static com.valvarel.haierwireless.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.provider.Settings;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.valvarel.haierwireless.activitys.BaseActivity;
import com.valvarel.haierwireless.activitys.ForgetPasswordActivity;
import com.valvarel.haierwireless.activitys.LoginActivity;
import com.valvarel.haierwireless.activitys.MainActivity;
import com.valvarel.haierwireless.activitys.RegisterActivity;
import com.valvarel.haierwireless.slidingmenu.SlidingMenu;
import com.valvarel.haierwireless.user.ChangePwdActivity;
import com.valvarel.haierwireless.user.PointsChangeActivity;
import com.valvarel.haierwireless.user.SettingActivity;
import com.valvarel.haierwireless.user.UpdateUserInfoActivity;
import com.valvarel.haierwireless.user.UserAddressActivity;
import com.valvarel.haierwireless.user.UserCenterActivity;
import com.valvarel.haierwireless.user.UserPointActivity;
import com.valvarel.haierwireless.user.UserinfoActivity;
import com.valvarel.haierwireless.utils.CacheManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowInstrumentation;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class AccountsTest {
	/**
	 * Phone of the account the server holds as member 1001; the password tests log it in with
	 * abc123 and expect that member back.
	 */
	private static final String PHONE = "13800000001";
	private Application app;
	/**
	 * Filled by askCode and by the reset test, then drained by endCountdowns; JUnit makes a new
	 * instance for each test, so the list starts empty every time.
	 */
	private final List<Activity> counting = new ArrayList<>();

	@Before
	public void setUp() {
		// Runs before anything else, so the server records, BaseActivity.uib and the cache that
		// later asserts read start from what freshStart sets, not from an earlier test.
		freshStart();
		app = RuntimeEnvironment.getApplication();
	}

	/** Asks a screen for a code; its countdown runs on a thread of its own. */
	private void askCode(Activity screen) {
		click(screen, R.id.tv_getCode);
		// The screen is recorded before the wait, so endCountdowns still stops its countdown if
		// the wait below fails.
		counting.add(screen);
		// The button turns unclickable once the countdown has begun, which shows that the click
		// reached the screen's code request.
		waitFor(() -> !screen.findViewById(R.id.tv_getCode).isClickable());
	}

	/**
	 * A pause or a destroy ends each countdown, as the screens do; a code button's last message is
	 * awaited, so that none reaches the next test's screens.
	 */
	@After
	public void endCountdowns() {
		for (Activity screen : counting) {
			// Going through instrumentation runs the activity's own onPause and onDestroy, which
			// is where the countdown is stopped.
			ShadowInstrumentation.getInstrumentation().callActivityOnPause(screen);
			ShadowInstrumentation.getInstrumentation().callActivityOnDestroy(screen);
			// The reset screen is added to counting but is looked up here by tv_getCode, so the
			// view can be null; the null check lets such a screen pass at once.
			View code = screen.findViewById(R.id.tv_getCode);
			// Waits until the countdown's final message has made the button clickable again, so no
			// message is left queued for the next test.
			waitFor(() -> code == null || code.isClickable());
		}
	}

	private static String target(Intent intent) {
		// Expects an explicit intent; an intent without a component makes getComponent return
		// null, and this line then throws.
		return intent.getComponent().getClassName();
	}

	/** The login screen, as the user tab's login button opens it. */
	private LoginActivity loginScreen() {
		UserCenterActivity centre = open(UserCenterActivity.class);
		// Going through the button, and not opening LoginActivity directly, also checks that this
		// button starts the login screen.
		click(centre, R.id.btn_login);
		// Builds the login screen from the very intent the centre started, so any extras on that
		// intent reach it.
		return open(shadowOf(centre).getNextStartedActivity(), LoginActivity.class);
	}

	/** Logs in and waits for the app to open the user tab. */
	private static void loginAndWait(LoginActivity login) {
		click(login, R.id.btn_login);
		// peek leaves the intent queued, and the next line then takes it, so a later
		// getNextStartedActivity does not see it again.
		waitFor(() -> shadowOf(login).peekNextStartedActivity() != null);
		Intent main = shadowOf(login).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), target(main));
		// curIndex "3" is the tab index MainActivity receives; the javadoc calls it the user tab.
		assertEquals("3", main.getStringExtra("curIndex"));
	}

	private LoginActivity byPassword(String phone, String password, boolean remember) {
		LoginActivity login = loginScreen();
		type(login, R.id.et_username, phone);
		type(login, R.id.et_password, password);
		((CheckBox) login.findViewById(R.id.cb_rem_password)).setChecked(remember);
		return login;
	}

	@Test
	public void loginByPasswordGivesTheMember() {
		loginAndWait(byPassword(PHONE, "abc123", true));
		assertEquals("1001", BaseActivity.uib.Memberid);
		assertEquals("LiLei", BaseActivity.uib.Membername);
		// A login with the remember box ticked stores the last phone under USERSKEY_LAST and "1"
		// under hasRememberPwd.
		assertEquals(PHONE, CacheManager.instance().getObject(LoginActivity.USERSKEY_LAST));
		assertEquals("1", CacheManager.instance().getObject("hasRememberPwd"));
	}

	@Test
	public void wrongPasswordIsRefused() {
		LoginActivity login = byPassword(PHONE, "abc124", false);
		click(login, R.id.btn_login);
		// Only the toast shows that the refusal came back from the server, so the test waits for
		// it before checking that no member was set.
		waitFor(() -> login.getString(R.string.loginFailed_AccOrPwd).equals(ShadowToast.getTextOfLatestToast()));
		assertNull(BaseActivity.uib);
	}

	@Test
	public void loginBySmsCode() {
		LoginActivity login = loginScreen();
		// The second radio button switches the screen to code login, so btn_login then sends
		// et_VerfyCode in place of a password.
		click(login, R.id.login_type_radiobutton2);
		type(login, R.id.et_username, PHONE);
		askCode(login);
		// The code exists only after the request reaches the server, so the test waits for it and
		// types the value the server made.
		waitFor(() -> server().smsCodes.containsKey(PHONE));
		type(login, R.id.et_VerfyCode, server().smsCodes.get(PHONE));
		loginAndWait(login);
		assertEquals("1001", BaseActivity.uib.Memberid);
	}

	@Test
	public void rememberedAccountIsPicked() {
		LoginActivity none = loginScreen();
		// No login has happened yet, so the history button only toasts noHistory and opens no
		// list.
		click(none, R.id.iv_history);
		assertEquals(none.getString(R.string.noHistory), ShadowToast.getTextOfLatestToast());

		loginAndWait(byPassword(PHONE, "abc123", true));
		LoginActivity again = open(LoginActivity.class);
		// Both fields are emptied so that the values asserted below can come only from picking the
		// list entry.
		type(again, R.id.et_username, "");
		type(again, R.id.et_password, "");
		click(again, R.id.iv_history);
		ListView accounts = ShadowDialog.getLatestDialog().findViewById(R.id.listView1);
		// Entry 0 is the one account remembered so far; picking it fills the phone and also the
		// saved password, because remember was ticked.
		accounts.performItemClick(null, 0, 0);
		assertEquals(PHONE, text(again, R.id.et_username));
		assertEquals("abc123", text(again, R.id.et_password));

		click(again, R.id.login_type_radiobutton2);
		type(again, R.id.et_username, "13800000002");
		askCode(again);
		waitFor(() -> server().smsCodes.containsKey("13800000002"));
		type(again, R.id.et_VerfyCode, server().smsCodes.get("13800000002"));
		loginAndWait(again);
		LoginActivity last = open(LoginActivity.class);
		click(last, R.id.iv_history);
		ListView history = ShadowDialog.getLatestDialog().findViewById(R.id.listView1);
		// The list order is not asserted, so the loop finds the second phone by value and clicks
		// its position.
		for (int i = 0; i < history.getCount(); i++)
			if ("13800000002".equals(history.getItemAtPosition(i)))
				history.performItemClick(null, i, i);
		assertEquals("13800000002", text(last, R.id.et_username));
		// That account logged in by code and stored no password, so picking it leaves the password
		// field empty.
		assertEquals("", text(last, R.id.et_password));
	}

	private RegisterActivity registerForm(String phone, String password, String again) {
		RegisterActivity r = open(RegisterActivity.class);
		type(r, R.id.et_register_username, "hanmei");
		type(r, R.id.et_register_phone, phone);
		// The code is requested only after the phone is typed, because the server files codes
		// under the phone number.
		askCode(r);
		waitFor(() -> server().smsCodes.containsKey(phone));
		type(r, R.id.et_code, server().smsCodes.get(phone));
		type(r, R.id.et_register_password, password);
		type(r, R.id.et_register_surepassword, again);
		// Clicked, not set, so the protocol box toggles from its unticked start; registration
		// needs it ticked.
		click(r, R.id.cb_protocal);
		return r;
	}

	@Test
	public void registeredUserLogsIn() {
		RegisterActivity r = registerForm("13900000005", "pass123", "pass123");
		click(r, R.id.btn_register);
		// On success the register screen finishes itself, and only then is its toast checked.
		waitFor(r::isFinishing);
		assertEquals(r.getString(R.string.registSuccess), ShadowToast.getTextOfLatestToast());

		loginAndWait(byPassword("13900000005", "pass123", false));
		assertEquals("hanmei", BaseActivity.uib.Membername);
		assertEquals("13900000005", BaseActivity.uib.Tel);
	}

	@Test
	public void registerWithTwoPasswordsThatDifferIsRefused() {
		RegisterActivity r = registerForm("13900000005", "pass123", "pass124");
		click(r, R.id.btn_register);
		// The mismatch is caught on the screen before any request is sent, so the toast can be
		// checked at once without waiting.
		assertEquals(r.getString(R.string.twicePwdCheckError), ShadowToast.getTextOfLatestToast());
		// The user table still holds the two entries it started with, so nothing was registered.
		assertEquals(2, server().idsUsers.size());
	}

	@Test
	public void forgottenPasswordIsResetAndUsed() {
		ForgetPasswordActivity f = open(ForgetPasswordActivity.class);
		type(f, R.id.et_forget_username, "LiLei");
		// The mail code button also starts a countdown, so the screen goes into counting for
		// endCountdowns to stop.
		click(f, R.id.btn_send_emailcheckcode);
		counting.add(f);
		waitFor(() -> !server().outbox.isEmpty());
		// The first mail sent carries the member's address under To and the reset code under Code.
		Map<String, String> mail = server().outbox.get(0);
		assertEquals("lilei@example.com", mail.get("To"));
		type(f, R.id.et_email_checkcode, mail.get("Code"));
		type(f, R.id.et_reset_password, "newpass9");
		type(f, R.id.et_reset_surepassword, "newpass9");
		click(f, R.id.btn_ok);
		// After a successful reset the screen starts the login screen; the test waits for that
		// intent and then takes it.
		waitFor(() -> shadowOf(f).peekNextStartedActivity() != null);
		assertEquals(LoginActivity.class.getName(), target(shadowOf(f).getNextStartedActivity()));

		loginAndWait(byPassword(PHONE, "newpass9", false));
		assertEquals("1001", BaseActivity.uib.Memberid);
	}

	private static void phone(String id) {
		// The app reads ANDROID_ID as the phone's identity, so changing it here makes the next
		// start look like a different phone.
		Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, id);
	}

	@Test
	public void loginOnAnotherPhoneLogsThisOneOutAtTheNextStart() {
		phone("phone-a");
		loginAndWait(byPassword(PHONE, "abc123", true));
		// The flag is set before MainActivity opens, and the start check clears it; the wait below
		// therefore ends only once the check has run and the server has recorded this phone.
		MainActivity.hasforbidFLogin = true;
		open(MainActivity.class);
		waitFor(() -> !MainActivity.hasforbidFLogin);
		assertEquals("phone-a", server().member("1001").get("Device"));

		phone("phone-b");
		// The same account logs in from a second phone, and the server's Device field moves to
		// that phone.
		loginAndWait(byPassword(PHONE, "abc123", true));
		MainActivity.hasforbidFLogin = true;
		open(MainActivity.class);
		waitFor(() -> !MainActivity.hasforbidFLogin);
		assertEquals("phone-b", server().member("1001").get("Device"));

		phone("phone-a");
		// Back on the first phone with no new login, the stored device no longer matches, so the
		// start check clears the member and its cached copy and leaves the flag set.
		open(MainActivity.class);
		waitFor(() -> BaseActivity.uib == null);
		assertNull(CacheManager.instance().getObject("UserinfoBean"));
		assertTrue(MainActivity.hasforbidFLogin);
	}

	@Test
	public void userCentreShowsTheMemberAndItsMenuOpensEachScreen() {
		UserCenterActivity out = open(UserCenterActivity.class);
		// With no member, the centre shows its logged-out layout, yet the setting button still
		// opens SettingActivity.
		assertEquals(View.VISIBLE, out.findViewById(R.id.ll_unlogin).getVisibility());
		click(out, R.id.btn_setting);
		assertEquals(SettingActivity.class.getName(), target(shadowOf(out).getNextStartedActivity()));

		loggedIn("1001");
		UserCenterActivity in = open(UserCenterActivity.class);
		// The member's figures load in the background, so the test waits for the name before
		// reading grade and points.
		waitFor(() -> text(in, R.id.tv_username).length() > 0);
		assertEquals("LiLei", text(in, R.id.tv_username));
		assertEquals("2", text(in, R.id.tv_grade));
		assertEquals("300", text(in, R.id.tv_leftsocre));
		assertEquals("500", text(in, R.id.tv_sumsocre));

		SlidingMenu menu = in.getSlidingMenu();
		int[] name = new int[2], origin = new int[2];
		in.findViewById(R.id.tv_username).getLocationInWindow(name);
		menu.getLocationInWindow(origin);
		// Coordinates are made relative to the menu by subtracting its window origin; down and up
		// at one point over the name is a tap, and the menu stays closed.
		touch(menu, name[1] - origin[1] + 5, name[0] - origin[0] + 5, name[0] - origin[0] + 5);
		assertFalse(menu.isMenuShowing());
		// A drag from 10 pixels inside the right edge through the middle to x 10 opens the menu;
		// with a width of 480 the finger passes x 470, 240 and 10.
		touch(menu, name[1] - origin[1] + 5, menu.getWidth() - 10, menu.getWidth() / 2, 10, 10);
		assertTrue(menu.isMenuShowing());
		// The menu is closed again first, so the more button is shown to open it by itself.
		menu.showContent();
		click(in, R.id.user_more_iv);
		assertTrue(menu.isMenuShowing());
		int[] items = { R.id.uerinfo_linear, R.id.updatepsd_linear, R.id.mypoints_linear, R.id.changepoints_linear,
				R.id.address_linear, R.id.seting_iv };
		Class<?>[] screens = { UserinfoActivity.class, ChangePwdActivity.class, UserPointActivity.class,
				PointsChangeActivity.class, UserAddressActivity.class, SettingActivity.class };
		// items and screens are parallel arrays; each click's intent is taken from the queue, so
		// the next check sees only the next item's intent.
		for (int i = 0; i < items.length; i++) {
			click(in, items[i]);
			assertEquals(screens[i].getName(), target(shadowOf(in).getNextStartedActivity()));
		}
	}

	/** A finger down at the first x, moved through the others and up at the last, at height y. */
	private static void touch(View view, float y, float... xs) {
		// Events are spaced 10 ms apart; the first is DOWN, the last is UP and any in between are
		// MOVE, so two points give a tap-like DOWN and UP, and three give DOWN, MOVE, UP.
		for (int i = 0; i < xs.length; i++)
			view.dispatchTouchEvent(MotionEvent.obtain(0, i * 10, i == 0 ? MotionEvent.ACTION_DOWN
					: i == xs.length - 1 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE, xs[i], y, 0));
	}

	/** The phone's picture album, holding the one picture the test put there. */
	public static class Album extends ContentProvider {
		/**
		 * With a null path the cursor has only a display name column and no data column; once a
		 * path is set, the data column holds that file's path.
		 */
		static String path;

		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
			// The column name depends on path, so one query can be made to fail to give a file
			// path and a later one to succeed.
			MatrixCursor row = new MatrixCursor(new String[] { path == null ? "_display_name" : MediaStore.Images.Media.DATA });
			row.addRow(new Object[] { path == null ? "me.png" : path });
			return row;
		}

		@Override
		public String getType(Uri uri) {
			return "image/png";
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			// Nothing is ever written, so insert returns null and delete and update report 0 rows.
			return null;
		}

		@Override
		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}

	@Test
	public void profileAndAvatarAreChangedAndShown() throws Exception {
		loggedIn("1001");
		UserinfoActivity info = open(UserinfoActivity.class);
		waitFor(() -> text(info, R.id.username_tv).length() > 0);
		click(info, R.id.user_right_btn);
		UpdateUserInfoActivity edit = open(shadowOf(info).getNextStartedActivity(), UpdateUserInfoActivity.class);

		File picture = new File(app.getCacheDir(), "me.png");
		try (FileOutputStream out = new FileOutputStream(picture)) {
			// A 20 by 20 PNG is written to a real file so that the upload has bytes whose count
			// can be compared with what the server stores.
			Bitmap.createBitmap(20, 20, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		Uri chosen = Uri.parse("content://media/external/images/media/7");
		Album.path = null;
		// Registering Album under the authority "media" makes the content URI in chosen resolve to
		// this provider.
		Robolectric.buildContentProvider(Album.class).create("media");
		click(edit, R.id.iv_avator);
		// The popup opens on the application, so it is found there; its photo row starts a pick
		// for a result.
		shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.rl_photo).performClick();
		Intent pick = shadowOf(edit).getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_PICK, pick.getAction());
		// The first result arrives while path is null, so the app finds no file and toasts failed.
		shadowOf(edit).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(chosen));
		assertEquals(edit.getString(R.string.failed), ShadowToast.getTextOfLatestToast());
		Album.path = picture.getPath();
		shadowOf(edit).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(chosen));
		waitFor(() -> !server().member("1001").get("Pic").isEmpty());
		// The greedy pattern strips everything up to the last "name=", which leaves the key the
		// server filed the upload under.
		String stored = server().member("1001").get("Pic").replaceAll(".*name=", "");
		// The stored upload has as many bytes as the file written above.
		assertEquals(picture.length(), server().uploads.get(stored).length);

		type(edit, R.id.email_et, "lilei@example.org");
		click(edit, R.id.user_right_btn);
		waitFor(edit::isFinishing);
		assertEquals("lilei@example.org", server().member("1001").get("Email"));

		UserinfoActivity shown = open(UserinfoActivity.class);
		// A fresh profile screen loads from the server, so the test waits for the new email to
		// appear.
		waitFor(() -> "lilei@example.org".equals(text(shown, R.id.email_tv)));
		assertEquals(server().member("1001").get("Pic"), BaseActivity.uib.Pic);
	}

	@Test
	public void userCentreShowsALoginMadeWhileItWasAway() {
		// setup runs create, start and resume while logged out, so the centre first shows its
		// logged-out layout.
		ActivityController<UserCenterActivity> centre = Robolectric.buildActivity(UserCenterActivity.class).setup();
		assertEquals(View.VISIBLE, centre.get().findViewById(R.id.ll_unlogin).getVisibility());
		loggedIn("1001");
		// Pausing and resuming makes the centre check again and switch to its logged-in layout,
		// with no need to rebuild it.
		centre.pause().resume();
		assertEquals(View.VISIBLE, centre.get().findViewById(R.id.ll_login).getVisibility());
		// The test waits for the latest dialog to close before it ends.
		waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
	}

	@Test
	public void logOutForgetsTheMember() {
		loggedIn("1001");
		UserCenterActivity centre = open(UserCenterActivity.class);
		// The label is read from the first child of the logout row.
		assertEquals("Log out", ((TextView) ((ViewGroup) centre.findViewById(R.id.btn_logout_linear)).getChildAt(0)).getText().toString());
		click(centre, R.id.btn_logout_linear);
		// Logging out needs the popup's ok button; the member and its cached copy are then gone,
		// and MainActivity opens on tab 3.
		shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.ok).performClick();
		assertNull(BaseActivity.uib);
		assertNull(CacheManager.instance().getObject("UserinfoBean"));
		Intent main = shadowOf(centre).getNextStartedActivity();
		assertEquals("3", main.getStringExtra("curIndex"));
	}

	@Test
	public void shareHandsTheTextToThePhonesShareSheet() {
		UserCenterActivity centre = open(UserCenterActivity.class);
		click(centre, R.id.btn_share);
		Intent chooser = shadowOf(centre).getNextStartedActivity();
		// The share button wraps an ACTION_SEND intent in a chooser; the inner intent is read from
		// EXTRA_INTENT.
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).endsWith(centre.getString(R.string.shareAppUrl)));
	}
}
