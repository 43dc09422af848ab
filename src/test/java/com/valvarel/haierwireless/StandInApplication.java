package com.valvarel.haierwireless;

import java.io.IOException;

import standin.AppServer;

/**
 * The app's own start with the server stand-in already answering, as a phone's network is up before
 * an app starts; robolectric.properties names it for the tests and the README's start.
 */
public class StandInApplication extends MyApplication {
	@Override
	public void onCreate() {
		try {
			AppServer.start();
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
		super.onCreate();
	}
}
