// Stand-in for the speaker SDK com.actions.ibluz (not served by any registry): its data and listeners.
package com.actions.ibluz.manager;

import java.util.List;

public class BluzManagerData {

	/** A track of the playlist; index counts from 1. */
	public static class PListEntry {
		public int index;
		public String name;
		public String artist;
		public int duration;
	}

	/** The track being played; index counts from 1. */
	public static class MusicEntry {
		public int index;
		public String name;
		public String title;
		public String artist;
		public String album;
		public String genre;
		public String mimeType;
		public boolean lyric;
	}

	public interface OnManagerReadyListener {
		void onReady();
	}

	public interface OnPListEntryReadyListener {
		void onReady(List<PListEntry> entries);
	}

	public interface OnMusicEntryChangedListener {
		void onChanged(MusicEntry musicEntry);
	}

	public interface OnLyricEntryReadyListener {
		void onReady(byte[] buffer);
	}

	/** Loop 0 all, 1 single, 3 shuffle; state 1 playing, 2 paused. */
	public interface OnMusicUIChangedListener {
		void onLoopChanged(int loop);

		void onStateChanged(int state);
	}

	/** Volume 0 to 16, battery 0 to 5. */
	public interface OnGlobalUIChangedListener {
		void onVolumeChanged(int volume, boolean isLong);

		void onModeChanged(int mode);

		void onEQChanged(int eq);

		void onBatteryChanged(int value, boolean isCharging);
	}
}
