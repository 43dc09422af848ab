/*
 * Process-wide registry of opened activities, so that exit() can finish all of them at once.
 */
package com.valvarel.haierwireless;

import android.app.Activity;

import java.util.LinkedList;
import java.util.List;

/**
 * 记录打开的Activity，退出应用时一并关闭
 */
public class ExitApplication {
	private static ExitApplication instance;
	/** 个人信息变更后，用户中心需要刷新 */
	public static boolean isPageInfoFlush = false;
	private final List<Activity> activityList = new LinkedList<Activity>();

	private ExitApplication() {
	}

	public static ExitApplication getInstanse() {
		if (instance == null) {
			instance = new ExitApplication();
		}
		return instance;
	}

	public void addActivity(Activity activity) {
		activityList.add(activity);
	}

	/**
	 * Finishes activities in the order they were added, then empties the list, so activities added
	 * afterwards form a new set.
	 */
	public void exit() {
		for (Activity activity : activityList) {
			activity.finish();
		}
		activityList.clear();
	}
}
