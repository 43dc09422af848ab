/*
 * Drives music playback from a USB source on a Bluz device: battery display, track details,
 * play/pause and loop buttons, a playlist and scrolling lyrics. onViewCreated calls initWedge to
 * bind the widgets and the info/lyric pager, then initMusicControlView, which gets the manager and
 * registers the device listeners. When the music manager reports ready, the playlist is pulled in
 * batches of at most five until it is complete. Device callbacks store the loop mode, play state
 * and current entry, which onClick and the lyric code then read. A single Handler runs the UI
 * work: a 300 ms position refresh and lyric timing, both started in onResume and removed in
 * onPause.
 */
package com.valvarel.haierwireless.control;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.actions.ibluz.factory.IBluzDevice;
import com.actions.ibluz.manager.BluzManager;
import com.actions.ibluz.manager.BluzManagerData;
import com.actions.ibluz.manager.IMusicManager;
import com.valvarel.haierwireless.R;
import com.valvarel.haierwireless.utils.Tools;
import com.valvarel.haierwireless.views.BatteryStateView;

import java.util.ArrayList;
import java.util.List;

public class Fragment_USB extends Fragment implements View.OnClickListener {
	// 调节视图相关
	private Activity mActivity = null;
	private View parentView = null;
	// 电池电量百分比的文本
	private TextView batteryPercent;
	// 音乐播放进度条
	private SeekBar music_seekBar;
	// 音量调节
	private SeekBar mVolumeSeekBar;
	private int mSeekBarVolume;
	// 模式按钮
	private ImageButton mLoopModeButton;
	// 总时长的文本
	private TextView mDurationText;
	// 正在播放的文本
	private TextView mCurrentText;
	// 上一曲按钮
	private ImageButton mPreviousButton;
	// 播放暂停按钮
	private ImageButton mPlayPauseButton;
	// 下一曲按钮
	private ImageButton mNextButton;
	// 音乐列表按钮
	private ImageButton mMusicListButton;
	// 电池电量视图
	private BatteryStateView music_battery;

	/**
	 * what codes for mHandler; each case in handleMessage handles one of them.
	 */
	private static final int MESSAGE_REFRESH_UI = 1;
	private static final int MESSAGE_REFRESH_LYRIC = 2;
	private static final int MESSAGE_SET_LYRIC = 3;
	private static final int MESSAGE_GET_PLISTENTRY = 4;

	// 音乐名称文本
	private TextView mMusicNameText;
	// 演唱者名称
	private TextView mArtistNameText;
	// BluzManager
	private BluzManager mBluzManager;
	private IMusicManager mMusicManager;
	private IBluzDevice mBluzConnector;

	// ListView
	private static boolean visibility = true;
	private ListView mListView;
	// ListAdapter
	private MusicListAdapter mMusicListAdapter;
	private ViewPager mViewPager;
	private MusicPagerAdapter mPagerAdapter;
	private View mListPager;
	private View mInfoPager;
	private View mLyricPager;
	private TextView mMusicTitleText;
	private TextView mMusicAblumText;
	private TextView mMusicArtistText;
	private TextView mMusicGenreText;
	private TextView mMusicMimeTypeText;
	private LyricView mLyricView;
	/**
	 * Makes the storage warning in initLyric appear at most once per fragment instance.
	 */
	private boolean isESSShowed = true;
	// 播放列表条目
	private List<BluzManagerData.PListEntry> mPListEntryList = new ArrayList<BluzManagerData.PListEntry>();
	private List<View> mPagerList = new ArrayList<View>();
	// 循环播放模式
	private int mLoopPreset = -1;
	// 播放状态
	private int mPlayStatePreset = -1;
	private String mLrcFilePath;
	private Tools tools = Tools.getInstance();
	private BluzManagerData.MusicEntry mCurrentMusicEntry;
	
	@Override
	public void onAttach(Activity activity) {
		mActivity = getActivity();
		super.onAttach(activity);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		parentView = LayoutInflater.from(mActivity).inflate(R.layout.fragment_usb, null);
		return parentView;
	}
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		/*
		 * 调节视图
		 */
		initWedge();
		/*
		 * 音乐视图
		 */
		initMusicControlView();
	}
	/**
	 * 初始化音乐播放前的调节的控件
	 */
	private void initWedge() {
		music_battery = (BatteryStateView) parentView
				.findViewById(R.id.music_battery);
		// The battery value is divided by 5 to give a fraction, so a value of 5 fills the icon.
		music_battery.setPercent(HaierReaderActivity._batteryValue / 5.0F);
		// 设置电池电量百分比
		batteryPercent = (TextView) parentView
				.findViewById(R.id.tv_musiBatterypercent);
		// Example: a battery value of 3 gives 3 / 5.0 * 100 = 60.0, shown as "60%"; the int cast
		// drops any fraction.
		float battery_level = (HaierReaderActivity._batteryValue / 5.0F) * 100.0F;
		batteryPercent.setText(((int) battery_level) + "%");
		/*
		 * 音乐播放控制
		 */
		// 音乐播放模式按钮
		mLoopModeButton = (ImageButton) parentView
				.findViewById(R.id.ibmusic_mode);
		mLoopModeButton.setOnClickListener(this);
		// 上一曲按钮
		mPreviousButton = (ImageButton) parentView
				.findViewById(R.id.ibmusic_pre);
		mPreviousButton.setOnClickListener(this);
		// 暂停/播放按钮
		mPlayPauseButton = (ImageButton) parentView
				.findViewById(R.id.ibmusic_pause);
		mPlayPauseButton.setOnClickListener(this);
		// 下一曲按钮
		mNextButton = (ImageButton) parentView
				.findViewById(R.id.ibmusic_next);
		mNextButton.setOnClickListener(this);
		// 音乐列表按钮
		mMusicListButton = (ImageButton) parentView
				.findViewById(R.id.ibmusic_list);
		mMusicListButton.setOnClickListener(this);
		// 音乐播放名称字段
		mMusicNameText = (TextView) parentView
				.findViewById(R.id.music_name);
		// 演唱者名称字段
		mArtistNameText = (TextView) parentView
				.findViewById(R.id.musicPlayer_name);
		// 播放的时间
		mCurrentText = (TextView) parentView
				.findViewById(R.id.music_progressTv);
		// 播放的进度
		music_seekBar = (SeekBar) parentView
				.findViewById(R.id.music_seekBar);
		// The progress bar is display only, so the user cannot seek with it.
		music_seekBar.setEnabled(false);
		// 音量调节
		mVolumeSeekBar = (SeekBar) parentView
				.findViewById(R.id.music_sound_seekbar);
		mVolumeSeekBar
				.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
					@Override
					public void onStopTrackingTouch(SeekBar seekBar) {
						// Volume goes to the device once per drag, on release, using the bar's
						// position then.
						mBluzManager.setVolume(seekBar.getProgress());
					}

					@Override
					public void onStartTrackingTouch(SeekBar seekBar) {
					}

					@Override
					public void onProgressChanged(SeekBar seekBar,
							int progress, boolean fromUser) {
						if (fromUser) {
							mSeekBarVolume = progress;
						}
					}
				});			
		// 最后的时间长度文本
		mDurationText = (TextView) parentView
				.findViewById(R.id.music_TotalprogressTv);
		// 音量调节
		mVolumeSeekBar = (SeekBar) parentView
				.findViewById(R.id.music_sound_seekbar);

		/*
		 * 音乐视图控件
		 */
		// 列表视图
		mListPager = LayoutInflater.from(mActivity).inflate(R.layout.pager_music_list, null);
		// 信息视图
		mInfoPager = LayoutInflater.from(mActivity).inflate(R.layout.pager_music_info, null);
		// 歌词视图
		mLyricPager = LayoutInflater.from(mActivity).inflate(R.layout.pager_music_lyric, null);
		// 歌名列表
		mListView = (ListView) parentView.findViewById(R.id.music_list);
		// 歌曲标题
		mMusicTitleText = (TextView) mInfoPager.findViewById(R.id.musicTitleText);
		// 演唱者
		mMusicArtistText = (TextView) mInfoPager.findViewById(R.id.musicArtistText);
		// 专辑名
		mMusicAblumText = (TextView) mInfoPager.findViewById(R.id.musicAblumText);
		// 流派
		mMusicGenreText = (TextView) mInfoPager.findViewById(R.id.musicGenreText);
		// 文件类型
		mMusicMimeTypeText = (TextView) mInfoPager.findViewById(R.id.musicMimeTypeText);
		// 歌词视图
		mLyricView = (LyricView) mLyricPager.findViewById(R.id.musicLyricView);

		// 加入ViewPager页面列表
		mPagerList.add(mInfoPager);
		// Pager order is info page first, then lyrics.
		mPagerList.add(mLyricPager);
		/*
		 * 设置ViewPager的适配器
		 */
		mPagerAdapter = new MusicPagerAdapter(mPagerList);
		mViewPager = (ViewPager) parentView.findViewById(R.id.my_pager);
		mViewPager.setAdapter(mPagerAdapter);
	}
	/**
	 * 按键监听器
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ibmusic_mode:
			// 循环播放方式
			int mLoop = mLoopPreset;
			switch (mLoop) {
			case 0:
				tools.toastShort(mActivity,
						R.string.SingleCycle);
				mLoopModeButton
						.setImageResource(R.drawable.music_mode_single_selector);
				mLoop = 1;
				break;
			case 1:
				tools.toastShort(mActivity,
						R.string.ShufflePlayback);
				mLoopModeButton
						.setImageResource(R.drawable.music_mode_suiji_selector);
				mLoop = 3;
				break;
			case 3:
				tools.toastShort(mActivity,
						R.string.OrderOfPlay);
				mLoopModeButton
						.setImageResource(R.drawable.music_mode_xunhuan_selector);
				mLoop = 0;
				break;
			default:
				tools.toastShort(mActivity,
						R.string.OrderOfPlay);
				mLoopModeButton
						.setImageResource(R.drawable.music_mode_xunhuan_selector);
				mLoop = 0;
				break;
			}
			mMusicManager.setLoopMode(mLoop);
			break;
		case R.id.ibmusic_pre:
			// 上一曲按钮
			mMusicManager.previous();
			break;
		case R.id.ibmusic_pause:
			// 播放/暂停按钮
			// Play unless playing (state 1), as the icon shows.
			if (mPlayStatePreset != 1) {
				mMusicManager.play();
			} else {
				mMusicManager.pause();
			}
			break;
		case R.id.ibmusic_next:
			// 下一曲按钮
			mMusicManager.next();
			break;
		default:
			break;
		}

	}

	/**
	 * 
	 * 初始化主要控制控件
	 */
	private void initMusicControlView() {
		/**
		 * 音乐列表适配器
		 */
		// 接口
		mBluzConnector = HaierReaderActivity.getIBluzDevice();
		// 适配器
		mMusicListAdapter = new MusicListAdapter(mActivity, mPListEntryList);
		// 关联适配器
		mListView.setAdapter(mMusicListAdapter);
		// 关联监听器
		mListView.setOnItemClickListener(listener);

		/**
		 * 创建Bluz管理器
		 */
		createBluzManager();
		// 关联音乐事件监听器
		mMusicManager.setOnMusicUIChangedListener(mMusicUIChangedListener);
		// 关联音乐实体监听器
		mMusicManager.setOnMusicEntryChangedListener(mMusicEntryChangedListener);
	}

	/*
	 * Bluz管理器
	 */
	private void createBluzManager() {
		if (mBluzConnector == null) {
			mBluzManager = null;
		} else {
			mBluzManager = HaierReaderActivity.getMan();
			// Passing managerReadyListener means the playlist fetch starts only after the manager
			// reports ready.
			mMusicManager = mBluzManager.getMusicManager(managerReadyListener);
		}
	}

	/**
	 * 音乐列表选择Item事件实现
	 */
	private AdapterView.OnItemClickListener listener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int index,
				long id) {
			// List rows are 0-based and device tracks 1-based, so row 0 selects track 1.
			mMusicManager.select(index + 1);
		}
	};
	/** manager ready listener */
	private BluzManagerData.OnManagerReadyListener managerReadyListener = new BluzManagerData.OnManagerReadyListener() {

		@Override
		public void onReady() {
			// Starts the first playlist batch; each following batch is posted from
			// mOnPListEntryReadyListener.
			mHandler.sendEmptyMessage(MESSAGE_GET_PLISTENTRY);
		}
	};

	/** playlist entries ready */
	private BluzManagerData.OnPListEntryReadyListener mOnPListEntryReadyListener = new BluzManagerData.OnPListEntryReadyListener() {

		@Override
		public void onReady(List<BluzManagerData.PListEntry> mList) {
			// Appends the batch, refreshes the list, then posts the fetch message again, looping
			// until the list reaches the device's count.
			mPListEntryList.addAll(mList);
			mMusicListAdapter.notifyDataSetChanged();
			mHandler.sendEmptyMessage(MESSAGE_GET_PLISTENTRY);
		}
	};

	/** music name change listener */
	private BluzManagerData.OnMusicEntryChangedListener mMusicEntryChangedListener = new BluzManagerData.OnMusicEntryChangedListener() {

		@Override
		public void onChanged(BluzManagerData.MusicEntry musicEntry) {
			mCurrentMusicEntry = musicEntry;
			// Converts the 1-based track index to a list row, then highlights that row and scrolls
			// it to 100 px from the top.
			mMusicListAdapter.setPosition(mCurrentMusicEntry.index - 1);
			mMusicListAdapter.notifyDataSetChanged();
			mListView.setSelectionFromTop(mCurrentMusicEntry.index - 1, 100);
			refreshUIWidget(musicEntry);
			// Runs after mCurrentMusicEntry is replaced, so the lyric lookup uses the new title.
			initLyric();
		}
	};

	/** load lyric listener */
	private BluzManagerData.OnLyricEntryReadyListener mOnLyricEntryReadyListener = new BluzManagerData.OnLyricEntryReadyListener() {

		@Override
		public void onReady(byte[] buffer) {
			// Saves the received lyric bytes under a name built from the current title, then loads
			// them and starts the lyric timing loop.
			HaierReaderUtils.createExternalStoragePrivateFile(lyricFileName(mCurrentMusicEntry.title),
					buffer);
			mHandler.sendEmptyMessage(MESSAGE_SET_LYRIC);
			mHandler.sendEmptyMessage(MESSAGE_REFRESH_LYRIC);
		}
	};
	private BluzManagerData.OnMusicUIChangedListener mMusicUIChangedListener = new BluzManagerData.OnMusicUIChangedListener() {

		@Override
		public void onLoopChanged(int loop) {
			// Stored so the next press of the mode button steps on from the device's mode.
			mLoopPreset = loop;
			updateLoopChanged(mLoopPreset);
		}

		@Override
		public void onStateChanged(int state) {
			// Stored so the play/pause button knows which command to send next.
			mPlayStatePreset = state;
			updateStateChanged(mPlayStatePreset);
		}
	};

	/*
	 * 更新显示信息
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// 正常的更新，包括音乐播放等信息
			case MESSAGE_REFRESH_UI:
				// Shows the position and moves the progress bar, then schedules itself every 300
				// ms until onPause removes it.
				mCurrentText.setText(HaierReaderUtils.showTime(mMusicManager
						.getCurrentPosition()));
				music_seekBar.setProgress(mMusicManager.getCurrentPosition());
				mHandler.sendEmptyMessageDelayed(MESSAGE_REFRESH_UI, 300);
				break;
			// 歌词更新
			case MESSAGE_REFRESH_LYRIC:
				// updateIndex returns the delay until the next lyric step; 0 is replaced by 200 ms
				// so the loop keeps polling.
				long mTime = mLyricView.updateIndex(mMusicManager
						.getCurrentPosition());
				if (mTime == 0) {
					mTime = 200;
				}
				// Dropping pending copies first keeps just one lyric loop running when both
				// initLyric and the lyric callback post this message.
				mHandler.removeMessages(MESSAGE_REFRESH_LYRIC);
				mHandler.sendEmptyMessageDelayed(MESSAGE_REFRESH_LYRIC, mTime);
				break;
			// 歌词加载
			case MESSAGE_SET_LYRIC:
				// The file name comes from lyricFileName, the same helper used in the existence
				// check and the write.
				mLrcFilePath = mActivity.getExternalFilesDir(null)
						+ "/" + lyricFileName(mCurrentMusicEntry.title);
				mLyricView.setLyric(mLrcFilePath, mCurrentMusicEntry.title);
				break;
			// 分批获取播放列表，每次最多5条
			case MESSAGE_GET_PLISTENTRY:
				// Example with 12 tracks: at 5 loaded, 7 remain, so it requests 5 starting at
				// entry 6; at 10 loaded it requests 2 starting at 11; at 12 it scrolls to the
				// current track.
				if (mPListEntryList.size() < mMusicManager.getPListSize()) {
					int size = mMusicManager.getPListSize()
							- mPListEntryList.size();
					mMusicManager.getPList(mPListEntryList.size() + 1,
							size >= 5 ? 5 : size, mOnPListEntryReadyListener);
				} else {
					if (mPListEntryList.size() == mMusicManager.getPListSize())
						mListView.setSelectionFromTop(
								mCurrentMusicEntry.index - 1, 200);
				}
				break;
			}
			// Runs after every message, so while the 300 ms refresh repeats, the volume bar
			// follows the shared static volume.
			mVolumeSeekBar.setProgress(HaierReaderActivity._volumeValue);
		}
	};

	@Override
	public void onResume() {
		super.onResume();
		// A placeholder entry filled with the "unknown" string gives refreshUIWidget and initLyric
		// a non-null entry before the device reports a track.
		if (mCurrentMusicEntry == null) {
			String unknowner = mActivity.getResources().getString(
					R.string.unknown);
			mCurrentMusicEntry = new BluzManagerData.MusicEntry();
			mCurrentMusicEntry.title = unknowner;
			mCurrentMusicEntry.album = unknowner;
			mCurrentMusicEntry.artist = unknowner;
			mCurrentMusicEntry.genre = unknowner;
			mCurrentMusicEntry.name = unknowner;
		}
		refreshUIWidget(mCurrentMusicEntry);
		mHandler.sendEmptyMessage(MESSAGE_REFRESH_UI);
		initLyric();
	}

	@Override
	public void onPause() {
		super.onPause();
		// Stops the lyric load, lyric timing and position refresh messages; a pending playlist
		// fetch is not removed.
		mHandler.removeMessages(MESSAGE_SET_LYRIC);
		mHandler.removeMessages(MESSAGE_REFRESH_LYRIC);
		mHandler.removeMessages(MESSAGE_REFRESH_UI);
	}

	/**
	 * 更新循环播放方式
	 * 
	 * @param loop
	 */
	private void updateLoopChanged(int loop) {
		if (loop == 0) {
			mLoopModeButton
					.setImageResource(R.drawable.music_mode_xunhuan_selector);
		} else if (loop == 1) {
			mLoopModeButton
					.setImageResource(R.drawable.music_mode_single_selector);
		} else if (loop == 3) {
			mLoopModeButton
					.setImageResource(R.drawable.music_mode_suiji_selector);
		} else {
			// For a mode outside 0, 1 and 3, the device is set to mode 0 and the icon shows that
			// mode.
			mMusicManager.setLoopMode(0);
			mLoopModeButton
					.setImageResource(R.drawable.music_mode_xunhuan_selector);
		}
	}

	/**
	 * 更新播放/暂停状态
	 * 
	 * @param state
	 */
	private void updateStateChanged(int state) {
		// State 1 shows the pause icon; every other state shows play.
		if (state == 1) {
			mPlayPauseButton.setImageResource(R.drawable.music_pause_selector);
		} else {
			mPlayPauseButton.setImageResource(R.drawable.music_play_selector);
		}
	}

	private void refreshUIWidget(BluzManagerData.MusicEntry musicEntry) {
		mMusicTitleText.setText(musicEntry.title);
		mMusicTitleText.setEllipsize(TextUtils.TruncateAt.MARQUEE);
		mMusicArtistText.setText(musicEntry.artist);
		mMusicArtistText.setEllipsize(TextUtils.TruncateAt.MARQUEE);
		mMusicAblumText.setText(musicEntry.album);
		mMusicAblumText.setEllipsize(TextUtils.TruncateAt.MARQUEE);
		mMusicGenreText.setText(musicEntry.genre);
		mMusicGenreText.setEllipsize(TextUtils.TruncateAt.MARQUEE);
		mMusicMimeTypeText.setText(musicEntry.mimeType);
		mMusicMimeTypeText.setEllipsize(TextUtils.TruncateAt.MARQUEE);
		mMusicNameText.setText(musicEntry.name);
		mMusicNameText.setEllipsize(TextUtils.TruncateAt.MARQUEE);
		mArtistNameText.setText(musicEntry.artist);
		mArtistNameText.setEllipsize(TextUtils.TruncateAt.MARQUEE);
		mCurrentText.setText(HaierReaderUtils.showTime(mMusicManager
				.getCurrentPosition()));
		mDurationText.setText(HaierReaderUtils.showTime(mMusicManager
				.getDuration()));
		// The bar's maximum is the track duration, in the same units as the getCurrentPosition
		// values used for its progress.
		music_seekBar.setMax(mMusicManager.getDuration());
	}

	private static String lyricFileName(String title) {
		// String.valueOf turns a null title into "null"; slashes and backslashes become
		// underscores so the name stays one file, e.g. "AC/DC" becomes "AC_DC.lrc".
		return String.valueOf(title).replace('/', '_').replace('\\', '_') + ".lrc";
	}

	private void initLyric() {
		// Clears lyric messages pending for the previous track.
		mHandler.removeMessages(MESSAGE_SET_LYRIC);
		mHandler.removeMessages(MESSAGE_REFRESH_LYRIC);
		if (mCurrentMusicEntry.title != null) {
			// A saved lyric file for this title is loaded directly; otherwise lyrics are fetched
			// from the device only when the entry says it has them.
			if (HaierReaderUtils.hasExternalStoragePrivateFile(lyricFileName(mCurrentMusicEntry.title))) {
				mHandler.sendEmptyMessage(MESSAGE_SET_LYRIC);
				mHandler.sendEmptyMessage(MESSAGE_REFRESH_LYRIC);
			} else {
				if (mCurrentMusicEntry.lyric == true) {
					// Both flags from the storage check must be true; if either is false, the
					// warning shows once, but the lyric request below still runs.
					if (!HaierReaderUtils.checkExternalStorageAvailable()[0]
							|| !HaierReaderUtils
									.checkExternalStorageAvailable()[1]) {
						// 外存状态有问题
						if (isESSShowed) {
							isESSShowed = false;
							// 提示用户外存空间异常
							HaierReaderUtils
									.displayToast(R.string.notice_lyric_warn);
						}
					}
					// The reply arrives in mOnLyricEntryReadyListener, which writes the file and
					// posts the load and timing messages.
					mMusicManager.getLyric(mOnLyricEntryReadyListener);
				} else
					mHandler.sendEmptyMessage(MESSAGE_SET_LYRIC);
			}
		}
	}
}
