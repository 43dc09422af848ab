/*
 * Small static helpers for the speaker screens: time formatting, files in the app's external
 * private directory, storage state checks and short toasts. Every helper except showTime relies on
 * context having been set.
 */
package com.valvarel.haierwireless.control;

import android.content.Context;
import android.os.Environment;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Locale;

/**
 * 音箱界面的工具：时间格式、歌词文件（应用的外部私有目录）和提示
 */
public class HaierReaderUtils {
	/** 由 HaierReaderActivity 设置 */
	static Context context;

	/** 毫秒转为 "分:秒" */
	public static String showTime(int ms) {
		// Whole seconds only, and minutes are not wrapped into hours: 125000 ms gives "02:05", and
		// 3723000 ms gives "62:03".
		int seconds = ms / 1000;
		return String.format(Locale.US, "%02d:%02d", seconds / 60, seconds % 60);
	}

	public static void createExternalStoragePrivateFile(String name, byte[] data) {
		try (FileOutputStream out = new FileOutputStream(new File(context.getExternalFilesDir(null), name))) {
			out.write(data);
		} catch (IOException e) {
			// A failed write is only logged, so the caller gets no signal.
			e.printStackTrace();
		}
	}

	public static boolean hasExternalStoragePrivateFile(String name) {
		return new File(context.getExternalFilesDir(null), name).exists();
	}

	/** {外存可读, 外存可写} */
	public static boolean[] checkExternalStorageAvailable() {
		String state = Environment.getExternalStorageState();
		boolean writeable = Environment.MEDIA_MOUNTED.equals(state);
		// A mounted volume gives {true, true}, a read-only one {true, false}, and any other state
		// {false, false}.
		return new boolean[] { writeable || Environment.MEDIA_MOUNTED_READ_ONLY.equals(state), writeable };
	}

	public static void displayToast(int resId) {
		Toast.makeText(context, resId, Toast.LENGTH_SHORT).show();
	}
}
