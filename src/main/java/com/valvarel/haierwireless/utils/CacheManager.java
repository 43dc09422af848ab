/*
 * Persists serializable objects as one file per key in a cache_manager folder under the app's
 * private files directory, so values survive restarts. init must run before instance(), which
 * otherwise returns null; a later init replaces the instance.
 */
package com.valvarel.haierwireless.utils;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

/**
 * 本地缓存：每个键一个文件，值为序列化的对象，应用重启后仍在
 */
public class CacheManager {
	private static CacheManager instance;
	private final File dir;

	private CacheManager(Context context) {
		dir = new File(context.getApplicationContext().getFilesDir(), "cache_manager");
		dir.mkdirs();
	}

	public static void init(Context context) {
		instance = new CacheManager(context);
	}

	public static CacheManager instance() {
		return instance;
	}

	public Object getObject(String key) {
		File file = new File(dir, key);
		if (!file.exists()) {
			return null;
		}
		try (ObjectInputStream in = new ObjectInputStream(new FileInputStream(file))) {
			return in.readObject();
		} catch (Exception e) {
			return null;
		}
	}

	/** 值为null时清除该键 */
	public void putObject(String key, Object value) {
		File file = new File(dir, key);
		if (value == null) {
			file.delete();
			return;
		}
		// Overwrites any earlier value. If the value is not Serializable or the write fails, the
		// stack trace is only printed and the caller gets no error.
		try (ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(file))) {
			out.writeObject(value);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void put(String key, String value) {
		putObject(key, value);
	}
}
