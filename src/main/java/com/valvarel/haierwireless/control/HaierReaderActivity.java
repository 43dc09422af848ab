/*
 * Connects to a speaker at the Bluetooth address passed in the intent and hosts its USB and AUX
 * pages. Connection runs in order: connect, then onConnected stores the device and builds the
 * BluzManager, then the manager's ready callback registers UI listeners and shows the page checked
 * in the radio group. After that, radio changes swap the page, and a disconnect finishes the
 * activity. The connector and manager sit in static fields so page fragments can reach them
 * through getIBluzDevice and getMan. Volume and battery values are copied into static fields for
 * the same reason.
 */
package com.valvarel.haierwireless.control;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.widget.RadioGroup;

import com.actions.ibluz.factory.BluzDeviceFactory;
import com.actions.ibluz.factory.IBluzDevice;
import com.actions.ibluz.manager.BluzManager;
import com.actions.ibluz.manager.BluzManagerData;
import com.valvarel.haierwireless.ExitApplication;
import com.valvarel.haierwireless.R;
import com.valvarel.haierwireless.database.CustormDevice;
import com.valvarel.haierwireless.database.DatabaseManager;

/**
 * 音箱：连接后在USB（播放本机U盘音乐）和AUX（外接音源）两个页面间切换
 */
public class HaierReaderActivity extends FragmentActivity {
	/** 电量，0到5 */
	public static int _batteryValue;
	/** 音量 */
	public static int _volumeValue;
	/**
	 * Static so other classes can reach them; each new onCreate replaces them with this activity's
	 * connector and manager.
	 */
	private static IBluzDevice mBluzConnector;
	private static BluzManager mBluzManager;

	private String deviceName;
	private String deviceAddress;

	public static IBluzDevice getIBluzDevice() {
		return mBluzConnector;
	}

	public static BluzManager getMan() {
		return mBluzManager;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// No fragment is restored: each needs the device's manager, and showMode adds one when it is ready.
		super.onCreate(null);
		setContentView(R.layout.haierreader_activity);
		ExitApplication.getInstanse().addActivity(this);
		// Set before connecting, so the utility helpers have a context by the time any page uses
		// them.
		HaierReaderUtils.context = getApplicationContext();
		deviceName = getIntent().getStringExtra("deviceName");
		deviceAddress = getIntent().getStringExtra("deviceAddress");
		((RadioGroup) findViewById(R.id.radiogroup)).setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				showMode(checkedId);
			}
		});
		mBluzConnector = BluzDeviceFactory.getDevice(this);
		mBluzConnector.setOnConnectionListener(new IBluzDevice.OnConnectionListener() {
			@Override
			public void onConnected(BluetoothDevice device) {
				storeDevice();
				// The manager reports readiness through managerReadyListener; no page is shown
				// until then.
				mBluzManager = new BluzManager(HaierReaderActivity.this, mBluzConnector, managerReadyListener);
			}

			@Override
			public void onDisconnected(BluetoothDevice device) {
				finish();
			}
		});
		mBluzConnector.connect(BluetoothAdapter.getDefaultAdapter().getRemoteDevice(deviceAddress));
	}

	private final BluzManagerData.OnManagerReadyListener managerReadyListener = new BluzManagerData.OnManagerReadyListener() {
		@Override
		public void onReady() {
			mBluzManager.setOnGlobalUIChangedListener(globalUIChangedListener);
			// Shows whichever page was checked while connecting; with nothing checked the id is
			// -1, which selects the USB page.
			showMode(((RadioGroup) findViewById(R.id.radiogroup)).getCheckedRadioButtonId());
		}
	};

	private final BluzManagerData.OnGlobalUIChangedListener globalUIChangedListener = new BluzManagerData.OnGlobalUIChangedListener() {
		@Override
		public void onVolumeChanged(int volume, boolean isLong) {
			_volumeValue = volume;
			// The new volume is stored in _volumeValue before this broadcast goes out, so
			// receivers read the fresh value.
			sendBroadcast(new Intent("cn.aux.action.broadcast"));
		}

		@Override
		public void onModeChanged(int mode) {
		}

		@Override
		public void onEQChanged(int eq) {
		}

		@Override
		public void onBatteryChanged(int value, boolean isCharging) {
			_batteryValue = value;
		}
	};

	/** 音箱记为类型"2"，已存过的不再存 */
	private void storeDevice() {
		DatabaseManager dbManager = new DatabaseManager(this);
		// Scans saved speakers for the same address, so reconnecting does not add a duplicate row.
		for (CustormDevice device : dbManager.queryInfo("2")) {
			if (device.getDeviceAddress().equals(deviceAddress)) {
				return;
			}
		}
		CustormDevice device = new CustormDevice(deviceName, deviceAddress);
		device.setType("2");
		dbManager.insertInfo(device);
	}

	private void showMode(int checkedId) {
		// Radio changes made before the manager is ready are ignored; onReady shows the checked
		// page later.
		if (mBluzManager == null) {
			return;
		}
		Fragment fragment = checkedId == R.id.rb_AUX ? new Fragment_AUX() : new Fragment_USB();
		getSupportFragmentManager().beginTransaction().replace(R.id.content_frame, fragment).commit();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		mBluzConnector.disconnect();
	}
}
