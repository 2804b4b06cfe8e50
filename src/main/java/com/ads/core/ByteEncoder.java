package com.ads.core;

public class ByteEncoder {

	/**
	 * Writes each byte as unsigned digits in the radix, padded with leading zeros to the width of 0xff.
	 */
	public static String encode(final byte[] bytes, final int radix) {
		final int width = Integer.toString(0xff, radix).length();
		final StringBuilder sb = new StringBuilder();
		for (final byte b : bytes) {
			final String digits = Integer.toString(b & 0xff, radix);
			for (int i = digits.length(); i < width; i++) {
				sb.append('0');
			}
			sb.append(digits);
		}
		return sb.toString();
	}
}
