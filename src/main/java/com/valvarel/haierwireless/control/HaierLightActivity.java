/*
 * Drives a Bluetooth LE lamp from one screen. The activity binds UartLightService and listens for
 * its local GATT broadcasts. Once services are discovered it requests the lamp's status, and it
 * parses the 26-hex-digit reply into the on/off state, brightness, alarm time, delay time and
 * their toggles, which the UI then shows. User actions are turned into hex commands by
 * HaierLightControlCmd and written through sendMessageToBLE. One time picker is shared by the
 * alarm and the delay settings, and the static flag says which one it is editing. A 5-second
 * watchdog closes the screen if the lamp never replies.
 */
package com.valvarel.haierwireless.control;

import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.valvarel.haierwireless.ExitApplication;
import com.valvarel.haierwireless.R;
import com.valvarel.haierwireless.activitys.BaseActivity;
import com.valvarel.haierwireless.database.CustormDevice;
import com.valvarel.haierwireless.database.DatabaseManager;
import com.valvarel.haierwireless.utils.CacheManager;
import com.valvarel.haierwireless.views.CircleSeekBar;
import com.valvarel.haierwireless.widget.time.ScreenInfo;
import com.valvarel.haierwireless.widget.time.WheelMain;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class HaierLightActivity extends BaseActivity implements
		View.OnClickListener, CircleSeekBar.OnProgressChangeListener {
	/**
	 * Used as the log tag when unregistering the receiver fails in onDestroy.
	 */
	public static final String TAG = "nRFUART";
	@ViewInject(R.id.taideng_fram)
	private FrameLayout taideng_fram;
	@ViewInject(R.id.taideng_setting_ivback)
	private ImageView ivback;
	@ViewInject(R.id.taideng_setting_transformation)
	private ImageView txtTransformation;
	@ViewInject(R.id.taideng_circle)
	private ImageView taideng_circleIv;
	@ViewInject(R.id.taideng_unlight)
	private ImageView taideng_unlight;
	@ViewInject(R.id.wake_iv)
	private ImageView wake_iv;
	@ViewInject(R.id.off_iv)
	private ImageView off_iv;
	@ViewInject(R.id.taideng_time_setting_cancle)
	private Button btncancle;
	@ViewInject(R.id.taideng_time_setting_save)
	private Button btnsave;
	@ViewInject(R.id.clock_setting_edit)
	private TextView clock_setting_edit;
	@ViewInject(R.id.delay_edit)
	private TextView delay_edit;
	@ViewInject(R.id.circle_seekbar)
	private CircleSeekBar circleSeekBar;
	@ViewInject(R.id.taideng_controlframlayout_progress)
	private FrameLayout frameLayout;
	@ViewInject(R.id.clock_setting_tv_time)
	private TextView clock_setting_tv_time;
	@ViewInject(R.id.txt_delay)
	private TextView txt_delay;
	@ViewInject(R.id.taideng_setting_rela_container)
	private RelativeLayout containerRela;
	@ViewInject(R.id.taideng_setting_linear_container)
	private LinearLayout containerLinear;
	private WheelMain wheelMain;
	private LayoutInflater inflater;

	private int year;
	private int month;
	private int day;
	private int hour;
	private int min;

	/**
	 * On/off states are kept as the strings "0" and "1". Taps set them, and each status reply from
	 * the lamp overwrites them.
	 */
	private String wakeIsOpen = "0";
	public String clockIsOpen = "0";
	/**
	 * Must stay in "HH:mm" form, because clockWheelMainSet splits it on ':' and parses both halves
	 * as integers.
	 */
	private String clockValue = "07:00";
	private int[] clockTimeWheelMain = {};
	private String offIsOpen = "0";
	/**
	 * Same "HH:mm" rule as clockValue; delayWheelMainSet parses it the same way.
	 */
	private String delayValue = "00:30";
	private int[] delayTimeWheelMain = {};
	private String isLightOpen = "0";
	/**
	 * Brightness in the range 0 to 255. It is static, so every instance of this activity in the
	 * process shares it.
	 */
	private static int haierLightValues = 15;
	/**
	 * "1" means the open time picker edits the alarm and "2" means it edits the delay. The two
	 * WheelMainSet methods set it; the cancel and save buttons read it.
	 */
	private static String flag = "0";
	@ViewInject(R.id.timePicker1)
	private LinearLayout timePickerLayout;
	/**
	 * Message codes for sendMessageHandler: a status request, and the 5-second no-reply check.
	 */
	private final static int GET_TAIDENG_STATUS = 0x01;
	private final static int GET_TAIDENG_STATUS_ERROR = 0x02;
	private CustormDevice mCustormDevice;

	private String deviceAddress = null;
	private String deviceName = null;

	private DatabaseManager dbManager = null;
	private CacheManager cacheManager = null;

	private final static int UART_PROFILE_CONNECTED = 20;
	private final static int UART_PROFILE_DISCONNECTED = 21;
	public int mState = UART_PROFILE_DISCONNECTED;
	private UartLightService mService = null;
	private BluetoothAdapter mBtAdapter = null;
	private List<CustormDevice> mList = new ArrayList<CustormDevice>();
	private View parentView = null;
	/**
	 * Set by the first reply that is not the calibration error; the watchdog checks it.
	 */
	private boolean isSuccessSynchronous = false;
	/**
	 * Lets the seek bar listener be attached only once, after the first parsed status has put the
	 * lamp's brightness into the bar.
	 */
	private boolean isFirstSynchronous = true;
	/**
	 * Injects the views and reads the target device before binding the service. It then posts
	 * GET_TAIDENG_STATUS_ERROR 5000 ms ahead, so the screen closes unless a reply arrives first.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.haierlight_layout);

		init();
		service_init();
		initCircleSeekBar();
		initAllSettings();
		// 发送同步延迟消息
		sendMessageHandler.sendEmptyMessageDelayed(GET_TAIDENG_STATUS_ERROR, 5000);
	}

	/**
	 * ViewUtils.inject must run before any annotated field is used. mList holds the stored devices
	 * of type "1", which the connect handler checks to avoid inserting a duplicate. The device
	 * address and name come from intent extras. If there is no Bluetooth adapter, the activity
	 * finishes.
	 */
	private void init() {
		ExitApplication.getInstanse().addActivity(this);
		ViewUtils.inject(this);
		inflater = LayoutInflater.from(this);
		frameLayout.setVisibility(View.VISIBLE);
		dbManager = new DatabaseManager(HaierLightActivity.this);
		cacheManager = CacheManager.instance();
		mList = dbManager.queryInfo("1");
		Intent mIntent = getIntent();

		if (mIntent != null) {
			deviceAddress = mIntent.getStringExtra("deviceAddress");
			deviceName = mIntent.getStringExtra("deviceName");
			mCustormDevice = new CustormDevice(deviceName, deviceAddress);
			mCustormDevice.setType("1");
			mBtAdapter = BluetoothAdapter.getDefaultAdapter();
			if (mBtAdapter == null) {
				Toast.makeText(this, "Bluetooth is not available",
						Toast.LENGTH_LONG).show();
				finish();
			}
		}
	}

	/**
	 * localTime[0] is the hour and localTime[1] the minute; the date parts come from today's
	 * calendar. Each call inflates a new picker into timePickerLayout, and cancel and save remove
	 * it, so only one is shown at a time.
	 */
	private void initWheelView(int[] localTime) {
		Calendar calendar = Calendar.getInstance();
		year = calendar.get(Calendar.YEAR);
		month = calendar.get(Calendar.MONTH);
		day = calendar.get(Calendar.DATE);
		hour = localTime[0];
		min = localTime[1];
		View timepickerview = inflater.inflate(R.layout.timepicker, null);
		ScreenInfo screenInfo = new ScreenInfo(this);
		wheelMain = new WheelMain(timepickerview, 0);
		wheelMain.screenheight = screenInfo.getHeight();
		wheelMain.initDateTimePicker(year, month, day, hour, min);
		timePickerLayout.addView(timepickerview);
	}

	/**
	 * A maximum of 255 matches the one-byte brightness. The bar starts at 0 until the lamp reports
	 * its level.
	 */
	private void initCircleSeekBar() {
		circleSeekBar = (CircleSeekBar) findViewById(R.id.circle_seekbar);
		circleSeekBar.setProgressMax(255);
		circleSeekBar.setProgressFrontColor(android.graphics.Color.WHITE);
		circleSeekBar.setProgressWidth(16);
		circleSeekBar.setProgress(0);
	}

	/**
	 * Acts only while the light is on and progress is above 0. Brightness is taken from the angle,
	 * not from progress. For example, a degree of 180 gives 255*180/360 = 127.5, which truncates
	 * to 127. That value is encoded and sent at once.
	 */
	@Override
	public void setOnProgressChangeListener(int progress, float degree) {
		if ("1".equals(isLightOpen)) {
			if (progress > 0) {
				taideng_unlight.setBackgroundResource(R.drawable.haierlight);
			} else if (progress > 3) {
				taideng_unlight
						.setBackgroundResource(R.drawable.haierlight_unlight);
			}
			if (progress > 0) {
				haierLightValues = (int) (255 * degree / 360);
				String protocal = HaierLightControlCmd
						.request_changeTaidengLight(getTaidengLightValue());
				sendMessageToBLE(protocal);
			}
		}
	}

	/**
	 * Converts the shared brightness into the field form that the open, close and change commands
	 * embed.
	 */
	private String getTaidengLightValue() {
		String lightValue = HaierLightControlCmd
				.getTaidengLightValue(haierLightValues);
		return lightValue;
	}

	/**
	 * The screen starts with the time-picker container hidden and the settings list shown.
	 */
	private void initAllSettings() {
		taideng_fram.setOnClickListener(this);
		ivback.setOnClickListener(this);
		txtTransformation.setOnClickListener(this);
		wake_iv.setOnClickListener(this);
		off_iv.setOnClickListener(this);
		btncancle.setOnClickListener(this);
		btnsave.setOnClickListener(this);
		clock_setting_edit.setOnClickListener(this);
		delay_edit.setOnClickListener(this);
		// 时间选择布局默认不显示
		containerRela.setVisibility(View.GONE);
		containerLinear.setVisibility(View.VISIBLE);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.taideng_setting_ivback:
			openDialog();
			break;
		case R.id.taideng_setting_transformation:
			// Inflates a new protocol page on each tap and hands it to HaierLightUtils to display.
			parentView = LayoutInflater.from(activity).inflate(
					R.layout.haierlight_protocal, null);
			HaierLightUtils.openProtocalPage(activity, parentView);
			break;
		case R.id.taideng_fram:
			// Both commands carry the current brightness, so turning the lamp back on restores the
			// last level. The seek bar is shown only while the light is on.
			if ("1".equals(isLightOpen)) {
				isLightOpen = "0";
				taideng_unlight
						.setBackgroundResource(R.drawable.haierlight_unlight);
				circleSeekBar.setVisibility(View.GONE);
				taideng_circleIv.setVisibility(View.VISIBLE);
				String closeProtocal = HaierLightControlCmd
						.request_closeTaideng(getTaidengLightValue());
				sendMessageToBLE(closeProtocal);
			} else if ("0".equals(isLightOpen)) {
				taideng_unlight.setBackgroundResource(R.drawable.haierlight);
				circleSeekBar.setVisibility(View.VISIBLE);
				taideng_circleIv.setVisibility(View.GONE);
				isLightOpen = "1";
				String openProtocal = HaierLightControlCmd
						.request_changeTaidengLight(getTaidengLightValue());
				sendMessageToBLE(openProtocal);
			}
			break;
		// A toggle that was off is turned visually on before the picker opens, but wakeIsOpen and
		// offIsOpen only become "1" on save. Cancel therefore greys that toggle again if it was
		// still off.
		case R.id.taideng_time_setting_cancle:
			if ("1".equals(flag)) {
				if ("0".equals(wakeIsOpen)) {
					wakeOffStatus();
				}
			} else if ("2".equals(flag)) {
				if ("0".equals(offIsOpen)) {
					delayOffStatus();
				}
			}
			containerRela.setVisibility(View.GONE);
			containerLinear.setVisibility(View.VISIBLE);
			timePickerLayout.removeAllViews();
			break;
		case R.id.taideng_time_setting_save:
			// The text after the first space of the picker's time is read as hour:minute. Single
			// digits are zero-padded, so "7:5" becomes "07:05".
			String result = wheelMain.getTime();
			String time = result.split(" ")[1];
			int _hourOfDay = Integer.parseInt(time.split(":")[0]);
			int _minute = Integer.parseInt(time.split(":")[1]);
			String hour;
			String minute;
			if (_hourOfDay < 10) {
				hour = "0" + _hourOfDay;
			} else {
				hour = "" + _hourOfDay;
			}
			if (_minute < 10) {
				minute = "0" + _minute;
			} else {
				minute = "" + _minute;
			}
			// For the alarm, the time is cached under "clockValue", then the clock command is
			// sent, followed by the wake command.
			if ("1".equals(flag)) {
				if ("0".equals(wakeIsOpen)) {
					wakeIsOpen = "1";
				}
				clock_setting_edit.setText(hour + ":" + minute);
				clockValue = hour + ":" + minute;
				toastShort(getResources().getString(R.string.yourAlarmClockIs)
						+ clockValue);
				cacheManager.put("clockValue", clockValue);
				doOpenClockAndWake();
			} else if ("2".equals(flag)) {
				if ("0".equals(offIsOpen)) {
					offIsOpen = "1";
				}
				delay_edit.setText(hour + ":" + minute);
				delayValue = hour + ":" + minute;
				toastShort(getResources().getString(R.string.in)
						+ hour
						+ getResources().getString(R.string.wheel_hour)
						+ minute
						+ getResources().getString(R.string.wheel_mintue)
						+ getResources().getString(R.string.turnOff));
				cacheManager.put("delayValue", delayValue);
				String delayProtocol = HaierLightControlCmd
						.request_openDelay(delayValue);
				sendMessageToBLE(delayProtocol);
			}
			// Both save paths return to the settings list and drop the picker view.
			containerRela.setVisibility(View.GONE);
			containerLinear.setVisibility(View.VISIBLE);
			timePickerLayout.removeAllViews();
			break;
		// Turning the toggle off sends close-wake at once. Turning it on only enables the UI and
		// opens the picker, and no command is sent until save.
		case R.id.wake_iv:
			if ("1".equals(wakeIsOpen)) {
				wakeOffStatus();
				String wakeClose = HaierLightControlCmd.request_closeWake();
				sendMessageToBLE(wakeClose);
			} else {
				clock_setting_edit.setEnabled(true);
				wake_iv.setBackgroundResource(R.drawable.low_batter_on);
				clock_setting_tv_time.setTextColor(getResources().getColor(
						R.color.white));
				clock_setting_edit.setTextColor(getResources().getColor(
						R.color.white));
				clockWheelMainSet();
			}
			break;
		case R.id.clock_setting_edit:
			clockWheelMainSet();
			break;
		// Same pattern for the delayed switch-off: closing sends a command right away, while
		// opening waits for a saved time.
		case R.id.off_iv:
			if ("1".equals(offIsOpen)) {
				delayOffStatus();
				String delayClose = HaierLightControlCmd
						.request_closeDelay(delayValue);
				sendMessageToBLE(delayClose);
			} else {
				delay_edit.setEnabled(true);
				off_iv.setBackgroundResource(R.drawable.low_batter_on);
				txt_delay.setTextColor(getResources().getColor(R.color.white));
				delay_edit.setTextColor(getResources().getColor(R.color.white));
				delayWheelMainSet();
			}
			break;
		case R.id.delay_edit:
			delayWheelMainSet();
			break;
		default:
			break;
		}
	}

	/**
	 * Only resets the flag and greys the alarm row; callers decide whether a command is sent.
	 */
	private void wakeOffStatus() {
		wakeIsOpen = "0";
		clock_setting_edit.setEnabled(false);
		wake_iv.setBackgroundResource(R.drawable.low_batter_off);
		clock_setting_tv_time.setTextColor(getResources().getColor(
				R.color.alpha));
		clock_setting_edit.setTextColor(getResources()
				.getColor(R.color.alpha));
	}

	/**
	 * Delay counterpart of wakeOffStatus; it sends nothing itself.
	 */
	private void delayOffStatus() {
		offIsOpen = "0";
		delay_edit.setEnabled(false);
		off_iv.setBackgroundResource(R.drawable.low_batter_off);
		txt_delay.setTextColor(getResources().getColor(R.color.alpha));
		delay_edit.setTextColor(getResources().getColor(R.color.alpha));
	}

	/**
	 * Seeds the picker with the current alarm time. A clockValue not in "HH:mm" form makes
	 * parseInt throw.
	 */
	private void clockWheelMainSet() {
		containerRela.setVisibility(View.VISIBLE);
		containerLinear.setVisibility(View.GONE);
		flag = "1";
		int cHour = Integer.parseInt(clockValue.split(":")[0]);
		int cMinute = Integer.parseInt(clockValue.split(":")[1]);
		clockTimeWheelMain = new int[] {cHour, cMinute};
		initWheelView(clockTimeWheelMain);
	}

	/**
	 * Seeds the picker with the current delay time and marks the picker as editing the delay.
	 */
	private void delayWheelMainSet() {
		containerRela.setVisibility(View.VISIBLE);
		containerLinear.setVisibility(View.GONE);
		flag = "2";
		int dHour = Integer.parseInt(delayValue.split(":")[0]);
		int dMinute = Integer.parseInt(delayValue.split(":")[1]);
		delayTimeWheelMain = new int[] {dHour, dMinute};
		initWheelView(delayTimeWheelMain);
	}

	/**
	 * Sends the clock command now and the wake command 50 ms later. The second send runs on the
	 * Timer's own thread, not the UI thread, and each call creates a new Timer.
	 */
	private void doOpenClockAndWake() {
		String clockProtocol = HaierLightControlCmd
				.request_openClock(clockValue);
		sendMessageToBLE(clockProtocol);
		Timer timer = new Timer();//延迟一会儿，确保发送的是唤醒灯的指令
		final TimerTask timerTask = new TimerTask() {
			@Override
			public void run() {
				String wakeProtocol = HaierLightControlCmd.request_openWake();
				sendMessageToBLE(wakeProtocol);
			}
		};
		timer.schedule(timerTask, 50);
	}

	/*******************************
	 * BLE
	 *******************************/
	private ServiceConnection mServiceConnection = new ServiceConnection() {
		// Takes the service from its LocalBinder and finishes if initialize() returns false.
		// Otherwise it connects to the address from the intent; the result comes back as
		// broadcasts to UARTStatusChangeReceiver.
		public void onServiceConnected(ComponentName className, IBinder rawBinder) {
			mService = ((UartLightService.LocalBinder) rawBinder).getService();

			if (!mService.initialize()) {
				finish();
			}
			if ((mService != null) && (deviceAddress != null))
				mService.connect(deviceAddress);

		}

		// Clears the reference so onDestroy does not stop a service that has already gone.
		public void onServiceDisconnected(ComponentName classname) {
			mService = null;
		}
	};

	/**
	 * Connect and disconnect work is posted to the UI thread. Services-discovered enables
	 * notifications and then requests status. Data replies are parsed, and an unsupported device
	 * or a disconnect ends the screen.
	 */
	private final BroadcastReceiver UARTStatusChangeReceiver = new BroadcastReceiver() {
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();

			if (action.equals(UartLightService.ACTION_GATT_CONNECTED)) {
				runOnUiThread(new Runnable() {
					public void run(){
						mState = UART_PROFILE_CONNECTED;
						boolean isHas = false;
						// Compares against the list loaded in init and inserts this device only
						// when no stored address matches.
						for (int i = 0; i < mList.size(); i++) {
							if (deviceAddress.equals(mList.get(i).getDeviceAddress())) {
								isHas = true;
								break;
							}
						}
						if (!isHas) {
							dbManager.insertInfo(mCustormDevice);
						}
					}
				});
			} else if (action.equals(UartLightService.ACTION_GATT_DISCONNECTED)) {
				runOnUiThread(new Runnable() {
					public void run(){
						mState = UART_PROFILE_DISCONNECTED;
						mService.close();
						finish();
					}
				});
			} else if (action.equals(UartLightService.ACTION_GATT_SERVICES_DISCOVERED)) {
				// Notifications must be enabled before the status request, which follows 10 ms
				// later, so the reply can come back.
				mService.enableTXNotification();
				sendMessageHandler.sendEmptyMessageDelayed(GET_TAIDENG_STATUS, 10);
			} else if (action.equals(UartLightService.ACTION_DATA_AVAILABLE)) {
				recieveData(intent);
			} else if (action.equals(UartLightService.DEVICE_DOES_NOT_SUPPORT_UART)) {
				mService.disconnect();
				finish();
			}

		}
	};

	/**
	 * Created with no Looper argument while the activity is built, so messages are handled on that
	 * thread.
	 */
	private Handler sendMessageHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case GET_TAIDENG_STATUS:
				getTaidengStatus();
				break;
			case GET_TAIDENG_STATUS_ERROR:
				// Closes the screen only if no reply has been parsed within 5 seconds of onCreate.
				if (!isSuccessSynchronous) {
					toastShort(R.string.synchronousFailure);
					finish();
				}
				break;
			default:
				break;
			}
		}
	};

	/**
	 * Both the bind and the receiver registration are undone in onDestroy.
	 */
	private void service_init() {
		Intent bindIntent = new Intent(this, UartLightService.class);
		bindService(bindIntent, mServiceConnection, Context.BIND_AUTO_CREATE);

		LocalBroadcastManager.getInstance(this).registerReceiver(

		UARTStatusChangeReceiver, makeGattUpdateIntentFilter());
	}

	/**
	 * Covers the five service actions handled in UARTStatusChangeReceiver.
	 */
	private static IntentFilter makeGattUpdateIntentFilter() {
		final IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction(UartLightService.ACTION_GATT_CONNECTED);
		intentFilter
				.addAction(UartLightService.ACTION_GATT_DISCONNECTED);
		intentFilter
				.addAction(UartLightService.ACTION_GATT_SERVICES_DISCOVERED);
		intentFilter.addAction(UartLightService.ACTION_DATA_AVAILABLE);
		intentFilter
				.addAction(UartLightService.DEVICE_DOES_NOT_SUPPORT_UART);
		return intentFilter;
	}

	/**
	 * 接收设备返回的所有协议数据
	 * 
	 * @param intent
	 */
	private void recieveData(Intent intent) {
		// The payload is converted to hex text. One fixed reply string only shows the calibration
		// error toast; every other reply goes to the status parser.
		final byte[] txValue = intent
				.getByteArrayExtra(UartLightService.EXTRA_DATA);
		StringBuffer protocolString = new StringBuffer();
		protocolString.append(HaierLightUtils.fromBytetoHex(txValue));
		Log.i("protocolString", protocolString.toString());
		if ("fc1c66ec".equals(protocolString.toString())) {
			toastShort(R.string.calibrationError);
		} else {
			getBLETaidengAllMessage(protocolString.toString());
		}
	}

	/**
	 * Marks the sync as successful for any reply, even one that is not 26 characters and so is not
	 * parsed. In a parsed reply the first 4 characters are skipped and each later field is 2 hex
	 * digits: for example, "80" at positions 6-8 gives brightness 128.
	 */
	private void getBLETaidengAllMessage(String protocol) {
		isSuccessSynchronous = true;
		if (protocol.length() == 26) {
			String lightStatus = protocol.substring(4, 6);
			haierLightValues = Integer.parseInt(protocol.substring(6, 8), 16);
			String clockStatus = protocol.substring(8, 10);
			int clockHour = Integer.parseInt(protocol.substring(10, 12), 16);
			int clockMinute = Integer.parseInt(protocol.substring(12, 14), 16);
			String delayStatus = protocol.substring(14, 16);
			int delayHour = Integer.parseInt(protocol.substring(16, 18), 16);
			int delayMunite = Integer.parseInt(protocol.substring(18, 20), 16);
			String wakeStatus = protocol.substring(20, 22);
			if ("11".equals(lightStatus)) {
				isLightOpen = "1";
				taideng_unlight.setBackgroundResource(R.drawable.haierlight);
				circleSeekBar.setVisibility(View.VISIBLE);
				taideng_circleIv.setVisibility(View.GONE);
			} else if ("00".equals(lightStatus)) {
				isLightOpen = "0";
				taideng_unlight
						.setBackgroundResource(R.drawable.haierlight_unlight);
				circleSeekBar.setVisibility(View.GONE);
				taideng_circleIv.setVisibility(View.VISIBLE);
			}
			StringBuffer clockBufferHour = new StringBuffer();
			StringBuffer clockBufferMunite = new StringBuffer();
			// Zero-pads each part to two digits so the text matches the "HH:mm" form the pickers
			// parse; hour 7 becomes "07".
			if (clockHour < 10) {
				clockBufferHour.append("0").append(clockHour);
			} else {
				clockBufferHour.append(clockHour);
			}
			if (clockMinute < 10) {
				clockBufferMunite.append("0").append(clockMinute);
			} else {
				clockBufferMunite.append(clockMinute);
			}
			clockValue = clockBufferHour.toString() + ":"
					+ clockBufferMunite.toString();
			StringBuffer delayBufferHour = new StringBuffer();
			StringBuffer delayBufferMinute = new StringBuffer();
			if (delayHour < 10) {
				delayBufferHour.append("0").append(delayHour);
			} else {
				delayBufferHour.append(delayHour);
			}
			if (delayMunite < 10) {
				delayBufferMinute.append("0").append(delayMunite);
			} else {
				delayBufferMinute.append(delayMunite);
			}
			delayValue = delayBufferHour.toString() + ":"
					+ delayBufferMinute.toString();
			// A 00:00 time with its toggle off falls back to the screen defaults of 07:00 and
			// 00:30.
			if ("00:00".equals(clockValue) && "00".equals(wakeStatus)) {
				clockValue = "07:00";
			}
			if ("00:00".equals(delayValue) && "00".equals(delayStatus)) {
				delayValue = "00:30";
			}
			clock_setting_edit.setText(clockValue);
			delay_edit.setText(delayValue);
			circleSeekBar.setProgress(haierLightValues);
			// The clock status is only stored here; the alarm row's look follows the wake status
			// below. Any status other than "11" or "00" leaves the previous state unchanged.
			if ("11".equals(clockStatus)) {
				clockIsOpen = "1";
			} else if ("00".equals(clockStatus)) {
				clockIsOpen = "0";
			}
			if ("11".equals(delayStatus)) {
				offIsOpen = "1";
				off_iv.setBackgroundResource(R.drawable.low_batter_on);
				txt_delay
						.setTextColor(getResources().getColor(R.color.white));
				delay_edit
						.setTextColor(getResources().getColor(R.color.white));
				delay_edit.setEnabled(true);
			} else if ("00".equals(delayStatus)) {
				offIsOpen = "0";
				off_iv.setBackgroundResource(R.drawable.low_batter_off);
				txt_delay.setTextColor(getResources()
						.getColor(R.color.alpha));
				delay_edit.setTextColor(getResources()
						.getColor(R.color.alpha));
				delay_edit.setEnabled(false);
			}
			if ("11".equals(wakeStatus)) {
				wakeIsOpen = "1";
				wake_iv.setBackgroundResource(R.drawable.low_batter_on);
				clock_setting_tv_time.setTextColor(getResources().getColor(
						R.color.white));
				clock_setting_edit.setTextColor(getResources().getColor(
						R.color.white));
				clock_setting_edit.setEnabled(true);
			} else if ("00".equals(wakeStatus)) {
				wakeIsOpen = "0";
				wake_iv.setBackgroundResource(R.drawable.low_batter_off);
				clock_setting_tv_time.setTextColor(getResources().getColor(
						R.color.alpha));
				clock_setting_edit.setTextColor(getResources().getColor(
						R.color.alpha));
				clock_setting_edit.setEnabled(false);
			}
			// Attached only after setProgress above, so the bar already holds the lamp's level
			// before user changes start sending commands.
			if(isFirstSynchronous) {
				isFirstSynchronous = false;
				circleSeekBar.setOnProgressChangeListener(this);
			}
			// Hides the progress overlay that init showed while waiting for the first status.
			frameLayout.setVisibility(View.GONE);
		}
	}

	/**
	 * Turns hex text into bytes, logs them re-encoded, and writes them to the service. It needs
	 * mService to be bound.
	 */
	private void sendMessageToBLE(String cmd) {
		byte[] protocal = HaierLightUtils.fromHexToByte(cmd);
		StringBuffer protocolString = new StringBuffer();
		protocolString.append(HaierLightUtils.fromBytetoHex(protocal));
		Log.i("protocal", protocolString.toString());
		mService.writeRXCharacteristic(protocal);
	}

	/**
	 * Sent from the handler after service discovery; the lamp answers through
	 * ACTION_DATA_AVAILABLE.
	 */
	private void getTaidengStatus() {
		String protocol = HaierLightControlCmd.request_TaidengStatus();
		sendMessageToBLE(protocol);
	}

	/**
	 * Turns Bluetooth back on each time the screen resumes with it disabled.
	 */
	@Override
	public void onResume() {
		super.onResume();
		if (!mBtAdapter.isEnabled()) {
			mBtAdapter.enable();
		}
	}

	@Override
	public void onDestroy() {
		// Unregistering is wrapped in try/catch so any failure is only logged and the unbind still
		// runs.
		super.onDestroy();
		try {
			LocalBroadcastManager.getInstance(this).unregisterReceiver(
					UARTStatusChangeReceiver);
		} catch (Exception ignore) {
			Log.e(TAG, ignore.toString());
		}
		// onCreate always binds, so the binding is released even before the service has connected.
		unbindService(mServiceConnection);
		// Also stops the bound service, so it does not outlive this screen.
		if (mService != null) {
			mService.stopSelf();
			mService = null;
		}
	}

	/**
	 * The back key opens the same confirm popup as the back icon instead of finishing at once.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) { // 按返回键
			openDialog();
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}

	AlertDialog updateDialog;

	/**
	 * The positive button, labelled cancel, does nothing and lets the dialog close. The negative
	 * button, labelled OK, finishes the activity. The dialog is kept in updateDialog.
	 */
	private void keyEventBack(String memo) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(getResources().getString(R.string.prompt));
		builder.setMessage(memo);
		builder.setPositiveButton(getResources().getString(R.string.cancel),
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// do nothing
						return;
					}
				});
		builder.setNegativeButton(getResources().getString(R.string.OK),
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						finish();
					}
				});
		updateDialog = builder.create();
		updateDialog.show();
	}

	/**
	 * A full-screen popup with a transparent background. Because it is focusable, it takes input
	 * until it is dismissed. OK dismisses it and finishes the activity; cancel only dismisses it.
	 */
	private void openDialog() {
		LayoutInflater inflater = LayoutInflater.from(this);
		View layout = inflater.inflate(R.layout.logout_choose_dialog, null);
		final PopupWindow mPopupWindow = new PopupWindow(layout, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		TextView dialog_title = (TextView) layout.findViewById(R.id.dialog_title);
		dialog_title.setText(getResources().getString(R.string.prompt_message));
		ColorDrawable dw = new ColorDrawable(0);
		mPopupWindow.setBackgroundDrawable(dw);
		mPopupWindow.setFocusable(true);
		
		Button cancel = (Button) layout.findViewById(R.id.cancel);
		cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mPopupWindow.dismiss();
			}
		});
		Button ok = (Button) layout.findViewById(R.id.ok);
		ok.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mPopupWindow.dismiss();
				finish();
			}
		});
		mPopupWindow.showAtLocation(getWindow().getDecorView(), Gravity.CENTER, 0, 0);
	}
}
