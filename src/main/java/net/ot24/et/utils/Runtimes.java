/*
 * Stores the application context from any context passed in; getContext returns null before init.
 */
package net.ot24.et.utils;

import android.content.Context;

/**
 * 运行环境: 保存 Application 的 Context
 */
public class Runtimes {

	private static Context mContext;

	public static void init(Context context) {
		mContext = context.getApplicationContext();
	}

	public static Context getContext() {
		return mContext;
	}
}
