/*
 * Shows a volume bar for the AUX input and keeps it matched to the volume shared through
 * HaierReaderActivity._volumeValue. The bar starts at that value and is reset to it whenever a
 * "cn.aux.action.broadcast" intent arrives. A user drag is sent to the device once, on release,
 * through the manager taken from HaierReaderActivity. The receiver is registered in onResume and
 * unregistered in onDestroy. The manager is fetched only when HaierReaderActivity reports a device
 * connector; otherwise mBluzManager stays null.
 */
package com.valvarel.haierwireless.control;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;

import com.actions.ibluz.factory.IBluzDevice;
import com.actions.ibluz.manager.BluzManager;
import com.actions.ibluz.manager.BluzManagerData;
import com.actions.ibluz.manager.IMusicManager;
import com.valvarel.haierwireless.R;

public class Fragment_AUX extends Fragment {
	// 调节视图相关
	private Activity mActivity = null;
	private View parentView = null;
	// 音量调节
	private SeekBar mVolumeSeekBar;
	private int mSeekBarVolume;
	// BluzManager
	private BluzManager mBluzManager;
	private IMusicManager mMusicManager;
	private IBluzDevice mBluzConnector;

	// 广播接收器
	BroadcastReceiver auxBroadcastReciver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			// The intent's extras are not read; the bar copies the shared static volume that
			// HaierReaderActivity holds.
			mVolumeSeekBar.setProgress(HaierReaderActivity._volumeValue);
			Log.e("Message", "AUX广播");
		}
	};

	// 全局界面变化监听器，音量变化时同步进度条
	BluzManagerData.OnGlobalUIChangedListener UIChangedListener = new BluzManagerData.OnGlobalUIChangedListener() {

		@Override
		public void onVolumeChanged(int volumeValue, boolean isLong) {
			// Sets the bar from the value in the callback, not from the shared static field.
			mVolumeSeekBar.setProgress(volumeValue);
		}

		@Override
		public void onModeChanged(int mode) {
		}

		@Override
		public void onEQChanged(int eq) {
		}

		@Override
		public void onBatteryChanged(int value, boolean isCharging) {
		}
	};

	@Override
	public void onAttach(Activity activity) {
		mActivity = activity;
		super.onAttach(activity);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Inflates against the activity saved in onAttach, with no parent view, so onAttach must
		// run before this.
		parentView = LayoutInflater.from(mActivity).inflate(R.layout.fragment_aux, null);
		/**
		 * 调节控件
		 */
		mVolumeSeekBar = (SeekBar) parentView.findViewById(R.id.music_sound_seekbar);
		// Starts from the shared volume so the bar is right before any broadcast arrives.
		mVolumeSeekBar.setProgress(HaierReaderActivity._volumeValue);
		mVolumeSeekBar
				.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
					@Override
					public void onStopTrackingTouch(SeekBar seekBar) {
						// The device volume is sent once, when the finger lifts, not on every
						// progress step: the bar's position then.
						mBluzManager.setVolume(seekBar.getProgress());
					}

					@Override
					public void onStartTrackingTouch(SeekBar seekBar) {

					}

					@Override
					public void onProgressChanged(SeekBar seekBar,
							int progress, boolean fromUser) {
						// Only user drags are recorded.
						if (fromUser) {
							mSeekBarVolume = progress;
						}
					}
				});

		/**
		 * 创建Bluz管理器
		 */
		createBluzManager();
		return parentView;
	}

	@Override
	public void onResume() {
		super.onResume();

		/*
		 * 注册AUX广播接收器
		 */
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("cn.aux.action.broadcast");
		// From here, each AUX broadcast resets the bar; onDestroy undoes this registration.
		getActivity().registerReceiver(auxBroadcastReciver, intentFilter);

	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		getActivity().unregisterReceiver(auxBroadcastReciver);
	}

	/*
	 * Bluz管理器
	 */
	private void createBluzManager() {
		mBluzConnector = HaierReaderActivity.getIBluzDevice();
		mBluzConnector = HaierReaderActivity.getIBluzDevice();
		// Without a connector the manager stays null; the seek bar's release handler calls
		// mBluzManager without a check.
		if (mBluzConnector == null) {

			mBluzManager = null;

		} else {
			mBluzManager = HaierReaderActivity.getMan();
		}
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
	}
}
