/*
 * Assorted helpers reached through a lazily created singleton: short toasts, device and app
 * identifiers, a text-length count, random file names, JPEG recompression and a browser check.
 */
package com.valvarel.haierwireless.utils;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.Settings;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Random;

public class Tools {
	private static Tools instance;

	private Tools() {
	}

	public static Tools getInstance() {
		// The instance is created on the first call; later calls return the same one.
		if (instance == null) {
			instance = new Tools();
		}
		return instance;
	}

	public void toastShort(Context context, int resId) {
		Toast.makeText(context, resId, Toast.LENGTH_SHORT).show();
	}

	public void toastShort(Context context, String text) {
		Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
	}

	/** 设备唯一标识 */
	public String getAndroidUniqueId(Context context) {
		return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
	}

	/** 当前版本名 */
	public String getVersion(Context context) {
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			// An unknown package name yields an empty string rather than an exception.
			return "";
		}
	}

	/** 字数：汉字算一个字，英文字母和数字算半个字 */
	public long calculateLength(String text) {
		double len = 0;
		for (int i = 0; i < text.length(); i++) {
			int c = text.charAt(i);
			// Characters 1 to 126 count a half and every other character counts one, then the sum
			// is rounded half up. "ab中" gives 2, "a中" gives 1.5 rounded to 2, and an empty string
			// gives 0.
			len += (c > 0 && c < 127) ? 0.5 : 1;
		}
		return Math.round(len);
	}

	/** 8位随机字母数字，用作文件名 */
	public String getRandomString() {
		String chars = "abcdefghijklmnopqrstuvwxyz0123456789";
		// Each of the 8 positions has 36 possible characters, and a new Random is created on every
		// call.
		Random random = new Random();
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < 8; i++) {
			sb.append(chars.charAt(random.nextInt(chars.length())));
		}
		return sb.toString();
	}

	/** 把图片压缩为JPEG写入文件 */
	public void compressBmpToFile(String srcPath, File file) {
		Bitmap bmp = BitmapFactory.decodeFile(srcPath);
		// A source that cannot be decoded leaves the target file untouched, and write errors are
		// only printed. The JPEG quality of 80 is on the 0 to 100 scale.
		if (bmp == null) {
			return;
		}
		try (FileOutputStream out = new FileOutputStream(file)) {
			bmp.compress(Bitmap.CompressFormat.JPEG, 80, out);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/** 是否装有浏览器 */
	public boolean hasBrowser(Context context) {
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://"));
		// True when at least one activity can handle viewing an http URI.
		return !context.getPackageManager().queryIntentActivities(intent, 0).isEmpty();
	}
}
