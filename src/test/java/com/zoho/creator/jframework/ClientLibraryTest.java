package com.zoho.creator.jframework;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.zoho.creator.backend.StandInServer;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/** The client library against its own stand-in back end: sign-in, sections, reports, submissions, rules. */
@RunWith(RobolectricTestRunner.class)
public class ClientLibraryTest {

	private static StandInServer server;
	private static String creatorURL;

	@BeforeClass
	public static void startBackEnd() throws Exception {
		server = new StandInServer();
		creatorURL = ZOHOCreator.getCreatorURL();
		ZOHOCreator.setCreatorURL("http://127.0.0.1:" + server.start(0));
	}

	@AfterClass
	public static void stopBackEnd() {
		server.stop();
		ZOHOCreator.setCreatorURL(creatorURL);
	}

	@Before
	public void signIn() {
		ZOHOCreator.login("acme-owner-token-0001", false, null, null, null);
	}

	/** The report's records as their first values, in order. */
	private static List<String> shown(ZCView view) {
		List<String> names = new ArrayList<String>();
		for (ZCRecord record : view.getRecords()) {
			names.add(record.getValues().get(0).getDisplayValue());
		}
		return names;
	}

	private static ZCView report(String linkName) throws Exception {
		ZOHOCreator.setCurrentComponent(ZOHOCreator.getComponent("acme", "order_desk", "view", linkName, linkName, null));
		ZOHOCreator.loadSelectedView(true, false);
		return ZOHOCreator.getCurrentView();
	}

	private static void search(ZCView view, String column, String value, int operator) throws Exception {
		for (ZCColumn col : view.getColumns()) {
			col.setCondition(col.getFieldName().equals(column) ? new ZCCondition(value, operator) : null);
		}
		view.reloadRecords(true, false);
	}

	@Test
	public void signInWithAKnownTokenAndAnUnknownOne() throws Exception {
		assertEquals("acme", ZOHOCreator.getZohoUser(true).getLoginName());
		ZOHOCreator.login("no-such-token", false, null, null, null);
		assertNull(ZOHOCreator.getZohoUser(true));
	}

	@Test
	public void sectionsOfAnApplication() throws Exception {
		List<String> found = new ArrayList<String>();
		for (ZCSection section : ZOHOCreator.getSectionList("order_desk", "acme", true)) {
			for (ZCComponent comp : section.getComponents()) {
				found.add(section.getSectionName() + "/" + comp.getComponentLinkName() + "/" + comp.getType());
			}
		}
		assertTrue(found.toString(), found.contains("Orders/All_Orders/view"));
		assertTrue(found.toString(), found.contains("Orders/Order/form"));
		assertTrue(found.toString(), found.contains("Orders/Order_Summary/summary"));
	}

	@Test
	public void aReportSearchedAndPaged() throws Exception {
		ZCView view = report("All_Products");
		assertEquals(3, view.getRecords().size());
		search(view, "Price", "30", 21); // Greater Than
		assertEquals("[Laptop Pro 14, Laptop Sleeve, Setup Service]", shown(view).toString());
		assertFalse(view.isLastReached());
		view.loadMore(true, false);
		assertEquals("[Laptop Pro 14, Laptop Sleeve, Setup Service, Tablet Mini]", shown(view).toString());
		assertTrue(view.isLastReached());
	}

	@Test
	public void aSubmissionWithAnEmptyRequiredFieldAndAGoodOne() throws Exception {
		ZCForm form = ZOHOCreator.getForm("acme", "order_desk", "Product", 1, 0, null, null);
		form.getField("Price").getRecordValue().setValue("2.50");
		ZCResponse response = form.submit();
		assertTrue(response.isError());
		assertNotNull(response.getErrorMessages().get("Product_Name"));

		form.getField("Product_Name").getRecordValue().setValue("Cable Tie");
		response = form.submit();
		assertFalse(response.getMainErrorMessage(), response.isError());
		ZCView view = report("All_Products");
		search(view, "Product_Name", "Cable Tie", 18);
		assertEquals("[Cable Tie]", shown(view).toString());
		assertEquals(response.getSuccessRecordID(), view.getRecords().get(0).getRecordId());
	}

	@Test
	public void aRuleFromTheFormsDataFires() throws Exception {
		ZCForm form = ZOHOCreator.getForm("acme", "order_desk", "Order", 1, 0, null, null);
		ZCField quantity = form.getField("Quantity");
		quantity.getRecordValue().setValue("5");
		ZOHOCreator.evaluateRuleActions(quantity);
		assertTrue(form.getField("Discount").isDisabled());
		quantity.getRecordValue().setValue("20");
		ZOHOCreator.evaluateRuleActions(quantity);
		assertFalse(form.getField("Discount").isDisabled());
	}
}
