/*
 * Wraps the application's shared SQLite helper behind a lazy singleton whose methods are
 * synchronized, so inserts, queries and deletes made through it run one at a time. insert and
 * delete close the database after use, while query leaves it open for the cursor it returns.
 */
package com.raldero.cjx.util;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.raldero.cjx.AppApplication;

public class SQLiteManager {
	private static SQLiteManager instance = null;

	public static synchronized SQLiteManager getInstance() {
		if (instance == null) {
			instance = new SQLiteManager();
		}
		return instance;
	}

	protected synchronized SQLiteDatabase getWritableDB() {
		return AppApplication.mSQLiteHelper.getWritableDatabase();
	}

	public synchronized boolean insert(String table, String nullColumnHack,
			ContentValues values) {
		SQLiteDatabase mSQLiteDatabase = this.getWritableDB();
		long id = mSQLiteDatabase.insert(table, nullColumnHack, values);
		mSQLiteDatabase.close();
		// SQLiteDatabase.insert returns -1 on failure, which maps to false here.
		if (id == -1) {
			return false;
		} else {
			return true;
		}
	}


	public synchronized Cursor query(String sql,
			String[] selectionArgs) {
		SQLiteDatabase mSqLiteDatabase = this.getWritableDB();
		Cursor cursor = mSqLiteDatabase.rawQuery(sql, selectionArgs);
		// An empty result comes back as null. A non-null cursor is already on its first row, so
		// callers should read that row before calling moveToNext.
		if (!cursor.moveToFirst()) {
			cursor.close();
			cursor = null;
		}
		return cursor;
	}

	public synchronized int delete(String table, String whereClause,
			String[] whereArgs) {
		SQLiteDatabase mSqLiteDatabase = this.getWritableDB();
		int num = mSqLiteDatabase.delete(table, whereClause, whereArgs);
		mSqLiteDatabase.close();
		return num;
	}
}
