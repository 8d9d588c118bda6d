/*
 * Stores the app's first-init flag in Settings' preferences, which Settings.init must set up
 * first; a missing flag reads as false.
 */
package net.ot24.et.db;

public class EtSetting {

	static final String ET_APP_FIRST_INIT = "et_app_first_init";

	public static boolean isEtAppFirstInit() {
		return Settings.mPreferences.getBoolean(ET_APP_FIRST_INIT, false);
	}

	public static void setEtAppFirstInit(boolean init) {
		Settings.mPreferences.edit().putBoolean(ET_APP_FIRST_INIT, init).commit();
	}
}
