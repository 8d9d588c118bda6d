/*
 * Default EtLog: one shared instance made on the first getInstance call, which logs each error to
 * the Android log under tag Et with the action name as message.
 */
package net.ot24.et.log;

import android.content.Context;
import android.util.Log;

import net.ot24.et.etinterface.EtLog;

/**
 * 默认日志: 写入 android 日志
 */
public class EtLogBaseImpl implements EtLog {

	private static EtLogBaseImpl instance;

	public static synchronized EtLogBaseImpl getInstance(Context context) {
		if (instance == null) {
			instance = new EtLogBaseImpl();
		}
		return instance;
	}

	@Override
	public void err(LogAction action, Throwable ex) {
		Log.e("Et", action.name(), ex);
	}
}
