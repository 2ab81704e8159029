package com.norvavik.blepb.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The anti-lost place database: table location, one row a power bank address.
 */
public class DBHelper extends SQLiteOpenHelper {
	private static final String DATABASE_NAME = "location.db";
	private static final int DATABASE_VERSION = 1;

	public DBHelper(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL("CREATE TABLE IF NOT EXISTS location"
				+ "(id INTEGER PRIMARY KEY AUTOINCREMENT, name TEXT, time TEXT,"
				+ " longitude REAL, latitude REAL, address TEXT)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}
}
