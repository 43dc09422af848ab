// Stand-in for the speaker SDK com.actions.ibluz (not served by any registry): hands out the link
// to a speaker, here the stand-in speaker itself.
package com.actions.ibluz.factory;

import android.content.Context;

public class BluzDeviceFactory {

	public static IBluzDevice getDevice(Context context) {
		return new Speaker();
	}
}
