/*
 * Parses hex-string frames from a battery device into ProtocalObj, computes their one-byte
 * checksum, and converts between byte arrays and lowercase hex. getInstance creates one shared
 * instance on first call. All methods work on two-character-per-byte hex strings.
 */
package com.valvarel.haierwireless.battery;

import android.util.Log;

import com.example.xxtea.XXTEA;

import java.util.Locale;

public class BLEUtils {
	private static BLEUtils bleUtils = null;

	private BLEUtils() {
	}

	public static BLEUtils getInstance() {
		if (bleUtils == null) {
			bleUtils = new BLEUtils();
		}
		return bleUtils;
	}

	/**
	 * Frame layout is start (2 chars), header (2), data, sum (2), end (2). Each known start and
	 * header pair needs one exact length, otherwise the method returns null; for example
	 * "ae01020304" gives start ae, header 01, data 02, sum 03 and end 04. The sum is split out but
	 * not checked here.
	 */
	public ProtocalObj handleProtocal(String protocal) {

		Log.i("protocal", protocal);
		ProtocalObj obj = null;
		String protocolStart = null;
		String protocolHeader = null;
		String protocolData = null;
		String protocolSum = null;
		String protocolEnd = null;
		// A fresh XXTEA is made on every call; only af/f1 frames use it.
		XXTEA mXxtea = new XXTEA();
		if (protocal != null && protocal.length() >= 4) {
			int len = protocal.length();
			protocolStart = protocal.substring(0, 2);
			protocolHeader = protocal.substring(2, 4);
			if ("ae".equals(protocolStart)) {
				if (len == 10) {
					protocolData = protocal.substring(4, 6);
					protocolSum = protocal.substring(6, 8);
					protocolEnd = protocal.substring(8, 10);
					obj = new ProtocalObj(protocolStart,protocolHeader,protocolData,protocolSum,protocolEnd);
				}
			} else if ("af".equals(protocolStart)) {
				if("f1".equals(protocolHeader)){
					// 40 chars leaves 32 hex chars (16 bytes) of payload, and the decoded result
					// is stored as the data instead of the raw hex.
					if (len == 40) {
						// the payload of this frame is XXTEA-encrypted
						protocolData = mXxtea
								.decodeData(protocal.substring(4, 36));
						protocolSum = protocal.substring(36, 38);
						protocolEnd = protocal.substring(38, 40);
						obj = new ProtocalObj(protocolStart,protocolHeader,protocolData,protocolSum,protocolEnd);
					} 
				}else if("e2".equals(protocolHeader)){
					// e2 frames carry two data bytes (4 hex chars).
					if (len == 12) {
						protocolData = protocal.substring(4, 8);
						protocolSum = protocal.substring(8, 10);
						protocolEnd = protocal.substring(10, 12);
						obj = new ProtocalObj(protocolStart,protocolHeader,protocolData,protocolSum,protocolEnd);
					} 
				}else if("11".equals(protocolHeader)){
					if (len == 10) {
						protocolData = protocal.substring(4, 6);
						protocolSum = protocal.substring(6, 8);
						protocolEnd = protocal.substring(8, 10);
						obj = new ProtocalObj(protocolStart,protocolHeader,protocolData,protocolSum,protocolEnd);
					}
				}else if("61".equals(protocolHeader)){
					// 61 frames carry seven data bytes (14 hex chars).
					if (len == 22) {
						protocolData = protocal.substring(4, 18);
						protocolSum = protocal.substring(18, 20);
						protocolEnd = protocal.substring(20, 22);
						obj = new ProtocalObj(protocolStart,protocolHeader,protocolData,protocolSum,protocolEnd);
					} 
				}
			}
		}
		return obj;
	}

	// checksum: low byte of the sum of the header and all data bytes, as hex
	public String sum(String header, String data) {
		// Example: header "f1" (241) with data "0102" gives 244, so "f4"; header "ff" with data
		// "02" gives 257, so "101" is cut to "01"; a total of 5 becomes "05". data must have an
		// even length, or substring throws.
		int bt = Integer.parseInt(header, 16);
		String protocalSum = "";
		for (int i = 0; i < data.length(); i += 2) {
			String str = data.substring(i, i + 2);
			int it = Integer.parseInt(str, 16);
			bt = bt + it;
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

	public String toHex(byte[] block) {
		String hexits = "0123456789abcdef";
		StringBuffer buf = new StringBuffer();

		for (int i = 0; i < block.length; i++) {

			// The byte is sign-extended to int before the shift, and the 0x0f mask keeps only its
			// high nibble, so 0xAB (-85) still yields "ab".
			buf.append(hexits.charAt((block[i] >>> 4) & 0x0f));
			buf.append(hexits.charAt(block[i] & 0x0f));
		}
		return "" + buf;
	}

	/**
	 * Characters that are not hex digits are skipped; an odd trailing digit becomes the high
	 * nibble of a last byte, so "abc" gives {0xab, 0xc0}. The array is trimmed when characters
	 * were skipped.
	 */
	public byte[] fromHex(String s) {
		String hexits = "0123456789abcdef";
		s = s.toLowerCase(Locale.ENGLISH);
		byte[] b = new byte[(s.length() + 1) / 2];
		int j = 0;
		int nibble = -1;

		for (int i = 0; i < s.length(); i++) {
			int h = hexits.indexOf(s.charAt(i));
			if (h >= 0) {
				if (nibble < 0) {
					nibble = h;
				} else {
					b[j++] = (byte) ((nibble << 4) + h);
					nibble = -1;
				}
			}
		}

		if (nibble >= 0)
			b[j++] = (byte) (nibble << 4);

		if (j < b.length) {
			byte[] b2 = new byte[j];
			System.arraycopy(b, 0, b2, 0, j);
			b = b2;
		}
		Log.i("fromHex", b.toString());
		return b;
	}

}
