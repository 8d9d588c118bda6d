/*
 * Keeps debug entries in memory in arrival order, each tagged Call or Http, and hands each new
 * entry to one optional listener as it is logged. getLog joins matching entries and clearLog
 * removes them; a null type means all types. Methods touching the list or the listener are
 * synchronized on the class.
 */
package net.ot24.et.log;

import android.content.Context;
import android.net.TrafficStats;

import java.util.ArrayList;
import java.util.List;

/**
 * 调试日志, 按 LogType 分类保存, DebugActivity 显示
 */
public class LogDebug {

	public enum LogType {
		Call, Http
	}

	public interface LogListener {
		public void addlog(LogType logType, String log);
	}

	static class Entry {
		LogType type;
		String log;

		Entry(LogType type, String log) {
			this.type = type;
			this.log = log;
		}
	}

	static final List<Entry> mLogs = new ArrayList<Entry>();
	static LogListener mListener;

	public static synchronized void log(LogType type, String log) {
		mLogs.add(new Entry(type, log));
		if (mListener != null) {
			mListener.addlog(type, log);
		}
	}

	/**
	 * @param type
	 *            null: 全部
	 * @return 该类型的日志, 以空行分隔
	 */
	public static synchronized String getLog(LogType type) {
		StringBuilder sb = new StringBuilder();
		for (Entry e : mLogs) {
			if (type == null || e.type == type) {
				// Separators go only between entries, so one match gives its text alone and no
				// match gives an empty string.
				if (sb.length() > 0) {
					sb.append("\n\n");
				}
				sb.append(e.log);
			}
		}
		return sb.toString();
	}

	/**
	 * @param type
	 *            null: 全部
	 */
	public static synchronized void clearLog(LogType type) {
		// Walking backward keeps the indices of unchecked entries valid as items are removed.
		for (int i = mLogs.size() - 1; i >= 0; i--) {
			if (type == null || mLogs.get(i).type == type) {
				mLogs.remove(i);
			}
		}
	}

	public static synchronized void setListener(LogListener listener) {
		mListener = listener;
	}

	/**
	 * 记录本应用到目前为止的流量
	 */
	public static void flowLog(Context context) {
		int uid = context.getApplicationInfo().uid;
		log(LogType.Http, "流量: 接收 " + TrafficStats.getUidRxBytes(uid)
				+ " B, 发送 " + TrafficStats.getUidTxBytes(uid) + " B");
	}
}
