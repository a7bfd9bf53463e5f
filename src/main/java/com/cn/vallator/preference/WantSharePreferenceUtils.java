package com.cn.vallator.preference;

import android.content.SharedPreferences;

public class WantSharePreferenceUtils {
	private static SharedPreferences mPreference;

	public static void init(SharedPreferences pref) {
		mPreference = pref;
	}

	/***
	 * 存入value
	 * 
	 * @param key
	 * @param values
	 */
	public static void putString(SharedPreferences.Editor editor,
			final String key, final String values) {
		// commit writes to disk synchronously on the calling thread, and its result is ignored.
		editor.putString(key, values).commit();
	}

	/***
	 * 存入value
	 * 
	 * @param key
	 * @param values
	 */
	public static void putBoolean(SharedPreferences.Editor editor,
			final String key, final boolean values) {
		editor.putBoolean(key, values).commit();
	}

	/***
	 * 存入value
	 * 
	 * @param key
	 * @param values
	 */
	public static void putInteger(SharedPreferences.Editor editor,
			final String key, final int values) {
		editor.putInt(key, values).commit();
	}

	/***
	 * 取出value
	 * 
	 * @param key
	 * @param defValue
	 */
	public static String getString(final SharedPreferences sharedPreferences,
			final String key, final String defValue) {
		// defValue is returned only when the key is absent. A stored value of another type makes
		// SharedPreferences throw ClassCastException.
		return sharedPreferences.getString(key, defValue);
	}

	/**
	 * 取出value
	 * 
	 * @param key
	 * @param defValue
	 */
	public static boolean getBoolean(
			final SharedPreferences sharedPreferences,
			final String key, final boolean defValue) {
		return sharedPreferences.getBoolean(key, defValue);
	}

	/**
	 * 获得int
	 * 
	 * @param key
	 * @param defValue
	 */
	public static int getInteger(final SharedPreferences sharedPreferences,
			final String key, final int defValue) {
		return sharedPreferences.getInt(key, defValue);
	}
}
