/*
 * Holds app-wide values in static fields. onCreate fills some of them once at start: the screen
 * size in pixels, a network state code and a ShakeDetector built on this application; the other
 * statics keep their defaults here. Each instance also keeps a register of tab pages in two
 * parallel lists filled by addTab, plus a current tab index that callers set and read.
 */
package com.lib;

import android.app.Application;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.DisplayMetrics;

import com.lib.utils.ShakeDetector;

import java.util.ArrayList;
import java.util.List;

/**
 * 应用全局信息：版本、缓存目录、网络状态、屏幕尺寸、当前页面、摇一摇、标题栏资源、Tab页
 */
public class BaseApplication extends Application {

	public static String mVersionName = null;
	public static String mCacheDataDir = null;
	/** 0 无网络 1 WIFI 2 移动网络 */
	public static int mNetWorkState = 0;
	public static int mScreenWidth = 0;
	public static int mScreenHeight = 0;
	public static String mCurActivity = null;
	public static ShakeDetector mShakedetector = null;
	/** 标题栏背景，-1 为黑色 */
	public static int titleBarDrawable = -1;
	public static int leftBtnDrawable = 0;
	public static int rightBtnDrawable = 0;

	private int curIndex = 0;
	/**
	 * Same length and order as tabIds: the page at index i belongs to the button id at index i.
	 */
	private List<Class<?>> tabActivitys = new ArrayList<Class<?>>();
	private List<Integer> tabIds = new ArrayList<Integer>();

	@Override
	public void onCreate() {
		super.onCreate();
		DisplayMetrics dm = getResources().getDisplayMetrics();
		mScreenWidth = dm.widthPixels;
		mScreenHeight = dm.heightPixels;
		// Read once at start; nothing in this class updates it when the connection changes.
		mNetWorkState = getNetWorkState();
		mShakedetector = new ShakeDetector(this);
	}

	private int getNetWorkState() {
		ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getActiveNetworkInfo();
		// No active network gives null; a network that is known but not connected also counts as
		// 0.
		if (info == null || !info.isConnected()) {
			return 0;
		}
		// Any connected type other than WIFI, not only mobile, yields 2.
		return info.getType() == ConnectivityManager.TYPE_WIFI ? 1 : 2;
	}

	/**
	 * 注册Tab页
	 * 
	 * @param checkedId
	 *            Tab按钮id
	 * @param activity
	 *            Tab页面
	 */
	protected void addTab(int checkedId, Class<?> activity) {
		tabIds.add(checkedId);
		tabActivitys.add(activity);
	}

	public List<Class<?>> getTabActivitys() {
		return tabActivitys;
	}

	/** Tab按钮id对应的下标，未注册的id为0 */
	public int getTabIndexPosition(int checkedId) {
		// If an id was registered twice, indexOf returns the first registration.
		int index = tabIds.indexOf(checkedId);
		return index < 0 ? 0 : index;
	}

	public void setCurIndex(int index) {
		curIndex = index;
	}

	public int getCurIndex() {
		return curIndex;
	}
}
