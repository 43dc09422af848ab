/*
 * Thin string-setting wrapper over ShrfUtils: getValue returns the stored string or the given
 * default, and save writes it at once.
 */
package com.valvarel.haierwireless.utils;

import android.content.Context;

/**
 * 设置项（如语言）的保存，存在首选项里
 */
public class PreferencesService {
	private final ShrfUtils shrf;

	public PreferencesService(Context context) {
		shrf = new ShrfUtils(context);
	}

	public String getValue(String key, String defValue) {
		return shrf.readOut(key, defValue);
	}

	public void save(String key, String value) {
		shrf.writeInto(key, value);
	}
}
