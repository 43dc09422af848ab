/*
 * Creates and opens the SQLite file that holds remembered devices, one row per saved name, address
 * and type.
 */
package com.valvarel.haierwireless.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * 已连接设备库：表 mydeviceinfo（deviceType "1" 台灯，"2" 音箱）
 */
public class DatabaseHelper extends SQLiteOpenHelper {
	private static final String DB_NAME = "haierwireless.db";
	private static final int DB_VERSION = 1;
	private static DatabaseHelper instance;

	private DatabaseHelper(Context context) {
		super(context, DB_NAME, null, DB_VERSION);
	}

	/**
	 * One shared helper per process, built on the application context so no activity is kept
	 * alive; synchronized so that concurrent first calls create only one helper.
	 */
	public static synchronized DatabaseHelper getInstance(Context context) {
		if (instance == null) {
			instance = new DatabaseHelper(context.getApplicationContext());
		}
		return instance;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL("CREATE TABLE mydeviceinfo (id INTEGER PRIMARY KEY AUTOINCREMENT, "
				+ "deviceName TEXT, deviceAddress TEXT, deviceType TEXT)");
	}

	/**
	 * onUpgrade leaves the tables unchanged, so raising DB_VERSION alone does not change the
	 * schema.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}
}
