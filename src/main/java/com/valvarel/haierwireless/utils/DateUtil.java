/*
 * Formats the current moment with a caller-supplied SimpleDateFormat pattern, creating a new
 * formatter in the default locale on every call.
 */
package com.valvarel.haierwireless.utils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class DateUtil {
	/** 按格式返回当前时间 */
	public static String getNowDate(String pattern) {
		return new SimpleDateFormat(pattern, Locale.getDefault()).format(new Date());
	}
}
