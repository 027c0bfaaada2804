package com.zoho.creator.customerportal;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The database file of the offline records. RecordsDBHelper creates its tables itself (each with
 * IF NOT EXISTS), so opening the file needs no schema here.
 */
public class RecordsDataBaseStorage extends SQLiteOpenHelper {

	private static final String DATABASE_NAME = "zcrecords.db";
	private static final int DATABASE_VERSION = 1;

	public RecordsDataBaseStorage(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}
}
