/*
 * Records an uncaught throwable by appending a timestamped block (build version, channel, base
 * URL, exception text and stack trace) to a hidden per-package log file on external storage, then
 * passing it to the app logger.
 */
package net.ot24.et.exception;

import android.content.Context;
import android.os.Environment;

import java.io.File;
import java.util.Date;

import net.ot24.et.Et;
import net.ot24.et.EtBuildConfig;
import net.ot24.et.etinterface.EtLog;
import net.ot24.et.etinterface.EtUncaughtException;
import net.ot24.et.utils.D;
import net.ot24.et.utils.DateUtil;
import net.ot24.et.utils.FileUtil;

public class EtBaseUncaughtException extends EtUncaughtException {

	@Override
	protected boolean handleException(Context context, Throwable ex) {
		// Any failure while writing or logging is only printed and never rethrown, and the method
		// returns false in every case.
		try {
			// 日志部分,将异常写进日志文件
			File file = new File(Environment.getExternalStorageDirectory(), "."
					+ context.getPackageName() + "/UncaughtException.log");
			FileUtil.writeTxtFile(
					file,
					true,
					(DateUtil.DateToStr("yyyy-MM-dd HH:mm:ss", new Date())
							+ "\nVER:" + EtBuildConfig.VER + "\nCHANNEL:"
							+ EtBuildConfig.CHANNEL + "\nBaseUrl:"
							+ Et.Lazy.getBaseUrl() + "\n" + ex.toString() + ":"
							+ ex.getMessage() + "\n" + D
								.getStackTraceElements(ex.getStackTrace()) + "\n\n"));

			Et.Log.err(EtLog.LogAction.systemOverException, ex);

		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}
}
