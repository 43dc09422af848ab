// Stand-in for the speaker, a device: it holds a playlist on its USB storage, the play state, loop
// mode, volume, battery level and lyrics, and answers through the SDK's listeners on the main thread.
package com.actions.ibluz.factory;

import android.bluetooth.BluetoothDevice;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import com.actions.ibluz.manager.BluzManagerData;
import com.actions.ibluz.manager.IMusicManager;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class Speaker implements IBluzDevice, IMusicManager {
	public static final int PLAYING = 1, PAUSED = 2;
	private static final String[][] TRACKS = {
			{ "Morning Light", "Lin Yue", "240000", "[00:00.00]Morning light on the sea\n[00:05.00]The tide comes in\n" },
			{ "River Song", "Chen Bo", "200000", null }, { "Blue Harbour", "Lin Yue", "185000", null },
			{ "Old Street", "Wang Fei", "210000", null }, { "Night Train", "Chen Bo", "260000", null },
			{ "Paper Boats", "Zhao Lei", "195000", null }, { "Last Summer", "Wang Fei", "225000", null } };

	private final Handler main = new Handler(Looper.getMainLooper());
	private final Random random = new Random();
	private OnConnectionListener connectionListener;
	private BluzManagerData.OnMusicUIChangedListener uiListener;
	private BluzManagerData.OnMusicEntryChangedListener entryListener;
	private BluzManagerData.OnGlobalUIChangedListener globalListener;
	/** Entry being played, from 1. */
	public int index = 1;
	public int state = PAUSED;
	public int loop = 0;
	public int volume = 8;
	public int battery = 4;
	private int position;
	private long playingSince;

	public void post(Runnable r) {
		main.post(r);
	}

	@Override
	public void setOnConnectionListener(OnConnectionListener listener) {
		connectionListener = listener;
	}

	@Override
	public void connect(final BluetoothDevice device) {
		post(new Runnable() {
			@Override
			public void run() {
				connectionListener.onConnected(device);
			}
		});
	}

	@Override
	public void disconnect() {
		state = PAUSED;
	}

	public void setVolume(int volume) {
		this.volume = volume;
		globalChanged();
	}

	public void setOnGlobalUIChangedListener(BluzManagerData.OnGlobalUIChangedListener listener) {
		globalListener = listener;
		globalChanged();
	}

	private void globalChanged() {
		post(new Runnable() {
			@Override
			public void run() {
				if (globalListener != null) {
					globalListener.onVolumeChanged(volume, false);
					globalListener.onBatteryChanged(battery, false);
				}
			}
		});
	}

	private void uiChanged() {
		post(new Runnable() {
			@Override
			public void run() {
				if (uiListener != null) {
					uiListener.onLoopChanged(loop);
					uiListener.onStateChanged(state);
				}
			}
		});
	}

	private void entryChanged() {
		final BluzManagerData.MusicEntry entry = new BluzManagerData.MusicEntry();
		String[] track = TRACKS[index - 1];
		entry.index = index;
		entry.name = track[0];
		entry.title = track[0];
		entry.artist = track[1];
		entry.album = "USB";
		entry.genre = "Pop";
		entry.mimeType = "audio/mpeg";
		entry.lyric = track[3] != null;
		post(new Runnable() {
			@Override
			public void run() {
				if (entryListener != null) {
					entryListener.onChanged(entry);
				}
			}
		});
	}

	@Override
	public void play() {
		if (state != PLAYING) {
			playingSince = SystemClock.uptimeMillis();
			state = PLAYING;
		}
		uiChanged();
	}

	@Override
	public void pause() {
		position = getCurrentPosition();
		state = PAUSED;
		uiChanged();
	}

	@Override
	public void next() {
		select(loop == 3 ? 1 + random.nextInt(TRACKS.length) : index % TRACKS.length + 1);
	}

	@Override
	public void previous() {
		select(index == 1 ? TRACKS.length : index - 1);
	}

	@Override
	public void select(int index) {
		this.index = index;
		position = 0;
		state = PAUSED;
		play();
		entryChanged();
	}

	@Override
	public void setLoopMode(int loop) {
		this.loop = loop;
		uiChanged();
	}

	@Override
	public int getPListSize() {
		return TRACKS.length;
	}

	@Override
	public void getPList(int start, int count, final BluzManagerData.OnPListEntryReadyListener listener) {
		final List<BluzManagerData.PListEntry> entries = new ArrayList<BluzManagerData.PListEntry>();
		for (int i = start; i < start + count && i <= TRACKS.length; i++) {
			BluzManagerData.PListEntry e = new BluzManagerData.PListEntry();
			e.index = i;
			e.name = TRACKS[i - 1][0];
			e.artist = TRACKS[i - 1][1];
			e.duration = Integer.parseInt(TRACKS[i - 1][2]);
			entries.add(e);
		}
		post(new Runnable() {
			@Override
			public void run() {
				listener.onReady(entries);
			}
		});
	}

	@Override
	public int getCurrentPosition() {
		int p = state == PLAYING ? position + (int) (SystemClock.uptimeMillis() - playingSince) : position;
		return Math.min(p, getDuration());
	}

	@Override
	public int getDuration() {
		return Integer.parseInt(TRACKS[index - 1][2]);
	}

	@Override
	public void getLyric(final BluzManagerData.OnLyricEntryReadyListener listener) {
		String lyric = TRACKS[index - 1][3];
		final byte[] buffer = (lyric == null ? "" : lyric).getBytes(StandardCharsets.UTF_8);
		post(new Runnable() {
			@Override
			public void run() {
				listener.onReady(buffer);
			}
		});
	}

	@Override
	public void setOnMusicUIChangedListener(BluzManagerData.OnMusicUIChangedListener listener) {
		uiListener = listener;
		uiChanged();
	}

	@Override
	public void setOnMusicEntryChangedListener(BluzManagerData.OnMusicEntryChangedListener listener) {
		entryListener = listener;
		entryChanged();
	}
}
