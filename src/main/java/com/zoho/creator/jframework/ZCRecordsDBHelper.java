/*
 * Declares the local storage contract the framework works through: creating, altering and dropping
 * tables and columns, writing and reading row values, caching lookup choices and images, and
 * tracking offline submissions, cached views and last-fetched times. Every method is abstract, so
 * callers depend only on these signatures and the parameter order they fix. The import of
 * Android's SparseArray ties the contract to the Android platform.
 */
package com.zoho.creator.jframework;

import android.util.SparseArray;

import java.util.HashMap;
import java.util.List;

public interface ZCRecordsDBHelper {

	/**
	 * This overload takes the table's own name; the other builds it from the view.
	 */
	public void createTable(String tableName, ZCView viewObj, List<ZCColumn> columns);
	
	public void createTable(ZCView viewObj,List<ZCColumn> columns);
	
	/**
	 * Looks a row up by position, so the answer depends on the row order the implementation keeps;
	 * the id comes back as a String, while the insert methods take a Long.
	 */
	public String getRecordID(String tableName,int rowNumber);
	
	/**
	 * The boxed Long type lets recordID be null, and action is a plain String with no declared set
	 * of allowed values.
	 */
	public void insertValuesIntoTable(String tableName,
			HashMap<String, String> valuesMap, Long recordID, String action);
	
	public void insertValuesIntoMultiSelectTable(String tableName,String value,Long recordId);
	
	public void dropTable(String tableName);
	
	public void dropColumn(String columnName,String tableName);
	
	/**
	 * Unlike dropTable, this returns an int and takes a value that picks the row to remove rather
	 * than a column.
	 */
	public int deleteRow(String tableName, String tableNameValue);
	
	/**
	 * The result is nested: an outer String key, then a String-to-String map for each entry.
	 */
	public HashMap<String,HashMap<String,String>> getDownloadedViewDetails(String tableName);
	
	/**
	 * The third argument names the view-details table ("view_details" or
	 * "auto_cache_view_details"). The result is keyed by String, then by Integer.
	 */
	public HashMap<String,HashMap<Integer,String>> readValueFromTable(ZCView viewObj,List<String> columnNames,String viewDetailsTable);
	
	public HashMap<String, String> readValueFromTableWithRecId(String tableName,String recId);
	
	public String readValueFromTableBasedOnColumnValue(String tableName, String columnName,String colValue,String columnToRead);
	
	public List<String> getTableColumns(String tableName);
	
	public void deleteEntriesFromTableWithCondition(String columnName,String columnValue,String tableName);
	
	public void createTableForLookUpFieldChoices(ZCForm zcFormObj,ZCField zcField);
	
	public void addColumn(String appTableName,ZCColumn columnObj);
	
	public int getRowsCount(String appTableName);
	
	/**
	 * The three trailing Strings narrow the count to one application owner, application and
	 * component.
	 */
	public int getGivenTableEntriesCount(String tableName, String appLinkName, String appOwner, String compLinkName);
	
	public boolean isRowAvailable(String appTableName, String tableNameValue);

	/**
	 * choiceKey 0 reads the choices page by page after those already loaded; another value reads
	 * that key.
	 */
	public HashMap<Integer, HashMap<String, String>> readValueFromLookUpTable(ZCForm zcFormObj,
                                                                              ZCField lookUpField, long choiceKey);
	
	public void insertLookUpChoice(ZCForm zcFormObj, ZCField lookUpField, ZCChoice entryObj);
	
	/**
	 * Returns a boolean, unlike dropTable, which returns nothing.
	 */
	public boolean deleteTablesFromDB();
	
	/**
	 * imageObject is typed as Object, so the declared contract accepts any value; isSignature lets
	 * one call path store signatures and ordinary images apart.
	 */
	public void saveImage(Object imageObject,String fileName,boolean isSignature);
	
	/**
	 * Returns raw bytes rather than a decoded image, and takes the same kind of fileName key as
	 * saveImage.
	 */
	public byte[] getImageBitmap(String fileName);
	
	public List<String> getAppLinkNames(String appOwner);
	
	public boolean isColumnAvailable(String tableName,String columnName);
	
	public boolean isTableAvailable(String tableName);

	public void updateValuesInOfflineViewsDetailTable(String tableName,String updateValue,String updateColumn, String tableNameValue);
	
	/**
	 * The size is a long, so totals beyond the int range still fit.
	 */
	public long getDBStorageSize();
	
	public void createTableForOfflineSubmissions(ZCForm zcFormObj,boolean isSubForm,ZCForm parentFormObj);
	
	public void insertValueIntoTableForOfflineSubmissions(String tableName,HashMap<String, String> valuesMap,String recId);
	
	public void deleteValueFromOfflineSubmissionsTable(String tableName,String recId);
	
	public void deleteValueFromOfflineSubmissionsTableWithoutCheckingStatus(String tableName, String recId);
	
	public HashMap<String, String> readValuesFromOfflineSubmissionsTable(String tableName);
	
	public List<ZCComponent> getOfflinedFormsAllEntries(String[] ownerDetailsForServerLink);
	
	/**
	 * SparseArray keys the names by int instead of by String.
	 */
	public SparseArray<String> getOfflinedApplicationList();
	
	public List<String> getOfflinedFormsList();
	
	/**
	 * Nine of the eleven parameters are Strings, so swapping two of them still compiles; keep the
	 * order shown here when calling.
	 */
	public void insertValueIntoOfflineTable(String compLinkName,Long recId,String action,String errorMessage,String compDispName,int formType,String relatedViewLinkName,String appOwner,String appLinkName,String compId,String appDispName);
	
	/**
	 * Same parameter shape as updateValuesInOfflineViewsDetailTable, except that the last argument
	 * is a record id.
	 */
	public void updateValuesInOfflineTable(String tableName,String updateValue,String updateColumn, String recId);
	
	public void deleteEntriesFromOfflineTable();
	
	public boolean getStatusOfRecord(String tableName,String recId);
	
	public void insertViewCacheDetails(String tableName,ZCView viewObj,String appDisplayName);
	
	public void insertTableNames(String appLinkName,String appOwner,String compLinkName,String tableName,String appDispName,String compDispName);
	
	/**
	 * The outer map is keyed by Integer and each value is a String-to-String map.
	 */
	public HashMap<Integer,HashMap<String, String>> getActionCompLinkNameFromOfflineTable(boolean includeSynced);
	
	public List<String> getUnsyncedRecordsListIds(boolean includeSynced,String tableName);
	
	public List<String> getListOfAvailableTableNamesForOfflineViews(String tableName);
	
	public int getAllFailedEntriesCount();
	
	public List<String> getOfflinedApplicationSectionLinkNames(String appLinkName,String appOwner);
	
	public int getOfflineUnsyncedEntriesCount();
	
	public int getCurrentOfflineEntriesCount();
	
	public int getAllEntriesMadeOfflineCount();
	
	public HashMap<String,HashMap<String,String>> getOfflineStoredViews();
	
	public String getLastFetchedTime(String key);
	
	public String insertLastFetchedTime(ZCComponent componentObj,String lastFetchedTime,String action);
	
	public HashMap<String,List<ZCComponent>> getOfflinedComponentList(boolean isFailedEntries);

	public String insertViewDetails(String tableName,ZCView viewObj,ZCApplication applicationObj);

	public List<ZCApplication> getOfflinedZCApplicationList(boolean isFailedEntries);

	public String getValueOfColumnFromViewDetails(String columnName,String tableName);

	/**
	 * The record number is a long here, while most other methods pass record ids as Strings.
	 */
	public boolean isRecordIdAvailable(long recNumber,ZCView viewObj);

	public boolean isOfflineEntriesAvailableForForm(String formLinkName);

	public List<String> getOfflineEntriesRecIdList(String tableName,boolean isFailedEntries);

	public List<String> getRecIds(String tableName,String appLinkName, String appOwner, String compLinkName);

    public List<String> getRecordIdsForView(ZCView zcViewObj);
	
}
