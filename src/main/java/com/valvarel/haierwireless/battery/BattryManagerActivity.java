/*
 * Shows the phone's battery level and plug type, logs each charging session and warns once per
 * low-battery spell. A receiver for the sticky ACTION_BATTERY_CHANGED broadcast is registered in
 * onCreate and removed in onDestroy. It passes every update through showBattery, recordCharge and
 * remindLowBattery, in that order. recordCharge keeps the open session in the charge fields
 * between broadcasts and posts it through sendChargingRecord when power is removed, so only
 * sessions that end while this activity exists are sent. The login state in uib decides whether
 * the record screen opens and which upload URL is used.
 */
package com.valvarel.haierwireless.battery;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.BatteryManager;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.valvarel.haierwireless.R;
import com.valvarel.haierwireless.activitys.BaseActivity;
import com.valvarel.haierwireless.content.HttpUrl;
import com.valvarel.haierwireless.views.BatteryStateView;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 电池管家：手机电量、是否在充电及充电方式、低电量提醒，每次充完电上传充电记录
 */
public class BattryManagerActivity extends BaseActivity {
	@ViewInject(R.id.batteryStateView1)
	private BatteryStateView batteryStateView;
	@ViewInject(R.id.tv_percent)
	private TextView tv_percent;
	@ViewInject(R.id.iv_charging)
	private ImageView iv_charging;
	@ViewInject(R.id.iv_charing_record)
	private ImageView iv_charing_record;

	/** 这次充电开始的时间、电量和方式（"普通充电"或"无线充电"），未在充电时方式为null */
	private long chargeStart;
	/**
	 * Monotonic start time used for the duration, so a wall-clock change during charging does not
	 * distort the Minute value.
	 */
	private long chargeStartElapsed;
	private int chargeStartPercent;
	private String chargeStatus;
	/**
	 * True while the latest reading counted as low; remindLowBattery uses it so the dialog appears
	 * only when the reading first becomes low.
	 */
	private boolean warned;
	private SoundPool soundPool;

	private final BroadcastReceiver batteryReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Scales the raw level to 0–100 with integer division: level 3 of scale 5 gives 300/5
			// = 60, and level 45 of scale 100 gives 45. Missing extras give a level of 0 over a
			// scale of 100.
			int percent = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, 0) * 100
					/ intent.getIntExtra(BatteryManager.EXTRA_SCALE, 100);
			// 0 means running on battery; any other value is a plug type, and only wireless is
			// told apart, for the icon and the session label.
			int plugged = intent.getIntExtra(BatteryManager.EXTRA_PLUGGED, 0);
			showBattery(percent, plugged);
			recordCharge(percent, plugged);
			remindLowBattery(percent, plugged);
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.battery_manager_activity);
		ViewUtils.inject(this);
		iv_charing_record.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The record list needs a logged-in member, so without uib the user only gets a
				// login prompt.
				if (uib == null) {
					toastShort(R.string.login);
				} else {
					startActivity(new Intent(BattryManagerActivity.this, ChargingRecordActivity.class));
				}
			}
		});
		// One stream on the notification channel; the load listener plays each sample as soon as
		// it finishes loading, which is how remindLowBattery gets its sound.
		soundPool = new SoundPool(1, AudioManager.STREAM_NOTIFICATION, 0);
		soundPool.setOnLoadCompleteListener(new SoundPool.OnLoadCompleteListener() {
			@Override
			public void onLoadComplete(SoundPool pool, int sampleId, int status) {
				pool.play(sampleId, 1, 1, 0, 0, 1);
			}
		});
		// The battery broadcast is sticky, so the current state arrives right after registering;
		// if the phone is already plugged in, that first update opens a session at that moment.
		registerReceiver(batteryReceiver, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
	}

	private void showBattery(int percent, int plugged) {
		batteryStateView.setPercent(percent / 100f);
		tv_percent.setText(percent + "%");
		if (plugged == 0) {
			iv_charging.setVisibility(View.GONE);
		} else {
			iv_charging.setVisibility(View.VISIBLE);
			iv_charging.setImageResource(plugged == BatteryManager.BATTERY_PLUGGED_WIRELESS ? R.drawable.qi_image
					: R.drawable.outlet_image);
		}
	}

	/** 插上电源时记下开始，拔掉时把这次充电上传 */
	private void recordCharge(int percent, int plugged) {
		// A session opens only on the first plugged update; a later switch between wired and
		// wireless keeps the original start time and label.
		if (plugged != 0 && chargeStatus == null) {
			chargeStart = System.currentTimeMillis();
			chargeStartElapsed = SystemClock.elapsedRealtime();
			chargeStartPercent = percent;
			chargeStatus = plugged == BatteryManager.BATTERY_PLUGGED_WIRELESS ? "无线充电" : "普通充电";
		} else if (plugged == 0 && chargeStatus != null) {
			// End time is the wall-clock start plus the elapsed time; Minute is truncated, so 95
			// min 30 s is sent as "95".
			long duration = SystemClock.elapsedRealtime() - chargeStartElapsed;
			SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA);
			sendChargingRecord(new ChargingRecordBean(format.format(new Date(chargeStart)),
					format.format(new Date(chargeStart + duration)), String.valueOf(duration / 60000), chargeStatus,
					chargeStartPercent, percent));
			// Clearing the label closes the session, so the next plug-in starts a new one.
			chargeStatus = null;
		}
	}

	private void sendChargingRecord(ChargingRecordBean record) {
		RequestParams params = new RequestParams("UTF-8");
		String url = HttpUrl.INSERT_CHARGINRECORD;
		// Logged-in users post to the member URL with their member id; otherwise the record goes
		// to the anonymous URL.
		if (uib != null) {
			url = HttpUrl.INSERT_CHARGINRECORD_FOR_MEMBER;
			params.addBodyParameter("memberid", uib.Memberid);
		}
		params.addBodyParameter("StartDate", record.StartDate);
		params.addBodyParameter("EndDate", record.EndDate);
		params.addBodyParameter("Minute", record.Minute);
		params.addBodyParameter("Status", record.Status);
		params.addBodyParameter("Startpercent", String.valueOf(record.Startpercent));
		params.addBodyParameter("Endpercent", String.valueOf(record.Endpercent));
		httpUtils.send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBack<String>() {
			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
			}

			@Override
			public void onFailure(HttpException error, String msg) {
			}
		});
	}

	/** 设置里打开了低电量提醒（isOpen）时，未充电且电量不高于 isRemind 就提醒一次 */
	private void remindLowBattery(int percent, int plugged) {
		String isOpen = (String) cacheManager.getObject("isOpen");
		String isRemind = (String) cacheManager.getObject("isRemind");
		// Both settings are cached strings; a reminder needs isOpen "true", a threshold set and no
		// power. With isRemind "20", 21% is not low, 20% unplugged shows the dialog, and 19% stays
		// silent because warned is already true.
		boolean low = "true".equals(isOpen) && isRemind != null && plugged == 0
				&& percent <= Integer.parseInt(isRemind);
		if (low && !warned) {
			new AlertDialog.Builder(this).setTitle(R.string.Low_battery_alert).setMessage(R.string.pleaseChargeinTime)
					.setPositiveButton(R.string.OK, null).show();
			soundPool.load(this, R.raw.tip_sound, 1);
		}
		// Storing low rather than true re-arms the reminder once the phone is plugged in or the
		// level rises above the threshold.
		warned = low;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Unregistering stops session tracking; a session still open at this point is dropped
		// without an upload.
		unregisterReceiver(batteryReceiver);
		soundPool.release();
	}
}
