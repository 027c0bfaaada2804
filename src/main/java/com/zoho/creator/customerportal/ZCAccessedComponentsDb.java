/*
 * An SQLite helper for one table that records components the user has opened. Each row holds the
 * app and component names and link names, the owner, the component type, an access count and the
 * last access time. The static getters return the table and column names, so code elsewhere builds
 * its queries against the same strings. When the version changes, the table is dropped and
 * recreated, so every stored row is lost.
 */
package com.zoho.creator.customerportal;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class ZCAccessedComponentsDb extends SQLiteOpenHelper{

	private static String dataBaseName = "easyaccess.db";
	/**
	 * Raising this makes SQLiteOpenHelper call onUpgrade on an existing database file.
	 */
	private static int dataBaseVersion = 1;
	private static String tableAccessedComponents = "accessed_components";

	private static String id = "id";
	private static String columnAppName = "app_name_zoho_creator";
	private static String columnAppLinkName = "app_link_name";
	private static String columnComponentName = "component_name";
	private static String columnComponentLinkName = "component_link_name";
	private static String columnAppOwnerName = "app_owner_name";
	private static String columnAccessedCount = "accessed_count";
	private static String columnComponentsType = "component_type";
	private static String columnLastAccessedComponents = "last_accessed_time";

	/**
	 * id is an autoincrement primary key. The access count is an int, and the last access time is
	 * a DATETIME column.
	 */
	private final String createTable = "create table "
			+ tableAccessedComponents
			+ "("
			+ id
			+ " integer primary key autoincrement, "
			+ columnAppName
			+ " text, "
			+ columnAppLinkName
			+ " text, "
			+ columnComponentName
			+ " text, "
			+ columnComponentLinkName
			+ " text, "
			+ columnAppOwnerName
			+ " text, "
			+ columnAccessedCount
			+ " int, "
			+ columnLastAccessedComponents
			+ " DATETIME, "
			+ columnComponentsType + " text );";

	ZCAccessedComponentsDb(Context context) 
	{
		// SQLiteOpenHelper opens or creates the file only on the first getReadableDatabase or
		// getWritableDatabase call, and onCreate runs then.
		super(context,dataBaseName, null, dataBaseVersion);
	} 


	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL(createTable);
	}


	@Override
	public void onUpgrade(SQLiteDatabase db , int oldVersion, int newVersion) {
		// Any upgrade discards the existing table and its data before it is rebuilt from
		// createTable.
		db.execSQL("DROP TABLE IF EXISTS " + tableAccessedComponents);
		onCreate(db);
	} 
	public static String getColumnAppName()
	{
		return columnAppName;
	}

	public static String getColumnAppLinkName()
	{
		return columnAppLinkName;
	}
	
	public static String getColumnAppOwner()
	{
		return columnAppOwnerName;
	}

	public static String getColumnComponentName()
	{
		return columnComponentName;
	}

	public static String getColumnComponentLinkName()
	{
		return columnComponentLinkName;
	}

	public static String getColumnComponentType()
	{
		return columnComponentsType;
	}

	public static String getColumnAccessedCount()
	{

		return columnAccessedCount;
	}

	public static String getColumnLastAccessedTime()
	{
		return columnLastAccessedComponents;
	}
	public static String getTableAccessedComponents(){
		return tableAccessedComponents;
	}
}
