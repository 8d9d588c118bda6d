/*
 * Throws IllegalStateException with msg whenever condition is false.
 */
package net.ot24.et.utils;

public class Contract {

	/**
	 * 条件不成立时抛出 IllegalStateException
	 */
	public static void ensure(boolean condition, String msg) {
		if (!condition) {
			throw new IllegalStateException(msg);
		}
	}
}
