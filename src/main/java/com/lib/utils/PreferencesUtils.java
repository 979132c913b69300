/*
 * Static getters and setters for string and int values in a named private SharedPreferences file.
 * Each call looks the file up again by name, so nothing is held between calls.
 */
package com.lib.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * SharedPreferences读写，按文件名和键
 */
public class PreferencesUtils {

	public static String getStringPreference(Context context, String name, String key, String defValue) {
		// Returns defValue when the key is missing. A key stored with another type makes
		// SharedPreferences throw ClassCastException.
		return context.getSharedPreferences(name, Context.MODE_PRIVATE).getString(key, defValue);
	}

	public static void setStringPreferences(Context context, String name, String key, String value) {
		SharedPreferences.Editor editor = context.getSharedPreferences(name, Context.MODE_PRIVATE).edit();
		editor.putString(key, value);
		// commit writes to disk before returning and blocks the calling thread. Its success result
		// is dropped.
		editor.commit();
	}

	public static int getIntPreference(Context context, String name, String key, int defValue) {
		return context.getSharedPreferences(name, Context.MODE_PRIVATE).getInt(key, defValue);
	}

	public static void setIntPreferences(Context context, String name, String key, int value) {
		SharedPreferences.Editor editor = context.getSharedPreferences(name, Context.MODE_PRIVATE).edit();
		editor.putInt(key, value);
		editor.commit();
	}
}
