/*
 * App-supplied hooks given to Et.initLazy: a first-start action and a base URL.
 */
package net.ot24.et.etinterface;

/**
 * 由应用注入的延迟初始化
 */
public interface EtLazy {

	/**
	 * 应用第一次启动时执行一次
	 */
	public void appFirstInit();

	public String getBaseUrl();
}
