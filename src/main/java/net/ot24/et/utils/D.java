/*
 * i joins its arguments into one info line under tag Et only when DEBUG_LOG is set; t shows a
 * short toast; stack traces render one element per line.
 */
package net.ot24.et.utils;

import android.content.Context;
import android.util.Log;
import android.widget.Toast;

import net.ot24.et.EtBuildConfig;

/**
 * 调试工具: 日志(仅在 EtBuildConfig.DEBUG_LOG 时输出)与 Toast
 */
public class D {

	private static final String TAG = "Et";

	public static void i(Object... objs) {
		if (EtBuildConfig.DEBUG_LOG) {
			StringBuilder sb = new StringBuilder();
			for (Object o : objs) {
				// A null argument appends as null, and the line ends with a trailing space.
				sb.append(o).append(' ');
			}
			Log.i(TAG, sb.toString());
		}
	}

	public static void t(Context context, String msg) {
		Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
	}

	/**
	 * 堆栈, 每行一个元素
	 */
	public static String getStackTraceElements(StackTraceElement[] elements) {
		StringBuilder sb = new StringBuilder();
		for (StackTraceElement e : elements) {
			sb.append(e.toString()).append('\n');
		}
		return sb.toString();
	}
}
