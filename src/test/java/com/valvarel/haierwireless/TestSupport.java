package com.valvarel.haierwireless;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import com.google.gson.Gson;
import com.valvarel.haierwireless.activitys.BaseActivity;
import com.valvarel.haierwireless.beans.UserinfoBean;
import com.valvarel.haierwireless.utils.CacheManager;

import java.util.function.BooleanSupplier;

import standin.AppServer;

/** Shared by the tests: the server stand-in, logging in, and waiting for answers. */
public final class TestSupport {
	private TestSupport() {
	}

	public static AppServer server() {
		try {
			return AppServer.start();
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	/** Logged out, as on a fresh install. */
	public static void loggedOut() {
		CacheManager.init(RuntimeEnvironment.getApplication());
		CacheManager.instance().putObject("UserinfoBean", null);
		BaseActivity.uib = null;
	}

	public static <T extends Activity> T open(Class<T> type) {
		return Robolectric.buildActivity(type).setup().get();
	}

	/** Logs member id in the way the app remembers a login: the cache key UserinfoBean. */
	public static UserinfoBean loggedIn(String id) {
		Gson gson = new Gson();
		UserinfoBean bean = gson.fromJson(gson.toJson(server().member(id)), UserinfoBean.class);
		CacheManager.init(RuntimeEnvironment.getApplication());
		CacheManager.instance().putObject("UserinfoBean", bean);
		BaseActivity.uib = null;
		return bean;
	}

	/** Runs the main looper until the condition holds, as answers arrive from background threads. */
	public static void waitFor(BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 10000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean())
				return;
			if (System.currentTimeMillis() > end)
				throw new AssertionError("timed out waiting");
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
	}

	public static void click(Activity activity, int id) {
		View view = activity.findViewById(id);
		view.performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}
}
