package com.valvarel.haierwireless;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.lidroid.xutils.HttpUtils;

import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.concurrent.ThreadPoolExecutor;

import org.robolectric.TestLifecycleApplication;

import standin.AppServer;

/**
 * The app's own start with the server stand-in already answering, as a phone's network is up before
 * an app starts; robolectric.properties names it for the tests and the README's start.
 */
public class StandInApplication extends MyApplication implements TestLifecycleApplication {
	@Override
	public void onCreate() {
		try {
			AppServer.start();
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
		super.onCreate();
	}

	@Override
	public void beforeTest(Method method) {
	}

	@Override
	public void prepareTest(Object test) {
	}

	/** Each answer still on its way reaches the test that asked for it, not the next one. */
	@Override
	public void afterTest(Method method) {
		TestSupport.waitFor(() -> requestsInFlight() == 0 && shadowOf(Looper.getMainLooper()).isIdle());
	}

	private static int requestsInFlight() {
		try {
			Field executor = HttpUtils.class.getDeclaredField("EXECUTOR");
			executor.setAccessible(true);
			return ((ThreadPoolExecutor) executor.get(null)).getActiveCount();
		} catch (ReflectiveOperationException e) {
			throw new AssertionError(e);
		}
	}
}
