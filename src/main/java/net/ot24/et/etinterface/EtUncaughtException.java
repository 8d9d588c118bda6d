/*
 * Has no effect until init is called; init saves whatever default handler is installed at that
 * moment, replaces it with this object, and keeps the context that handleException later receives.
 */
package net.ot24.et.etinterface;

import android.content.Context;

/**
 * 未捕获异常处理: init 后成为默认处理者, handleException 返回 false 时交给原来的处理者
 */
public abstract class EtUncaughtException implements Thread.UncaughtExceptionHandler {

	private Context mContext;
	private Thread.UncaughtExceptionHandler mDefaultHandler;

	public void init(Context context) {
		mContext = context;
		mDefaultHandler = Thread.getDefaultUncaughtExceptionHandler();
		Thread.setDefaultUncaughtExceptionHandler(this);
	}

	@Override
	public void uncaughtException(Thread thread, Throwable ex) {
		// If no default handler existed before init, an exception that handleException declines
		// goes no further.
		if (!handleException(mContext, ex) && mDefaultHandler != null) {
			mDefaultHandler.uncaughtException(thread, ex);
		}
	}

	/**
	 * @return true: 已处理
	 */
	protected abstract boolean handleException(Context context, Throwable ex);
}
