package com.valvarel.haierwireless.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 设置项（如语言）的保存
 */
public class PreferencesService {
	private final SharedPreferences preferences;

	public PreferencesService(Context context) {
		preferences = context.getSharedPreferences("settings", Context.MODE_PRIVATE);
	}

	public String getValue(String key, String defValue) {
		return preferences.getString(key, defValue);
	}

	public void save(String key, String value) {
		preferences.edit().putString(key, value).commit();
	}
}
