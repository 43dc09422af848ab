/*
 * Decodes an image file in two passes: first only its bounds, then the pixels at a power-of-two
 * sample size that brings the longer side to at most 800.
 */
package com.valvarel.haierwireless.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

public class MyBitmapUtils {
	private static final int MAX_SIDE = 800;

	/** 解码图片文件，过大时按2的幂缩小 */
	public static Bitmap decodeUriAsBitmapFine(String path, Bitmap.Config config) {
		BitmapFactory.Options opts = new BitmapFactory.Options();
		opts.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, opts);
		int sample = 1;
		// Example: 3000x2000 tries 1 (3000), 2 (1500), then 4 (750), so the image decodes at about
		// 750x500.
		while (Math.max(opts.outWidth, opts.outHeight) / sample > MAX_SIDE) {
			sample *= 2;
		}
		opts = new BitmapFactory.Options();
		opts.inSampleSize = sample;
		opts.inPreferredConfig = config;
		return BitmapFactory.decodeFile(path, opts);
	}
}
