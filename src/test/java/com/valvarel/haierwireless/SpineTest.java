/*
 * Covers the app's start-up chain and its shell: splash to guide, start page or main tabs, the tab
 * host, version prompts, the common web screen, the language switch, the survey, the low-battery
 * settings and leaving with two backs. The start-up tests go through launch(), which starts the
 * launcher intent on SplashActivity and collects the activity it opens. The isFirstLogin flag in
 * ShrfUtils and the server's startPage record decide which activity that is. Each test begins with
 * freshStart() and Bluetooth LE reported as present.
 */
package com.valvarel.haierwireless;

import static com.valvarel.haierwireless.TestSupport.click;
import static com.valvarel.haierwireless.TestSupport.freshStart;
import static com.valvarel.haierwireless.TestSupport.open;
import static com.valvarel.haierwireless.TestSupport.server;
import static com.valvarel.haierwireless.TestSupport.text;
import static com.valvarel.haierwireless.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.RadioButton;

import com.valvarel.haierwireless.activitys.CommenWebActivity;
import com.valvarel.haierwireless.activitys.DirectionActivity;
import com.valvarel.haierwireless.activitys.MainActivity;
import com.valvarel.haierwireless.activitys.SplashActivity;
import com.valvarel.haierwireless.activitys.WelcomeActivity;
import com.valvarel.haierwireless.battery.BattryManagerActivity;
import com.valvarel.haierwireless.beans.StartActivityBean;
import com.valvarel.haierwireless.beans.VerionBean;
import com.valvarel.haierwireless.control.ControlMainActivity;
import com.valvarel.haierwireless.location.AddressActivity;
import com.valvarel.haierwireless.user.ChangeLanguageActivity;
import com.valvarel.haierwireless.user.QuestSuveyActivity;
import com.valvarel.haierwireless.user.SettingActivity;
import com.valvarel.haierwireless.user.UserCenterActivity;
import com.valvarel.haierwireless.user.VersionUpdateActivity;
import com.valvarel.haierwireless.utils.CacheManager;
import com.valvarel.haierwireless.utils.ShrfUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.Locale;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class SpineTest {
	private Application app;

	@Before
	public void setUp() {
		freshStart();
		app = RuntimeEnvironment.getApplication();
		shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
	}

	private void notFirstStart() {
		// With isFirstLogin stored as false, the splash skips the guide.
		new ShrfUtils(app).writeFlag("isFirstLogin", false);
	}

	/** The launcher's activity, started as the launcher starts it, and what it opens after its second. */
	private Intent launch() {
		Intent main = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		assertEquals(SplashActivity.class.getName(), main.getComponent().getClassName());
		SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, main).setup().get();
		// Waits until the splash has started something or is finishing. One more second of looper
		// time then lets a start that was posted with a delay land as well.
		waitFor(() -> shadowOf(splash).peekNextStartedActivity() != null || splash.isFinishing());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		// Takes the intent out of the started list, so a later launch() reads its own.
		return shadowOf(splash).getNextStartedActivity();
	}

	private static String target(Intent intent) {
		return intent.getComponent().getClassName();
	}

	@Test
	public void startShowsTheStartPageOrSkipsIt() {
		notFirstStart();
		Intent welcome = launch();
		assertEquals(WelcomeActivity.class.getName(), target(welcome));
		assertEquals("Charge week", ((StartActivityBean) welcome.getSerializableExtra("startActivityBean")).Ttile);
		ImageView picture = open(welcome, WelcomeActivity.class).findViewById(R.id.iv_activity);
		waitFor(() -> picture.getDrawable() instanceof BitmapDrawable);
		assertEquals(180, ((BitmapDrawable) picture.getDrawable()).getBitmap().getWidth());

		// Setting the start page's Status to "0" makes the splash go straight to MainActivity.
		server().startPage.put("Status", "0");
		assertEquals(MainActivity.class.getName(), target(launch()));
	}

	@Test
	public void startPageOpensItsPageOrTheApp() {
		StartActivityBean page = new StartActivityBean();
		page.Status = "1";
		page.Url = "http://app.example/activity/start.html";
		// With Activity_diaocha "0" the picture opens the page's Url in CommenWebActivity. With
		// "1" it starts a screen carrying the FirstPage_Activity extra instead, and tv_toapp goes
		// on to MainActivity.
		page.Activity_diaocha = "0";
		WelcomeActivity a = open(new Intent().putExtra("startActivityBean", page), WelcomeActivity.class);
		click(a, R.id.iv_activity);
		Intent web = shadowOf(a).getNextStartedActivity();
		assertEquals(CommenWebActivity.class.getName(), target(web));
		assertEquals(page.Url, web.getStringExtra("url"));

		page.Activity_diaocha = "1";
		WelcomeActivity survey = open(new Intent().putExtra("startActivityBean", page), WelcomeActivity.class);
		click(survey, R.id.iv_activity);
		assertEquals("FirstPage_Activity", shadowOf(survey).getNextStartedActivity().getStringExtra("FirstPage_Activity"));
		click(survey, R.id.tv_toapp);
		assertEquals(MainActivity.class.getName(), target(shadowOf(survey).getNextStartedActivity()));
	}

	@Test
	public void guideOnAFirstStartOnly() {
		// With no isFirstLogin flag written, the splash opens the guide. Its last page (item 3)
		// leads through image_login to WelcomeActivity, which starts MainActivity and finishes.
		// The next launch goes to WelcomeActivity instead, so going through the guide is
		// remembered.
		Intent guide = launch();
		assertEquals(DirectionActivity.class.getName(), target(guide));
		DirectionActivity d = open(guide, DirectionActivity.class);
		((ViewPager) d.findViewById(R.id.my_pager)).setCurrentItem(3);
		shadowOf(Looper.getMainLooper()).idle();
		d.findViewById(R.id.image_login).performClick();
		Intent welcome = shadowOf(d).getNextStartedActivity();
		WelcomeActivity w = open(welcome, WelcomeActivity.class);
		assertEquals(MainActivity.class.getName(), target(shadowOf(w).getNextStartedActivity()));
		assertTrue(w.isFinishing());

		assertEquals(WelcomeActivity.class.getName(), target(launch()));
	}

	private MainActivity main(String curIndex) {
		Intent intent = new Intent();
		// curIndex is an optional string extra. "3" shows UserCenterActivity, the tab that the
		// user_info view also selects.
		if (curIndex != null)
			intent.putExtra("curIndex", curIndex);
		return open(intent, MainActivity.class);
	}

	/** The screen of the tab shown; Robolectric's TabHost keeps each tab's intent without starting it. */
	private static Class<?> shownTab(MainActivity main) {
		try {
			// Reads the current TabSpec's content intent through its shadow, then loads the class
			// it names.
			return Class.forName(target(shadowOf(shadowOf(main.getTabHost()).getCurrentTabSpec()).getContentAsIntent()));
		} catch (ClassNotFoundException e) {
			throw new AssertionError(e);
		}
	}

	@Test
	public void mainTabsOpenFromTheirViewsAndByIndex() {
		MainActivity m = main(null);
		assertEquals(BattryManagerActivity.class, shownTab(m));
		click(m, R.id.control_tab);
		assertEquals(ControlMainActivity.class, shownTab(m));
		click(m, R.id.address_tab);
		assertEquals(AddressActivity.class, shownTab(m));
		click(m, R.id.user_info);
		assertEquals(UserCenterActivity.class, shownTab(m));
		click(m, R.id.batery_tab);
		assertEquals(BattryManagerActivity.class, shownTab(m));

		assertEquals(UserCenterActivity.class, shownTab(main("3")));
	}

	@Test
	public void versionPromptOnlyForANewerVersion() {
		// The server's latest version starts out no newer than the app's, so once the check has
		// come back no prompt starts. Raising it to 1.1 makes a new MainActivity start
		// VersionUpdateActivity with that VerionBean.
		MainActivity same = main(null);
		waitFor(() -> !server().latestVersion.isEmpty());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertNull(shadowOf(same).getNextStartedActivity());

		server().latestVersion.put("Version", "1.1");
		MainActivity newer = main(null);
		waitFor(() -> shadowOf(newer).peekNextStartedActivity() != null);
		Intent prompt = shadowOf(newer).getNextStartedActivity();
		assertEquals(VersionUpdateActivity.class.getName(), target(prompt));
		assertEquals("1.1", ((VerionBean) prompt.getSerializableExtra("version")).Version);
	}

	@Test
	public void settingsChecksTheVersion() {
		SettingActivity s = open(SettingActivity.class);
		// The same check runs on demand from settings: a toast while the app is current, and the
		// update prompt once the server has 2.0.
		click(s, R.id.rl_version_update);
		waitFor(() -> s.getString(R.string.currentVersionIsLastVersion).equals(ShadowToast.getTextOfLatestToast()));
		server().latestVersion.put("Version", "2.0");
		click(s, R.id.rl_version_update);
		waitFor(() -> shadowOf(s).peekNextStartedActivity() != null);
		assertEquals(VersionUpdateActivity.class.getName(), target(shadowOf(s).getNextStartedActivity()));
	}

	@Test
	public void webPageLoadsAndGoesBackToTheApp() {
		CommenWebActivity web = open(new Intent().putExtra("url", "http://app.example/activity/start.html"),
				CommenWebActivity.class);
		assertEquals("http://app.example/activity/start.html",
				shadowOf((WebView) web.findViewById(R.id.hos_webv)).getLastLoadedUrl());
		// The back control starts MainActivity and finishes the web screen.
		click(web, R.id.user_back_iv);
		assertEquals(MainActivity.class.getName(), target(shadowOf(web).getNextStartedActivity()));
		assertTrue(web.isFinishing());
	}

	@Test
	public void languageIsChosenAndAppliedAtTheNextStart() {
		notFirstStart();
		String[][] shown = { { "海尔无线充电", "电池", "设置" }, { "Haier Wireless Charging", "Battery", "Settings" } };
		int[] choices = { R.id.select_chinese, R.id.select_english };
		for (int i = 0; i < choices.length; i++) {
			ChangeLanguageActivity c = open(ChangeLanguageActivity.class);
			click(c, choices[i]);
			assertEquals(i == 0, MyApplication.isChinese);
			assertEquals(MainActivity.class.getName(), target(shadowOf(c).getNextStartedActivity()));

			// isChinese is set to the opposite of the choice before the splash is built. The
			// assertions then prove the splash restores the chosen language from storage and
			// applies its locale, rather than keeping the static value.
			MyApplication.isChinese = i != 0;
			Activity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
			assertEquals(i == 0, MyApplication.isChinese);
			assertEquals(i == 0 ? Locale.SIMPLIFIED_CHINESE : Locale.ENGLISH, splash.getResources().getConfiguration().locale);
			assertEquals(shown[i][0], text(splash, R.id.SplashTitle));
			assertEquals(shown[i][1], text(open(MainActivity.class), R.id.batery_tv));
			assertEquals(shown[i][2], text(open(SettingActivity.class), R.id.user_title_tv));
		}
	}

	/**
	 * Ticks a compound button through setChecked, which fires its checked-change listener, then
	 * idles the looper so any work it posted has run.
	 */
	private static void check(Activity a, int id) {
		((android.widget.CompoundButton) a.findViewById(id)).setChecked(true);
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Answers every question of the survey, in Chinese, up to the last page; box 4 of question 3 ticked and unticked. */
	private static void answerUpToTheLast(QuestSuveyActivity q) {
		check(q, R.id.button_zh);
		check(q, R.id.quest1_view_zh_radionButton1);
		check(q, R.id.quest2_view_zh_radionButton3);
		click(q, R.id.quest3_view_zh_radionButton2);
		click(q, R.id.quest3_view_zh_radionButton4);
		click(q, R.id.quest3_view_zh_radionButton4);
		click(q, R.id.quest3_view_zh_radionButton5);
		click(q, R.id.content_fragment_right_button);
		check(q, R.id.quest4_view_zh_radionButton4);
		check(q, R.id.quest5_view_zh_radionButton5);
		check(q, R.id.quest6_view_zh_radionButton6);
	}

	@Test
	public void surveyIsAnsweredSentAndRefusedASecondTime() {
		QuestSuveyActivity q = open(QuestSuveyActivity.class);
		answerUpToTheLast(q);
		// Answers go to the server as numbers. Question 3's boxes 2 and 5 are sent as "2,5", since
		// box 4 was ticked and unticked. After sending, isQuestSuvey is stored as "1".
		check(q, R.id.quest7_view_zh_radionButton7);
		click(q, R.id.content_fragment_right_button);
		waitFor(q::isFinishing);
		Map<String, String> sent = server().questionnaires.get(0);
		assertEquals("1", sent.get("Q1"));
		assertEquals("3", sent.get("Q2"));
		assertEquals("2,5", sent.get("Q3"));
		assertEquals("1", sent.get("Q7"));
		assertEquals("1", new ShrfUtils(app).readOut("isQuestSuvey", "0"));

		// A second survey from the same phone is refused with a toast, and the server still holds
		// only the first questionnaire.
		QuestSuveyActivity again = open(QuestSuveyActivity.class);
		answerUpToTheLast(again);
		check(again, R.id.quest7_view_zh_radionButton1);
		click(again, R.id.content_fragment_right_button);
		waitFor(again::isFinishing);
		assertEquals("This phone has answered the survey already", ShadowToast.getTextOfLatestToast());
		assertEquals(1, server().questionnaires.size());
	}

	@Test
	public void surveyNextPageNeedsAnAnswer() {
		// The page's second question is left unanswered, so the right button shows the
		// choose-please toast and the title still reads 3/7.
		QuestSuveyActivity q = open(QuestSuveyActivity.class);
		check(q, R.id.button_zh);
		check(q, R.id.quest1_view_zh_radionButton2);
		click(q, R.id.content_fragment_right_button);
		assertEquals("请选择", ShadowToast.getTextOfLatestToast());
		assertEquals("3/7", ((android.widget.TextView) q.findViewById(R.id.content_fragment_title)).getText());
	}

	@Test
	public void lowBatterySettingsAreStored() {
		SettingActivity s = open(SettingActivity.class);
		// The remind control toggles. The first click stores isOpen "true", rb_15 stores isRemind
		// "15", and a second click stores "false". CacheManager holds these values as strings.
		click(s, R.id.iv_lowbattery_remind);
		click(s, R.id.rb_15);
		assertEquals("true", CacheManager.instance().getObject("isOpen"));
		assertEquals("15", CacheManager.instance().getObject("isRemind"));
		click(s, R.id.iv_lowbattery_remind);
		assertEquals("false", CacheManager.instance().getObject("isOpen"));
	}

	@Test
	public void twoBacksWithinTwoSecondsLeaveTheApp() {
		MainActivity tabs = open(MainActivity.class);
		ControlMainActivity devices = open(ControlMainActivity.class);
		// The first back on a tab screen only shows the exit hint and leaves the tabs activity
		// running. A second back straight after finishes the tabs activity too.
		devices.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals(devices.getString(R.string.ClickExitAgain), ShadowToast.getTextOfLatestToast());
		assertFalse(tabs.isFinishing());
		devices.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(tabs.isFinishing());
	}
}
