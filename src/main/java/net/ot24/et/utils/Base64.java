/*
 * Encoding runs the platform encoder with the standard alphabet and no line breaks, then swaps
 * each non-padding character for the key character at the same index; decoding swaps back before
 * the platform decoder.
 */
package net.ot24.et.utils;

/**
 * Base64, 64个字符的字母表由 key 给出, '=' 补位
 */
public class Base64 {

	private static final String STANDARD = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789+/";

	public static byte[] encodeToByte(String key, byte[] data) {
		byte[] out = android.util.Base64.encode(data, android.util.Base64.NO_WRAP);
		for (int i = 0; i < out.length; i++) {
			if (out[i] != '=') {
				// key must hold at least 64 characters, or charAt throws.
				out[i] = (byte) key.charAt(STANDARD.indexOf(out[i]));
			}
		}
		return out;
	}

	/**
	 * 不在 key 中的字符被跳过(android.util.Base64 忽略字母表外的字符)
	 */
	public static byte[] decodeFromByte(String key, byte[] data) {
		byte[] in = new byte[data.length];
		for (int i = 0; i < data.length; i++) {
			int index = key.indexOf(data[i]);
			if (data[i] == '=') {
				in[i] = '=';
			} else {
				in[i] = (byte) (index < 0 ? '*' : STANDARD.charAt(index));
			}
		}
		return android.util.Base64.decode(in, android.util.Base64.NO_WRAP);
	}
}
