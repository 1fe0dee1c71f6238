/*
 * Stand-in for Sugar ORM's early application base class (the version the app was written
 * against is not served): it opens the app's SQLite database that SugarRecord stores into.
 */
package com.orm;

import android.app.Application;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class SugarAppNoIncrediLib extends Application {

	static SugarAppNoIncrediLib application;
	static SQLiteDatabase database;

	@Override
	public void onCreate() {
		super.onCreate();
		application = this;
		// Tables are made by SugarRecord when a record class is first used.
		database = new SQLiteOpenHelper(this, "sugar.db", null, 1) {
			@Override
			public void onCreate(SQLiteDatabase db) {
			}

			@Override
			public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			}
		}.getWritableDatabase();
	}
}
