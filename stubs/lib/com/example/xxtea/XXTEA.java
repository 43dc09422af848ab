// Replacement for com.example.xxtea.XXTEA (not served by any registry): real XXTEA (Corrected
// Block TEA) decryption of a hex block, words little-endian. Its source's key is not known here, so
// KEY below stands in for it.
package com.example.xxtea;

public class XXTEA {
	private static final int DELTA = 0x9E3779B9;
	private static final byte[] KEY = "StandInXXTEAKey!".getBytes();

	/** Decrypts the block given as hex (a whole number of 32-bit words) and returns it as hex. */
	public String decodeData(String hex) {
		byte[] data = new byte[hex.length() / 2];
		for (int i = 0; i < data.length; i++)
			data[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
		int[] v = toInts(data);
		decrypt(v, toInts(KEY));
		StringBuilder out = new StringBuilder();
		for (int i = 0; i < v.length * 4; i++)
			out.append(String.format("%02x", (v[i >>> 2] >>> ((i & 3) << 3)) & 0xff));
		return out.toString();
	}

	private static int[] toInts(byte[] b) {
		int[] v = new int[b.length / 4];
		for (int i = 0; i < b.length; i++)
			v[i >>> 2] |= (b[i] & 0xff) << ((i & 3) << 3);
		return v;
	}

	private static int mx(int sum, int y, int z, int p, int e, int[] k) {
		return (((z >>> 5) ^ (y << 2)) + ((y >>> 3) ^ (z << 4))) ^ ((sum ^ y) + (k[(p & 3) ^ e] ^ z));
	}

	private static void decrypt(int[] v, int[] k) {
		int n = v.length;
		int rounds = 6 + 52 / n;
		int sum = rounds * DELTA;
		int y = v[0], z;
		while (rounds-- > 0) {
			int e = (sum >>> 2) & 3;
			for (int p = n - 1; p > 0; p--) {
				z = v[p - 1];
				y = v[p] -= mx(sum, y, z, p, e, k);
			}
			z = v[n - 1];
			y = v[0] -= mx(sum, y, z, 0, e, k);
			sum -= DELTA;
		}
	}
}
