/*
 * Tests RecordsDBHelper's search of a report stored in local tables, with no back end for the
 * first two tests. storeReport builds a two-column table (multi-select Tags, date Day), registers
 * it in view_details with a date format and UTC, and makes it the current component's offline
 * table. It then stores seven rows whose days sit on or beside period boundaries. search puts one
 * condition on one column and reports the sorted REC_IDs the helper returns. The last test signs
 * in, downloads a real report and checks filters and the offline-entries count.
 */
package com.zoho.creator.customerportal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.zoho.creator.jframework.FieldType;
import com.zoho.creator.jframework.ZCColumn;
import com.zoho.creator.jframework.ZCComponent;
import com.zoho.creator.jframework.ZCCondition;
import com.zoho.creator.jframework.ZCFilter;
import com.zoho.creator.jframework.ZCFilterValue;
import com.zoho.creator.jframework.ZCRecord;
import com.zoho.creator.jframework.ZCView;
import com.zoho.creator.jframework.ZOHOCreator;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.TimeZone;
import java.util.TreeSet;

/** RecordsDBHelper's search of a stored report: conditions per column type, filters, the offline entries' lists. */
@RunWith(RobolectricTestRunner.class)
public class OfflineSearchTest {

	private static final String TABLE = "zc_Stock";
	private RecordsDBHelper db;
	private ZCView view;
	private final ZCColumn tags = new ZCColumn("Tags", FieldType.MULTISELECT, "Tags");
	private final ZCColumn day = new ZCColumn("Day", FieldType.DATE, "Day");

	/** A stored report (as StoreRecordsInDBService leaves one) with a row per day to tell apart. */
	@Before
	public void storeReport() {
		// A fresh helper for each test, registered with ZOHOCreator so code reading the global
		// helper uses this database.
		db = new RecordsDBHelper(RuntimeEnvironment.getApplication());
		ZOHOCreator.setRecordsDBHelper(db);
		view = new ZCView("acme", "order_desk", "view", "Stock", "Stock");
		view.addColumns(Arrays.asList(tags, day));
		db.createTable(TABLE, view, view.getColumns());
		db.insertViewDetails(TABLE, view, new com.zoho.creator.jframework.ZCApplication("acme", "Order Desk", "order_desk", false, null));
		// Dates are stored as UTC milliseconds, so the report's zone is set to UTC to keep day
		// boundaries the same as utc() builds them.
		db.updateValuesInOfflineViewsDetailTable("view_details", "dd-MMM-yyyy", "DATE_FORMAT", TABLE);
		db.updateValuesInOfflineViewsDetailTable("view_details", "UTC", "TIME_ZONE", TABLE);
		ZCComponent component = new ZCComponent("acme", "order_desk", "view", "Stock", "Stock", 1);
		component.setOfflineStoredTableName(TABLE);
		ZOHOCreator.setCurrentComponent(component);
		Calendar now = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
		// Calendar is lenient: on the 1st, d - 1 rolls into last month; day 0 is the previous
		// month's last day; month 0, day 0 is the last 31st of December.
		int y = now.get(Calendar.YEAR), m = now.get(Calendar.MONTH), d = now.get(Calendar.DATE);
		store(1, "Red, Blue", utc(y, m, d, 12));
		store(2, "Green", utc(y, m, d - 1, 12));
		// Rows 3, 5, 6 and 7 have no tags; rows 4, 6 and 7 sit at a month or year start, or one
		// hour before a year starts.
		store(3, "", utc(y, m, d + 1, 0));
		store(4, "Red", utc(y, m, 1, 0)); // this month's 1st
		store(5, "", utc(y, m, 0, 1)); // last month's last day
		store(6, "", utc(y + 1, 0, 1, 0)); // next 1st of January
		store(7, "", utc(y, 0, 0, 23)); // last 31st of December
	}

	private static long utc(int year, int month, int date, int hour) {
		Calendar cal = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
		// clear() zeroes seconds and milliseconds, so each timestamp is an exact hour.
		cal.clear();
		cal.set(year, month, date, hour, 0);
		return cal.getTimeInMillis();
	}

	private void store(long id, String tagValues, long when) {
		HashMap<String, String> values = new HashMap<String, String>();
		values.put("Tags", tagValues);
		values.put("Day", String.valueOf(when));
		db.insertValuesIntoTable(TABLE, values, id, "add");
		if (tagValues.length() > 0) {
			// Tags also go to the side table TABLE_Tags keyed by record id, only when a row has
			// some.
			db.insertValuesIntoMultiSelectTable(TABLE + "_Tags", tagValues, id);
		}
	}

	/** The ids the stored report shows under one condition. */
	private String search(ZCColumn column, String value, int operator) {
		// Both conditions are reset first so only the one given applies.
		tags.setCondition(null);
		day.setCondition(null);
		column.setCondition(new ZCCondition(value, operator));
		view.clearRecords();
		// A TreeSet sorts the ids as strings and drops repeats, giving e.g. "1,4".
		TreeSet<String> ids = new TreeSet<String>(db.readValueFromTable(view, Arrays.asList("REC_ID"), "view_details").get("REC_ID").values());
		return String.join(",", ids);
	}

	@Test
	public void severalChoicesMatchWhenAnyValueDoesAndTheNegativesWhenNoneDoes() {
		// "red" finds rows 1 and 4 while "Red" excludes the same rows, so letter case is ignored.
		// Untagged rows 3, 5, 6 and 7 fall under each negative test, appear with the empty value
		// under 29, and never under 30.
		assertEquals("1,4", search(tags, "red", 18));
		assertEquals("2,3,5,6,7", search(tags, "Red", 19));
		assertEquals("2", search(tags, "ee", 26));
		assertEquals("3,5,6,7", search(tags, "e", 27));
		assertEquals("3,5,6,7", search(tags, "", 29));
		assertEquals("1,2,4", search(tags, "", 30));
	}

	private void assertHas(String ids, String with, String without) {
		// Every id in with must be present and every id in without absent; ids not named are not
		// checked.
		for (String id : with.split(",")) {
			assertTrue(ids, Arrays.asList(ids.split(",")).contains(id));
		}
		for (String id : without.split(",")) {
			assertTrue(ids, !Arrays.asList(ids.split(",")).contains(id));
		}
	}

	@Test
	public void relativeDaysMonthsAndYearsCoverTheirRangeAndNoMore() {
		// Each period must take in its row and leave out the boundary rows just beyond it. For
		// example, row 5 (last month's last day, 01:00) is in while row 4 (this month's 1st,
		// 00:00) is out.
		assertHas(search(day, "", 32), "1", "2,3,5,6,7");
		assertHas(search(day, "", 31), "2", "1,3,6");
		assertHas(search(day, "", 33), "3", "1,2,4,5,7");
		// Last Month ends before this month's 1st; This Year and Last N Years before a 1st of January.
		assertHas(search(day, "", 44), "5", "1,4,6");
		assertHas(search(day, "", 52), "1,4", "6,7");
		assertHas(search(day, "1", 76), "7", "1,4,6");
	}

	@Test
	public void filtersOfADownloadedReportAndOfflineEntriesOfAnAppWithoutATableName() throws Exception {
		BackEnd.start();
		OfflineTest.signIn();
		ZOHOCreator.setRecordsDBHelper(db);
		ZOHOCreator.setCurrentComponent(new ZCComponent("acme", "order_desk", "view", "All Products", "All_Products", 1));
		ZOHOCreator.loadSelectedView(true, false);
		ZCView products = ZOHOCreator.getCurrentView();
		db.createTable("zc_products", products, products.getColumns());
		db.insertViewDetails("zc_products", products, ZOHOCreator.getCurrentApplication());
		ZOHOCreator.storeRecordsFromNetwork(products, 1, 200, 2000, "zc_products");
		ZOHOCreator.getCurrentComponent().setOfflineStoredTableName("zc_products");
		products.setStoredInOffline(true);
		// Values of one filter are joined by OR, filters by AND.
		for (ZCFilter filter : products.getFilters()) {
			for (ZCFilterValue value : filter.getValues()) {
				// Selects only the values shown as Device, Service or true, and deselects every
				// other value.
				value.setSelected(Arrays.asList("Device", "Service", "true").contains(value.getDisplayValue()));
			}
		}
		List<String> names = new ArrayList<String>();
		for (ZCRecord record : products.getReloadRecords(false, false)) {
			names.add(record.getValues().get(0).getDisplayValue());
		}
		// Setup Service and the two devices pass every filter; USB-C Charger must fail at least
		// one.
		assertTrue(names.toString(), names.containsAll(Arrays.asList("Laptop Pro 14", "Tablet Mini", "Setup Service")) && !names.contains("USB-C Charger"));

		db.insertValueIntoOfflineTable("Visit", 11L, "add", null, "Visit", 1, null, "acme", "field_visits", "field_visits_acme_Visit", "Field Visits");
		// The offline-component map is keyed as owner_split_app_split_app; the single entry
		// inserted above counts 1.
		assertEquals(1, db.getOfflinedComponentList(false).get("acme_split_field_visits_split_field_visits").get(0).getOfflineEntriesCount());
	}
}
