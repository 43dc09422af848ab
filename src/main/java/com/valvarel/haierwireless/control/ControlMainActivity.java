/*
 * Lists saved BLE devices, loaded from DatabaseManager under keys "1" and "2", alongside devices
 * found in a five-second scan that are not yet saved. Each scan result is matched by address. A
 * saved device is marked discovered, and an unknown device whose name has one of two markers is
 * added to the matching unsaved list. Two tabs switch between the saved and unsaved layouts, and
 * each switch rebuilds tAdapter and yAdapter over that tab's lists, so the adapter fields follow
 * the tab last opened. Tapping a device stops the scan and opens the light or reader screen with
 * its name and address. A long press shows edit and delete controls for that row.
 */
package com.valvarel.haierwireless.control;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager.LayoutParams;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.valvarel.haierwireless.ExitApplication;
import com.valvarel.haierwireless.R;
import com.valvarel.haierwireless.activitys.BaseActivity;
import com.valvarel.haierwireless.database.CustormDevice;
import com.valvarel.haierwireless.database.DatabaseManager;
import com.valvarel.haierwireless.utils.Tools;

import java.util.ArrayList;
import java.util.List;

@SuppressLint("NewApi")
public class ControlMainActivity extends BaseActivity implements OnClickListener {
	@ViewInject(R.id.no_taideng_lv)
	private ListView noTaidengLv;
	@ViewInject(R.id.no_yinxiang_lv)
	private ListView noYinxiangLv;
	@ViewInject(R.id.has_taideng_lv)
	private ListView taidengLv;
	@ViewInject(R.id.yinxiang_lv)
	private ListView yinxiangLv;
	@ViewInject(R.id.control_refresh)
	private ImageButton refreshButton;
	@ViewInject(R.id.no_tab)
	private TextView noTab;
	@ViewInject(R.id.has_tab)
	private TextView hasTab;

	@ViewInject(R.id.no_conn_layout)
	private LinearLayout noConnLinear;// 未连接ui
	@ViewInject(R.id.has_conn_layout)
	private LinearLayout hasConnLinear;// 已连接UI
	@ViewInject(R.id.control_refresh_progressBar)
	private ProgressBar mProgressBar;
	@ViewInject(R.id.title)
	TextView title;

	/**
	 * Reassigned by initView, hasTabClick, noTabClick and the edit dialog, so it wraps whichever
	 * first-category list was bound last.
	 */
	private TaidengAdapter tAdapter;
	private YinxiangAdapter yAdapter;

	/**
	 * Devices found in a scan but not in the database; kept only in memory and filled by
	 * addDevices.
	 */
	private List<CustormDevice> taidengList = new ArrayList<CustormDevice>();
	private List<CustormDevice> yinxiangList = new ArrayList<CustormDevice>();

	// 初始化两个集合
	private List<CustormDevice> hasTaidengList = new ArrayList<CustormDevice>();
	/**
	 * Both saved lists are replaced in onCreate by dbManager.queryInfo results. Their elements are
	 * the objects the saved tab draws, so setDiscovery on them changes the row icon after a
	 * notify.
	 */
	private List<CustormDevice> hasYinxiangList = new ArrayList<CustormDevice>();

	private Dialog editDialog;

	private EditText diatextEd;
	private DatabaseManager dbManager = null;

	/**
	 * 0 means the saved tab, 1 the unsaved tab. addDevices sets it on each matching advertisement,
	 * so the last match decides which tab the scan timeout reopens.
	 */
	private int current_tab = 0;

	private Tools tools = Tools.getInstance();

	/**
	 * Time of the first delete tap per category; a second tap within 2000 ms performs the delete.
	 */
	private long taidengDeleteTime = 0;
	private long yinxiangDeleteTime = 0;

	private BluetoothAdapter mBluetoothAdapter;
	/**
	 * True between startLeScan and stopLeScan; item taps check it so the scan is stopped before
	 * another screen opens.
	 */
	private boolean mScanning;
	/**
	 * Created on the main thread, so the delayed scan-stop runnable can touch views directly.
	 */
	private Handler mHandler;
	// Stops scanning after 5 seconds.
	private static final long SCAN_PERIOD = 5000;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.control_main_layout);
		ViewUtils.inject(this);
		dbManager = new DatabaseManager(this);
		mHandler = new Handler();
		// Must run before initView, because the adapters there wrap these exact list instances.
		hasTaidengList = dbManager.queryInfo("1");
		hasYinxiangList = dbManager.queryInfo("2");
		initView();
		autoScanBLEDevices();
	}

	/**
	 * Finishes the activity when BLE or the adapter is missing. Otherwise it starts the scan now,
	 * or defers it to a broadcast when Bluetooth is still off.
	 */
	private void autoScanBLEDevices() {
		if (!getPackageManager().hasSystemFeature(
				PackageManager.FEATURE_BLUETOOTH_LE)) {
			tools.toastShort(this, R.string.ble_not_supported);
			finish();
			return;
		}

		// Initializes Bluetooth adapter.
		final BluetoothManager bluetoothManager = (BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE);
		mBluetoothAdapter = bluetoothManager.getAdapter();
		if (mBluetoothAdapter == null) {
			tools.toastShort(this, R.string.ble_not_supported);
			finish();
			return;
		} else if (!mBluetoothAdapter.isEnabled()) {
			// Turns Bluetooth on directly, without asking the user; it comes on a moment later,
			// and the scan starts then.
			mBluetoothAdapter.enable();
			// enable() is asynchronous, so isEnabled is normally still false right after it and
			// the scan must wait for the state broadcast.
			if (!mBluetoothAdapter.isEnabled()) {
				registerReceiver(new BroadcastReceiver() {
					@Override
					public void onReceive(Context context, Intent intent) {
						// A missing extra yields the default 0, which is not STATE_ON, so that
						// broadcast is ignored. The receiver unregisters itself on the first
						// STATE_ON, so each registration starts at most one scan.
						if (intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, 0) == BluetoothAdapter.STATE_ON) {
							unregisterReceiver(this);
							scanLeDevice(true);
						}
					}
				}, new IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED));
				return;
			}
		}
		scanLeDevice(true);
	}
	@Override
	protected void onResume() {
		super.onResume();
		// Runs after onCreate and on every return to the screen, turning Bluetooth back on if it
		// was switched off meanwhile.
		if (!mBluetoothAdapter.isEnabled()) {
			mBluetoothAdapter.enable();
		}
	}
	// 编辑的dialog
	private void initDialog(final String flag, final int index, final String name) {
		// flag "tai" edits the first saved list and any other value the second. index is the row
		// in that list, and name is the old name passed to dbManager.update as the key.
		editDialog = new Dialog(this, R.style.myDialogTheme);
		View dialog = LayoutInflater.from(this).inflate(
				R.layout.artical_write_addtext_dialog, null);
		editDialog.setContentView(dialog);
		Window dialogWindow = editDialog.getWindow();
		dialogWindow.setGravity(Gravity.CENTER);
		LayoutParams params = dialogWindow.getAttributes();
		// Centered, full screen width, and only as tall as its content.
		params.height = LayoutParams.WRAP_CONTENT;
		params.width = LayoutParams.MATCH_PARENT;
		dialogWindow.setAttributes(params);
		diatextEd = (EditText) dialog.findViewById(R.id.text_edt);
		Button okBtn = (Button) dialog.findViewById(R.id.btn_ok);
		Button cancleBtn = (Button) dialog.findViewById(R.id.btn_cancle);
		
		editDialog.show();
		
		if (flag.equals("tai")) {
			diatextEd.setText(hasTaidengList.get(index).getDeviceName());
		}else {
			diatextEd.setText(hasYinxiangList.get(index).getDeviceName());
		}
		// Puts the cursor after the prefilled name.
		diatextEd.setSelection(diatextEd.getText().toString().length());
		okBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (flag.equals("tai")) {
					String taidengNewName = diatextEd.getText().toString();
					hasTaidengList.get(index).setDeviceName(taidengNewName);
					// Keyed by the name captured when the row was drawn, e.g. renaming "A" to "B"
					// calls update("A", "B").
					dbManager.update(name, taidengNewName);
					// A fresh adapter starts with selectedPosition -1, so the row's edit and
					// delete controls are hidden again.
					tAdapter = new TaidengAdapter(hasTaidengList);
					taidengLv.setAdapter(tAdapter);
				}else {
					String yinxiangNewName = diatextEd.getText().toString();
					hasYinxiangList.get(index).setDeviceName(yinxiangNewName);
					dbManager.update(name, yinxiangNewName);
					yAdapter = new YinxiangAdapter(hasYinxiangList);
					yinxiangLv.setAdapter(yAdapter);
				}
				editDialog.dismiss();
			}
		});
		cancleBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				editDialog.dismiss();
				if (flag.equals("tai")) {
					// Clears the selection so the row's edit and delete controls disappear.
					tAdapter.setSelectedPosition(-1);
				}else {
					yAdapter.setSelectedPosition(-1);
				}
			}
		});
		// Back key and outside touches no longer close it; only the two buttons do.
		editDialog.setCancelable(false);
	}

	private void initView() {
		title.setOnClickListener(this);
		
		// Spinner shows while the first scan runs; the refresh button returns when scanLeDevice's
		// timeout fires.
		refreshButton.setVisibility(View.GONE);
		mProgressBar.setVisibility(View.VISIBLE);
		refreshButton.setOnClickListener(this);

		hasTab.setOnClickListener(this);
		noTab.setOnClickListener(this);
		tAdapter = new TaidengAdapter(hasTaidengList);
		yAdapter = new YinxiangAdapter(hasYinxiangList);
		taidengLv.setAdapter(tAdapter);
		yinxiangLv.setAdapter(yAdapter);
		// 长按删除
		taidengLv
				.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
					@Override
					public boolean onItemLongClick(AdapterView<?> parent,
							View view, int position, long id) {
						// Only marks the row as selected; returning true keeps the click listener
						// from also firing.
						tAdapter.setSelectedPosition(position);

						return true;
					}
				});

		taidengLv.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					final int position, long id) {
				// Saved devices open only if seen in the current scan, since isDiscovery is set
				// just by addDevices or on creation.
				CustormDevice device = hasTaidengList.get(position);
				if (!device.isDiscovery()) {
					toastShort(R.string.notFoundTheDevice);
				} else {
					if (mScanning) {
						mBluetoothAdapter.stopLeScan(mLeScanCallback);
						mScanning = false;
					}
					Intent intent = new Intent(ControlMainActivity.this,
							HaierLightActivity.class);
					intent.putExtra("deviceName", device.getDeviceName());
					intent.putExtra("deviceAddress",
							device.getDeviceAddress());
					startActivity(intent);
				}
			}
		});

		// 长按删除
		yinxiangLv
				.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

					@Override
					public boolean onItemLongClick(AdapterView<?> parent,
							View view, int position, long id) {
						yAdapter.setSelectedPosition(position);
						return true;
					}
				});
		yinxiangLv.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				CustormDevice device = hasYinxiangList.get(position);
				if (!device.isDiscovery()) {
					toastShort(R.string.notFoundTheDevice);
				} else {
					if (mScanning) {
						mBluetoothAdapter.stopLeScan(mLeScanCallback);
						mScanning = false;
					}
					Intent intent = new Intent(ControlMainActivity.this,
							HaierReaderActivity.class);
					intent.putExtra("deviceName", device.getDeviceName());
					intent.putExtra("deviceAddress",
							device.getDeviceAddress());
					startActivity(intent);
				}
			}
		});
		
		noTaidengLv.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				final CustormDevice mDevice = taidengList.get(position);

				// Moves the device into the saved list in memory. tAdapter was set by noTabClick
				// to wrap taidengList, so the notify redraws the unsaved list without the row.
				hasTaidengList.add(mDevice);
				taidengList.remove(position);
				tAdapter.notifyDataSetChanged();
				
				if (mScanning) {
					mBluetoothAdapter.stopLeScan(mLeScanCallback);
					mScanning = false;
				}
				Intent mIntent = new Intent(ControlMainActivity.this, HaierLightActivity.class);
				mIntent.putExtra("deviceAddress", mDevice.getDeviceAddress());
				mIntent.putExtra("deviceName", mDevice.getDeviceName());
				startActivity(mIntent);
			}
		});
		noYinxiangLv.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				final CustormDevice device = yinxiangList.get(position);

				// Same move for the second category; yAdapter wraps yinxiangList while this tab is
				// shown.
				hasYinxiangList.add(yinxiangList.get(position));
				yinxiangList.remove(position);
				yAdapter.notifyDataSetChanged();
				if (mScanning) {
					mBluetoothAdapter.stopLeScan(mLeScanCallback);
					mScanning = false;
				}
				Intent intent = new Intent(ControlMainActivity.this, HaierReaderActivity.class);
				intent.putExtra("deviceName", device.getDeviceName());
				intent.putExtra("deviceAddress", device.getDeviceAddress());
				startActivity(intent);
			}
		});
	}

	/**
	 * Two-tap confirm. With taidengDeleteTime at 10000, a tap at 11500 (diff 1500) deletes, while
	 * a tap at 12500 shows the prompt again and restarts the window. The initial 0 makes the first
	 * tap always prompt.
	 */
	private void deleteSelectTaiDeng(int position) {
		if (System.currentTimeMillis() - taidengDeleteTime >= 2000) {
			toastShort(R.string.clickDeleteTheDeviceAgain);
			taidengDeleteTime = System.currentTimeMillis();
		} else {
			if (mScanning) {
			}
			// The database delete reads the element before it is removed from the list.
			// setSelectedPosition(-1) then notifies, which redraws the list without the row.
			dbManager.delete(hasTaidengList.get(position));
			hasTaidengList.remove(position);
			tAdapter.setSelectedPosition(-1);
		}
	}

	private void deleteSelectYinXiang(int position) {
		if (System.currentTimeMillis() - yinxiangDeleteTime >= 2000) {
			toastShort(R.string.clickDeleteTheDeviceAgain);
			yinxiangDeleteTime = System.currentTimeMillis();
		} else {
			dbManager.delete(hasYinxiangList.get(position));
			hasYinxiangList.remove(position);
			yAdapter.setSelectedPosition(-1);
		}
	}

	/**
	 * Wraps the given list without copying, so list changes show after a notify. A null list
	 * becomes an empty one, and selectedPosition -1 means no row is selected.
	 */
	private class TaidengAdapter extends BaseAdapter {
		private List<CustormDevice> mList;

		public TaidengAdapter(List<CustormDevice> list) {
			if (list == null) {
				mList = new ArrayList<CustormDevice>();
			} else {
				mList = list;
			}
		}

		private int selectedPosition = -1;

		public void setSelectedPosition(int position) {
			selectedPosition = position;
			notifyDataSetChanged();
		}

		@Override
		public int getCount() {
			return mList.size();
		}

		@Override
		public Object getItem(int position) {
			return mList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			// Captured for the edit listener, which passes it to initDialog as the database key
			// for the rename.
			final String name = mList.get(position).getDeviceName();
			ViewHolder vh = null;

			// Recycled rows reuse the holder's cached child views instead of searching the layout
			// again.
			if (convertView == null) {
				vh = new ViewHolder();
				convertView = LayoutInflater.from(ControlMainActivity.this)
						.inflate(R.layout.control_item, null);
				vh.addLinear = (LinearLayout) convertView
						.findViewById(R.id.add_view);
				vh.editImv = (ImageView) convertView.findViewById(R.id.edit_iv);
				vh.delImv = (ImageView) convertView.findViewById(R.id.del_iv);
				vh.nameTv = (TextView) convertView.findViewById(R.id.name_tv);
				vh.logoImv = (ImageView) convertView.findViewById(R.id.logo_imv);
				convertView.setTag(vh);
			} else {
				vh = (ViewHolder) convertView.getTag();
			}

			// The blue icon marks a device seen in the current scan; the black one marks a device
			// not seen.
			if (mList.get(position).isDiscovery()) {
				vh.logoImv.setImageResource(R.drawable.haierlight_blue);
			} else {
				vh.logoImv.setImageResource(R.drawable.haierlight_black);
			}
			vh.nameTv.setText(name);
			// Listeners are reattached on every bind because a recycled row may still carry
			// listeners for another position.
			if (selectedPosition == position) {
				vh.addLinear.setVisibility(View.VISIBLE);

				vh.delImv.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						deleteSelectTaiDeng(position);
					}
				});

				vh.editImv.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						initDialog("tai", position, name);
					}
				});
			} else {
				vh.addLinear.setVisibility(View.GONE);
			}
			return convertView;
		}

		private class ViewHolder {
			LinearLayout addLinear;
			ImageView editImv;
			ImageView delImv;
			TextView nameTv;
			ImageView logoImv;
		}
	}

	/**
	 * Same row logic as TaidengAdapter, using the reader icons and the second category's delete
	 * and edit paths.
	 */
	private class YinxiangAdapter extends BaseAdapter {
		private int selectedPosition = -1;
		private List<CustormDevice> list;

		public void setSelectedPosition(int position) {
			selectedPosition = position;
			notifyDataSetChanged();
		}

		public YinxiangAdapter(List<CustormDevice> list) {
			this.list = list;
		}

		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public Object getItem(int position) {
			return list.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			final String name = list.get(position).getDeviceName();
			ViewHolder vh = null;
			if (convertView == null) {
				vh = new ViewHolder();
				convertView = LayoutInflater.from(ControlMainActivity.this)
						.inflate(R.layout.control_item, null);
				vh.addLinear = (LinearLayout) convertView
						.findViewById(R.id.add_view);
				vh.editImv = (ImageView) convertView.findViewById(R.id.edit_iv);
				vh.delImv = (ImageView) convertView.findViewById(R.id.del_iv);
				vh.nameTv = (TextView) convertView.findViewById(R.id.name_tv);
				vh.logoImv = (ImageView) convertView.findViewById(R.id.logo_imv);
				convertView.setTag(vh);
			} else {
				vh = (ViewHolder) convertView.getTag();
			}

			if (list.get(position).isDiscovery()) {
				vh.logoImv.setImageResource(R.drawable.haierreader_blue);
			} else {
				vh.logoImv.setImageResource(R.drawable.haierreader_black);
			}
			vh.nameTv.setText(name);

			if (selectedPosition == position) {
				vh.addLinear.setVisibility(View.VISIBLE);
				vh.delImv.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						deleteSelectYinXiang(position);
					}
				});

				vh.editImv.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						initDialog("yin", position, name);
					}
				});
			} else {
				vh.addLinear.setVisibility(View.GONE);
			}
			return convertView;
		}

		private class ViewHolder {
			LinearLayout addLinear;
			ImageView editImv;
			ImageView delImv;
			ImageView logoImv;
			TextView nameTv;
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.has_tab:
			hasTabClick();
			break;
		case R.id.no_tab:
			noTabClick();
			break;
		case R.id.control_refresh:
			// Clears every discovered flag so only devices seen again are marked. The unsaved
			// lists are kept, so devices already found there hit addDevices' early return.
			for (int i = 0; i < hasTaidengList.size(); i++) {
				hasTaidengList.get(i).setDiscovery(false);
			}
			for (int i = 0; i < hasYinxiangList.size(); i++) {
				hasYinxiangList.get(i).setDiscovery(false);
			}
			tAdapter.setSelectedPosition(-1);
			yAdapter.setSelectedPosition(-1);
			refreshButton.setVisibility(View.GONE);
			mProgressBar.setVisibility(View.VISIBLE);
			autoScanBLEDevices();
			break;
		}

	}

	/**
	 * After this, tAdapter and yAdapter wrap the unsaved lists, which the unsaved-list tap
	 * handlers rely on.
	 */
	private void noTabClick() {
		noConnLinear.setVisibility(View.VISIBLE);
		hasConnLinear.setVisibility(View.GONE);
		hasTab.setTextColor(getResources().getColor(R.color.gray));
		noTab.setTextColor(getResources().getColor(R.color.low_blue));

		tAdapter = new TaidengAdapter(taidengList);
		yAdapter = new YinxiangAdapter(yinxiangList);
		noTaidengLv.setAdapter(tAdapter);
		noYinxiangLv.setAdapter(yAdapter);

	}

	/**
	 * Rebuilds both adapters over the saved lists and shows the saved layout with its tab
	 * highlighted.
	 */
	private void hasTabClick() {
		hasConnLinear.setVisibility(View.VISIBLE);
		noConnLinear.setVisibility(View.GONE);
		noTab.setTextColor(getResources().getColor(R.color.gray));
		hasTab.setTextColor(getResources().getColor(R.color.low_blue));

		tAdapter = new TaidengAdapter(hasTaidengList);
		yAdapter = new YinxiangAdapter(hasYinxiangList);
		taidengLv.setAdapter(tAdapter);
		yinxiangLv.setAdapter(yAdapter);
	}

	
	@Override
	protected void onPause() {
		super.onPause();
		// Stops the radio scan whenever the screen loses focus, e.g. when a device screen opens.
		scanLeDevice(false);
	}
	@Override
	protected void onRestart() {
		super.onRestart();
		// Goes through onClick to hasTabClick, so devices moved from the unsaved lists show on
		// return.
		hasTab.performClick();
	}
	/**
	 * true posts a stop after SCAN_PERIOD, then starts the scan; false stops at once.
	 */
	private void scanLeDevice(final boolean enable) {
		if (enable) {
			// Stops scanning after a pre-defined scan period.
			mHandler.postDelayed(new Runnable() {
				@Override
				public void run() {
					mScanning = false;
					mBluetoothAdapter.stopLeScan(mLeScanCallback);
					
					refreshButton.setVisibility(View.VISIBLE);
					mProgressBar.setVisibility(View.GONE);
					// Reopens the tab chosen by the last matching advertisement; any value other
					// than 0 or 1 leaves the layout as is.
					if (current_tab == 0) {
						hasTabClick();
					} else {
						if (current_tab == 1) {
							noTabClick();
						}
					}
				}
			}, SCAN_PERIOD);

			mScanning = true;
			mBluetoothAdapter.startLeScan(mLeScanCallback);
		} else {
			mScanning = false;
			mBluetoothAdapter.stopLeScan(mLeScanCallback);
		}
	}

	// Device scan callback.
	private BluetoothAdapter.LeScanCallback mLeScanCallback = new BluetoothAdapter.LeScanCallback() {

		@Override
		public void onLeScan(final BluetoothDevice device, int rssi,
				byte[] scanRecord) {
			// Unnamed advertisements are dropped because addDevices sorts by name. The work hops
			// to the UI thread because lists and adapters are touched.
			if (device.getName() == null) {
				return;
			}
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					addDevices(device);
				}
			});
		}
	};

	/**
	 * Checks the unsaved lists first (already known, so it only sets current_tab to 1), then the
	 * saved lists, where a match is marked discovered and given its BluetoothDevice. A new device
	 * is added only if its name has a marker; otherwise it is dropped and current_tab is
	 * unchanged.
	 */
	private void addDevices(BluetoothDevice device) {
		CustormDevice mDevice;
		String deviceAddress = device.getAddress();
		String deviceName = device.getName();
		// 未连接
		for (int i = 0; i < taidengList.size(); i++) {
			mDevice = (CustormDevice) taidengList.get(i);
			
			if (deviceAddress.equals(mDevice.getDeviceAddress())) {
				current_tab = 1;
				return;
			}
		}
		for (int i = 0; i < yinxiangList.size(); i++) {
			mDevice = (CustormDevice) yinxiangList.get(i);
			if (deviceAddress.equals(mDevice.getDeviceAddress())) {
				current_tab = 1;
				return;
			}
		}
		// 已连接
		for (int i = 0; i < hasTaidengList.size(); i++) {
			mDevice = (CustormDevice) hasTaidengList.get(i);
			if (deviceAddress.equals(mDevice.getDeviceAddress())) {
				mDevice.setDiscovery(true);
				mDevice.device = device;
				tAdapter.notifyDataSetChanged();
				current_tab = 0;
				// Switches to the saved tab immediately, during the scan, rather than waiting for
				// the timeout.
				hasTab.performClick();
				
				return;
			}
		}
		for (int i = 0; i < hasYinxiangList.size(); i++) {
			mDevice = (CustormDevice) hasYinxiangList.get(i);
			if (deviceAddress.equals(mDevice.getDeviceAddress())) {
				mDevice.setDiscovery(true);
				mDevice.device = device;
				yAdapter.notifyDataSetChanged();
				current_tab = 0;
				hasTab.performClick();
				return;
			}
		}
		// 缓存中没有该设备，放入到未连接列表里
		if (deviceName.toLowerCase().indexOf("haier light") != -1) {
			CustormDevice mAddDevice = new CustormDevice(deviceName,
					deviceAddress, true);
			mAddDevice.device = device;
			taidengList.add(mAddDevice);
			tAdapter.notifyDataSetChanged();
			// Only selects the unsaved tab for the timeout; the visible tab does not change now.
			current_tab = 1;
		} else if (deviceName.toLowerCase().indexOf("haier speaker") != -1) {
			CustormDevice mAddDevice = new CustormDevice(deviceName,
					deviceAddress, true);
			mAddDevice.device = device;
			yinxiangList.add(mAddDevice);
			yAdapter.notifyDataSetChanged();
			current_tab = 1;
		}
	}

	
	private long exitTime = 0;

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean flag = false;

		// The first back press only prompts; a second within 2000 ms exits through
		// ExitApplication. Returning true keeps the default back handling from closing the
		// activity.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (System.currentTimeMillis() - exitTime >= 2000) {
				toastShort(R.string.ClickExitAgain);
				exitTime = System.currentTimeMillis();
			} else {
				ExitApplication.getInstanse().exit();
			}

			flag = true;
		} else {
			flag = super.onKeyDown(keyCode, event);
		}

		return flag;
	}

}
