/*
 * Creates tb_location the first time the database is opened; the database name and version come
 * from the caller. onUpgrade does nothing, so raising the version leaves the existing table as it
 * is.
 */
package com.milerio.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/** Opens db_staccato; tb_location keeps the location fixes, read back by column index. */
public class MySqliteOpenHelper extends SQLiteOpenHelper {

	public MySqliteOpenHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
		super(context, name, factory, version);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// Index-based reads depend on this column order: _id, str_androidId, str_location,
		// latitude, longitude.
		db.execSQL("create table tb_location(_id integer primary key autoincrement, str_androidId text, str_location text, latitude text, longitude text)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}
}
