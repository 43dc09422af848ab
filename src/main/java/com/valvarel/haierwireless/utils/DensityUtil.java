package com.valvarel.haierwireless.utils;

import android.content.Context;

public class DensityUtil {
	/** 根据手机的分辨率从 dp 的单位 转成为 px(像素) */
	public static int dip2px(Context context, float dpValue) {
		return SystemUtils.dip2px(context, dpValue);
	}
}
