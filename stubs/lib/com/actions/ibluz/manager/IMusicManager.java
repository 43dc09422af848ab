// Stand-in for the speaker SDK com.actions.ibluz (not served by any registry): playing from the
// speaker's USB storage.
package com.actions.ibluz.manager;

public interface IMusicManager {
	void play();

	void pause();

	void next();

	void previous();

	/** Plays entry index, counted from 1. */
	void select(int index);

	void setLoopMode(int loop);

	int getPListSize();

	/** Entries from start (counted from 1), count of them, handed to the listener. */
	void getPList(int start, int count, BluzManagerData.OnPListEntryReadyListener listener);

	int getCurrentPosition();

	int getDuration();

	void getLyric(BluzManagerData.OnLyricEntryReadyListener listener);

	void setOnMusicUIChangedListener(BluzManagerData.OnMusicUIChangedListener listener);

	void setOnMusicEntryChangedListener(BluzManagerData.OnMusicEntryChangedListener listener);
}
