/*
 * Keeps an offline copy of app data in one SQLite database. Construction creates five bookkeeping
 * tables: last fetch times, pending offline actions, the map from app and component to stored
 * table, and two view-detail tables. Per-view, per-form, multi-select and lookup tables are then
 * created on demand, named from app link name, owner and component link name. readValueFromTable
 * reads one page of a view by combining column conditions, selected filters and group-by sorting,
 * and getConditionValue turns each condition into bound parameters, mostly epoch-millisecond
 * ranges computed in the view's stored date format and time zone. Many methods catch exceptions,
 * print them and return an empty result, false, zero or null. In offline_action, SYNC_STATUS 0
 * marks entries still waiting, while the failed-entry queries select status 1.
 */
package com.zoho.creator.customerportal;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.util.Log;
import android.util.SparseArray;

import com.zoho.creator.jframework.FieldType;
import com.zoho.creator.jframework.ZCApplication;
import com.zoho.creator.jframework.ZCChoice;
import com.zoho.creator.jframework.ZCColumn;
import com.zoho.creator.jframework.ZCComponent;
import com.zoho.creator.jframework.ZCCondition;
import com.zoho.creator.jframework.ZCField;
import com.zoho.creator.jframework.ZCFilter;
import com.zoho.creator.jframework.ZCFilterValue;
import com.zoho.creator.jframework.ZCForm;
import com.zoho.creator.jframework.ZCRecordsDBHelper;
import com.zoho.creator.jframework.ZCView;
import com.zoho.creator.jframework.ZOHOCreator;

import java.io.BufferedOutputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.SortedSet;
import java.util.TimeZone;
import java.util.TreeSet;

public class RecordsDBHelper implements ZCRecordsDBHelper
{
	private Context context;
	/**
	 * Source of every SQLiteDatabase handle in this class; each method asks it for
	 * getWritableDatabase rather than keeping a handle in a field, even when it only reads.
	 */
	private RecordsDataBaseStorage db;
	private String currentTableName = "";
	
	/**
	 * Building a helper makes sure the five bookkeeping tables exist. Because each statement is
	 * CREATE TABLE IF NOT EXISTS, construction can be repeated, but a table that already exists is
	 * left as it is, so a column later added to one of these definitions never reaches an existing
	 * database through this code.
	 */
	public RecordsDBHelper(Context context)
	{
		this.context = context;
		db = new RecordsDataBaseStorage(context);
		SQLiteDatabase dataBase = db.getWritableDatabase();
		try {
			// One row per view, keyed by VIEW_LINK_NAME. insertLastFetchedTime builds that key as
			// appLinkName_appOwner_componentLinkName, and getLastFetchedTime and
			// getOfflineStoredViews read it back.
			String createLastFetchserTable = "CREATE TABLE IF NOT EXISTS records_lastFetchTime(" +
					"VIEW_LINK_NAME text PRIMARY KEY," +
					"LAST_FETCH_TIME text," +
					"VIEW_DISP_NAME text, " +
					"VIEW_LINK_ID text, " +
					"APP_LINK_NAME text, " +
					"APP_OWNER text, " +
					"COMP_LINK_NAME text)";
			
			// This table has no primary key; one row per REC_ID is kept only through the
			// check-then-insert in insertValueIntoOfflineTable. Readers use select * and read by
			// position: 0 COMP_LINK_NAME, 1 REC_ID, 2 ACTION, 3 COMP_DISP_NAME, 4 SYNC_STATUS, 5
			// APP_OWNER, 6 RELATED_VIEW_LINK_NAME, 7 APP_LINK_NAME, 8 COMP_ID, 9 APP_DISPLAY_NAME.
			// The column order here must therefore stay as it is.
			String createOfflineActionTable = "CREATE TABLE IF NOT EXISTS offline_action(" +
					"COMP_LINK_NAME text," +
					"REC_ID text , " +
					"ACTION text, " +
					"COMP_DISP_NAME text, " +
					"SYNC_STATUS text, " +
					"APP_OWNER text, " +
					"RELATED_VIEW_LINK_NAME text, " +
					"APP_LINK_NAME text, " +
					"COMP_ID text, " +
					"APP_DISPLAY_NAME text)";
			
			// Readers go by position: 0 APP_LINK_NAME, 1 APP_OWNER, 2 COMP_LINK_NAME, 3
			// TABLE_NAME, 4 APP_DISPLAY_NAME, 5 COMP_DISP_NAME. The last column has no declared
			// type. The composite key allows only one stored table per app, owner and component.
			String createTableNamesTable = "CREATE TABLE IF NOT EXISTS table_names(" +
					"APP_LINK_NAME text," +
					"APP_OWNER text," +
					"COMP_LINK_NAME text, " +
					"TABLE_NAME text, " +
					"APP_DISPLAY_NAME text, "+
					"COMP_DISP_NAME, " +
					"PRIMARY KEY (APP_LINK_NAME, APP_OWNER, COMP_LINK_NAME))";
			// Keyed by the stored table name. getDownloadedViewDetails reads these columns by
			// position 0 to 17 in exactly this order, so any new column has to go at the end.
			String createViewDetailsTable = "CREATE TABLE IF NOT EXISTS view_details(" +
					"TABLE_NAME text PRIMARY KEY," +
					"VIEW_DISP_NAME text, " +
					"VIEW_LINK_ID text, " +
					"APP_LINK_NAME text, " +
					"APP_OWNER text, " +
					"COMP_LINK_NAME text, " +
					"APP_DISP_NAME text, " +
					"DATE_FORMAT text, " +
					"TIME_ZONE text, " +
					"STATUS text, " +
					"CUSTOM_FILTER_ID text, " +
					"CUSTOM_FILTER_NAME text," +
					"START_INDEX text, " +
					"TOTAL_RECORDS_COUNT text, " +
					"DOWNLOADED_COUNT text, " +
					"TIME_STAMP text, " +
					"SEARCH_CRITERIA text, " +
					"FILTER_CRITERIA text, " +
					"GROUP_BY_COLUMNS text)";
			
			// Same columns in the same order as view_details, with IS_CACHING added last. This
			// lets getDownloadedViewDetails read either table with the same positions.
			// getOfflinedApplicationList also reads this table by position, 3 APP_LINK_NAME and 4
			// APP_OWNER.
			String createAutoCacheViewDetailsTable = "CREATE TABLE IF NOT EXISTS auto_cache_view_details(" +
					"TABLE_NAME text PRIMARY KEY," +
					"VIEW_DISP_NAME text, " +
					"VIEW_LINK_ID text, " +
					"APP_LINK_NAME text, " +
					"APP_OWNER text, " +
					"COMP_LINK_NAME text, " +
					"APP_DISP_NAME text, " +
					"DATE_FORMAT text, " +
					"TIME_ZONE text, " +
					"STATUS text, " +
					"CUSTOM_FILTER_ID text, " +
					"CUSTOM_FILTER_NAME text," +
					"START_INDEX text, " +
					"TOTAL_RECORDS_COUNT text, " +
					"DOWNLOADED_COUNT text, " +
					"TIME_STAMP text, " +
					"SEARCH_CRITERIA text, " +
					"FILTER_CRITERIA text, " +
					"GROUP_BY_COLUMNS text," +
					"IS_CACHING text)";
			
			// The statements run one by one with no transaction. If one throws, the ones before it
			// stay applied and the exception reaches the caller of the constructor through the
			// rethrow below.
			dataBase.execSQL(createLastFetchserTable);
			dataBase.execSQL(createOfflineActionTable);
			dataBase.execSQL(createTableNamesTable);
			dataBase.execSQL(createViewDetailsTable);
			dataBase.execSQL(createAutoCacheViewDetailsTable);
			getTableColumns("offline_action");
		} catch (SQLException exn) {
			throw exn;
		}
	}
	
	@Override
	public void addColumn(String viewLinkName, ZCColumn column)
	{
		SQLiteDatabase dataBase = db.getWritableDatabase();
		try 
		{
			// isColumnAvailable compares names case-sensitively, but SQLite column names are not
			// case-sensitive. A name that differs only in case therefore reaches ALTER TABLE,
			// fails there, and the catch hides the failure.
			if(!isColumnAvailable(viewLinkName,column.getFieldName()))
			{
				dataBase.execSQL("ALTER TABLE ["+viewLinkName+"] ADD COLUMN "+quoteIdentifier(column.getFieldName())+" text;");
			}
		}
		catch (Exception e) 
		{
			e.printStackTrace();
		}
	}
	
	@Override
	public int getAllEntriesMadeOfflineCount()
	{
		// Counts every offline_action row, whatever its SYNC_STATUS, by fetching all rows and
		// taking the cursor count.
		SQLiteDatabase database = db.getWritableDatabase();
		Cursor cursor = database.rawQuery("select * from offline_action", null);
		if(cursor != null)
		{
			int count = cursor.getCount();
			cursor.close();
			return count;
		}
		return 0;
	}
	
	@Override
	public boolean isRowAvailable(String tableName,String value)
	{
		// Works on tables that have a TABLE_NAME column, such as the two view-detail tables or
		// table_names. For a missing table, or one without that column, the query throws and the
		// method answers false.
		SQLiteDatabase database = db.getWritableDatabase();
		Cursor c = null;
		try
		{
			String sql = "SELECT * FROM ["+tableName+"] WHERE TABLE_NAME=?";
			String[] params = {value};			
			c = database.rawQuery(sql, params);
			int count = c.getCount();
			if(count<=0)
			{			
				return false;		
			}
			else
			{
				return true;
			}
			
		}
		catch (Exception ex)
		{
			return false;
		}
		finally 
		{
			if(c != null)
			{
				c.close();
			}
		}
	}
	@Override
	public boolean isColumnAvailable(String viewLinkName,String columnName)
	{
		SQLiteDatabase dataBase = db.getWritableDatabase();
		
		Cursor ti = dataBase.rawQuery("PRAGMA table_info(["+viewLinkName+"])", null);
		if (ti.moveToFirst()) 
		{
			do
			{
				String col = ti.getString(1);
				if(col.equals(columnName))
				{
					ti.close();
					return true;
				}

			}
			while (ti.moveToNext());
		}
		ti.close();
		return false;
	}
	
	@Override
	public void createTable(ZCView zcView,List<ZCColumn> zcColumns)
	{
		// The table is named zc_ + appLinkName_appOwner_componentLinkName; for example, app crm,
		// owner o1 and view deals give zc_crm_o1_deals. Every field becomes a text column next to
		// REC_ID and FORMAT_OPTIONS_RECORD. Unlike the overload below, this one creates no side
		// tables for multi-choice columns.
		SQLiteDatabase dataBase = db.getWritableDatabase();
		try {
			dataBase.execSQL("CREATE TABLE IF NOT EXISTS "+"["+"zc_"+zcView.getAppLinkName()+"_"+zcView.getAppOwner()+"_"+zcView.getComponentLinkName()+"]"+"(" +
					"REC_ID text PRIMARY KEY, FORMAT_OPTIONS_RECORD text)");
			
			for(int i=0;i<zcColumns.size();i++)
			{
				ZCColumn column = zcColumns.get(i);
				// The table name is built here the same way as in the CREATE above. If the two
				// drift apart, columns go to a table that does not exist and addColumn's catch
				// hides the failure.
				addColumn("zc_"+zcView.getAppLinkName()+"_"+zcView.getAppOwner()+"_"+zcView.getComponentLinkName(),column);
			}
		} catch (SQLException exn) {
			exn.printStackTrace();
		}
	}
	
	@Override
	public void createTable(String tableName, ZCView zcView,List<ZCColumn> zcColumns)
	{
		// Same layout as the overload above, but under a name the caller supplies. Each
		// multi-choice column also gets a side table holding one row per selected value;
		// insertValuesIntoMultiSelectTable fills it and readValueFromTable searches it.
		SQLiteDatabase dataBase = db.getWritableDatabase();
		try {
			dataBase.execSQL("CREATE TABLE IF NOT EXISTS "+"["+tableName+"]"+"(" +
					"REC_ID text PRIMARY KEY, FORMAT_OPTIONS_RECORD text)");
			
			for(int i=0;i<zcColumns.size();i++)
			{
				ZCColumn column = zcColumns.get(i);
				addColumn(tableName,column);
				if(FieldType.isMultiChoiceField(column.getType()))
				{
					// The side-table name is quoted as a whole; for example, table t1 and field
					// Tags give "t1_Tags". readValueFromTable builds exactly this name when it
					// searches a multi-choice condition.
					dataBase.execSQL("CREATE TABLE IF NOT EXISTS "+quoteIdentifier(tableName+"_"+column.getFieldName())+"(" +
							"REC_ID text, MULTI_SEL_VAL text)");
				}
			}
		} catch (SQLException exn) {
			exn.printStackTrace();
		}
	}
	
	@Override
	public void deleteEntriesFromOfflineTable() 
	{
		SQLiteDatabase dataBase = db.getWritableDatabase();
		try 
		{
			// Removes only offline_action rows whose SYNC_STATUS is the text 0; rows with any
			// other status, including the failed ones, stay.
			String whereClause = "SYNC_STATUS = ?";
			String[] whereArgs = {"0"};
			dataBase.delete("offline_action", whereClause, whereArgs);
		} catch (Exception ex)
		{
			ex.printStackTrace();
		}
	}
	
	@Override
	public boolean getStatusOfRecord(String tableName, String recId) 
	{
		// Looks up the record in zc_ + tableName and returns true only when its SYNC_STATUS is the
		// string 1. A missing table, a missing SYNC_STATUS column or a null status throws inside
		// the try, so the result is false.
		boolean isSynced = false;
		SQLiteDatabase database = db.getWritableDatabase();
		try 
		{
			Cursor cursor = database.rawQuery("select * from ["+"zc_"+tableName+"] "+"WHERE REC_ID = ?", new String[] {String.valueOf(recId)});
			
			for (cursor.moveToFirst(); !cursor.isAfterLast(); cursor.moveToNext()) 
			{
				if(cursor.getString(cursor.getColumnIndex("SYNC_STATUS")).equals("1"))
				{
					isSynced = true;
				}
				
			}
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
		}
		return isSynced;
	}
	
	@Override
	public void dropColumn(String columnName,String viewLinkName) 
	{
		try 
		{
			// Removes a column by rebuilding the table: rename it to name_old, create a fresh
			// table, add back each remaining column as text, copy the rows with INSERT ... SELECT,
			// then drop the old table. There is no transaction. If a step throws, the catch prints
			// it and the later steps are skipped, which can leave the rows under the _old name.
			SQLiteDatabase dataBase = db.getWritableDatabase();
			List<String> updatedTableColumns = getTableColumns(viewLinkName);
			// List.remove(Object) drops only an exact, case-sensitive match. An unknown name
			// leaves the list whole, and the rebuild then copies every column unchanged.
			updatedTableColumns.remove(columnName);
			List<String> quotedColumns = new ArrayList<String>();
			for(String updatedColumn : updatedTableColumns)
			{
				quotedColumns.add(quoteIdentifier(updatedColumn));
			}
			String columnsSeperated = TextUtils.join(",",quotedColumns);
			dataBase.execSQL("ALTER TABLE "+"["+viewLinkName+"]"+" RENAME TO "+"["+viewLinkName+"_old];");
			dataBase.execSQL("CREATE TABLE IF NOT EXISTS "+"["+viewLinkName+"]"+"(REC_ID text PRIMARY KEY)");
			for(int i=0;i<updatedTableColumns.size();i++)
			{
				String col = updatedTableColumns.get(i);
				if(!(isColumnAvailable(viewLinkName,col)))
				{
					dataBase.execSQL("ALTER TABLE "+"["+viewLinkName+"]"+" ADD COLUMN ["+col+"] text;");
				}
			}
			// Both sides use the same column list, so each value lands in the column of the same
			// name. For example, with columns REC_ID, A, B, C and C being dropped, the statement
			// copies "REC_ID","A","B" from [v_old] into [v].
			String query = "INSERT INTO "+"["+viewLinkName+"]"+"("+columnsSeperated+") SELECT "+columnsSeperated+" FROM "+"["+viewLinkName+"_old]";
			dataBase.execSQL(query);
			dataBase.execSQL("DROP TABLE "+"["+viewLinkName+"_old];");
		} 
		catch (Exception ex)
		{
			ex.printStackTrace();
		}
	}
	
	@Override
	public void dropTable(String viewLinkName)
	{
		SQLiteDatabase database = db.getWritableDatabase();
		try
		{
			// Drops a table by its exact name; IF EXISTS makes a missing table a no-op.
			// deleteTablesFromDB uses this for every table, the bookkeeping tables included.
			database.execSQL("DROP TABLE IF EXISTS "+"["+viewLinkName+"]");
		}
		catch(Exception ex)
		{
			ex.printStackTrace();
		}
	}
	
	@Override
	public List<ZCApplication> getOfflinedZCApplicationList(boolean isFailedEntries) 
	{
		// Groups offline_action rows by owner and app link name (columns 5 and 7) into one
		// ZCApplication each, in first-seen order, and calls increaseEntriesCount once per row.
		// The flag selects SYNC_STATUS 1 when true and 0 when false. For example, three rows for
		// owner o1 with app a and one row for o1 with app b give two applications, receiving three
		// calls and one call.
		List<ZCApplication> zcApps = new ArrayList<ZCApplication>();
		SQLiteDatabase database = db.getWritableDatabase();
		Cursor cursor;
		if(isFailedEntries) 
		{
			cursor = database.rawQuery("select * from offline_action WHERE SYNC_STATUS = 1", null);
		}
		else 
		{
			cursor = database.rawQuery("select * from offline_action WHERE SYNC_STATUS = 0", null);
		}
		List<String> tableNames = new ArrayList<String>();
		HashMap<String, ZCApplication> hashMap  = new HashMap<String, ZCApplication>();
		for (cursor.moveToFirst(); !cursor.isAfterLast(); cursor.moveToNext()) 
		{
			// The list check and the map lookup use the same owner_split_app key; they must be
			// built the same way or rows miss their application.
			if(!tableNames.contains(cursor.getString(5)+"_split_"+cursor.getString(7)))
			{
				tableNames.add(cursor.getString(5)+"_split_"+cursor.getString(7));
				ZCApplication zcApp = new ZCApplication(cursor.getString(5),cursor.getString(9),cursor.getString(7),true,null);
				zcApps.add(zcApp);
				hashMap.put(cursor.getString(5)+"_split_"+cursor.getString(7), zcApp);
			}
			ZCApplication app = hashMap.get(cursor.getString(5)+"_split_"+cursor.getString(7));
			app.increaseEntriesCount();
		}
		
		return zcApps;
		
	
	}
	
	@Override
	public HashMap<String, List<ZCComponent>> getOfflinedComponentList(boolean isFailedEntries)
	{
		// Returns a map from owner_split_appLinkName_split_appDisplayName to form components.
		// First every table_names row becomes a component of type form, grouped under its app.
		// Then each offline_action row with the chosen status either adds a new component for a
		// form not seen yet, or calls increaseOfflineEntriesCount on the matching existing
		// component.
		HashMap<String, List<ZCComponent>> hashMap  = new HashMap<String, List<ZCComponent>>();
		SQLiteDatabase database = db.getWritableDatabase();
		Cursor tableCursor = database.rawQuery("select * from table_names", null);
		HashMap<String,String> dispHashMap = new HashMap<String, String>();
		List<String> compNames = new ArrayList<String>();
		for (tableCursor.moveToFirst(); !tableCursor.isAfterLast(); tableCursor.moveToNext())
		{
			for(int i=0 ;i<tableCursor.getColumnCount();i++)
			{
			}
			// The key is column 1 (owner), column 0 (app link name) and column 4 (app display
			// name) of table_names, joined with _split_.
			List<ZCComponent> comps = hashMap.get(tableCursor.getString(1)+"_split_"+tableCursor.getString(0)+"_split_"+tableCursor.getString(4));
			if(comps != null && comps.size() > 0)
			{
				hashMap.get(tableCursor.getString(1)+"_split_"+tableCursor.getString(0)+"_split_"+tableCursor.getString(4)).add(new ZCComponent(tableCursor.getString(1),tableCursor.getString(0),"form",tableCursor.getString(5),tableCursor.getString(2),0));
			}
			else
			{
				List<ZCComponent> zcComps = new ArrayList<ZCComponent>();
				ZCComponent zcComp = new ZCComponent(tableCursor.getString(1),tableCursor.getString(0),"form",tableCursor.getString(5),tableCursor.getString(2),0);
				zcComps.add(zcComp);
				hashMap.put(tableCursor.getString(1)+"_split_"+tableCursor.getString(0)+"_split_"+tableCursor.getString(4), zcComps);
				// The app display name is remembered under appLinkName + appOwner joined with no
				// separator. The second loop reads it back as offline_action column 7 + column 5.
				dispHashMap.put(tableCursor.getString(0)+tableCursor.getString(1), tableCursor.getString(4));
			}
			// compNames collects owner_split_app_split_component for every component placed in the
			// map, so the second loop can tell whether an offline row's form already has a
			// component.
			compNames.add(tableCursor.getString(1)+"_split_"+tableCursor.getString(0)+"_split_"+tableCursor.getString(2));
			
		}
		
		Cursor cursor;
		if(isFailedEntries) 
		{
			cursor = database.rawQuery("select * from offline_action WHERE SYNC_STATUS = 1", null);
		}
		else 
		{
			cursor = database.rawQuery("select * from offline_action WHERE SYNC_STATUS = 0", null);
		}
		
		for (cursor.moveToFirst(); !cursor.isAfterLast(); cursor.moveToNext()) 
		{
			// When an app has no remembered display name, its link name takes the display-name
			// slot; for example, owner o1 and app a give the key o1_split_a_split_a.
			String dispName = dispHashMap.get(cursor.getString(7)+cursor.getString(5));
			if(dispName == null)
			{
				dispName = cursor.getString(7);
			}
			if(!compNames.contains(cursor.getString(5)+"_split_"+cursor.getString(7)+"_split_"+cursor.getString(0)))
			{
				// A form seen only through offline_action is created with its offline display name
				// from column 3, and its first entry is counted at once.
				ZCComponent zcComp = new ZCComponent(cursor.getString(5),cursor.getString(7),"form",cursor.getString(3),cursor.getString(0),0);
				zcComp.increaseOfflineEntriesCount();
				// An app with no table_names row gets its list here.
				if(!hashMap.containsKey(cursor.getString(5)+"_split_"+cursor.getString(7)+"_split_"+dispName))
				{
					hashMap.put(cursor.getString(5)+"_split_"+cursor.getString(7)+"_split_"+dispName, new ArrayList<ZCComponent>());
				}
				hashMap.get(cursor.getString(5)+"_split_"+cursor.getString(7)+"_split_"+dispName).add(zcComp);
				compNames.add(cursor.getString(5)+"_split_"+cursor.getString(7)+"_split_"+cursor.getString(0));
			}
			else
			{
				// Existing components are found by comparing the same three-part key, rebuilt from
				// the component's own getters, with the offline row's owner, app and component.
				List<ZCComponent> comps = hashMap.get(cursor.getString(5)+"_split_"+cursor.getString(7)+"_split_"+dispName);
				for(int i = 0; i < comps.size(); i++)
				{
					if((comps.get(i).getAppOwner()+"_split_"+comps.get(i).getAppLinkName()+"_split_"+comps.get(i).getComponentLinkName()).equals(cursor.getString(5)+"_split_"+cursor.getString(7)+"_split_"+cursor.getString(0)))
					{
						comps.get(i).increaseOfflineEntriesCount();
					}
				}
			}
			List<ZCComponent> comps = hashMap.get(cursor.getString(5)+"_split_"+cursor.getString(7)+"_split_"+dispName);
			for(int i=0 ;i<comps.size();i++)
			{
			}
		}
		return hashMap;
	}
	
	@Override
	public List<ZCComponent> getOfflinedFormsAllEntries(String[] appDetailsArray) 
	{
		SQLiteDatabase database = db.getWritableDatabase();
		Cursor cursor = database.rawQuery("select * from offline_action WHERE APP_LINK_NAME=? AND APP_OWNER = ?", appDetailsArray);
		
		HashMap<String, List<ZCComponent>> hashMap  = new HashMap<String, List<ZCComponent>>();
		List<ZCComponent> zcComps = new ArrayList<ZCComponent>();
		return zcComps;
		
	}
	
	@Override
	public List<String> getOfflineEntriesRecIdList(String tableName, boolean isFailedEntries) 
	{
		// Reads REC_ID from zc_ + tableName, where tableName has no zc_ prefix. It picks rows with
		// SYNC_STATUS 1 when failed entries are asked for and 0 otherwise. There is no catch, so a
		// missing table throws to the caller.
		List<String> recIds = new ArrayList<String>();
		SQLiteDatabase database = db.getWritableDatabase();
		Cursor cursor;
		if(isFailedEntries) 
		{
			cursor = database.rawQuery("select * from ["+"zc_"+tableName+"] "+"WHERE SYNC_STATUS = 1", null);
		}
		else 
		{
			cursor = database.rawQuery("select * from ["+"zc_"+tableName+"] "+"WHERE SYNC_STATUS = 0", null);
		}
		
		for (cursor.moveToFirst(); !cursor.isAfterLast(); cursor.moveToNext()) 
		{
			recIds.add(cursor.getString(cursor.getColumnIndex("REC_ID")));
		}
		return recIds;
	}

	@Override
	public HashMap<Integer, HashMap<String, String>> getActionCompLinkNameFromOfflineTable(boolean equalsCondition) 
	{
		// Returns offline_action rows as maps keyed by column name, numbered 0, 1, 2 in cursor
		// order. True returns every row whatever its status; false keeps only SYNC_STATUS 0.
		// SYNC_STATUS and APP_DISPLAY_NAME are not copied into the maps.
		HashMap<Integer, HashMap<String, String>> toReturn = new HashMap<Integer, HashMap<String,String>>();
		SQLiteDatabase dataBase = db.getWritableDatabase();
		Cursor cursor;
		try 
		{
			if(!equalsCondition)
			{
				cursor = dataBase.rawQuery("select * from offline_action WHERE SYNC_STATUS = 0", null);
			}
			else
			{
				cursor = dataBase.rawQuery("select * from offline_action", null);
			}
			
			int i=0;
			for (cursor.moveToFirst(); !cursor.isAfterLast(); cursor.moveToNext()) 
			{
				HashMap<String, String> map = new HashMap<String, String>();
				map.put("COMP_LINK_NAME", cursor.getString(0));
				map.put("ACTION", cursor.getString(2));
				map.put("COMP_DISP_NAME", cursor.getString(3));
				map.put("APP_OWNER",cursor.getString(5));
				map.put("RELATED_VIEW_LINK_NAME", cursor.getString(6));
				map.put("APP_LINK_NAME", cursor.getString(7));
				map.put("COMP_ID", cursor.getString(8));
				map.put("REC_ID", cursor.getString(1));
				toReturn.put(i++, map);
				
			}
		} 
		catch (Exception ex)
		{
			ex.printStackTrace();
		}
		return toReturn;
	}

	@Override
	public SparseArray<String> getOfflinedApplicationList() 
	{
		// Collects distinct owner_SPLIT_appLinkName strings, first from table_names (columns 1 and
		// 0), then from auto_cache_view_details (columns 4 and 3), into a SparseArray keyed 0, 1,
		// 2 in insertion order.
		SparseArray<String> sArray = new SparseArray<String>();
		SQLiteDatabase dataBase = db.getWritableDatabase();
		Cursor cursor = dataBase.rawQuery("select * from table_names",null);
		int i=0;
		int j = 0;
		for (cursor.moveToFirst(); !cursor.isAfterLast(); cursor.moveToNext()) 
		{
			String value = cursor.getString(1) +"_SPLIT_"+cursor.getString(0);
			
			// A value is added only after it has been compared with every entry. The put at the
			// last index grows the array, so the loop meets the new entry on the next pass, finds
			// it equal and breaks. For example, with [x], adding y puts y at key 1 and then stops
			// on it.
			for(i=0;i<sArray.size();i++)
			{
				if(sArray.get(i).equals(value))
				{
					break;
				}
				if(i == sArray.size()-1)
				{
					sArray.put(j++, value);			
				}
			}
			
			// An empty array never enters the loop above, so the first value of all is added here.
			if(sArray.size() == 0)
			{
				sArray.put(j++, value);			
			}
			
			
		}
		
		cursor = dataBase.rawQuery("select * from auto_cache_view_details",null);
		for (cursor.moveToFirst(); !cursor.isAfterLast(); cursor.moveToNext()) 
		{
			String value = cursor.getString(4) +"_SPLIT_"+cursor.getString(3);
			
			for(i=0;i<sArray.size();i++)
			{
				if(sArray.get(i).equals(value))
				{
					break;
				}
				if(i == sArray.size()-1)
				{
					sArray.put(j++, value);			
				}
			}
			
			if(sArray.size() == 0)
			{
				sArray.put(j++, value);			
			}
			
			
		}
		return sArray;
	}
	
	@Override
	public List<String> getUnsyncedRecordsListIds(boolean equalsCondition, String tableName)
	{
		// True reads every row of zc_ + tableName; false reads only rows with SYNC_STATUS 0.
		// REC_IDs come back in cursor order. Any error, such as a missing table, returns what was
		// gathered so far, usually an empty list.
		List<String> recIdsList = new ArrayList<String>();
		SQLiteDatabase dataBase = db.getWritableDatabase();
		try
		{
			Cursor cursor = dataBase.rawQuery("select * from ["+"zc_"+tableName+"]", null);
			if(!equalsCondition)
			{
				cursor.close();
				cursor = dataBase.rawQuery("select * from ["+"zc_"+tableName+"] WHERE SYNC_STATUS = 0", null);
			}
			String mv = cursor.getCount()+"";
			
			cursor.moveToFirst();
			
			mv = cursor.getCount()+"";
			
			String[] colList = cursor.getColumnNames();
			for(int i=0;i<colList.length;i++)
			{
			}
			int colCount = cursor.getColumnCount();
			
			// the REC_ID is read from its own column of the table
			for (cursor.moveToFirst(); !cursor.isAfterLast(); cursor.moveToNext()) 
			{
				String colVal = cursor.getString(cursor.getColumnIndex("REC_ID"));
				recIdsList.add(colVal);	
			}
			cursor.close();
		} 
		catch (Exception ex) 
		{
			ex.printStackTrace();
		}
	
		return recIdsList;
	}

	@Override
	public String getLastFetchedTime(String viewLinkName)
	{
		// Returns the stored LAST_FETCH_TIME, or an empty string when no row exists. The key must
		// be built like insertLastFetchedTime's appLinkName_appOwner_componentLinkName.
		String toReturn = "";
		SQLiteDatabase dataBase = db.getWritableDatabase();
		String[] columns = { "LAST_FETCH_TIME"};
		Cursor cursor = dataBase.query("records_lastFetchTime", columns, "VIEW_LINK_NAME=?",new String[] {viewLinkName}, null, null, null);
		if(cursor.getCount() > 0)
		{
			cursor.moveToFirst();
			toReturn = cursor.getString(0);
		}
		return toReturn;
	}

	@Override
	public String getRecordID(String viewLinkName, int rowNumber)
	{
		// Walks REC_ID with no ORDER BY and returns the value at the zero-based position
		// rowNumber; for example, 2 gives the third row SQLite returns. A position past the end,
		// or a failed query, gives null.
		SQLiteDatabase database = db.getWritableDatabase();
		try
		{
			String[] columns = { "REC_ID"};
			Cursor cursor = database.query(false, "["+viewLinkName+"]", columns, null, null, null, null, null, null);
			cursor.moveToFirst();
			int count = 0;
			while(!cursor.isAfterLast())
			{
				if(count == rowNumber)
				{
					return cursor.getString(0);
				}
				count++;
				cursor.moveToNext();
			}
		}
		catch (Exception ex) 
		{
			ex.printStackTrace();
		}
		return null;
	}

	@Override
	public int getRowsCount(String viewLinkName) {
		// Counts by fetching every row. readValueFromTable uses this count as its limit for
		// auto-cached views. A missing table gives 0.
		SQLiteDatabase database = db.getWritableDatabase();
		try
		{
			String selectQuery = "select * from ["+viewLinkName+"]";
		    Cursor c = database.rawQuery(selectQuery, null);
		    int count = c.getCount();
		    return count;
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
			return 0;
		}
	}

	@Override
	public List<String> getTableColumns(String viewLinkName) 
	{
		SQLiteDatabase dataBase = db.getWritableDatabase();
		List<String> colNames = new ArrayList<String>();
		Cursor ti = dataBase.rawQuery("PRAGMA table_info(["+viewLinkName+"])", null);
		if (ti.moveToFirst()) 
		{
			do
			{
				colNames.add(ti.getString(1));
			}while (ti.moveToNext());
		}
		ti.close();
		return colNames;
	}

	@Override
	public String insertLastFetchedTime(ZCComponent zcComp,	String lastFetchedTime, String action)
	{
		// The action is matched case-insensitively. add inserts a full row, delete removes the
		// view's row, and any other value updates LAST_FETCH_TIME only. Calling add for a view
		// that already has a row makes insert fail on the key, so the old time stays. The method
		// always returns null.
		SQLiteDatabase dataBase = db.getWritableDatabase();
		try
		{
			ContentValues values=new ContentValues();
			values.put("LAST_FETCH_TIME",lastFetchedTime);
			if(action.equalsIgnoreCase("add"))
			{
				values.put("VIEW_LINK_NAME",zcComp.getAppLinkName()+"_"+zcComp.getAppOwner()+"_"+zcComp.getComponentLinkName());
				values.put("VIEW_DISP_NAME",zcComp.getComponentName());
				values.put("COMP_LINK_NAME", zcComp.getComponentLinkName());
				values.put("VIEW_LINK_ID",zcComp.getComponentID());
				values.put("APP_LINK_NAME", zcComp.getAppLinkName());
				values.put("APP_OWNER", zcComp.getAppOwner());
				dataBase.insert("records_lastFetchTime", null, values);
			}
			else if(action.equalsIgnoreCase("delete"))
			{
				String[] columns = { "LAST_FETCH_TIME" };
				Cursor cursor = dataBase.query("records_lastFetchTime", columns, "VIEW_LINK_NAME=?",new String[] {zcComp.getAppLinkName()+"_"+zcComp.getAppOwner()+"_"+zcComp.getComponentLinkName() }, null, null, null);
				dataBase.delete("records_lastFetchTime", "VIEW_LINK_NAME = ?",new String[] {zcComp.getAppLinkName()+"_"+zcComp.getAppOwner()+"_"+zcComp.getComponentLinkName()});
			}
			else
			{
				Cursor ti = dataBase.rawQuery("PRAGMA table_info(records_lastFetchTime)", null);
				if (ti.moveToFirst()) 
				{
					do
					{
						String col = ti.getString(1);
					}
					while (ti.moveToNext());
				}
				dataBase.update("records_lastFetchTime", values, "VIEW_LINK_NAME=?",new String[] {zcComp.getAppLinkName()+"_"+zcComp.getAppOwner()+"_"+zcComp.getComponentLinkName()});
			}
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
		}
		return null;
	}
	
	@Override
	public void insertValueIntoOfflineTable(String compLinkName, Long recId,String action,String errorMes,String compDispName,int type,String relatedViewLinkName,String appOwner,String appLinkName, String compId, String appDispName) 
	{
		// Keeps one offline_action row per REC_ID. An existing row gets its descriptive columns
		// refreshed and SYNC_STATUS reset to 0, but keeps its ACTION, because ACTION is put into
		// the values only on the insert path.
		SQLiteDatabase dataBase = db.getWritableDatabase();
		try 
		{
			ContentValues values=new ContentValues();
			values.put("COMP_LINK_NAME",compLinkName);
			values.put("REC_ID",""+recId);
			
			/**
			 * Unsynced records are stored with SYNC_STATUS 0.
			 */
			values.put("SYNC_STATUS","0");
			values.put("COMP_DISP_NAME",compDispName);
			values.put("APP_OWNER", appOwner);
			values.put("APP_LINK_NAME",appLinkName);
			values.put("COMP_ID",compId);
			values.put("RELATED_VIEW_LINK_NAME", relatedViewLinkName);
			values.put("APP_DISPLAY_NAME",appDispName);
			
			// The id is compared unquoted as a number with a text column. SQLite applies the
			// column's text affinity to the literal, so 42 still matches a stored '42'.
			String query = "select * from offline_action"+" WHERE REC_ID="+recId;
			Cursor cursor = dataBase.rawQuery(query,null);
			int existingCount = cursor.getCount();
			cursor.close();
			if(existingCount > 0)
			{
				dataBase.update("offline_action", values, "REC_ID=?",new String[]{""+recId});	
			}
			else
			{
				values.put("ACTION",action);
				dataBase.insert("offline_action", null, values);	
			}
		} 
		catch (Exception ex) 
		{
			ex.printStackTrace();
		}
		
	}
	
	@Override
	public void insertValuesIntoTable(String viewLinkName,HashMap<String, String> valuesToInsert,Long recordId, String action)
	{
		try
		{
			// Writes one record of a view table. The keys are sorted with a TreeSet so the column
			// order in ContentValues does not vary between calls. add inserts or updates by
			// REC_ID, modify updates only an existing row, and any other action deletes the row.
			SQLiteDatabase database = db.getWritableDatabase();
	
			ContentValues values = new ContentValues();
			String recId = String.valueOf(recordId);
			if (valuesToInsert != null)
			{
				SortedSet<String> keys = new TreeSet<String>(valuesToInsert.keySet());
				for (String key : keys)
				{
					// ContentValues keys become column names in the generated SQL, so quoting them
					// lets field names with spaces or quotes through; for example, My Field
					// becomes "My Field".
					values.put(quoteIdentifier(key),valuesToInsert.get(key));	
				}
			}
			
			if(action.equalsIgnoreCase("add"))
			{
				values.put("REC_ID",recId);
				// As in insertValueIntoOfflineTable, the unquoted numeric id is matched against
				// the text REC_ID column through the column's affinity.
				Cursor cursor = database.rawQuery("SELECT * FROM "+"["+viewLinkName+"]"+" WHERE REC_ID="+recId, null);
				if(cursor.getCount() > 0)
				{
					database.update("["+viewLinkName+"]",values,  "REC_ID=?",new String[] {recId});	
				}
				else
				{
					database.insert("["+viewLinkName+"]", null, values);
				}
			}
			else if(action.equalsIgnoreCase("modify"))
			{
				database.update("["+viewLinkName+"]",values, "REC_ID=?",new String[] {recId});
			}
			else
			{
				database.delete("["+viewLinkName+"]", "REC_ID=?", new String[] {recId});
			}
		}
		catch (Exception ex) 
		{
			ex.printStackTrace();
		}
		
	}

	@Override
	public boolean isRecordIdAvailable(long recId,ZCView zcView) 
	{
		boolean exists = false;
		// Checks the zc_appLinkName_appOwner_componentLinkName table for the id. Any error,
		// including a missing table, counts as not found.
		SQLiteDatabase database = db.getWritableDatabase();

		try 
		{
			Cursor c = database.rawQuery("select * from ["+"zc_"+zcView.getAppLinkName()+"_"+zcView.getAppOwner()+"_"+zcView.getComponentLinkName()+"] WHERE REC_ID="+String.valueOf(recId), null);
			if(c.getCount()>0){
				exists = true;
			}			
		}
		catch(Exception ex)
		{
			ex.printStackTrace();			
		}
		return exists;
	}
	
	@Override
	public boolean isTableAvailable(String viewLinkName)
	{
		SQLiteDatabase database = db.getWritableDatabase();
		Cursor rs = null;
		try{
			// WHERE 1=0 reads no rows; the statement only has to compile, which fails when the
			// table does not exist. That exception becomes false.
			rs = database.rawQuery("SELECT * FROM ["+viewLinkName+"] WHERE 1=0", null);
			return true;
		}
		catch (Exception e) 
		{
			return false;
		}
		finally
		{
			if ( rs != null )
			{
				rs.close();				
			}			
		}	
	}
	
	@Override
	public List<String> getRecordIdsForView(ZCView zcView) 
	{
		// Returns every REC_ID of the view's zc_ table in query order. Unlike isRecordIdAvailable,
		// a missing table throws to the caller here.
		List<String> toReturn = new ArrayList<String>();
		SQLiteDatabase dataBase = db.getWritableDatabase();
		String[] columns = { "REC_ID"};
		
		Cursor cursor = dataBase.query("["+"zc_"+zcView.getAppLinkName()+"_"+zcView.getAppOwner()+"_"+zcView.getComponentLinkName()+"]", columns, null,null, null, null, null);
		if(cursor.getCount() > 0)
		{
			cursor.moveToFirst();
			while(!cursor.isAfterLast())
			{
				toReturn.add(cursor.getString(0));
				cursor.moveToNext();
			}
		}
		return toReturn;
	}

	/**
	 * Reads one page of a stored view, one requested column at a time, and returns per column a
	 * map from row position within the page to value. Every column uses the same WHERE clause,
	 * order (ending on rowid) and LIMIT, so the maps line up by position, the same row for
	 * each query. The table is taken from ZOHOCreator.getCurrentComponent(), not from zcView, so
	 * the current component has to be the view being read.
	 */
	@Override
	public HashMap<String, HashMap<Integer, String>> readValueFromTable(ZCView zcView, List<String> columnName, String parentTableName)
	{
		HashMap<String, HashMap<Integer,String>> toReturn = new HashMap<String, HashMap<Integer,String>>();
		SQLiteDatabase database = db.getWritableDatabase();
		String tableName = ZOHOCreator.getCurrentComponent().getOfflineStoredTableName();
		
		List<ZCColumn> zcColumns = zcView.getColumns();
		StringBuffer whereClause = new StringBuffer();
		List<String> valueList = new ArrayList<>();
		List<ZCColumn> conditionCols = new ArrayList<>();
		// Conditions are gathered first so that multi-choice conditions can be resolved into
		// REC_ID lists before the plain column tests are appended.
		for(int j=0;j<zcColumns.size();j++)
		{
			ZCColumn zcColumn = zcColumns.get(j);
			ZCCondition condition = zcColumn.getCondition();
			if(condition != null)
			{
				conditionCols.add(zcColumn);
			}
		}
		
		for(int j=0;j<conditionCols.size();j++)
		{
			ZCColumn zcColumn = conditionCols.get(j);
			// A multi-choice column is searched in its side table tableName_fieldName, which holds
			// one row per selected value. The matching REC_IDs then become an OR list against the
			// main table.
			if(FieldType.isMultiChoiceField(zcColumn.getType()))
			{
				String[] columns = {"REC_ID"};
				// Not Equals, Not Contains and Is Empty keep the records none of whose values match;
				// Is Empty and Is Not Empty look for any value at all.
				String operator = zcColumn.getCondition().getOperatorString();
				boolean negative = operator.equals(ZCCondition.getOperatorString(19)) || operator.equals(ZCCondition.getOperatorString(27)) || operator.equals(ZCCondition.getOperatorString(29));
				// The side-table test is MULTI_SEL_VAL != ? for codes 29 and 30, and MULTI_SEL_VAL
				// LIKE ? for all others. Its parameters come from getConditionValue, so the %
				// wildcards are added there.
				StringBuffer searchWhereClause = new StringBuffer(operator.equals(ZCCondition.getOperatorString(29)) || operator.equals(ZCCondition.getOperatorString(30)) ? "MULTI_SEL_VAL != ?" : "MULTI_SEL_VAL LIKE ?");
				// getConditionValue reads the date format and time zone of the current table from
				// parentTableName's details. The current table must have a row there, otherwise
				// that lookup returns null and the call throws.
				List<String> searchValue = getConditionValue(zcColumn, zcView, parentTableName);
				List<String> resultRecId =  new ArrayList<String>();
				Cursor cursor = database.query(false, quoteIdentifier(tableName+"_"+zcColumn.getFieldName()), columns, searchWhereClause.toString(), searchValue.toArray(new String[searchValue.size()]), null, null, null, null);
				cursor.moveToFirst();
				while(!cursor.isAfterLast())
				{
					resultRecId.add(cursor.getString(0));
					cursor.moveToNext();
				}
				cursor.close();
				if(!whereClause.toString().isEmpty())
				{
					whereClause.append(" AND ");
				}
				// A negative condition wraps the list in NOT. For example, ids 3 and 7 give NOT
				// (REC_ID = ? OR REC_ID = ?) with 3 and 7 bound, which keeps every record except
				// those two.
				whereClause.append(negative ? "NOT (" : "(");
				for(int m=0;m<resultRecId.size();m++)
				{
					whereClause.append("REC_ID = ?");
					valueList.add(resultRecId.get(m));
					if(m != resultRecId.size()-1)
					{
						whereClause.append(" OR ");
					}
				}
				// With no matching ids the parentheses still need a test, since () alone is not
				// valid SQL. A single REC_ID = ? bound to an empty string fills them.
				if(resultRecId.size() == 0)
				{
					whereClause.append("REC_ID = ?");
					valueList.add("");
				}
				whereClause.append(")");
			}
		}
		
		for(int j=0;j<conditionCols.size();j++)
		{
			ZCColumn zcColumn = conditionCols.get(j);
			// Other columns take their SQL from getWhereClauseForSearch and their parameters from
			// getConditionValue. The two must agree on the number of ? marks; for example, a
			// two-sided range clause needs two values.
			if(!FieldType.isMultiChoiceField(zcColumn.getType()))
			{
				if(!whereClause.toString().isEmpty())
				{
					whereClause.append(" AND ");
				}
				String searchWhereClause = getWhereClauseForSearch(zcColumn);
				List<String> searchValue = getConditionValue(zcColumn, zcView, parentTableName);
				whereClause.append(searchWhereClause);
				valueList.addAll(searchValue);
			}
		}
		
		List<ZCFilter> filters = zcView.getFilters();
		
		if(filters.size() > 0)
		{
			// Selected filter values are grouped by filter link name. Values of one filter are
			// joined with OR, and separate filters are joined with AND.
			HashMap<String, List<String>> filterMap = new HashMap<String, List<String>>();
			for(int i=0;i<filters.size();i++)
			{
				ZCFilter filter = filters.get(i);
				List<ZCFilterValue> filterValues = filter.getValues();
				for(int j=0;j<filterValues.size();j++)
				{	
					ZCFilterValue filterValue  = filterValues.get(j);
					if(filterValue.isSelected())
					{
						String filterLinkName = filter.getFilterLinkName();
						List<String> filterValueList = filterMap.get(filterLinkName);
						if(filterValueList == null)
						{
							filterValueList = new ArrayList<String>();
							filterMap.put(filterLinkName, filterValueList);
						}
						filterValueList.add(filterValue.getDisplayValue());
						filterMap.put(filterLinkName, filterValueList);
					}
				}	
			}
			// AND joins the filter block to the condition block only when both exist.
			if(!whereClause.toString().isEmpty() && filterMap.size() > 0)
			{
				whereClause.append(" AND ");
			}
			
			int count=0 ;
			for (Map.Entry<String, List<String>> entry : filterMap.entrySet()) 
			{
				String filterLinkName = entry.getKey();
				boolean isDateFilter = false;
				boolean isMultiSelectFilter = false;
				// A filter counts as a date filter when a zcView column with the same field name
				// is DATE or DATE_TIME, and as multi-select when that column is multi-choice.
				// Otherwise it is matched with IS, which acts like = for non-null values.
				for(int j=0;j<zcColumns.size();j++)
				{
					ZCColumn zcColumn = zcColumns.get(j);
					if(zcColumn.getFieldName().equals(filterLinkName)&& (zcColumn.getType().equals(FieldType.DATE)|| zcColumn.getType().equals(FieldType.DATE_TIME)))
					{
						isDateFilter = true;
						break;
					}
					else
					{
						if(zcColumn.getFieldName().equals(filterLinkName) && FieldType.isMultiChoiceField(zcColumn.getType()))
						{
							isMultiSelectFilter = true;
							break;
						}
					}
				}
				
				List<String> filterValueList = entry.getValue();
				whereClause.append("(");
				int i=0;
				for(;i<filterValueList.size();i++)
				{
					if(isDateFilter)
					{
						// Each date filter value is split on " - " into a month name and a year,
						// parsed as MMM/yyyy in the default locale, and turned into two
						// epoch-millisecond bounds. The lower bound is midnight on day 1; the
						// upper is 23:59:59 on the month's last day. For example, a February value
						// gives day 1 to day 28 or 29, depending on the year.
						whereClause.append("(CAST("+quoteIdentifier(filterLinkName)+" as REAL) >= ? AND CAST("+quoteIdentifier(filterLinkName)+" as REAL) <= ?)");
						String val = filterValueList.get(i);
						String[] token = val.split(" - ");
						Calendar calendar = Calendar.getInstance();
						calendar.clear();
						SimpleDateFormat formatter = new SimpleDateFormat("MMM/yyyy");
						try {
							Date dateVal = formatter.parse(token[0]+"/"+token[1]);
							calendar.setTime(dateVal);
				            int minDaysVal = calendar.getActualMinimum(Calendar.DAY_OF_MONTH);
				            int maxDaysVal = calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
				            calendar.clear();
				            calendar.setTime(dateVal);
				            calendar.set(Calendar.DAY_OF_MONTH, minDaysVal);
							valueList.add(""+calendar.getTimeInMillis());
				            calendar.clear();
				            calendar.setTime(dateVal);
				            calendar.set(Calendar.DAY_OF_MONTH, maxDaysVal);
				            calendar.set(Calendar.HOUR_OF_DAY, 23);
				            calendar.set(Calendar.MINUTE, 59);
				            calendar.set(Calendar.SECOND, 59);
							valueList.add(""+calendar.getTimeInMillis());
						}
						catch (ParseException e)
						{
							e.printStackTrace();
						}
						
					}
					else if(isMultiSelectFilter)
					{
						// The value is wrapped in % on both sides, so it matches anywhere in the
						// column's text.
						whereClause.append(quoteIdentifier(filterLinkName) +" LIKE ?");
						valueList.add("%"+filterValueList.get(i)+"%");
					}
					else
					{
						whereClause.append(quoteIdentifier(filterLinkName) +" IS ?");
						valueList.add(filterValueList.get(i));
					}
					if(i != filterValueList.size()-1)
					{
						whereClause.append(" OR ");
					}
				}
				whereClause.append(")");
				// count tracks the position in the map so that AND goes between filter groups but
				// not after the last one. HashMap order is not fixed, but each group's parameters
				// are added in the same pass as its SQL, so marks and values stay aligned.
				if(count != filterMap.size()-1)
				{
					whereClause.append(" AND ");
				}
				count++;
			}
		}
		
		List<ZCColumn> groupByColumns  = zcView.getGroupByColumns();
		
		// Falls back to the offline group-by columns only when the view has none of its own.
		if(groupByColumns.size()==0 && zcView.getOfflineGroupByColumns().size()>0)
		{
			groupByColumns = zcView.getOfflineGroupByColumns();
		}
		
		StringBuffer sortByBuffer = new StringBuffer();
		if(groupByColumns.size() > 0)
		{
		
			for(int i=0;i<groupByColumns.size();i++)
			{
				String toSort = "ASC";
					if(!groupByColumns.get(i).isSortOrderForGroupByAscending())
					{
						toSort = "DESC";
					}
				
				// Number columns are sorted as REAL so that 10 comes after 9; compared as text,
				// "10" would sort before "9".
				if(FieldType.isNumberField(groupByColumns.get(i).getType()))
				{
					sortByBuffer.append("CAST("+quoteIdentifier(groupByColumns.get(i).getFieldName())+" as REAL) "+toSort);
				}
				else
				{
					sortByBuffer.append(quoteIdentifier(groupByColumns.get(i).getFieldName())+" "+toSort);
				}
				if(i != groupByColumns.size()-1)
				{
					sortByBuffer.append(",");
				}
			}
		}
		// Each column has its own query: all end on the stored order (rowid), whatever plan SQLite
		// picks for a column (REC_ID alone would come in key order).
		String sortByStr = "rowid";
		if(!sortByBuffer.toString().isEmpty())
		{
			sortByStr = sortByBuffer.toString()+",rowid";
		}
		
		for(int i=0;i<columnName.size();i++)
		{
			HashMap<Integer,String> mapValue = new HashMap<Integer,String>();
			String[] columns = {quoteIdentifier(columnName.get(i))};
			// The page starts after the records zcView already holds; for example, 100 loaded
			// records and a limit of 50 read rows 100 to 149. Every column uses the same offset,
			// so their maps line up.
			int offset = zcView.getRecords().size();
			int limit;
			// Auto-cached views read everything from the offset on in one query, with the table's
			// full row count as the limit; all other views read pages of 50.
			if(parentTableName.equals("auto_cache_view_details"))
			{
				limit = getRowsCount(tableName);
			}
			else
			{
				limit = 50;
			}
			Cursor cursor;
			if(whereClause.toString().isEmpty())
			{
				// query() appends this as LIMIT offset,limit, which SQLite reads as: skip offset
				// rows, then return up to limit rows.
				cursor = database.query(false, "["+tableName+"]", columns, null, null, null, null, sortByStr,offset+","+limit);	
			}
			else
			{
				String[] searchWhereClauseValues = valueList.toArray(new String[valueList.size()]);
				cursor = database.query(false, "["+tableName+"]", columns, whereClause.toString(), searchWhereClauseValues, null, null, sortByStr, offset+","+limit);
			}
			
			cursor.moveToFirst();
			int count = 0;
			while(!cursor.isAfterLast())
			{
				// Values are keyed by position within this page starting at 0, not by absolute row
				// number.
				mapValue.put(count, cursor.getString(0));
				count++;
				cursor.moveToNext();
			}
			cursor.close();
			toReturn.put(columnName.get(i), mapValue);
		}
		
		return toReturn;
	}

	@Override
	public HashMap<String, String> readValueFromTableWithRecId(String viewLinkName, String recID) 
	{
		// Returns one record as a map from column name to value, null values included. An unknown
		// id gives an empty map.
		HashMap<String, String> toReturn = new HashMap<String, String>();
		SQLiteDatabase database = db.getWritableDatabase();
		try 
		{
			Cursor cursor = database.rawQuery("select * from ["+viewLinkName+"] "+"WHERE REC_ID=?", new String[] {String.valueOf(recID)});
			Cursor ti = database.rawQuery("PRAGMA table_info(["+viewLinkName+"])", null);
			ti.moveToFirst();
			ti.moveToNext();
			cursor.moveToFirst();
			if (cursor.moveToFirst()) 
			{
				while(!ti.isAfterLast())
				{
					String colName = ti.getString(1);
					String value = cursor.getString(cursor.getColumnIndex(colName));
					toReturn.put(colName,value);
					ti.moveToNext();
				}
			}
		} 
		catch (Exception ex)
		{
			ex.printStackTrace();
		}
		return toReturn;
	}

	@Override
	public void saveImage(Object obj, String name, boolean isSignature) 
	{
		// Writes image bytes to the file path in name. A Bitmap is compressed first: PNG at
		// quality 100 for a signature, JPEG at quality 70 otherwise. Any other object is cast to
		// InputStream and read fully.
		byte[] bytes = null;
		if (obj instanceof Bitmap)
		{
			ByteArrayOutputStream stream = new ByteArrayOutputStream();
			if(isSignature)
			{
				((Bitmap)obj).compress(Bitmap.CompressFormat.PNG, 100, stream);
			}
			else
			{
				((Bitmap)obj).compress(Bitmap.CompressFormat.JPEG, 70, stream);
			}
			
			bytes = stream.toByteArray();
		}
		else {
			// An object that is neither a Bitmap nor an InputStream fails the cast with a
			// ClassCastException, which is not an IOException and so leaves this method. A null
			// object leaves bytes null, and an empty file is still created at the path.
			try
			{
				
				InputStream is = (InputStream)obj;
				if(is instanceof ByteArrayInputStream)
				{
					// For a ByteArrayInputStream, available() is the number of unread bytes, and
					// one read takes them all. Other streams are copied in 1024-byte chunks until
					// read returns -1.
					int size = is.available();
					byte[] buf = new byte[size];
		            int len = is.read(buf, 0, size);
		            bytes = buf;
				}
				else if(is != null) {
					ByteArrayOutputStream bos = new ByteArrayOutputStream();
		            byte[] buf = new byte[1024];
		            int len;
		            while ((len = is.read(buf, 0, buf.length)) != -1) {
		                bos.write(buf, 0, len);
		            }
		            bytes = bos.toByteArray();
				}
		   	} 
			catch (IOException e)
		   	{
		   		e.printStackTrace();
		   	}
		}
		
		FileOutputStream fos = null;
           BufferedOutputStream bos = null;
           try 
           {
               // FileOutputStream creates or truncates the file before any bytes are written, so a
               // failed read above still leaves an empty file.
               fos = new FileOutputStream(new File(name));
               bos = new BufferedOutputStream(fos);
               if(bytes != null)
               {
            	   bos.write(bytes);	   
               }
               
           } 
           catch (FileNotFoundException fnfe) 
           {
               fnfe.printStackTrace();
           } 
           catch (IOException ioe) 
           {
               ioe.printStackTrace();
           } 
           finally 
           {
               // Closing the buffered stream also closes fos beneath it; errors while flushing or
               // closing are ignored.
               if (bos != null) 
               {
                   try 
                   {
                       bos.flush();
                       bos.close();
                       fos.close();
                       
                   } 
                   catch (Exception e) 
                   {
                   }
               }
           }
	}
	
	@Override
	public byte[] getImageBitmap(String name) 
	{
		try {
			// Reads the whole file at name into an array sized from File.length(). The loop
			// repeats read until the array is full or the stream ends early. A missing file throws
			// FileNotFoundException, an IOException, so the result is null.
			File file = new File(name);
			InputStream is = new FileInputStream(file);
			 
			    // Get the size of the file
			    long length = file.length();
			 
			    // Create the byte array to hold the data
			    byte[] bytes = new byte[(int)length];
			 
			    // Read in the bytes
			    int offset = 0;
			    int numRead = 0;
			    while (offset < bytes.length
			           && (numRead=is.read(bytes, offset, bytes.length-offset)) >= 0) 
			    {
			        offset += numRead;
			    }
			 
			// Close the input stream and return bytes
			is.close();
			return bytes;
		} 
		catch (IOException ex)
		{
			ex.printStackTrace();
		}
		return null;
	}
	
	@Override
	public void updateValuesInOfflineTable(String formLinkName, String updateValue, String colName, String recId) 
	{
		// Sets one column to one value on the row with this REC_ID. The table name is bracketed,
		// while colName goes to ContentValues as given.
		SQLiteDatabase dataBase = db.getWritableDatabase();
		try 
		{
			ContentValues values=new ContentValues();
			values.put(colName, updateValue);
			dataBase.update("["+formLinkName+"]", values,  "REC_ID=?",new String[] {recId});
		} catch (Exception ex) 
		{
			ex.printStackTrace();
		}
	}
	
	@Override
	public boolean deleteTablesFromDB() 
	{

		// Drops every table listed in sqlite_master except android_metadata, the five bookkeeping
		// tables included. They come back only when a RecordsDBHelper is constructed again. The
		// method returns false in every case.
		SQLiteDatabase writableDatabase = db.getWritableDatabase();
		try
		{
			Cursor c = writableDatabase.rawQuery("SELECT name FROM sqlite_master WHERE type='table'", null);
			if (c.moveToFirst())
			{
				while ( !c.isAfterLast() ) 
				{
					String tableName = c.getString( 0 );
					if(!tableName.equals("android_metadata"))
					{
						dropTable(tableName);	
					}
					c.moveToNext();
				}
			}
		} 
		catch (Exception e)
		{
			e.printStackTrace();
		}
		return false;
	}
	
	@Override
	public void createTableForOfflineSubmissions(ZCForm zcForm, boolean isSubForm, ZCForm form)
	{
		// For a form this gives zc_appLinkName_appOwner_componentLinkName. For a subform the
		// parent form's app, owner and component come first, then the subform's component. For
		// example, form f in app a owned by o gives zc_a_o_f, and its subform s gives zc_a_o_f_s.
		String tableName = zcForm.getAppLinkName()+"_"+zcForm.getAppOwner()+"_"+zcForm.getComponentLinkName();
		if(isSubForm)
		{
			tableName = form.getAppLinkName()+"_"+form.getAppOwner()+"_"+form.getComponentLinkName()+"_"+zcForm.getComponentLinkName();
		}
		SQLiteDatabase dataBase = db.getWritableDatabase();
		try
		{
			// Every field becomes a text column next to REC_ID, followed by five bookkeeping
			// columns added at the end.
			dataBase.execSQL("CREATE TABLE IF NOT EXISTS "+"["+"zc_"+tableName+"]"+"(" +
					"REC_ID text PRIMARY KEY)");
			
			List<ZCField> zcFields = zcForm.getFields();
			for(int i=0;i<zcFields.size();i++)
			{
				ZCField field = zcFields.get(i);
				String colName = field.getFieldName();	
				if(!isColumnAvailable("zc_"+tableName, colName))
				{
					dataBase.execSQL("ALTER TABLE "+"["+"zc_"+tableName+"]"+" ADD COLUMN "+quoteIdentifier(colName)+" text;");	
				}
				if(field.getType() == FieldType.SUB_FORM)
				{
					ZCForm subForm = field.getSubForm();
					// The recursion runs before this table's bookkeeping ALTERs, with the current
					// form passed as parent, so a subform's table is built before its parent's
					// table is finished.
					createTableForOfflineSubmissions(subForm,true,zcForm);
				}
			}
			// These five run on every call without a column check. When the table already has
			// them, the first ALTER throws into the catch below and the rest are skipped, so an
			// existing table keeps its columns.
			dataBase.execSQL("ALTER TABLE "+"["+"zc_"+tableName+"]"+" ADD COLUMN ERROR_MES text;");
			dataBase.execSQL("ALTER TABLE "+"["+"zc_"+tableName+"]"+" ADD COLUMN FORM_TYPE text;");
			dataBase.execSQL("ALTER TABLE "+"["+"zc_"+tableName+"]"+" ADD COLUMN APP_OWNER text;");
			dataBase.execSQL("ALTER TABLE "+"["+"zc_"+tableName+"]"+" ADD COLUMN APP_LINK_NAME text;");
			dataBase.execSQL("ALTER TABLE "+"["+"zc_"+tableName+"]"+" ADD COLUMN SYNC_STATUS text;");
		}
		catch(SQLException exn)
		{
			exn.printStackTrace();
		}
	}

	@Override
	public void insertValueIntoTableForOfflineSubmissions(String tableName,	HashMap<String, String> valuesToInsert, String recId)
	{
		try
		{
			SQLiteDatabase database = db.getWritableDatabase();
	
			ContentValues values = new ContentValues();
			// Inserts or updates by REC_ID, but does not add REC_ID to the values itself, so a new
			// row gets an id only if the map carries one. Nothing is written when valuesToInsert
			// is null.
			if (valuesToInsert != null)
			{
				SortedSet<String> keys = new TreeSet<String>(valuesToInsert.keySet());
				for (String key : keys)
				{
					values.put(quoteIdentifier(key), valuesToInsert.get(key));
				}
				Cursor cursor = database.rawQuery("select * from ["+tableName+"] WHERE REC_ID=?", new String[] {""+recId});
				if(cursor.getCount() > 0)
				{
					database.update("["+tableName+"]", values,  "REC_ID=?",new String[] {""+recId});	
				}
				else
				{
					database.insert("["+tableName+"]", null, values);
				}
				
			}
		} 
		catch (SQLException exn) 
		{
			exn.printStackTrace();
		}
	}
	
	@Override
	public void deleteValueFromOfflineSubmissionsTable(String formLinkName, String recId)
	{
		SQLiteDatabase dataBase = db.getWritableDatabase();
		try 
		{
			// Deletes the record only while its SYNC_STATUS is 0; a record with any other status
			// stays.
			String whereClause = "REC_ID = ? AND SYNC_STATUS = ?";
			String[] whereArgs = {recId,"0"};
			dataBase.delete("["+formLinkName+"]", whereClause, whereArgs);
		} catch (Exception ex)
		{
			ex.printStackTrace();
		}
	}
	
	@Override
	public HashMap<String, String> readValuesFromOfflineSubmissionsTable(String formLinkName)
	{
		HashMap<String, String> toReturn = new HashMap<String, String>();
		SQLiteDatabase database = db.getWritableDatabase();
		try 
		{
			Cursor cursor = database.rawQuery("select * from ["+formLinkName+"]", null);
			// Uses the same column walk as readValueFromTableWithRecId, but over the first row of
			// the whole table, skipping the first declared column. With several rows, only the
			// first one returned is read.
			Cursor ti = database.rawQuery("PRAGMA table_info(["+formLinkName+"])", null);
			ti.moveToFirst();
			ti.moveToNext();
			cursor.moveToFirst();
			if (cursor.moveToFirst()) 
			{
				while(!ti.isAfterLast())
				{
					String colName = ti.getString(1);
					String value = cursor.getString(cursor.getColumnIndex(colName));
					toReturn.put(colName,value);
					ti.moveToNext();
				}
			}
		} 
		catch (Exception ex)
		{
			ex.printStackTrace();
		}
		return toReturn;
	}
	
	@Override
	public void createTableForLookUpFieldChoices(ZCForm zcForm,	ZCField zcField)
	{
		SQLiteDatabase dataBase = db.getWritableDatabase();
		try 
		{
			// One key/value table per form field, named
			// zc_appLinkName_appOwner_componentLinkName_fieldName. insertLookUpChoice and
			// readValueFromLookUpTable build the same name.
			dataBase.execSQL("CREATE TABLE IF NOT EXISTS "+"["+"zc_"+zcForm.getAppLinkName()+"_"+zcForm.getAppOwner()+"_"+zcForm.getComponentLinkName()+"_"+zcField.getFieldName()+"]"+"(" +
					"LOOKUP_KEY text PRIMARY KEY, LOOKUP_VALUE text)");
			
		} 
		catch (Exception ex)
		{
			ex.printStackTrace();
		}
	}

	@Override
	public void insertLookUpChoice(ZCForm zcForm, ZCField zcField,ZCChoice zcChoice) 
	{
		SQLiteDatabase dataBase = db.getWritableDatabase();
		try 
		{
			ContentValues values=new ContentValues();
			values.put("LOOKUP_KEY",zcChoice.getKey());
			values.put("LOOKUP_VALUE",zcChoice.getValue());
			
			String query = "select * from ["+"zc_"+zcForm.getAppLinkName()+"_"+zcForm.getAppOwner()+"_"+zcForm.getComponentLinkName()+"_"+zcField.getFieldName()+"] WHERE LOOKUP_KEY=?"; 
			Cursor cursor = dataBase.rawQuery(query,new String[] {String.valueOf(zcChoice.getKey())});
			// Inserts the choice only when its key is absent, so a later value for a known key is
			// ignored rather than updated.
			if(cursor.getCount() <= 0)
			{
				dataBase.insert("["+"zc_"+zcForm.getAppLinkName()+"_"+zcForm.getAppOwner()+"_"+zcForm.getComponentLinkName()+"_"+zcField.getFieldName()+"]", null, values);	
			}
		} 
		catch (Exception ex) 
		{
			ex.printStackTrace();
		}
	}
	
	@Override
	public HashMap<Integer,HashMap<String,String>> readValueFromLookUpTable(ZCForm zcForm, ZCField zcField, long choiceKey)
	{
		String tableName = "["+"zc_"+zcForm.getAppLinkName()+"_"+zcForm.getAppOwner()+"_"+zcForm.getComponentLinkName()+"_"+zcField.getFieldName()+"]";
		// When the field's base form belongs to a subform field, the table name uses that
		// subform's component link name in place of zcForm's; for example, zc_a_o_sub_field.
		if(zcField.getBaseForm().getBaseSubFormField() != null)
		{
			tableName = "["+"zc_"+zcForm.getAppLinkName()+"_"+zcForm.getAppOwner()+"_"+zcField.getBaseForm().getBaseSubFormField().getSubForm().getComponentLinkName()+"_"+zcField.getFieldName()+"]";
		}
		HashMap<Integer,HashMap<String,String>> toReturn = new HashMap<Integer, HashMap<String,String>>();
		SQLiteDatabase database = db.getWritableDatabase();
		String[] columns = { "LOOKUP_KEY","LOOKUP_VALUE" };
		
		// Pages of 50 start after the choices the field already holds. choiceKey 0 means no key
		// filter; any other value restricts the query to that key.
		int offset = zcField.getRecordValue().getChoices().size();
		int limit = 50;
		String whereClause = "LOOKUP_KEY = ?";
		Cursor cursor ;
		if(choiceKey == 0)
		{
			// LOOKUP_KEY is a text column, so ORDER BY sorts keys as text, and 10 comes before 9.
			cursor = database.query(false, tableName, columns, null, null, null, null, "LOOKUP_KEY", offset+","+limit);	
		}
		else
		{
			cursor = database.query(false, tableName, columns, whereClause, new String[]{String.valueOf(choiceKey)}, null, null, "LOOKUP_KEY", offset+","+limit);
		}
		cursor.moveToFirst();
		int count = 0;
		while(!cursor.isAfterLast())
		{
			HashMap<String, String> lookUPMap = new HashMap<String, String>();
			lookUPMap.put("LOOKUP_KEY", cursor.getString(0));	
			lookUPMap.put("LOOKUP_VALUE", cursor.getString(1));
			toReturn.put(count, lookUPMap);
			count++;
			cursor.moveToNext();
		}
		return toReturn;
	}
	
	
	private static String quoteIdentifier(String name)
	{
		// Wraps a name in double quotes and doubles any quote inside, so SQLite reads it as an
		// identifier. For example, a"b becomes "a""b" and My Field becomes "My Field".
		return "\"" + name.replace("\"", "\"\"") + "\"";
	}
	
	private String getWhereClauseForSearch(ZCColumn zcColumn)
	{
		// Maps a column's condition code to a SQL fragment with ? marks; getConditionValue must
		// supply one value per mark, in the same order. Comparisons with numbers cast the column
		// to REAL because every value is stored as text. A code not listed here returns an empty
		// string.
		StringBuffer toReturn = new StringBuffer();
		String linkName = quoteIdentifier(zcColumn.getFieldName());
		ZCCondition condition = zcColumn.getCondition();
		String operator = condition.getOperatorString();
		// Codes 18, 49, 50 and 29 give an equality test. Number columns compare as REAL, so a
		// stored 5.0 equals a bound 5; other columns compare their text exactly.
		if(operator.equals(ZCCondition.getOperatorString(18)) || operator.equals(ZCCondition.getOperatorString(49)) || operator.equals(ZCCondition.getOperatorString(50)) || operator.equals(ZCCondition.getOperatorString(29)))
		{
			if(FieldType.isNumberField(zcColumn.getType()))
			{
				toReturn.append("CAST("+linkName+" as REAL)"+" = ?");
			}
			else
			{
				toReturn.append(linkName+" = ?");
			}
			
		}
		else if(operator.equals(ZCCondition.getOperatorString(26)) || operator.equals(ZCCondition.getOperatorString(24)) || operator.equals(ZCCondition.getOperatorString(25)) || operator.equals(ZCCondition.getOperatorString(28)))
		{
			// Codes 26, 24, 25 and 28 all become LIKE. The placement of % (both sides, trailing or
			// leading) is set in getConditionValue.
			toReturn.append(linkName+" LIKE ?");
		}
		else if(operator.equals(ZCCondition.getOperatorString(19)) || operator.equals(ZCCondition.getOperatorString(30)))
		{
			if(FieldType.isNumberField(zcColumn.getType()))
			{
				toReturn.append("CAST("+linkName+" as REAL)"+" != ?");
			}
			else
			{
				toReturn.append(linkName+" != ?");
			}
		}
		else if(operator.equals(ZCCondition.getOperatorString(27)))
		{
			toReturn.append(linkName+" NOT LIKE ?");
		}
		else if(operator.equals(ZCCondition.getOperatorString(20)))
		{
			// Codes 20 to 23 compare the REAL value with a single bound, one parameter each.
			toReturn.append("CAST("+linkName+" as REAL)"+" < ?");
		}
		else if(operator.equals(ZCCondition.getOperatorString(21)))
		{
			toReturn.append("CAST("+linkName+" as REAL)"+" > ?");
		}
		else if(operator.equals(ZCCondition.getOperatorString(22)))
		{
			toReturn.append("CAST("+linkName+" as REAL)"+" <= ?");
		}
		else if(operator.equals(ZCCondition.getOperatorString(23)))
		{
			toReturn.append("CAST("+linkName+" as REAL)"+" >= ?");
		}
		else if(operator.equals(ZCCondition.getOperatorString(34)))	
		{
			// Half-open range start <= x < end with two parameters; getConditionValue supplies
			// start and end as epoch milliseconds.
			toReturn.append("CAST("+linkName+" as REAL)"+" >= ? AND CAST("+linkName+" as REAL)"+" < ?");
		}
		else if(operator.equals(ZCCondition.getOperatorString(32)) || operator.equals(ZCCondition.getOperatorString(31)) || operator.equals(ZCCondition.getOperatorString(34)) || operator.equals(ZCCondition.getOperatorString(35)) || operator.equals(ZCCondition.getOperatorString(36)) || operator.equals(ZCCondition.getOperatorString(64)) || operator.equals(ZCCondition.getOperatorString(37)) || operator.equals(ZCCondition.getOperatorString(38)) || operator.equals(ZCCondition.getOperatorString(52)) || operator.equals(ZCCondition.getOperatorString(51)) || operator.equals(ZCCondition.getOperatorString(53)) || operator.equals(ZCCondition.getOperatorString(70)) || operator.equals(ZCCondition.getOperatorString(76)) || operator.equals(ZCCondition.getOperatorString(55)) || operator.equals(ZCCondition.getOperatorString(56)) || operator.equals(ZCCondition.getOperatorString(57)) || operator.equals(ZCCondition.getOperatorString(71)) || operator.equals(ZCCondition.getOperatorString(54)))
		{
			// getConditionValue ends these ranges on the start of a day or period, so the
			// half-open form leaves out a record stamped exactly at the end millisecond.
			toReturn.append("(");
			toReturn.append("CAST("+linkName+" as REAL)"+" >= ? AND CAST("+linkName+" as REAL)"+" < ?");
			toReturn.append(") ");
		}
		else if(operator.equals(ZCCondition.getOperatorString(33)) || operator.equals(ZCCondition.getOperatorString(39)) || operator.equals(ZCCondition.getOperatorString(65)) || operator.equals(ZCCondition.getOperatorString(40)) || operator.equals(ZCCondition.getOperatorString(41)) || operator.equals(ZCCondition.getOperatorString(42)) || operator.equals(ZCCondition.getOperatorString(43)))
		{
			// These codes get end-of-day bounds from getConditionValue, so the lower end is
			// exclusive and the upper end inclusive: start < x <= end.
			toReturn.append("(");
			toReturn.append("CAST("+linkName+" as REAL)"+" > ? AND CAST("+linkName+" as REAL)"+" <= ?");
			toReturn.append(") ");
		}
		else if(operator.equals(ZCCondition.getOperatorString(60)) || operator.equals(ZCCondition.getOperatorString(59)) || operator.equals(ZCCondition.getOperatorString(61)) || operator.equals(ZCCondition.getOperatorString(62)) || operator.equals(ZCCondition.getOperatorString(63)) || operator.equals(ZCCondition.getOperatorString(44)) || operator.equals(ZCCondition.getOperatorString(68)) || operator.equals(ZCCondition.getOperatorString(45)) || operator.equals(ZCCondition.getOperatorString(46)) || operator.equals(ZCCondition.getOperatorString(46)) || operator.equals(ZCCondition.getOperatorString(48)) || operator.equals(ZCCondition.getOperatorString(47)) || operator.equals(ZCCondition.getOperatorString(69)) || operator.equals(ZCCondition.getOperatorString(66)) || operator.equals(ZCCondition.getOperatorString(67)))
		{
			// Closed range for codes whose upper bound getConditionValue already sets to a last
			// millisecond, either the end of a day or the start of the next period minus 1.
			toReturn.append("(");
			toReturn.append("CAST("+linkName+" as REAL)"+" >= ? AND CAST("+linkName+" as REAL)"+" <= ?");
			toReturn.append(") ");
		}
		else if(operator.equals(ZCCondition.getOperatorString(58)))
		{
			toReturn.append("(");
			// Code 58 uses the two values typed into the condition, converted to milliseconds, as
			// a closed range.
			toReturn.append("CAST("+linkName+" as REAL)"+" >= ? AND CAST("+linkName+" as REAL)"+" <= ?");
			toReturn.append(") ");
		}
		
		return toReturn.toString();
	}
	
	private List<String> getConditionValue(ZCColumn zcColumn, ZCView zcView, String parentTableName)
	{
		// Turns a column's condition into the ordered parameter list for the fragment built by
		// getWhereClauseForSearch. Date-relative codes ignore the typed value and compute a start
		// and end in epoch milliseconds from now, using the time zone stored for the current
		// table. Fixed dates are converted with the stored date format. Several branches call
		// TimeZone.setDefault, which changes the default zone for the whole process;
		// getStartOfDay, getEndOfDay and getConvertedTime all use that default.
		List<String> valList = new ArrayList<String>();
		ZCCondition condition = zcColumn.getCondition();
		String operator = condition.getOperatorString();
		String value = condition.getValue();
		String secondValue = "";
		// A value containing ; is split into a first and a second value; for example, 10;20 gives
		// 10 and 20. Without ; the second value stays empty.
		if(value.contains(";"))
		{
			String[] token = value.split(";");
			value = token[0];
			secondValue = token[1];
		}
		
		ZCRecordsDBHelper dBHelper = ZOHOCreator.getRecordDBHelper();
		HashMap<String, HashMap<String, String>> downloadedViewDetailsMap  = dBHelper.getDownloadedViewDetails(parentTableName);
		ZCComponent zcComp = ZOHOCreator.getCurrentComponent();
		String tableName = zcComp.getOfflineStoredTableName();
		HashMap<String, String> currentViewDetails = downloadedViewDetailsMap.get(tableName);
		// The date format and time zone come from the current table's row in parentTableName,
		// which getDownloadedViewDetails returns keyed by table name.
		String dateFormat = currentViewDetails.get("DATE_FORMAT");
		String timeZone = currentViewDetails.get("TIME_ZONE");
		SimpleDateFormat sdf = new SimpleDateFormat(dateFormat);
		if(zcColumn.getType().equals(FieldType.DATE_TIME))
		{
			sdf=new SimpleDateFormat(dateFormat+" "+"hh:mm a");
		}
		sdf.setTimeZone(TimeZone.getTimeZone(timeZone));
		// Code 32 runs from the start of today to the start of tomorrow in the stored zone.
		if(operator.equals(ZCCondition.getOperatorString(32)))
		{
			TimeZone.setDefault(TimeZone.getTimeZone(timeZone));
			Calendar cal = Calendar.getInstance(TimeZone.getTimeZone(timeZone));
			Date startDate = getStartOfDay(cal.getTime());
			cal.add(Calendar.DATE, 1);
			Date endDate = getStartOfDay(cal.getTime());
			value = startDate.getTime()+"";
			secondValue = endDate.getTime()+"";
		}
		else if(operator.equals(ZCCondition.getOperatorString(31)) || operator.equals(ZCCondition.getOperatorString(34)) || operator.equals(ZCCondition.getOperatorString(35)) || operator.equals(ZCCondition.getOperatorString(36)) || operator.equals(ZCCondition.getOperatorString(64)) || operator.equals(ZCCondition.getOperatorString(37)) || operator.equals(ZCCondition.getOperatorString(38)))
		{
			TimeZone.setDefault(TimeZone.getTimeZone(timeZone));
			Calendar cal = Calendar.getInstance();
			Date endDate = null;
			Date startDate = null;
			if(operator.equals(ZCCondition.getOperatorString(31)))
			{
				endDate = getStartOfDay(cal.getTime());
				cal.add(Calendar.DATE, -1);
				startDate = getStartOfDay(cal.getTime());
			}
			else if(operator.equals(ZCCondition.getOperatorString(34)))
			{
				endDate = getStartOfDay(cal.getTime());
				cal.add(Calendar.DATE, -7);
				startDate = getStartOfDay(cal.getTime());
			}
			else if(operator.equals(ZCCondition.getOperatorString(35)))
			{
				endDate = getStartOfDay(cal.getTime());
				cal.add(Calendar.DATE, -30);
				startDate = getStartOfDay(cal.getTime());
			}
			else if(operator.equals(ZCCondition.getOperatorString(36)))
			{
				endDate = getStartOfDay(cal.getTime());
				cal.add(Calendar.DATE, -60);
				startDate = getStartOfDay(cal.getTime());
			}
			else if(operator.equals(ZCCondition.getOperatorString(37)))
			{
				endDate = getStartOfDay(cal.getTime());
				cal.add(Calendar.DATE, -90);
				startDate = getStartOfDay(cal.getTime());
			}
			else if(operator.equals(ZCCondition.getOperatorString(38)))
			{
				endDate = getStartOfDay(cal.getTime());
				cal.add(Calendar.DATE, -120);
				startDate = getStartOfDay(cal.getTime());
			}
			else if(operator.equals(ZCCondition.getOperatorString(64)))
			{
				endDate = getStartOfDay(cal.getTime());
				// Code 64 parses the whole raw condition value as an int, so a value with text or
				// ; in it throws NumberFormatException.
				cal.add(Calendar.DATE, -Integer.parseInt(zcColumn.getCondition().getValue()));
				startDate = getStartOfDay(cal.getTime());
			}
			value = startDate.getTime()+"";
			secondValue =endDate.getTime()+"";
		}
		else if(operator.equals(ZCCondition.getOperatorString(33)) || operator.equals(ZCCondition.getOperatorString(39)) || operator.equals(ZCCondition.getOperatorString(40)) || operator.equals(ZCCondition.getOperatorString(41)) || operator.equals(ZCCondition.getOperatorString(42)) || operator.equals(ZCCondition.getOperatorString(43)) || operator.equals(ZCCondition.getOperatorString(65)))
		{
			TimeZone.setDefault(TimeZone.getTimeZone(timeZone));
			Calendar cal = Calendar.getInstance(TimeZone.getTimeZone(timeZone));
			Date endDate = null;
			Date startDate = null;
			if(operator.equals(ZCCondition.getOperatorString(33)))
			{
				startDate = getEndOfDay(cal.getTime());
				cal.add(Calendar.DATE, 1);
				endDate = getEndOfDay(cal.getTime());
			}
			else if(operator.equals(ZCCondition.getOperatorString(39)))
			{
				startDate = getEndOfDay(cal.getTime());
				cal.add(Calendar.DATE, 7);
				endDate = getEndOfDay(cal.getTime());
			}
			else if(operator.equals(ZCCondition.getOperatorString(40)))
			{
				startDate = getEndOfDay(cal.getTime());
				cal.add(Calendar.DATE, 30);
				endDate = getEndOfDay(cal.getTime());
			}
			else if(operator.equals(ZCCondition.getOperatorString(41)))
			{
				startDate = getEndOfDay(cal.getTime());
				cal.add(Calendar.DATE, 60);
				endDate = getEndOfDay(cal.getTime());
			}
			else if(operator.equals(ZCCondition.getOperatorString(42)))
			{
				startDate = getEndOfDay(cal.getTime());
				cal.add(Calendar.DATE, 90);
				endDate = getEndOfDay(cal.getTime());
			}
			else if(operator.equals(ZCCondition.getOperatorString(43)))
			{
				startDate = getEndOfDay(cal.getTime());
				cal.add(Calendar.DATE, 120);
				endDate = getEndOfDay(cal.getTime());
			}
			else if(operator.equals(ZCCondition.getOperatorString(65)))
			{
				startDate = getEndOfDay(cal.getTime());
				cal.add(Calendar.DATE, Integer.parseInt(zcColumn.getCondition().getValue()));
				endDate = getEndOfDay(cal.getTime());
			}
			value = startDate.getTime()+"";
			secondValue =endDate.getTime()+"";
		}
		else if(operator.equals(ZCCondition.getOperatorString(60)) || operator.equals(ZCCondition.getOperatorString(59)) || operator.equals(ZCCondition.getOperatorString(61)) || operator.equals(ZCCondition.getOperatorString(62)) || operator.equals(ZCCondition.getOperatorString(63)) || operator.equals(ZCCondition.getOperatorString(66)) || operator.equals(ZCCondition.getOperatorString(67)))
		{
			TimeZone.setDefault(TimeZone.getTimeZone(timeZone));
			Calendar fromCal = Calendar.getInstance(TimeZone.getTimeZone(timeZone));
			fromCal.set(Calendar.HOUR_OF_DAY, 0);
			fromCal.set(Calendar.MINUTE, 0);
			fromCal.set(Calendar.SECOND, 0);
			
			// Calendar.DAY_OF_WEEK runs from 1 for Sunday to 7 for Saturday. Subtracting
			// weekNoOfToday-1 days lands on this week's Sunday, and adding 7-weekNoOfToday lands
			// on Saturday; on a Wednesday (4), code 59 spans 3 days back to 3 days ahead.
			int weekNoOfToday = fromCal.get(Calendar.DAY_OF_WEEK);
			Calendar toCal = Calendar.getInstance(TimeZone.getTimeZone(timeZone));
			toCal.set(Calendar.HOUR_OF_DAY, 23);
			toCal.set(Calendar.MINUTE, 59);
			toCal.set(Calendar.SECOND, 59);
			if(operator.equals(ZCCondition.getOperatorString(59)))
			{
				fromCal.add(Calendar.DATE, -(weekNoOfToday-1));
				toCal.add(Calendar.DATE,7-weekNoOfToday);
			}
			else if(operator.equals(ZCCondition.getOperatorString(60)))
			{
				// Code 60 covers the previous whole week. On a Wednesday it runs from 10 days ago,
				// last week's Sunday, to 4 days ago, last week's Saturday.
				fromCal.add(Calendar.DATE, -(weekNoOfToday+6));
				toCal.add(Calendar.DATE,-weekNoOfToday);
			}
			else if(operator.equals(ZCCondition.getOperatorString(66)))
			{
				// Code 66 widens that to n weeks back; with n=2 on a Wednesday it runs from 17
				// days ago to 4 days ago.
				fromCal.add(Calendar.DATE,-(((Integer.parseInt(zcColumn.getCondition().getValue())*7)-1)+weekNoOfToday));
				toCal.add(Calendar.DATE, -weekNoOfToday);
			}
			else if(operator.equals(ZCCondition.getOperatorString(61)))
			{
				// Code 61 is next week, Sunday to Saturday; on a Wednesday that is 4 to 10 days
				// ahead.
				fromCal.add(Calendar.DATE, 7-weekNoOfToday+1);
				toCal.add(Calendar.DATE,7-weekNoOfToday+7);
			}
			else if(operator.equals(ZCCondition.getOperatorString(67)))
			{
				// Code 67 starts next Sunday and ends n weeks on; with n=2 on a Wednesday it ends
				// 17 days ahead.
				int nextNWeekDays  = Integer.parseInt(zcColumn.getCondition().getValue())*7;
				fromCal.add(Calendar.DATE, 7-weekNoOfToday+1);
				toCal.add(Calendar.DATE,7-weekNoOfToday+nextNWeekDays);
			}
			else if(operator.equals(ZCCondition.getOperatorString(62)))
			{
				// Code 62 spans last week's Sunday to this week's Saturday, and code 63 below
				// spans this week's Sunday to next week's Saturday.
				fromCal.add(Calendar.DATE, -(weekNoOfToday+6));
				toCal.add(Calendar.DATE,7-weekNoOfToday);
			}
			else if(operator.equals(ZCCondition.getOperatorString(63)))
			{
				fromCal.add(Calendar.DATE, -(weekNoOfToday-1));
				toCal.add(Calendar.DATE,7-weekNoOfToday+7);
			}
			// The start snaps to 00:00:00.000 and the end to 23:59:59.999 of those days, which
			// getWhereClauseForSearch pairs with a closed range.
			value = getStartOfDay(fromCal.getTime()).getTime()+"";
			secondValue =getEndOfDay(toCal.getTime()).getTime()+"";	
		}
		else if(operator.equals(ZCCondition.getOperatorString(69)) || operator.equals(ZCCondition.getOperatorString(44)) || operator.equals(ZCCondition.getOperatorString(68)) || operator.equals(ZCCondition.getOperatorString(45)) || operator.equals(ZCCondition.getOperatorString(46)))
		{
			// Month periods. Codes 44, 45 and 46 build yyyy-MM-dd start and end strings from
			// today's date in the stored zone, while 68 and 69 set Calendar fields directly.
			Calendar fromDate = Calendar.getInstance(TimeZone.getTimeZone(timeZone));
			Calendar toDate = Calendar.getInstance(TimeZone.getTimeZone(timeZone));
			SimpleDateFormat dateFormatter = new SimpleDateFormat("yyyy-MM-dd");
			dateFormatter.setTimeZone(TimeZone.getTimeZone(timeZone));
			Date todayDate = new Date();
			// The substrings below rely on the yyyy-MM-dd layout of todayDateStr.
			String todayDateStr = dateFormatter.format(todayDate);
			String startDateStr ="";
			String endDateStr = "";
			String currYear = todayDateStr.substring(0, 4);
			String currMonth = todayDateStr.substring(5, 7);
			int currMonthInt = new Integer(currMonth);
			int searchyearInt = new Integer(currYear);
			// Previous month's 1st up to this month's 1st. In January the start moves to
			// December of the previous year.
			if(operator.equals(ZCCondition.getOperatorString(44)))
			{
				int lastMonthInt;
				if(currMonthInt == 1)
				{
					lastMonthInt = 12;
					searchyearInt--;
				}
				else
				{
					lastMonthInt = currMonthInt - 1;
				}
				startDateStr = searchyearInt+"-"+lastMonthInt+"-01";
				endDateStr = currYear+"-"+currMonth+"-01";
			}
			else if(operator.equals(ZCCondition.getOperatorString(68)))
			{
				Calendar cal = Calendar.getInstance(TimeZone.getTimeZone(timeZone));
				int currMonth1 = cal.get(Calendar.MONTH);
				int currYear1 = cal.get(Calendar.YEAR);
				// Calendar months count from 0 here. The start goes n months back from the current
				// month and wraps the year in steps of 12. For example, month 1 (February) with
				// n=3 gives -2, which wraps to 10, November of the previous year.
				int fromMonth = currMonth1 - Integer.parseInt(zcColumn.getCondition().getValue());
				int fromYear = currYear1;
				while(fromMonth < 0)
				{
					fromMonth += 12;
					fromYear--;
				}
				// The range ends on the last day of the previous month, or of the current month
				// when n is 0.
				int toMonth = currMonth1 - 1;
				if(Integer.parseInt(zcColumn.getCondition().getValue()) == 0)
				{
					toMonth = currMonth1;
				}
				int toYear = currYear1;
				while(toMonth < 0)
				{
					toMonth += 12;
					toYear--;
				}
				// The day is set to 1 first so that getActualMaximum sees the target month;
				// setting day 31 straight away could roll into the following month.
				toDate.set(toYear, toMonth, 1);
				int endDayOfToMonth = toDate.getActualMaximum(Calendar.DAY_OF_MONTH);
				fromDate.set(fromYear, fromMonth, 1);
				toDate.set(toYear, toMonth, endDayOfToMonth);
			}
			else if(operator.equals(ZCCondition.getOperatorString(69)))
			{
				Calendar cal = Calendar.getInstance(TimeZone.getTimeZone(timeZone));
				int currMonth1 = cal.get(Calendar.MONTH);
				int currYear1 = cal.get(Calendar.YEAR);
				int fromMonth = currMonth1 + 1;
				if(Integer.parseInt(zcColumn.getCondition().getValue()) == 0)
				{
					fromMonth = currMonth1;
				}
				int fromYear = currYear1;
				while(fromMonth > 11)
				{
					fromMonth = 12 - fromMonth;
					fromYear++;
				}
				// The end month is the current month plus n, carried into later years in steps of
				// 12. For example, month 10 (November) with n=3 gives 13, which becomes 1,
				// February of the next year.
				int toMonth = currMonth1 + Integer.parseInt(zcColumn.getCondition().getValue());
				int toYear = currYear1;
				while(toMonth > 11)
				{
					toMonth -= 12;
					toYear++;
				}
				toDate.set(toYear, toMonth, 1);
				int endDayOfToMonth = toDate.getActualMaximum(Calendar.DAY_OF_MONTH);
				fromDate.set(fromYear, fromMonth, 1);
				toDate.set(toYear, toMonth, endDayOfToMonth);
			}
			else if(operator.equals(ZCCondition.getOperatorString(45)))
			{
				// This month's 1st up to next month's 1st. December rolls over to January of the
				// next year.
				int nextMonthInt = currMonthInt + 1;
				if(currMonthInt == 12)
				{
					searchyearInt++;
					nextMonthInt = 1;
				}
				startDateStr = currYear+"-"+currMonth+"-01";
				endDateStr = searchyearInt+"-"+nextMonthInt+"-01";
			}
			else if(operator.equals(ZCCondition.getOperatorString(46)))
			{
				// Next month's 1st up to the 1st of the month after. In November the end becomes
				// January of the next year. In December both dates move to the next year, January
				// and February.
				int nextMonthInt = currMonthInt + 1;
				int endMonthInt = currMonthInt + 2;
				int startYearInt = searchyearInt;
				if(currMonthInt == 11 || currMonthInt == 12)
				{
					searchyearInt++;
					endMonthInt = endMonthInt % 12;
					if(currMonthInt == 12)
					{
						startYearInt = searchyearInt;
						nextMonthInt = 1;
					}
				}
				startDateStr = startYearInt+"-"+nextMonthInt+"-01";
				endDateStr = searchyearInt+"-"+endMonthInt+"-01";
			}
			// Setting the default zone here matters because getConvertedTime and getStartOfDay
			// below both read it.
			TimeZone.setDefault(TimeZone.getTimeZone(timeZone));
			Calendar fromCal = Calendar.getInstance(TimeZone.getTimeZone(timeZone));
			Calendar toCal = Calendar.getInstance(TimeZone.getTimeZone(timeZone));
			if(!operator.equals(ZCCondition.getOperatorString(68)) && !operator.equals(ZCCondition.getOperatorString(69)))
			{
				// For 44, 45 and 46, the yyyy-MM-dd strings are rewritten in the stored format,
				// parsed back, and the end is moved to 1 ms before the next period starts, making
				// it the last millisecond of the range.
				startDateStr = ZOHOCreator.getDateFormatModifiedDateTime("yyyy-MM-dd", dateFormat, startDateStr);
				endDateStr = ZOHOCreator.getDateFormatModifiedDateTime("yyyy-MM-dd", dateFormat, endDateStr);
				Date startDate = getConvertedTime(startDateStr, dateFormat);
				Date endDate = getConvertedTime(endDateStr, dateFormat);
				fromCal.setTime(startDate);
				toCal.setTime(endDate);
				value = getStartOfDay(fromCal.getTime()).getTime()+"";
				secondValue =(getStartOfDay(toCal.getTime()).getTime()-1)+"";
			}
			else
			{
				// Codes 68 and 69 use the Calendars built above directly, ending at the end of the
				// last day of the final month.
				fromCal.setTime(fromDate.getTime());
				toCal.setTime(toDate.getTime());
				value = getStartOfDay(fromCal.getTime()).getTime()+"";
				secondValue =getEndOfDay(toCal.getTime()).getTime()+"";
			}
		}
		else if(operator.equals(ZCCondition.getOperatorString(47)) || operator.equals(ZCCondition.getOperatorString(48)))
		{
			SimpleDateFormat dateFormatter = new SimpleDateFormat("yyyy-MM-dd");
			dateFormatter.setTimeZone(TimeZone.getTimeZone(timeZone));
			Date todayDate = new Date();
			// The substrings below rely on the yyyy-MM-dd layout of todayDateStr.
			String todayDateStr = dateFormatter.format(todayDate);
			String startDateStr ="";
			String endDateStr = "";
			String currYear = todayDateStr.substring(0, 4);
			String currMonth = todayDateStr.substring(5, 7);
			int currMonInt = new Integer(currMonth);
			int currYearInt = new Integer(currYear);
			if(operator.equals(ZCCondition.getOperatorString(47)))
			{
				// Previous month's 1st up to next month's 1st, with the year adjusted in January
				// and December.
				int startMonInt,endMonInt;
				startMonInt = currMonInt - 1;
				endMonInt = currMonInt + 1;
				int startYrInt, endYrInt;
				startYrInt = currYearInt;
				endYrInt = currYearInt;
				if(currMonInt == 1)
				{
					startMonInt = 12;
					startYrInt = currYearInt - 1;
				}
				else if(currMonInt == 12)
				{
					endMonInt = 1;
					endYrInt = currYearInt + 1;
				}
				startDateStr = startYrInt+"-"+startMonInt+"-01";
				endDateStr = endYrInt+"-"+endMonInt+"-01";
			}
			else if(operator.equals(ZCCondition.getOperatorString(48)))
			{
				// November and December roll the end date over into the next year.
				int endMonInt = currMonInt + 2;
				int endYrInt = currYearInt;
				if(currMonInt == 11 || currMonInt == 12)
				{
					endMonInt = endMonInt % 12;
					endYrInt = currYearInt + 1;
				}
				startDateStr = currYearInt+"-"+currMonInt+"-01"; // start of current month.
				endDateStr = endYrInt+"-"+endMonInt+"-01";
			}
			// As in the month branch above, both strings are rewritten in the stored format and
			// parsed, and the end is pulled back 1 ms to the last moment before the end date.
			startDateStr = ZOHOCreator.getDateFormatModifiedDateTime("yyyy-MM-dd", dateFormat, startDateStr);
			endDateStr = ZOHOCreator.getDateFormatModifiedDateTime("yyyy-MM-dd", dateFormat, endDateStr);
			TimeZone.setDefault(TimeZone.getTimeZone(timeZone));
			Calendar fromCal = Calendar.getInstance(TimeZone.getTimeZone(timeZone));
			Calendar toCal = Calendar.getInstance(TimeZone.getTimeZone(timeZone));
			Date startDate = getConvertedTime(startDateStr, dateFormat);
			Date endDate = getConvertedTime(endDateStr, dateFormat);
			fromCal.setTime(startDate);
			toCal.setTime(endDate);
			value = getStartOfDay(fromCal.getTime()).getTime()+"";
			secondValue =(getStartOfDay(toCal.getTime()).getTime()-1)+"";
			
		}
		else if(operator.equals(ZCCondition.getOperatorString(70)) || operator.equals(ZCCondition.getOperatorString(76)) || operator.equals(ZCCondition.getOperatorString(55)) || operator.equals(ZCCondition.getOperatorString(56)) || operator.equals(ZCCondition.getOperatorString(57)) || operator.equals(ZCCondition.getOperatorString(71)) || operator.equals(ZCCondition.getOperatorString(54)))
		{
			SimpleDateFormat dateFormatter = new SimpleDateFormat("yyyy-MM-dd");
			dateFormatter.setTimeZone(TimeZone.getTimeZone(timeZone));
			Date todayDate = new Date();
			// The substring below relies on the yyyy-MM-dd layout of todayDateStr.
			String todayDateStr = dateFormatter.format(todayDate);
			String startDateStr ="";
			String endDateStr = "";
			String currYear = todayDateStr.substring(0, 4);
			int currYearInt = new Integer(currYear);
			int startYearInt = currYearInt;
			int nValForYearInc = 1;
			// The range runs from January 1 of startYearInt to January 1 of startYearInt +
			// nValForYearInc. For operator 54 that is two years back up to January 1 of this
			// year, not included.
			if(operator.equals(ZCCondition.getOperatorString(70)))
			{
				// Codes 70 and 76 compute the same range: n years back, up to January 1 of this
				// year.
				startYearInt = currYearInt - Integer.parseInt(condition.getValue());
				nValForYearInc = Integer.parseInt(condition.getValue());
			}
			else if(operator.equals(ZCCondition.getOperatorString(76)))
			{
				startYearInt = currYearInt -Integer.parseInt(condition.getValue());
				nValForYearInc = Integer.parseInt(condition.getValue());
			}
			else if(operator.equals(ZCCondition.getOperatorString(54)))
			{
				startYearInt = currYearInt -2;
				nValForYearInc = 2;
			}
			else if(operator.equals(ZCCondition.getOperatorString(71)))
			{
				// Code 71 starts next year and spans n years; n=3 covers January 1 of next year up
				// to, but not including, January 1 four years from now.
				startYearInt = currYearInt + 1;
				nValForYearInc = Integer.parseInt(condition.getValue());
			}
			else if(operator.equals(ZCCondition.getOperatorString(55)))
			{
				// Code 55 covers the next two years; code 56 below covers last year and this year;
				// code 57 covers this year and next year.
				startYearInt = currYearInt + 1;
				nValForYearInc = 2;
			}
			else if(operator.equals(ZCCondition.getOperatorString(56)))
			{
				startYearInt = currYearInt - 1;
				nValForYearInc = 2;
			}
			else if(operator.equals(ZCCondition.getOperatorString(57)))
			{
				nValForYearInc = 2;
			}
			startDateStr = startYearInt+"-01"+"-01"; // start of year.
			endDateStr = (startYearInt+nValForYearInc)+"-01-01";
			startDateStr = ZOHOCreator.getDateFormatModifiedDateTime("yyyy-MM-dd", dateFormat, startDateStr);
			endDateStr = ZOHOCreator.getDateFormatModifiedDateTime("yyyy-MM-dd", dateFormat, endDateStr);
			TimeZone.setDefault(TimeZone.getTimeZone(timeZone));
			Calendar fromCal = Calendar.getInstance(TimeZone.getTimeZone(timeZone));
			Calendar toCal = Calendar.getInstance(TimeZone.getTimeZone(timeZone));
			Date startDate = getConvertedTime(startDateStr, dateFormat);
			Date endDate = getConvertedTime(endDateStr, dateFormat);
			fromCal.setTime(startDate);
			toCal.setTime(endDate);
			value = getStartOfDay(fromCal.getTime()).getTime()+"";
			// Unlike the month branches, the end is not reduced by 1 ms. getWhereClauseForSearch
			// uses < for these codes, so January 1 of the end year is already left out.
			secondValue =getStartOfDay(toCal.getTime()).getTime()+"";	
		}
		else if(operator.equals(ZCCondition.getOperatorString(52)) || operator.equals(ZCCondition.getOperatorString(51)) || operator.equals(ZCCondition.getOperatorString(53)))
		{
			SimpleDateFormat dateFormatter = new SimpleDateFormat("yyyy-MM-dd");
			dateFormatter.setTimeZone(TimeZone.getTimeZone(timeZone));
			Date todayDate = new Date();
			// The substring below relies on the yyyy-MM-dd layout of todayDateStr.
			String todayDateStr = dateFormatter.format(todayDate);
			String startDateStr ="";
			String endDateStr = "";
			String currYear = todayDateStr.substring(0, 4);
			int currYearInt = new Integer(currYear);
			// One calendar year: 52 is the current year, 51 the previous one and 53 the next one.
			// For example, 51 runs from January 1 of last year to January 1 of this year, end
			// excluded.
			int searchYearInt = currYearInt;
			if(operator.equals(ZCCondition.getOperatorString(53)))
			{
				searchYearInt = currYearInt + 1;
			}
			else if(operator.equals(ZCCondition.getOperatorString(51)))
			{
				searchYearInt = currYearInt - 1;
			}
			startDateStr = searchYearInt+"-01-01"; // start of year.
			endDateStr = (searchYearInt+1)+"-01-01";
			startDateStr = ZOHOCreator.getDateFormatModifiedDateTime("yyyy-MM-dd", dateFormat, startDateStr);
			endDateStr = ZOHOCreator.getDateFormatModifiedDateTime("yyyy-MM-dd", dateFormat, endDateStr);
			TimeZone.setDefault(TimeZone.getTimeZone(timeZone));
			Calendar fromCal = Calendar.getInstance(TimeZone.getTimeZone(timeZone));
			Calendar toCal = Calendar.getInstance(TimeZone.getTimeZone(timeZone));
			Date startDate = getConvertedTime(startDateStr, dateFormat);
			Date endDate = getConvertedTime(endDateStr, dateFormat);
			fromCal.setTime(startDate);
			toCal.setTime(endDate);
			value = getStartOfDay(fromCal.getTime()).getTime()+"";
			secondValue =getStartOfDay(toCal.getTime()).getTime()+"";	
		}
		// Fixed-date comparisons (18 to 23 and 58) on date columns turn the typed text into epoch
		// milliseconds with the stored format and zone. DATE values get 00:00:00 appended first,
		// so a date compares as its midnight.
		if(FieldType.isDateField(zcColumn) && (operator.equals(ZCCondition.getOperatorString(18)) || operator.equals(ZCCondition.getOperatorString(19)) || operator.equals(ZCCondition.getOperatorString(20)) || operator.equals(ZCCondition.getOperatorString(21)) || operator.equals(ZCCondition.getOperatorString(22)) || operator.equals(ZCCondition.getOperatorString(23)) || operator.equals(ZCCondition.getOperatorString(58))))
		{
			if(FieldType.DATE.equals(zcColumn.getType()))
			{
				value = value+" 00:00:00";
				value = ZOHOCreator.convertDateTimeStringToLong(value, dateFormat, timeZone)+"";
				if(operator.equals(ZCCondition.getOperatorString(58)))
				{
					secondValue = secondValue+" 00:00:00";
					secondValue = ZOHOCreator.convertDateTimeStringToLong(secondValue, dateFormat, timeZone)+"";
				}
			}
			else if(FieldType.DATE_TIME.equals(zcColumn.getType()))
			{
				value = ZOHOCreator.convertDateTimeStringToLong(value, dateFormat, timeZone)+"";
				if(operator.equals(ZCCondition.getOperatorString(58)))
				{
					secondValue = ZOHOCreator.convertDateTimeStringToLong(secondValue, dateFormat, timeZone)+"";
				}
			}
		}
		String toReturn = value;
		// From here each code contributes as many values as its fragment has ? marks: one for 18
		// to 23 and for the LIKE, inequality and boolean codes, and two for 58 and for any code
		// ZCCondition.isDateRelatedCondition accepts.
		if(operator.equals(ZCCondition.getOperatorString(18)) || operator.equals(ZCCondition.getOperatorString(19)) || operator.equals(ZCCondition.getOperatorString(20)) || operator.equals(ZCCondition.getOperatorString(21)) || operator.equals(ZCCondition.getOperatorString(22)) || operator.equals(ZCCondition.getOperatorString(23)))
		{
			toReturn = value;
			valList.add(toReturn);
		}
		else if(operator.equals(ZCCondition.getOperatorString(26)) || operator.equals(ZCCondition.getOperatorString(27)) || operator.equals(ZCCondition.getOperatorString(28)))
		{
			toReturn = "%"+value+"%";
			valList.add(toReturn);
		}
		else if(operator.equals(ZCCondition.getOperatorString(49)))
		{
			// Codes 49 and 50 ignore the typed value and bind the text true or false.
			toReturn = "true";
			valList.add(toReturn);
		}
		else if(operator.equals(ZCCondition.getOperatorString(50)))
		{
			toReturn = "false";
			valList.add(toReturn);
		}
		else if(operator.equals(ZCCondition.getOperatorString(30)) || operator.equals(ZCCondition.getOperatorString(29)))
		{
			toReturn = value;
			valList.add(toReturn);
		}
		else if(operator.equals(ZCCondition.getOperatorString(24)))
		{
			toReturn = value+"%";
			valList.add(toReturn);
		}
		else if(operator.equals(ZCCondition.getOperatorString(25)))
		{
			toReturn = "%"+value;
			valList.add(toReturn);
		}
		else
		{
			valList.add(toReturn);
			if(operator.equals(ZCCondition.getOperatorString(58)) || ZCCondition.isDateRelatedCondition(operator))
			{
				valList.add(secondValue);
			}
		}
		return valList;
	}

	@Override
	public HashMap<String, HashMap<String, String>> getOfflineStoredViews()
	{
		// Maps each records_lastFetchTime key to its display name, app link name, owner and
		// component link name; the fetch time itself is not included.
		HashMap<String, HashMap<String, String>> toReturn = new HashMap<String, HashMap<String,String>>();
		SQLiteDatabase dataBase = db.getWritableDatabase();
		
		String[] columns = { "VIEW_LINK_NAME", "VIEW_DISP_NAME","APP_LINK_NAME","APP_OWNER", "COMP_LINK_NAME"};
		Cursor cursor = dataBase.query("records_lastFetchTime", columns, null, null, null, null, null);
		if(cursor.getCount() > 0)
		{
			cursor.moveToFirst();
			while(!cursor.isAfterLast())
			{
				HashMap<String, String> map = new HashMap<String, String>();
				String linkName = cursor.getString(0);
				String dispName = cursor.getString(1);
				map.put("VIEW_DISP_NAME", dispName);
				map.put("APP_LINK_NAME",cursor.getString(2));
				map.put("APP_OWNER", cursor.getString(3));
				map.put("COMP_LINK_NAME", cursor.getString(4));
				toReturn.put(linkName,map);
				cursor.moveToNext();
			}
		}
		return toReturn;
	}
	
	@Override
	public long getDBStorageSize() 
	{
		// Size in bytes of the main database file only, measured through File.length() on the
		// database path.
		SQLiteDatabase dataBase = db.getWritableDatabase();
		long lengthbmp = new File(dataBase.getPath()).length();
		return lengthbmp;
	}
	
	
	@Override
	public void insertTableNames(String appLinkName,String appOwner,String compLinkName,String tableName,String appDispName, String compDispName) 
	{
		// Records which stored table holds a component. A second call for the same app, owner and
		// component hits the primary key, so insert returns -1 and the earlier row is kept.
		SQLiteDatabase dataBase = db.getWritableDatabase();
		try
		{
			ContentValues values=new ContentValues();
			values.put("TABLE_NAME",tableName);
			values.put("APP_LINK_NAME",appLinkName);
			values.put("APP_OWNER",appOwner);
			values.put("COMP_LINK_NAME", compLinkName);
			values.put("APP_DISPLAY_NAME", appDispName);
			values.put("COMP_DISP_NAME", compDispName);
			dataBase.insert("table_names", null, values);

		}
		catch (Exception ex)
		{
			ex.printStackTrace();
		}
	}
	
	@Override
	public List<String> getAppLinkNames(String appOwner)
	{
		// Distinct app link names for one owner, from table_names first and then
		// auto_cache_view_details, in first-seen order.
		List<String> appLinkNames = new ArrayList<>();
		SQLiteDatabase dataBase = db.getWritableDatabase();
		String[] values = {appOwner};
		Cursor cursor = dataBase.rawQuery("SELECT * FROM [table_names] WHERE APP_OWNER=?",values);
		for (cursor.moveToFirst(); !cursor.isAfterLast(); cursor.moveToNext()) 
		{
			if(!appLinkNames.contains(cursor.getString(cursor.getColumnIndex("APP_LINK_NAME"))))
			{
				appLinkNames.add(cursor.getString(cursor.getColumnIndex("APP_LINK_NAME")));	
			}
			
		}
		
		cursor = dataBase.rawQuery("SELECT * FROM [auto_cache_view_details] WHERE APP_OWNER=?",values);
		for (cursor.moveToFirst(); !cursor.isAfterLast(); cursor.moveToNext()) 
		{
			if(!appLinkNames.contains(cursor.getString(cursor.getColumnIndex("APP_LINK_NAME"))))
			{
				appLinkNames.add(cursor.getString(cursor.getColumnIndex("APP_LINK_NAME")));
			}
			
		}
		
		return appLinkNames;
	}
	
	
	@Override
	public List<String> getOfflinedApplicationSectionLinkNames(String appLinkName, String appOwner) 
	{
		// Component link names for one app: every table_names row as it is (its key keeps them
		// unique), then auto-cached components not already listed.
		List<String> compLinkNames = new ArrayList<>();
		SQLiteDatabase dataBase = db.getWritableDatabase();
		String[] values = {appOwner,appLinkName};
		Cursor cursor = dataBase.rawQuery("SELECT * FROM [table_names] WHERE APP_OWNER=? AND APP_LINK_NAME=?",values);
		for (cursor.moveToFirst(); !cursor.isAfterLast(); cursor.moveToNext()) 
		{
			compLinkNames.add(cursor.getString(cursor.getColumnIndex("COMP_LINK_NAME")));
		}
		
		cursor = dataBase.rawQuery("SELECT * FROM [auto_cache_view_details] WHERE APP_OWNER=? AND APP_LINK_NAME=?",values);
		for (cursor.moveToFirst(); !cursor.isAfterLast(); cursor.moveToNext()) 
		{
			String compLnkName = cursor.getString(cursor.getColumnIndex("COMP_LINK_NAME"));
			if(!compLinkNames.contains(compLnkName))
			{
				compLinkNames.add(compLnkName);	
			}	
			
		}
		return compLinkNames;
	}
	
	@Override
	public List<String> getOfflinedFormsList() 
	{
		// TABLE_NAME of every table_names row, in query order.
		List<String> toReturn = new ArrayList<String>();
		SQLiteDatabase dataBase = db.getWritableDatabase();
		
		String[] columns = { "TABLE_NAME"};
		Cursor cursor = dataBase.query("table_names", columns, null, null, null, null, null);
		if(cursor.getCount() > 0)
		{
			cursor.moveToFirst();
			while(!cursor.isAfterLast())
			{
				HashMap<String, String> map = new HashMap<String, String>();
				String formList = cursor.getString(0);
				toReturn.add(formList);
				cursor.moveToNext();
			}
		}
		return toReturn;
	}
	
	String readTableName(String appLinkName, String appOwner,String compLinkName)
	{
		// Finds the stored table for one component through the table_names key, or returns an
		// empty string when none is registered.
		String toReturn = "";
		SQLiteDatabase dataBase = db.getWritableDatabase();
		String[] columns = { "TABLE_NAME"};
		Cursor cursor = dataBase.query("table_names", columns, "APP_LINK_NAME=? AND APP_OWNER=? AND COMP_LINK_NAME=?",new String[] {appLinkName,appOwner,compLinkName}, null, null, null);
		if(cursor.getCount() > 0)
		{
			cursor.moveToFirst();
			toReturn = cursor.getString(0);
		}
		return toReturn;
	}
	
	@Override
	public int getAllFailedEntriesCount()
	{
		// Counts offline_action rows with SYNC_STATUS 1.
		SQLiteDatabase database = db.getWritableDatabase();
		Cursor cursor = database.rawQuery("select * from offline_action WHERE SYNC_STATUS = 1", null);
		if(cursor != null)
		{
			int count = cursor.getCount();
			cursor.close();
			return count;
		}
		return 0;
	}
	
	public ArrayList<Cursor> getData(String query) 
	{
    	// Runs arbitrary SQL text. Slot 0 of the result holds the result cursor when it has at
    	// least one row, else null. Slot 1 holds a one-column MatrixCursor named mesage containing
    	// Success or the exception message. The result cursor is left open at its first row for
    	// the caller to use and close.
    	SQLiteDatabase sqlDB = db.getWritableDatabase();

        String[] columns = new String[] { "mesage" };
        ArrayList<Cursor> results = new ArrayList<Cursor>(2);
        MatrixCursor messageCursor = new MatrixCursor(columns);
        results.add(null);
        results.add(null);

            try {
                Cursor c = sqlDB.rawQuery(query, null);
                messageCursor.addRow(new Object[] { "Success" });
                results.set(1, messageCursor);
                if (null != c && c.getCount() > 0) {

                    results.set(0, c);
                    c.moveToFirst();

                }
            }
            catch (SQLException sqlEx)
            {
                Log.d("printing exception", sqlEx.getMessage());
                messageCursor.addRow(new Object[] { "" + sqlEx.getMessage() });
                results.set(1, messageCursor);
            }
            catch (Exception ex)
            {
                Log.d("printing exception", ex.getMessage());
                messageCursor.addRow(new Object[] { "" + ex.getMessage() });
                results.set(1, messageCursor);
            }

        return results;
    }

	@Override
	public String insertViewDetails(String tableName, ZCView zcComp, ZCApplication zcApp)
	{
		// Starts a view_details row with STATUS 0, TOTAL_RECORDS_COUNT 0, DOWNLOADED_COUNT 200,
		// empty filter and search fields, and the current time in milliseconds as TIME_STAMP. A
		// second insert for the same table name fails on the key and leaves the old row. The
		// method always returns null.
		SQLiteDatabase dataBase = db.getWritableDatabase();
		try
		{
			ContentValues values=new ContentValues();
			values.put("TABLE_NAME",tableName);
			values.put("VIEW_DISP_NAME",zcComp.getComponentName());
			values.put("COMP_LINK_NAME", zcComp.getComponentLinkName());
			values.put("VIEW_LINK_ID",zcComp.getComponentID());
			values.put("APP_LINK_NAME", zcComp.getAppLinkName());
			values.put("APP_OWNER", zcComp.getAppOwner());
			values.put("APP_DISP_NAME",zcApp.getAppName());
			values.put("DATE_FORMAT",zcComp.getDateFormat());
			values.put("TIME_ZONE",zcComp.getTimeZone());
			values.put("STATUS","0");
			values.put("TOTAL_RECORDS_COUNT","0");
			values.put("DOWNLOADED_COUNT","200");
			values.put("TIME_STAMP",""+System.currentTimeMillis());
			values.put("CUSTOM_FILTER_ID","");
			values.put("CUSTOM_FILTER_NAME","");
			values.put("SEARCH_CRITERIA","");
			values.put("FILTER_CRITERIA","");
			dataBase.insert("view_details", null, values);
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
		}
		return null;
	}
	
	@Override
	public HashMap<String, HashMap<String, String>> getDownloadedViewDetails(String tableName)
	{
		// tableName is put into the SQL unbracketed and is expected to be view_details or
		// auto_cache_view_details, whose first 18 columns share positions. TIME_STAMP is text, so
		// DESC compares it as text; millisecond stamps of equal length still sort newest first,
		// and the LinkedHashMap keeps that order. TOTAL_RECORDS_COUNT comes back under the key
		// TOTAL_COUNT.
		LinkedHashMap<String, HashMap<String, String>> toReturn = new LinkedHashMap<String, HashMap<String,String>>();
		SQLiteDatabase dataBase = db.getWritableDatabase();
		try
		{
			Cursor cursor = dataBase.rawQuery("select * from "+tableName+" ORDER BY TIME_STAMP DESC", null);
			for (cursor.moveToFirst(); !cursor.isAfterLast(); cursor.moveToNext()) 
			{
				HashMap<String, String> map = new HashMap<String, String>();
				map.put("COMP_LINK_NAME", cursor.getString(5));	
				map.put("VIEW_DISP_NAME", cursor.getString(1));
				map.put("TABLE_NAME", cursor.getString(0));
				map.put("APP_OWNER", cursor.getString(4));
				map.put("APP_LINK_NAME", cursor.getString(3));
				map.put("APP_DISP_NAME", cursor.getString(6));
				map.put("DATE_FORMAT", cursor.getString(7));
				map.put("TIME_ZONE", cursor.getString(8));			
				map.put("CUSTOM_FILTER_ID", cursor.getString(10));	
				map.put("CUSTOM_FILTER_NAME", cursor.getString(11));
				map.put("STATUS", cursor.getString(9));	
				map.put("START_INDEX", cursor.getString(12));
				map.put("DOWNLOADED_COUNT", cursor.getString(14));	
				map.put("TOTAL_COUNT", cursor.getString(13));
				map.put("TIME_STAMP", cursor.getString(15));
				map.put("SEARCH_CRITERIA", cursor.getString(16));
				map.put("FILTER_CRITERIA", cursor.getString(17));
				toReturn.put(cursor.getString(0), map);
			}
		} 
		catch (Exception ex)
		{
			ex.printStackTrace();
		}
		return toReturn;
	}
	
	@Override
	public void deleteEntriesFromTableWithCondition(String colName,String colValue, String tableName) 
	{
		// colName and tableName go into the SQL as given, without quoting; only colValue is bound
		// as a parameter.
		SQLiteDatabase dataBase = db.getWritableDatabase();
		try 
		{
			String whereClause = colName+" = ?";
			String[] whereArgs = {colValue};
			dataBase.delete(tableName, whereClause, whereArgs);
		} catch (Exception ex)
		{
			ex.printStackTrace();
		}
	}
	
	@Override
	public List<String> getListOfAvailableTableNamesForOfflineViews( String tableName) 
	{
		// TABLE_NAME of every row in the given details table; that table must have a TABLE_NAME
		// column.
		List<String> toReturn = new ArrayList<String>();
		SQLiteDatabase dataBase = db.getWritableDatabase();
		String[] columns = { "TABLE_NAME"};
		Cursor cursor = dataBase.query(tableName, columns, null, null, null, null, null);
		if(cursor.getCount() > 0)
		{
			cursor.moveToFirst();
			while(!cursor.isAfterLast())
			{
				toReturn.add(cursor.getString(0));
				cursor.moveToNext();
			}
		}
		return toReturn;
	}

	@Override
	public void updateValuesInOfflineViewsDetailTable(String tableName,String updateValue, String colName, String uniqueValue)
	{
		// Sets one column on the details row whose TABLE_NAME equals uniqueValue; when there is no
		// such row, nothing changes.
		SQLiteDatabase dataBase = db.getWritableDatabase();
		try 
		{
			ContentValues values=new ContentValues();
			values.put(colName, updateValue);
			dataBase.update("["+tableName+"]", values,  "TABLE_NAME=?",new String[] {uniqueValue});
		} 
		catch (Exception ex)
		{
			ex.printStackTrace();
		}
	}
	
	@Override
	public String getValueOfColumnFromViewDetails(String columnName,	String uniqueTableName) 
	{
		// Reads one column from view_details only, never from the auto-cache table. Returns an
		// empty string when the row is absent and null when the stored value is null.
		SQLiteDatabase dataBase = db.getWritableDatabase();
		
		String[] columns = { columnName };
		Cursor cursor = dataBase.query("view_details", columns, "TABLE_NAME=?",new String[] {uniqueTableName}, null, null, null);
		String toReturn = "";
		if(cursor.getCount()>0)
		{
			cursor.moveToFirst();
			toReturn = cursor.getString(0); 
		}
		cursor.close();
		return toReturn;
	}

	@Override
	public String readValueFromTableBasedOnColumnValue(String tableName, String columnName, String columnValue,String columnToRead) 
	{
		// Generic lookup of a single value: the first row where columnName equals columnValue
		// gives columnToRead, or an empty string when nothing matches. With several matches,
		// SQLite decides which row comes first.
		SQLiteDatabase dataBase = db.getWritableDatabase();
		
		String[] columns = { columnToRead };
		Cursor cursor = dataBase.query(tableName, columns, columnName+"=?", new String[] {columnValue }, null, null, null);
		String toReturn = "";
		if(cursor.getCount()>0)
		{
			cursor.moveToFirst();
			toReturn = cursor.getString(0); 
		}
		cursor.close();
		return toReturn;
	}
	
	public static Date getStartOfDay(Date date) {
	    // Uses the process default time zone, which getConditionValue sets before calling this;
	    // for example, 15:42 becomes 00:00:00.000 of the same day in that zone.
	    Calendar calendar = Calendar.getInstance();
	    calendar.setTime(date);
	    calendar.set(Calendar.HOUR_OF_DAY, 0);
	    calendar.set(Calendar.MINUTE, 0);
	    calendar.set(Calendar.SECOND, 0);
	    calendar.set(Calendar.MILLISECOND, 0);
	    return calendar.getTime();
	}

	public static Date getEndOfDay(Date date) {
	    // Returns 23:59:59.999 of the same day in the default zone, the last millisecond that
	    // still belongs to it.
	    Calendar calendar = Calendar.getInstance();
	    calendar.setTime(date);
	    calendar.set(Calendar.HOUR_OF_DAY, 23);
	    calendar.set(Calendar.MINUTE, 59);
	    calendar.set(Calendar.SECOND, 59);
	    calendar.set(Calendar.MILLISECOND, 999);
	    return calendar.getTime();
	}
	
	private Date getConvertedTime(String dateStr,String dateFormat) 
	{
		// Parses in English with the default zone. A string that does not match prints the error
		// and returns null; the callers pass that Date straight to Calendar.setTime, which then
		// throws a NullPointerException.
		DateFormat format = new SimpleDateFormat(dateFormat, Locale.ENGLISH) ;
		Date date = null;
		try {
			date = format.parse(dateStr);	
		} catch (ParseException e)
		{
			e.printStackTrace();
		}
		 

		return date;
	}

	@Override
	public void insertValuesIntoMultiSelectTable(String tableName,String valueToInsert, Long recordId)
	{
		// Splits the text on ", " and inserts one side-table row per part under the same REC_ID;
		// for example, Red, Blue gives two rows. Earlier rows for that id are not removed, so a
		// second call for the same record adds to them. Exceptions are not caught here.
		SQLiteDatabase database = db.getWritableDatabase();
		ContentValues values = new ContentValues();
		String[] token = valueToInsert.split(", ");
		for(int i=0;i<token.length;i++)
		{
			values.put("REC_ID", ""+recordId);
			values.put("MULTI_SEL_VAL", token[i]);
			database.insert("["+tableName+"]", null, values);
			values = new ContentValues();
		}
	}

	@Override
	public int getCurrentOfflineEntriesCount()
	{
		SQLiteDatabase database = db.getWritableDatabase();
		// Counts offline_action rows with SYNC_STATUS 0; getOfflineUnsyncedEntriesCount below runs
		// the same query.
		Cursor cursor = database.rawQuery("select * from offline_action WHERE SYNC_STATUS = 0", null);
		if(cursor != null)
		{
			int count = cursor.getCount();
			cursor.close();
			return count;
		}
		return 0;
	}

	@Override
	public int getOfflineUnsyncedEntriesCount()
	{
		SQLiteDatabase database = db.getWritableDatabase();
		Cursor cursor = database.rawQuery("select * from offline_action WHERE SYNC_STATUS = 0", null);
		if(cursor != null)
		{
			int count = cursor.getCount();
			cursor.close();
			return count;
		}
		return 0;
	}
	
	@Override
	public List<String> getRecIds(String tableName,String appLinkName, String appOwner,String compLinkName)
	{
		// REC_IDs from a table that has APP_OWNER, APP_LINK_NAME and COMP_LINK_NAME columns, such
		// as offline_action. The arguments are bound in the order owner, app, component, not in
		// parameter order.
		List<String> recIds = new ArrayList<>();
		SQLiteDatabase dataBase = db.getWritableDatabase();
		String[] values = {appOwner,appLinkName,compLinkName};
		Cursor cursor = dataBase.rawQuery("SELECT * FROM ["+tableName+"] WHERE APP_OWNER=? AND APP_LINK_NAME=? AND COMP_LINK_NAME=?",values);
		for (cursor.moveToFirst(); !cursor.isAfterLast(); cursor.moveToNext()) 
		{
			recIds.add(cursor.getString(cursor.getColumnIndex("REC_ID")));
			
		}
		return recIds;
	}
	
	@Override
	public int deleteRow(String tableName,String compName) 
	{
		// Deletes rows whose TABLE_NAME equals compName from a details table and returns how many
		// were removed, 0 when none matched.
		SQLiteDatabase dataBase = db.getWritableDatabase();
		return dataBase.delete("["+tableName+"]", "TABLE_NAME=?", new String[] {compName});
	}

	@Override
	public void insertViewCacheDetails(String tableName, ZCView zcComp,	String appName)
	{
		// Like insertViewDetails, but into auto_cache_view_details with DOWNLOADED_COUNT 50;
		// IS_CACHING is left null.
		SQLiteDatabase dataBase = db.getWritableDatabase();
		try
		{
			ContentValues values=new ContentValues();
			values.put("TABLE_NAME",tableName);
			values.put("VIEW_DISP_NAME",zcComp.getComponentName());
			values.put("COMP_LINK_NAME", zcComp.getComponentLinkName());
			values.put("VIEW_LINK_ID",zcComp.getComponentID());
			values.put("APP_LINK_NAME", zcComp.getAppLinkName());
			values.put("APP_OWNER", zcComp.getAppOwner());
			values.put("APP_DISP_NAME",appName);
			values.put("DATE_FORMAT",zcComp.getDateFormat());
			values.put("TIME_ZONE",zcComp.getTimeZone());
			values.put("STATUS","0");
			values.put("TOTAL_RECORDS_COUNT","0");
			values.put("DOWNLOADED_COUNT","50");
			values.put("TIME_STAMP",""+System.currentTimeMillis());
			values.put("CUSTOM_FILTER_ID","");
			values.put("CUSTOM_FILTER_NAME","");
			values.put("SEARCH_CRITERIA","");
			values.put("FILTER_CRITERIA","");
			dataBase.insert("auto_cache_view_details", null, values);
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
		}
	}
	
	@Override
	public void deleteValueFromOfflineSubmissionsTableWithoutCheckingStatus(String formLinkName, String recId) 
	{
		SQLiteDatabase dataBase = db.getWritableDatabase();
		try 
		{
			// Removes the record whatever its SYNC_STATUS, unlike
			// deleteValueFromOfflineSubmissionsTable.
			String whereClause = "REC_ID = ?";
			String[] whereArgs = {recId};
			dataBase.delete("["+formLinkName+"]", whereClause, whereArgs);
		} catch (Exception ex)
		{
			ex.printStackTrace();
		}
	}

	@Override
	public int getGivenTableEntriesCount(String tableName,String appLinkname, String appOwner,	String compLinkName) 
	{
		SQLiteDatabase dataBase = db.getWritableDatabase();
		// Counts rows matching owner, app and component in a table that has all three columns,
		// bound in that order.
		String[] values = {appOwner,appLinkname,compLinkName};
		Cursor cursor = dataBase.rawQuery("select * from ["+tableName+"] WHERE APP_OWNER=? AND APP_LINK_NAME=? AND COMP_LINK_NAME=?",values);
		if(cursor != null)
		{
			int count = cursor.getCount();
			cursor.close();
			return count;
		}
		return 0;
	}
	
	@Override
	public boolean isOfflineEntriesAvailableForForm(String compLinkName)
	{
		SQLiteDatabase dataBase = db.getWritableDatabase();
		String[] whereArgs = {compLinkName};
		// True when any offline_action row exists for this component link name, whatever its app,
		// owner or status.
		Cursor cursor = dataBase.rawQuery("SELECT * FROM offline_action WHERE COMP_LINK_NAME=? ",whereArgs);
		if(cursor != null && cursor.getCount() > 0)
		{
			return true;
		}
		return false;
	}
}
