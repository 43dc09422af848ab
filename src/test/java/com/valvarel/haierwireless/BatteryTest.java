/*
 * Checks the battery screens. BattryManagerActivity reacts to the sticky battery broadcasts sent
 * by battery(): it shows the percent and the charging icon, warns once below the level stored in
 * CacheManager, and sends a record to the server when a charge ends. ChargingRecordActivity picks
 * a date with three wheels and draws that day's charges on MyLineChartView, whose private line
 * lists are read by reflection. The main looper is idled by hand, so receivers and posted work run
 * at known points, and idleFor moves the clock to give a charge its length.
 * BLEUtils.handleProtocal is checked on frames given as hex.
 */
package com.valvarel.haierwireless;

import static com.valvarel.haierwireless.TestSupport.click;
import static com.valvarel.haierwireless.TestSupport.freshStart;
import static com.valvarel.haierwireless.TestSupport.loggedIn;
import static com.valvarel.haierwireless.TestSupport.open;
import static com.valvarel.haierwireless.TestSupport.server;
import static com.valvarel.haierwireless.TestSupport.text;
import static com.valvarel.haierwireless.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.os.BatteryManager;
import android.os.Looper;
import android.view.View;

import com.valvarel.haierwireless.battery.BLEUtils;
import com.valvarel.haierwireless.battery.BattryManagerActivity;
import com.valvarel.haierwireless.battery.ChargingRecordActivity;
import com.valvarel.haierwireless.battery.ProtocalObj;
import com.valvarel.haierwireless.battery.RedLineData;
import com.valvarel.haierwireless.utils.CacheManager;
import com.valvarel.haierwireless.views.MyLineChartView;
import com.valvarel.haierwireless.wheel.widget.WheelView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class BatteryTest {
	private Application app;

	@Before
	public void setUp() {
		freshStart();
		app = RuntimeEnvironment.getApplication();
	}

	/** The phone's battery as Android announces it: level of 100, and how it is plugged (0 none). */
	private void battery(int level, int plugged) {
		// Sticky, so a screen opened later still receives the last state when it registers; a
		// scale of 100 makes the level a percent as sent.
		app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra(BatteryManager.EXTRA_LEVEL, level)
				.putExtra(BatteryManager.EXTRA_SCALE, 100).putExtra(BatteryManager.EXTRA_PLUGGED, plugged));
		// Delivers the broadcast to any registered receiver before the caller checks the screen.
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void batteryIsShownAndAFinishedChargeIsSent() {
		loggedIn("1001");
		battery(40, 0);
		BattryManagerActivity a = open(BattryManagerActivity.class);
		// Runs the delivery of the sticky state that the screen got when it registered its
		// receiver.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("40%", text(a, R.id.tv_percent));
		assertEquals(View.GONE, a.findViewById(R.id.iv_charging).getVisibility());

		battery(40, BatteryManager.BATTERY_PLUGGED_WIRELESS);
		assertEquals(View.VISIBLE, a.findViewById(R.id.iv_charging).getVisibility());
		// Moves the looper clock 30 minutes while plugged, and the record's Minute of 30 comes
		// from that span.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(30));
		battery(85, 0);
		waitFor(() -> server().chargeRecords.size() == 1);
		Map<String, String> record = server().chargeRecords.get(0);
		assertEquals("1001", record.get("MemberId"));
		assertEquals("30", record.get("Minute"));
		assertEquals("40", record.get("Startpercent"));
		assertEquals("85", record.get("Endpercent"));
		// The status text the app gives a wireless plug.
		assertEquals("无线充电", record.get("Status"));
		assertEquals("85%", text(a, R.id.tv_percent));
	}

	@Test
	public void lowBatteryWarnsOnceAtTheLevelSettingsStore() {
		// The cache is set up before the values are stored; the screen later reads isOpen and
		// isRemind, here a level of 20.
		CacheManager.init(app);
		CacheManager.instance().putObject("isOpen", "true");
		CacheManager.instance().putObject("isRemind", "20");
		battery(50, 0);
		open(BattryManagerActivity.class);
		shadowOf(Looper.getMainLooper()).idle();
		// At 50, which is above 20, no dialog is shown.
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
		battery(15, 0);
		AlertDialog warning = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(app.getString(R.string.pleaseChargeinTime), shadowOf(warning).getMessage());
		// reset clears the latest dialog, so a second warning would show as a new dialog.
		ShadowAlertDialog.reset();
		battery(14, 0);
		// 14 is still below 20, yet no new dialog appears: the warning is given once, not for each
		// broadcast below the level.
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
	}

	private ChargingRecordActivity recordsOf(int year, int month, int day) {
		ChargingRecordActivity a = open(ChargingRecordActivity.class);
		View picker = a.findViewById(R.id.chargingRecorde_timepicker_linear);
		((WheelView) picker.findViewById(R.id.year)).setCurrentItem(year - 1990);
		((WheelView) picker.findViewById(R.id.month)).setCurrentItem(month - 1);
		((WheelView) picker.findViewById(R.id.day)).setCurrentItem(day - 1);
		click(a, R.id.btn_sure);
		return a;
	}

	@SuppressWarnings("unchecked")
	private static int lines(MyLineChartView chart, String field) throws ReflectiveOperationException {
		Field f = MyLineChartView.class.getDeclaredField(field);
		f.setAccessible(true);
		// A list that is still null counts as 0 lines.
		return f.get(chart) == null ? 0 : ((List<Object>) f.get(chart)).size();
	}

	@Test
	public void chargingRecordsOfADayAreDrawn() throws ReflectiveOperationException {
		loggedIn("1001");
		// An AC charge from 30 to 70 over 45 clock minutes, so that the server holds one record
		// whose date is then picked.
		battery(30, BatteryManager.BATTERY_PLUGGED_AC);
		open(BattryManagerActivity.class);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(45));
		battery(70, 0);
		waitFor(() -> server().chargeRecords.size() == 1);
		Map<String, String> record = server().chargeRecords.get(0);

		ChargingRecordActivity a = recordsOf(Integer.parseInt(record.get("Year")), Integer.parseInt(record.get("Month")),
				Integer.parseInt(record.get("Day")));
		MyLineChartView chart = a.findViewById(R.id.mLineChartView);
		// The lambda cannot throw a checked exception, so reflective failures are rethrown as
		// AssertionError.
		waitFor(() -> {
			try {
				return lines(chart, "redLineList") == 1;
			} catch (ReflectiveOperationException e) {
				throw new AssertionError(e);
			}
		});
		assertEquals(0, lines(chart, "blueLineList"));
		Field f = MyLineChartView.class.getDeclaredField("redLineList");
		f.setAccessible(true);
		RedLineData red = (RedLineData) ((List<?>) f.get(chart)).get(0);
		// Screen y grows downward, so a rising charge starts lower than it ends: the start y is
		// larger than the end y, and both lie inside the chart.
		assertTrue(red.getS_y_red() > red.getE_y_red() && red.getE_y_red() > 0);
		assertTrue(red.getS_y_red() < chart.getHeight() && red.getS_x_red() <= red.getE_x_red()
				&& red.getE_x_red() <= chart.getWidth());
	}

	@Test
	public void aDayWithNoChargeIsSaid() {
		loggedIn("1001");
		// A date on which no charge was made leads to the no-charge toast.
		ChargingRecordActivity a = recordsOf(2020, 2, 29);
		waitFor(() -> a.getString(R.string.theCurrentDateHasNotYetBeenCharged).equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void batteryFramesAreParsed() {
		// Each frame is given as a hex string and split into start, data, sum and end parts; for
		// the f1 frame the parsed data differs from the bytes sent, so handleProtocal changes that
		// payload before returning it.
		BLEUtils ble = BLEUtils.getInstance();
		ProtocalObj ae = ble.handleProtocal("ae11640aec");
		assertEquals("ae", ae.getProtocolStart());
		assertEquals("64", ae.getProtocolData());
		assertEquals("0a", ae.getProtocolSum());
		ProtocalObj f1 = ble.handleProtocal("aff1" + "9191b580857b8916c5b897dd0bcd2796" + "5eec");
		assertEquals("0102030405060708090a0b0c0d0e0f10", f1.getProtocolData());
		assertEquals("5e", f1.getProtocolSum());
		assertEquals("0102", ble.handleProtocal("afe2010219ec").getProtocolData());
		assertEquals("32", ble.handleProtocal("af113243ec").getProtocolData());
		ProtocalObj r61 = ble.handleProtocal("af6101020304050607d3ec");
		assertEquals("01020304050607", r61.getProtocolData());
		assertEquals("ec", r61.getProtocolEnd());
		// A 61 frame carrying three data bytes in place of seven gives null, as does a frame with
		// a start byte other than ae or af.
		assertNull(ble.handleProtocal("af61010203ec"));
		assertNull(ble.handleProtocal("bf1164f5ec"));
	}
}
