/*
 * init opens the private preferences file named by NAME; until it runs, mPreferences is null for
 * readers such as EtSetting.
 */
package net.ot24.et.db;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 框架的设置, 保存在 SharedPreferences
 */
public class Settings {

	static final String NAME = "et_settings";

	static SharedPreferences mPreferences;

	public static void init(Context ctx) {
		mPreferences = ctx.getSharedPreferences(NAME, Context.MODE_PRIVATE);
	}
}
