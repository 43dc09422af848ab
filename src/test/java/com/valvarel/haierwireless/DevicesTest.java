/*
 * Drives the device screens under Robolectric: the devices tab that lists scanned and stored lamps
 * and speakers, the lamp control screen and the speaker player. Each test starts from freshStart()
 * and a cleared database-helper singleton. Most tests build on scanned(), which opens
 * ControlMainActivity, has the lamp and the speaker advertise, then runs the main looper for five
 * seconds. openLamp() and openSpeaker() follow a list click through to the started intent and open
 * that screen, so the lamp and speaker tests depend on the list flow working first. Commands are
 * checked through the Lamp object's recorded frames and fields and through the Speaker's state,
 * index and volume.
 */
package com.valvarel.haierwireless;

import static com.valvarel.haierwireless.TestSupport.click;
import static com.valvarel.haierwireless.TestSupport.freshStart;
import static com.valvarel.haierwireless.TestSupport.open;
import static com.valvarel.haierwireless.TestSupport.rowText;
import static com.valvarel.haierwireless.TestSupport.text;
import static com.valvarel.haierwireless.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.SeekBar;

import com.actions.ibluz.factory.Speaker;
import com.valvarel.haierwireless.control.ControlMainActivity;
import com.valvarel.haierwireless.control.HaierLightActivity;
import com.valvarel.haierwireless.control.HaierReaderActivity;
import com.valvarel.haierwireless.control.HaierReaderUtils;
import com.valvarel.haierwireless.control.UartLightService;
import com.valvarel.haierwireless.database.CustormDevice;
import com.valvarel.haierwireless.database.DatabaseHelper;
import com.valvarel.haierwireless.database.DatabaseManager;
import com.valvarel.haierwireless.views.CircleSeekBar;
import com.valvarel.haierwireless.wheel.widget.WheelView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.List;

import standin.Lamp;

@RunWith(RobolectricTestRunner.class)
public class DevicesTest {
	/**
	 * Bluetooth addresses of the two devices. LAMP is also the address the light screen's intent
	 * must carry and the address stored once the lamp screen has connected.
	 */
	private static final String LAMP = "AA:BB:CC:00:00:01", SPEAKER = "AA:BB:CC:00:00:02";
	private Application app;
	/**
	 * Rebuilt in setUp for each test, so its frames list holds only what the current test's lamp
	 * screen sent.
	 */
	private Lamp lamp;

	@Before
	public void setUp() throws ReflectiveOperationException {
		freshStart();
		// Each test has a new data folder; the app's database helper lives as long as the process.
		Field helper = DatabaseHelper.class.getDeclaredField("instance");
		helper.setAccessible(true);
		helper.set(null, null);
		app = RuntimeEnvironment.getApplication();
		// Makes package-manager queries report Bluetooth LE as supported, so the devices screens
		// in these tests see an LE-capable phone.
		shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
		// The name given here is what the scanned lamp list shows in row 0.
		lamp = new Lamp(LAMP, "Haier Light 01");
	}

	/** The devices tab after a scan that found the lamp and the speaker, once the scan has ended. */
	private ControlMainActivity scanned() {
		ControlMainActivity a = open(ControlMainActivity.class);
		lamp.advertise();
		Lamp.advertise(Lamp.named(SPEAKER, "HAIER SPEAKER S1"));
		// Both devices advertise before the looper runs, so their results are already queued when
		// this five-second run of main-looper time lets the scan end.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
		return a;
	}

	/**
	 * Writes a device row straight into the app database, with no scan, so the stored-device lists
	 * have something to show when the activity opens. The type string selects the list: these
	 * tests use "1" for lamps (has_taideng_lv, queryInfo("1")) and "2" for speakers
	 * (queryInfo("2") returns the speaker).
	 */
	private static void store(String name, String address, String type) {
		CustormDevice device = new CustormDevice(name, address);
		device.setType(type);
		new DatabaseManager(RuntimeEnvironment.getApplication()).insertInfo(device);
	}

	/**
	 * Sends a down and then an up at the same point, ten milliseconds apart, and idles the main
	 * looper so the work the touch triggers has run before the test reads results. x and y are in
	 * the view's own pixels.
	 */
	private static void tap(View view, float x, float y) {
		long t = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_UP, x, y, 0));
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Sets the wheels inside the time picker to the given item indices, then presses save. The
	 * lamp test shows that items map straight to values: indices 6 and 45 come out as 06:45.
	 */
	private static void pickTime(Activity a, int hour, int minute) {
		View picker = a.findViewById(R.id.timePicker1);
		((WheelView) picker.findViewById(R.id.hour)).setCurrentItem(hour);
		((WheelView) picker.findViewById(R.id.min)).setCurrentItem(minute);
		click(a, R.id.taideng_time_setting_save);
	}

	/**
	 * Throws IndexOutOfBoundsException if the lamp has received no frame yet.
	 */
	private String lastFrame() {
		return lamp.frames.get(lamp.frames.size() - 1);
	}

	@Test
	public void scanListsNewLampAndSpeakerAndOpensThem() {
		ControlMainActivity a = scanned();
		ListView lamps = a.findViewById(R.id.no_taideng_lv);
		ListView speakers = a.findViewById(R.id.no_yinxiang_lv);
		assertEquals(View.VISIBLE, a.findViewById(R.id.no_conn_layout).getVisibility());
		assertEquals("Haier Light 01", rowText(lamps, 0, R.id.name_tv));
		assertEquals("HAIER SPEAKER S1", rowText(speakers, 0, R.id.name_tv));

		// performItemClick with a null view still reaches the list's item-click listener; the
		// position alone picks the row.
		lamps.performItemClick(null, 0, 0);
		Intent light = shadowOf(a).getNextStartedActivity();
		assertEquals(HaierLightActivity.class.getName(), light.getComponent().getClassName());
		assertEquals(LAMP, light.getStringExtra("deviceAddress"));
		speakers.performItemClick(null, 0, 0);
		// getNextStartedActivity removes the intent it returns, so this second call sees the
		// reader screen's intent and not the light screen's again.
		Intent reader = shadowOf(a).getNextStartedActivity();
		assertEquals(HaierReaderActivity.class.getName(), reader.getComponent().getClassName());
		assertEquals("HAIER SPEAKER S1", reader.getStringExtra("deviceName"));
	}

	@Test
	public void storedDeviceIsRenamedThenDeleted() {
		store("Haier Light 01", LAMP, "1");
		ControlMainActivity a = open(ControlMainActivity.class);
		ListView lamps = a.findViewById(R.id.has_taideng_lv);
		// The long-click listener is called directly to put the stored list into edit mode. After
		// each step the row is rebuilt from the adapter, because the adapter decides at getView
		// time whether the add_view with its edit and delete buttons shows.
		lamps.getOnItemLongClickListener().onItemLongClick(lamps, null, 0, 0);
		View row = lamps.getAdapter().getView(0, null, lamps);
		assertEquals(View.VISIBLE, row.findViewById(R.id.add_view).getVisibility());
		row.findViewById(R.id.edit_iv).performClick();
		// The shadow is taken before OK is pressed, so its dismissal can still be checked
		// afterwards.
		ShadowDialog dialog = shadowOf(ShadowDialog.getLatestDialog());
		((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.text_edt)).setText("Bedroom lamp");
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_ok).performClick();
		assertTrue(dialog.hasBeenDismissed());
		List<CustormDevice> stored = new DatabaseManager(app).queryInfo("1");
		assertEquals("Bedroom lamp", stored.get(0).getDeviceName());

		lamps.getOnItemLongClickListener().onItemLongClick(lamps, null, 0, 0);
		// Deleting takes two presses: the first only shows a toast asking for another press, and
		// the second removes the row from the database.
		lamps.getAdapter().getView(0, null, lamps).findViewById(R.id.del_iv).performClick();
		assertEquals(a.getString(R.string.clickDeleteTheDeviceAgain), ShadowToast.getTextOfLatestToast());
		lamps.getAdapter().getView(0, null, lamps).findViewById(R.id.del_iv).performClick();
		assertEquals(0, new DatabaseManager(app).queryInfo("1").size());
	}

	@Test
	public void storedDeviceNotFoundInTheScanIsNotOpened() {
		store("Haier Light 09", "AA:BB:CC:00:00:09", "1");
		ControlMainActivity a = scanned();
		ListView lamps = a.findViewById(R.id.has_taideng_lv);
		lamps.performItemClick(null, 0, 0);
		assertEquals(a.getString(R.string.notFoundTheDevice), ShadowToast.getTextOfLatestToast());
		assertEquals(null, shadowOf(a).getNextStartedActivity());
	}

	/**
	 * Follows the scanned lamp row to its intent, then answers the light screen's bindService for
	 * UartLightService with the binder that a Robolectric-built service returns for that same
	 * intent, so the activity talks to it in-process. The binding is registered before the screen
	 * opens, so a bind made while it starts already finds it. Returns after waitFor sees the
	 * progress overlay GONE.
	 */
	private HaierLightActivity openLamp() {
		ControlMainActivity list = scanned();
		((ListView) list.findViewById(R.id.no_taideng_lv)).performItemClick(null, 0, 0);
		Intent intent = shadowOf(list).getNextStartedActivity();
		UartLightService service = Robolectric.setupService(UartLightService.class);
		shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, UartLightService.class),
				service.onBind(intent));
		HaierLightActivity a = open(intent, HaierLightActivity.class);
		waitFor(() -> a.findViewById(R.id.taideng_controlframlayout_progress).getVisibility() == View.GONE);
		return a;
	}

	@Test
	public void lampShowsItsStatusAndTakesEachCommand() {
		HaierLightActivity a = openLamp();
		assertEquals("07:30", text(a, R.id.clock_setting_edit));
		assertEquals("00:30", text(a, R.id.delay_edit));
		assertEquals(View.VISIBLE, a.findViewById(R.id.circle_seekbar).getVisibility());
		// Opening the lamp screen also stores the lamp under type "1".
		assertEquals(LAMP, new DatabaseManager(app).queryInfo("1").get(0).getDeviceAddress());

		// Two clicks of the same view check the light toggle in both directions, with the frame
		// each click sends and the lamp's lightOn after it.
		click(a, R.id.taideng_fram);
		assertTrue(lastFrame().startsWith("ffaa00"));
		assertTrue(!lamp.lightOn);
		click(a, R.id.taideng_fram);
		assertEquals("ffaa1140fbec", lastFrame());
		assertTrue(lamp.lightOn);

		CircleSeekBar ring = a.findViewById(R.id.circle_seekbar);
		// The tap lands at the ring's rightmost point, x = width and y = height / 2.
		tap(ring, ring.getWidth(), ring.getHeight() / 2f);
		assertEquals(0x3f, lamp.brightness);

		// The first wake click sends a frame at once. The second opens the time picker, and saving
		// there turns on the lamp's clock and wake settings and shows the time in
		// clock_setting_edit. lamp.wakeOn is waited for rather than asserted, because the test
		// waits for it to turn true after the save.
		click(a, R.id.wake_iv);
		assertEquals("ff330033ec", lastFrame());
		click(a, R.id.wake_iv);
		pickTime(a, 6, 45);
		waitFor(() -> lamp.wakeOn);
		assertTrue(lamp.clockOn);
		assertEquals(6, lamp.clockHour);
		assertEquals(45, lamp.clockMinute);
		assertEquals("06:45", text(a, R.id.clock_setting_edit));

		// The off control opens the same picker for the delay. Items 1 and 15 become delayHour 1
		// and delayMinute 15.
		click(a, R.id.off_iv);
		pickTime(a, 1, 15);
		assertTrue(lamp.delayOn);
		assertEquals(1, lamp.delayHour);
		assertEquals(15, lamp.delayMinute);
	}

	/**
	 * music_list is not always in the view tree (AUX mode removes it), so it is null-checked
	 * before the cast. The method returns once the list holds seven entries.
	 */
	private HaierReaderActivity openSpeaker() {
		ControlMainActivity list = scanned();
		((ListView) list.findViewById(R.id.no_yinxiang_lv)).performItemClick(null, 0, 0);
		HaierReaderActivity a = open(shadowOf(list).getNextStartedActivity(), HaierReaderActivity.class);
		waitFor(() -> a.findViewById(R.id.music_list) != null
				&& ((ListView) a.findViewById(R.id.music_list)).getAdapter().getCount() == 7);
		return a;
	}

	private static void slide(SeekBar bar, float fraction) {
		long t = SystemClock.uptimeMillis();
		// fraction is measured along the track between the paddings. For example, with paddingLeft
		// 10, paddingRight 10 and width 220, 0.75 gives x = 10 + 0.75 × 200 = 160. y is fixed at 5
		// pixels.
		float x = bar.getPaddingLeft() + fraction * (bar.getWidth() - bar.getPaddingLeft() - bar.getPaddingRight());
		bar.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, 5, 0));
		bar.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_UP, x, 5, 0));
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void speakerPlaysItsPlaylist() {
		HaierReaderActivity a = openSpeaker();
		Speaker speaker = (Speaker) HaierReaderActivity.getIBluzDevice();
		ListView list = a.findViewById(R.id.music_list);
		assertEquals("River Song", rowText(list, 1, R.id.musicName));
		assertEquals("03:20", rowText(list, 1, R.id.musicTime));
		assertEquals("HAIER SPEAKER S1", new DatabaseManager(app).queryInfo("2").get(0).getDeviceName());
		// Waits until a .lrc file named after a track exists in the app's private external
		// storage, so the later steps don't race its writing.
		waitFor(() -> HaierReaderUtils.hasExternalStoragePrivateFile("Morning Light.lrc"));

		click(a, R.id.ibmusic_pause);
		assertEquals(Speaker.PLAYING, speaker.state);
		click(a, R.id.ibmusic_next);
		assertEquals(2, speaker.index);
		assertEquals("River Song", text(a, R.id.music_name));
		list.performItemClick(null, 4, 4);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(5, speaker.index);
		assertEquals("Night Train", text(a, R.id.music_name));

		slide(a.findViewById(R.id.music_sound_seekbar), 0.75f);
		// The slide results fit a full-scale volume of 16: 0.75 gives 12 here, and in AUX mode 0.5
		// gives 8 and 0.25 gives 4.
		assertEquals(12, speaker.volume);
	}

	@Test
	public void auxModeSetsTheVolume() {
		HaierReaderActivity a = openSpeaker();
		Speaker speaker = (Speaker) HaierReaderActivity.getIBluzDevice();
		click(a, R.id.rb_AUX);
		SeekBar volume = a.findViewById(R.id.music_sound_seekbar);
		waitFor(() -> a.findViewById(R.id.music_list) == null);
		assertEquals(8, volume.getProgress());
		slide(volume, 0.5f);
		assertEquals(8, speaker.volume);
		slide(volume, 0.25f);
		assertEquals(4, speaker.volume);
		assertEquals(4, HaierReaderActivity._volumeValue);
	}
}
