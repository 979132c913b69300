package com.umeng.analytics;

import android.content.Context;

/**
 * Stand-in for the statistics service's client: the app reports each screen's resume and pause;
 * here nothing is sent.
 */
public class MobclickAgent {

	public static void onResume(Context context) {
	}

	public static void onPause(Context context) {
	}
}
