/*
 * Holds one eagerly created EtUiMar instance, returned by getInstance.
 */
package net.ot24.et.ui.base;

public class EtUiMar {

	private static final EtUiMar instance = new EtUiMar();

	public static EtUiMar getInstance() {
		return instance;
	}
}
