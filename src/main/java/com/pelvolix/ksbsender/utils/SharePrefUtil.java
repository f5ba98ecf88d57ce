/*
 * Wraps one private preferences file with typed get and save calls. Each save opens its own editor
 * and commits synchronously, ignoring whether the write succeeded.
 */
package com.pelvolix.ksbsender.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 本地保存的用户信息和设置,都放在同一个SharedPreferences文件里
 */
public class SharePrefUtil {
	/**
	 * Renaming this file name would leave values saved under the old name unread.
	 */
	private static final String SP_NAME = "config";

	private static SharedPreferences getSp(Context context) {
		return context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
	}

	public static String getString(Context context, String key, String defValue) {
		return getSp(context).getString(key, defValue);
	}

	public static void saveString(Context context, String key, String value) {
		getSp(context).edit().putString(key, value).commit();
	}

	/**
	 * Reading a key stored with another type, such as getBoolean on a saved string, throws
	 * ClassCastException.
	 */
	public static boolean getBoolean(Context context, String key, boolean defValue) {
		return getSp(context).getBoolean(key, defValue);
	}

	public static void saveBoolean(Context context, String key, boolean value) {
		getSp(context).edit().putBoolean(key, value).commit();
	}

	public static int getInt(Context context, String key, int defValue) {
		return getSp(context).getInt(key, defValue);
	}

	public static void saveInt(Context context, String key, int value) {
		getSp(context).edit().putInt(key, value).commit();
	}
}
