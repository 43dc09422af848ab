/*
 * Reads and writes booleans and strings in one private SharedPreferences file that every instance
 * opens by the same name. Reads return the default when the key is absent, and writes use commit,
 * which saves synchronously before returning.
 */
package com.valvarel.haierwireless.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 首选项读写
 */
public class ShrfUtils {
	private final SharedPreferences shrf;

	public ShrfUtils(Context context) {
		shrf = context.getSharedPreferences("haierwireless", Context.MODE_PRIVATE);
	}

	public boolean readFlag(String key, boolean defValue) {
		return shrf.getBoolean(key, defValue);
	}

	public void writeFlag(String key, boolean value) {
		shrf.edit().putBoolean(key, value).commit();
	}

	public String readOut(String key, String defValue) {
		return shrf.getString(key, defValue);
	}

	public void writeInto(String key, String value) {
		shrf.edit().putString(key, value).commit();
	}
}
