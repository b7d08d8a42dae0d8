/*
 * Creates and versions the local Userdata.db, which holds the UserData and DeviceData tables whose
 * CREATE statements come from their helper classes.
 */
package com.melreLia.monitor.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DbHelper extends SQLiteOpenHelper {
	public static final int DATABASE_VERSION = 4;
	public static final String DATABASE_NAME = "Userdata.db";
	
	public DbHelper(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL(UserdataDBHelper.createTable());
		db.execSQL(DevicedataDBHelper.createTable());
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Any change of version, up or down, drops both tables and rebuilds them empty, so stored
		// users and devices are lost.
		db.execSQL("DROP TABLE IF EXISTS UserData");
		db.execSQL("DROP TABLE IF EXISTS DeviceData");
		onCreate(db);
	}

	@Override
	public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// A downgrade runs the same drop-and-recreate path instead of the default behaviour, which
		// throws.
		onUpgrade(db, oldVersion, newVersion);
	}
}
