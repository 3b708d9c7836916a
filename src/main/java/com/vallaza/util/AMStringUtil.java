package com.vallaza.util;

/**
 * Turns bytes into hexadecimal text and back.
 */
public class AMStringUtil {

	private static final char[] HEX_DIGITS = "0123456789abcdef".toCharArray();

	/**
	 * @param bytes the bytes
	 * @return two lower case hex digits a byte
	 */
	public static String byteArray2Hex(byte[] bytes) {
		StringBuilder hex = new StringBuilder(bytes.length * 2);
		for (byte b : bytes) {
			hex.append(HEX_DIGITS[(b >> 4) & 0x0f]).append(HEX_DIGITS[b & 0x0f]);
		}
		return hex.toString();
	}

	/**
	 * @param hex two hex digits a byte, in either case
	 * @return the bytes
	 */
	public static byte[] hexToByteArray(String hex) {
		byte[] bytes = new byte[hex.length() / 2];
		for (int i = 0; i < bytes.length; i++) {
			bytes[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
		}
		return bytes;
	}
}
