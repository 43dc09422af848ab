/*
 * Hex helpers for the light protocol, plus one UI helper. sum makes the checksum byte, the two
 * converters move between byte arrays and hex text, getCurrentTimeStringToHex gives the clock
 * fields for the status query, and openProtocalPage shows the user agreement in a popup.
 */
package com.valvarel.haierwireless.control;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.PopupWindow;

import com.valvarel.haierwireless.R;

import java.util.Calendar;
import java.util.Locale;

public class HaierLightUtils {

	/**
	 * Adds each argument as a hex number and keeps the last two hex digits, which is the total
	 * modulo 256. "aa","11","ff" gives 170+17+255=442=0x1ba and returns "ba". With no arguments
	 * the result is "00".
	 */
	public static String sum(String... params) {
		String protocalSum = "";
		int bt = 0;
		for (int i = 0; i < params.length; i++) {
			bt += (Integer.parseInt(params[i], 16));

		}
		String tmp = Integer.toHexString(bt);
		if (tmp.length() > 2) {
			protocalSum = tmp.substring(tmp.length() - 2, tmp.length());
		} else if (tmp.length() == 2) {
			protocalSum = tmp;
		} else {
			protocalSum = "0" + tmp;
		}
		return protocalSum;
	}

	
	/**
	 * byte转换为Hex字符串
	 */
	public static String fromBytetoHex(byte[] block) {
		String hexits = "0123456789abcdef";
		StringBuffer buf = new StringBuffer();
		for (int i = 0; i < block.length; i++) {
			// The byte is sign-extended to int before the shift, so the mask is needed to get a
			// value from 0 to 15.
			buf.append(hexits.charAt((block[i] >>> 4) & 0xF)); // high nibble
			buf.append(hexits.charAt(block[i] & 0xF)); // low nibble
		}
		return "" + buf;
	}

	
	/**
	 * 把Hex字符串转换成byte[]
	 */
	public static byte[] fromHexToByte(String s) {
		String hexits = "0123456789abcdef";
		byte[] b;
		String s1;
		int i, j, h, nibble;
		s1 = s.toLowerCase(Locale.ENGLISH); // make case insensitive
		b = new byte[(s1.length() + 1) / 2]; // allocate answer
		nibble = -1; // first nibble is empty
		j = 0;
		for (i = 0; i < s1.length(); i++) {
			// Characters that are not hex digits are skipped, so "ff aa" and "ffaa" both give two
			// bytes.
			h = hexits.indexOf(s1.charAt(i));
			if (h >= 0) {
				if (nibble < 0) nibble = h;
				else { // have nibble already, so output byte
					b[j++] = (byte) ((nibble << 4) + h);
					nibble = -1; // and start a new byte
				}
			}
		}
		// Functional completeness for nibble -- output last nibble if any
		if (nibble >= 0) b[j++] = (byte) (nibble << 4);
		// The array was sized as if every character were a hex digit; when some were skipped, it
		// is cut down to the j bytes written.
		if (j < b.length) {
			byte[] b2 = new byte[j];
			System.arraycopy(b, 0, b2, 0, j);
			b = b2;
		}
		return b;
	}

	public static String[] getCurrentTimeStringToHex() {
		// Uses the device's default time zone. HOUR_OF_DAY runs 0 to 23, so each field fits in two
		// hex digits.
		final Calendar c = Calendar.getInstance();
		int mHour = c.get(Calendar.HOUR_OF_DAY);
		int mMinute = c.get(Calendar.MINUTE);
		int mSec = c.get(Calendar.SECOND);
		String _mHour = Integer.toHexString(mHour);
		String _mMinute = Integer.toHexString(mMinute);
		String _mSec = Integer.toHexString(mSec);
		if(_mHour.length() != 2)_mHour = "0" + _mHour;
		if(_mMinute.length() != 2)_mMinute = "0" + _mMinute;
		if(_mSec.length() != 2)_mSec = "0" + _mSec;
		String[] local = { _mHour, _mMinute, _mSec };
		return local;

	}

	
	/**
	 * 打开用户协议窗体
	 * 
	 * @param mActivity
	 * @param parentView
	 *            父窗体
	 */
	public static void openProtocalPage(Activity mActivity, View parentView) {
		View layout = LayoutInflater.from(mActivity).inflate(
				R.layout.haierlight_protocal, null);
		final PopupWindow mPopupWindow = new PopupWindow(layout,
				LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
		// A fully transparent background, so only the inflated layout shows; focusable lets the
		// popup take input while it is shown.
		ColorDrawable dw = new ColorDrawable(0);
		mPopupWindow.setBackgroundDrawable(dw);
		mPopupWindow.setFocusable(true);
		Button mbutton = (Button) layout.findViewById(R.id.user_tab_protocal_pop_ok);
		mbutton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				mPopupWindow.dismiss();
			}
		});
		mPopupWindow.showAtLocation(parentView, Gravity.CENTER, 0, 0);
	}
}
