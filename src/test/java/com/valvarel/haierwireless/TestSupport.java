package com.valvarel.haierwireless;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import com.google.gson.Gson;
import com.valvarel.haierwireless.activitys.BaseActivity;
import com.valvarel.haierwireless.location.AddressActivity;
import com.valvarel.haierwireless.beans.UserinfoBean;
import com.valvarel.haierwireless.utils.CacheManager;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import standin.AppServer;

/** Shared by the tests: the server stand-in, logging in, and waiting for answers. */
public final class TestSupport {
	private TestSupport() {
	}

	private static AppServer server;

	/** The server stand-in, as the last freshStart left it. */
	public static AppServer server() {
		return server;
	}

	/**
	 * The server stand-in back at its seed, and the app as a new process has it: logged out, in
	 * Chinese, its static state at its start.
	 */
	public static void freshStart() {
		try {
			server = AppServer.start();
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
		loggedOut();
		MyApplication.isChinese = true;
		ExitApplication.isPageInfoFlush = false;
		AddressActivity.stations.clear();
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

	public static <T extends Activity> T open(Intent intent, Class<T> type) {
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	/** Logs member id in as the app remembers a login (cache key UserinfoBean) and restores it at start. */
	public static UserinfoBean loggedIn(String id) {
		Gson gson = new Gson();
		UserinfoBean bean = gson.fromJson(gson.toJson(server().member(id)), UserinfoBean.class);
		CacheManager.init(RuntimeEnvironment.getApplication());
		CacheManager.instance().putObject("UserinfoBean", bean);
		BaseActivity.uib = bean;
		return bean;
	}

	/**
	 * Runs the main looper, its clock 10 ms further each round, until the condition holds, as
	 * answers arrive from background threads and delayed messages come due.
	 */
	public static void waitFor(BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 10000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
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

	/** Rows of a list, less its header and footer views. */
	public static int rows(ListView list) {
		return list.getAdapter() == null ? 0
				: list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
	}

	/** The text of view id in the row view of position of an adapter view. */
	public static String rowText(AdapterView<?> list, int position, int id) {
		View row = list.getAdapter().getView(position, null, list);
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	public static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	public static void type(Activity activity, int id, String text) {
		((TextView) activity.findViewById(id)).setText(text);
	}

	/** A finger drag on a view from one height to another. */
	public static void drag(View view, float fromY, float toY) {
		view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, fromY, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, 10, (fromY + toY) / 2, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_MOVE, 10, toY, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(0, 30, MotionEvent.ACTION_UP, 10, toY, 0));
		shadowOf(Looper.getMainLooper()).idle();
	}

	public static void click(Activity activity, int id) {
		View view = activity.findViewById(id);
		view.performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}
}
