/*
 * Error-logging hook taking an action tag and the throwable; Et.initLog installs one.
 */
package net.ot24.et.etinterface;

public interface EtLog {

	public enum LogAction {
		systemOverException
	}

	public void err(LogAction action, Throwable ex);
}
