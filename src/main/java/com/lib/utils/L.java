/*
 * Logging wrappers over android.util.Log whose debug and error output are switched by two
 * compile-time flags.
 */
package com.lib.utils;

import android.util.Log;

/**
 * 日志，经android.util.Log输出
 */
public class L {
	/**
	 * Both flags are constants, so setting one to false turns its calls into no-ops.
	 */
	public static final boolean DEBUG = true;
	public static final boolean ERROR = true;

	public static void d(String tag, String msg) {
		if (DEBUG) {
			Log.d(tag, msg);
		}
	}

	public static void e(String tag, String msg) {
		if (ERROR) {
			Log.e(tag, msg);
		}
	}

	public static void e(String tag, String msg, Throwable tr) {
		if (ERROR) {
			Log.e(tag, msg, tr);
		}
	}
}
