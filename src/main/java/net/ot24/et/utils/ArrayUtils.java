/*
 * True for a null or zero-length byte array.
 */
package net.ot24.et.utils;

public class ArrayUtils {

	public static boolean isEmpty(byte[] array) {
		return array == null || array.length == 0;
	}
}
