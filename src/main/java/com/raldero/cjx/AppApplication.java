/*
 * Runs once at process start. It fills BaseApplication's shared fields with the version name, an
 * external-storage cache path and the title-bar drawables. It then registers five tab buttons with
 * their activities and creates the helper for the favorites database. mSQLiteHelper is static and
 * stays null until onCreate has run.
 */
package com.raldero.cjx;

import android.content.Context;
import android.content.pm.PackageManager;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Environment;

import com.lib.BaseApplication;
import com.raldero.cjx.tab.more.MoreActivity;
import com.raldero.cjx.tab.recommend.RecommendTabActivity;
import com.raldero.cjx.tab.topprice.TopPriceTabActivity;
import com.raldero.cjx.tab.uploadprice.UploadPriceActivity;
import com.raldero.cjx.tab.viewprice.ViewPriceTabActivity;
import com.raldero.cjx.util.C;

/**
 * 应用入口：版本名、缓存目录、标题栏资源、Tab页、收藏数据库
 */
public class AppApplication extends BaseApplication {

	public static SQLiteOpenHelper mSQLiteHelper = null;

	@Override
	public void onCreate() {
		super.onCreate();
		try {
			// If the package lookup fails, mVersionName keeps whatever value it already had.
			mVersionName = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
		}
		mCacheDataDir = Environment.getExternalStorageDirectory().getAbsolutePath() + C.M_CACHE;
		titleBarDrawable = R.drawable.titlebar_bg;
		leftBtnDrawable = R.drawable.common_title_bar_back_btn_selector;
		rightBtnDrawable = R.drawable.common_title_bar_btn_selector;
		// Each call pairs a radio button id with an activity class.
		addTab(R.id.rd_view, ViewPriceTabActivity.class);
		addTab(R.id.rd_upload, UploadPriceActivity.class);
		addTab(R.id.rd_top, TopPriceTabActivity.class);
		addTab(R.id.rd_recommend, RecommendTabActivity.class);
		addTab(R.id.rd_more, MoreActivity.class);
		// Creating the helper does not open the database. The file and table are made on the first
		// getReadableDatabase or getWritableDatabase call.
		mSQLiteHelper = new SQLiteHelper(this);
	}

	private static class SQLiteHelper extends SQLiteOpenHelper {

		public SQLiteHelper(Context context) {
			// This is version 1. onCreate runs only when the database file does not yet exist, so
			// a change to the table reaches existing installs only through onUpgrade after raising
			// this number.
			super(context, C.MAPPNAME + ".db", null, 1);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			// The table has an autoincrement _id, then one integer column, five text columns and a
			// final real column, all named by constants of C.
			db.execSQL("create table " + C.TABLE_FAVORITE + " (_id integer primary key autoincrement, "
					+ C.FAVORITE_ID + " integer, " + C.FAVORITE_MODELNAME + " text, "
					+ C.FAVORITE_PICURL + " text, " + C.FAVORITE_PURCITYNAME + " text, "
					+ C.FAVORITE_PURDATE + " text, " + C.FAVORITE_SERIESNAME + " text, "
					+ C.FAVORITE_TOTALPRICE + " real)");
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		}
	}
}
