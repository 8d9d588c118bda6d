/*
 * One shared holder of a Class-to-object map; initMap replaces the whole map, keeping the caller's
 * map object itself, and a null argument gives a fresh empty map.
 */
package net.ot24.et.ui.base;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

/**
 * class 映射: 应用用自己的类替换框架的类
 */
@SuppressWarnings("rawtypes")
public class AopClass {

	private static final AopClass instance = new AopClass();

	public static AopClass getInstance() {
		return instance;
	}

	Map<Class, Object> mClassMap = new HashMap<Class, Object>();

	/**
	 * @param classMap
	 *            null: 清空
	 */
	public void initMap(Context context, Map<Class, Object> classMap) {
		mClassMap = classMap == null ? new HashMap<Class, Object>() : classMap;
	}
}
