package com.zoho.creator.jframework;

import android.util.SparseArray;

import java.util.HashMap;
import java.util.List;

/**
 * Storage contract for the framework's local tables, offline views and offline form submissions.
 * Only the signatures are fixed here; every behavior comes from the implementing class.
 */
public interface ZCRecordsDBHelper {

	/**
	 * This overload also takes the application link name. The other overload receives only the
	 * view object and the columns.
	 */
	public void createTable(String appLinkName, ZCView viewObj, List<ZCColumn> columns);
	
	public void createTable(ZCView viewObj,List<ZCColumn> columns);
	
	public String getRecordID(String recIDCriteria,int zcOperatorType);
	
	/**
	 * recordID is a boxed Long, so the type allows null and implementations must cope with it.
	 */
	public void insertValuesIntoTable(String tableName,
			HashMap<String, String> valuesMap, Long recordID, String keyForMultiValue);
	
	public void insertValuesIntoMultiSelectTable(String parentRecId,String value,Long recordId);
	
	public void dropTable(String tableName);
	
	public void dropColumn(String tableName,String columnName);
	
	public int deleteRow(String tableName, String deleteCriteria);
	
	public HashMap<String,HashMap<String,String>> getDownloadedViewDetails(String strappRecId);
	
	/**
	 * The offset is passed as a String, not a number, so callers must format it themselves. The
	 * result is keyed by String, then by Integer.
	 */
	public HashMap<String,HashMap<Integer,String>> readValueFromTable(ZCView viewObj,List<String> tableColumnName,String offset);
	
	public HashMap<String, String> readValueFromTableWithRecId(String tableName,String recId);
	
	public String readValueFromTableBasedOnColumnValue(String tableName, String columnName,String colValue,String recId);
	
	public List<String> getTableColumns(String tableName);
	
	public void deleteEntriesFromTableWithCondition(String tableName,String criteria,String iscomp);
	
	public void createTableForLookUpFieldChoices(ZCForm zcFormObj,ZCField zcField);
	
	public void addColumn(String appTableName,ZCColumn columnObj);
	
	public int getRowsCount(String appTableName);
	
	public int getGivenTableEntriesCount(String tableName, String columnName, String columnValue, String criteria);
	
	public boolean isRowAvailable(String appTableName, String condition);

	/**
	 * startIndex is a long, while readValueFromTable takes its offset as a String. The two paging
	 * parameters are not interchangeable.
	 */
	public HashMap<Integer, HashMap<String, String>> readValueFromLookUpTable(ZCForm zcFormObj,
                                                                              ZCField lookUpField, long startIndex);
	
	public void insertLookUpChoice(ZCForm zcFormObj, ZCField lookUpField, ZCChoice entryObj);
	
	public boolean deleteTablesFromDB();
	
	public void saveImage(Object imageObject,String tableName,boolean isBitmap);
	
	public byte[] getImageBitmap(String tableName);
	
	public List<String> getAppLinkNames(String appOrAllTable);
	
	public boolean isColumnAvailable(String columnName,String tableName);
	
	public boolean isTableAvailable(String tableName);

	public void updateValuesInOfflineViewsDetailTable(String updateValue,String whereColumn,String whereValue, String updateColumn);
	
	public long getDBStorageSize();
	
	public void createTableForOfflineSubmissions(ZCForm zcFormObj,boolean isSharedField,ZCForm zcSubFormObj);
	
	public void insertValueIntoTableForOfflineSubmissions(String key,HashMap<String, String> valuesMap,String updateColumn);
	
	public void deleteValueFromOfflineSubmissionsTable(String updateColumnName,String updateColumnValue);
	
	public void deleteValueFromOfflineSubmissionsTableWithoutCheckingStatus(String updateColumnName, String updateColumnValue);
	
	public HashMap<String, String> readValuesFromOfflineSubmissionsTable(String criteria);
	
	public List<ZCComponent> getOfflinedFormsAllEntries(String[] ownerDetailsForServerLink);
	
	/**
	 * Returns an Android SparseArray keyed by int, which ties this interface to the Android
	 * platform.
	 */
	public SparseArray<String> getOfflinedApplicationList();
	
	public List<String> getOfflinedFormsList();
	
	/**
	 * Eleven positional parameters, most of them Strings. Swapping two arguments still compiles,
	 * so keep the order exactly.
	 */
	public void insertValueIntoOfflineTable(String key,Long rowId,String type,String keyForMultipleValue,String linkName,int actionType,String viewLinkName,String offlineRecordId,String compName,String recordIdCriteria,String version);
	
	public void updateValuesInOfflineTable(String updateValue,String whereColumn,String whereValue, String updateColumn);
	
	public void deleteEntriesFromOfflineTable();
	
	public boolean getStatusOfRecord(String key,String value);
	
	public void insertViewCacheDetails(String appRecId,ZCView viewObj,String version);
	
	public void insertTableNames(String compName,String linkName,String ownerName,String appName,String accountOwnerName,String tableName);
	
	public HashMap<Integer,HashMap<String, String>> getActionCompLinkNameFromOfflineTable(boolean onlyUnsynced);
	
	public List<String> getUnsyncedRecordsListIds(boolean getOnlyCount,String criteria);
	
	public List<String> getListOfAvailableTableNamesForOfflineViews(String offlineComponentId);
	
	public int getAllFailedEntriesCount();
	
	public List<String> getOfflinedApplicationSectionLinkNames(String strAppLinkName,String sectionName);
	
	public int getOfflineUnsyncedEntriesCount();
	
	public int getCurrentOfflineEntriesCount();
	
	public int getAllEntriesMadeOfflineCount();
	
	public HashMap<String,HashMap<String,String>> getOfflineStoredViews();
	
	public String getLastFetchedTime(String key);
	
	public String insertLastFetchedTime(ZCComponent componentObj,String userName,String LastFetchedTime);
	
	public HashMap<String,List<ZCComponent>> getOfflinedComponentList(boolean includeForms);

	public String insertViewDetails(String appRecId,ZCView viewObj,ZCApplication applicationObj);

	public List<ZCApplication> getOfflinedZCApplicationList(boolean includeForms);

	public String getValueOfColumnFromViewDetails(String resultColName,String whereColName);

	public boolean isRecordIdAvailable(long recNumber,ZCView viewObj);

	public boolean isOfflineEntriesAvailableForForm(String formLinkName);

	public List<String> getOfflineEntriesRecIdList(String formLinkName,boolean isSubForm);

	public List<String> getRecIds(String columnNameToFetch,String form_linkName, String filterColumnName, String filterValue);

    public List<String> getRecordIdsForView(ZCView zcViewObj);
	
}
