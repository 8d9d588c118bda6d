/*
 * Null-tolerant string checks: null and "" both count as empty, and two nulls are equal.
 */
package net.ot24.et.utils;

/**
 * 字符串工具, 均可接受 null
 */
public class Strings {

	public static boolean isEmpty(String s) {
		return s == null || s.length() == 0;
	}

	public static boolean notEmpty(String s) {
		return !isEmpty(s);
	}

	public static boolean equals(String a, String b) {
		return a == null ? b == null : a.equals(b);
	}

	public static boolean notEquals(String a, String b) {
		return !equals(a, b);
	}
}
