// Stand-in for the speaker SDK com.actions.ibluz (not served by any registry): the commands of a
// connected speaker, here the stand-in speaker.
package com.actions.ibluz.manager;

import android.content.Context;

import com.actions.ibluz.factory.IBluzDevice;
import com.actions.ibluz.factory.Speaker;

public class BluzManager {
	private final Speaker speaker;

	public BluzManager(Context context, IBluzDevice device, final BluzManagerData.OnManagerReadyListener listener) {
		speaker = (Speaker) device;
		speaker.post(new Runnable() {
			@Override
			public void run() {
				listener.onReady();
			}
		});
	}

	public IMusicManager getMusicManager(final BluzManagerData.OnManagerReadyListener listener) {
		speaker.post(new Runnable() {
			@Override
			public void run() {
				listener.onReady();
			}
		});
		return speaker;
	}

	public void setVolume(int volume) {
		speaker.setVolume(volume);
	}

	public void setOnGlobalUIChangedListener(BluzManagerData.OnGlobalUIChangedListener listener) {
		speaker.setOnGlobalUIChangedListener(listener);
	}
}
