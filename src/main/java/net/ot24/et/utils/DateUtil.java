/*
 * Formats date with a fresh SimpleDateFormat on each call, in the default locale.
 */
package net.ot24.et.utils;

import java.text.SimpleDateFormat;
import java.util.Date;

public class DateUtil {

	public static String DateToStr(String pattern, Date date) {
		return new SimpleDateFormat(pattern).format(date);
	}
}
