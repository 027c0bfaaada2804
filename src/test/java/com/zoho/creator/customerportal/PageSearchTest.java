/*
 * Robolectric tests that drive the portal's HTML page, pivot and global search screens against a
 * back end started before each test, reading what those screens put into their web and list views.
 * Each test builds a screen from an intent that a helper or an earlier screen produced, then waits
 * with BackEnd.waitFor until the asynchronous load shows before asserting. The page test reads the
 * buttons out of the generated HTML and calls the page's JavaScript interface directly. The pivot
 * test fetches the URL its web view was given. The search test chains the search screen into its
 * listing and records screens through the search helper.
 */
package com.zoho.creator.customerportal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;
import android.webkit.WebView;

import com.zoho.creator.jframework.ZOHOCreator;

import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Scanner;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The HTML page and its component buttons, the pivot, the global search. */
@RunWith(RobolectricTestRunner.class)
public class PageSearchTest {

	/**
	 * Every screen here loads its data from the back end, so it is started before each test.
	 */
	@Before
	public void startBackEnd() throws Exception {
		BackEnd.start();
	}

	@Test
	public void thePageTurnsItsComponentsIntoButtonsThatOpenThemAndLinksOpenThroughOpenUrl() throws Exception {
		// The page is built from the intent CalendarTest.open returns for the "Dashboard" entry of
		// the section list, and setup runs its lifecycle so the content starts loading.
		HTMLViewActivity page = Robolectric.buildActivity(HTMLViewActivity.class, CalendarTest.open(CalendarTest.sections(), "Dashboard")).setup().get();
		WebView web = (WebView) page.findViewById(R.id.htmlView);
		// The HTML arrives asynchronously, so reading it before loadDataWithBaseURL has been
		// called would find null.
		BackEnd.waitFor(() -> shadowOf(web).getLastLoadDataWithBaseURL() != null);
		String html = shadowOf(web).getLastLoadDataWithBaseURL().data;
		assertTrue(html.contains("<h2>Order Desk</h2>"));
		// Each component's button carries its display name, or its link name when it has none.
		Matcher button = Pattern.compile("value=\"([^\"]*)\"[^>]*Component.loadComp\\((\\d)\\)").matcher(html);
		// Each match joins the loadComp index with the button's value, for example "0 New Order",
		// so the list below checks both the order and the labels.
		List<String> buttons = new ArrayList<String>();
		while (button.find()) {
			buttons.add(button.group(2) + " " + button.group(1));
		}
		assertEquals(Arrays.asList("0 New Order", "1 Delivery_Calendar", "2 All Orders", "3 Sales Pivot", "4 Order_Summary"), buttons);

		// The interface registered under the name "Component" is called directly, in the same way
		// as the page's onclick handlers, without running any JavaScript.
		HTMLViewActivity.JavaScriptInterface js = (HTMLViewActivity.JavaScriptInterface) shadowOf(web).getJavascriptInterface("Component");
		Class<?>[] screens = {FormActivity.class, CalenderActivity.class, ViewActivity.class, PivotViewActivity.class, ViewActivity.class};
		String[] components = {"Order", "Delivery_Calendar", "All_Orders", "Sales_Pivot", "Order_Summary"};
		// For index k, loadComp must start the screen type for that component and make it the
		// current component; getNextStartedActivity removes the intent it returns, so each pass
		// sees only its own start.
		for (int k = 0; k < screens.length; k++) {
			js.loadComp(k);
			assertEquals(screens[k].getName(), shadowOf(page).getNextStartedActivity().getComponent().getClassName());
			assertEquals(components[k], ZOHOCreator.getCurrentComponent().getComponentLinkName());
		}
		// Passing the HTML as the message prints the page when the link is not found.
		assertTrue(html, html.contains("<a href=\"#\" onclick=\"Component.loadUrl('http://127.0.0.1:18080/acme/order_desk/#View:All_Products')\">See"));
		js.loadUrl("http://127.0.0.1:18080/acme/order_desk/#View:All_Products");
		// A URL that points at a report opens the report screen with All_Products as the current
		// component.
		assertEquals(ViewActivity.class.getName(), BackEnd.nextScreen(page).getComponent().getClassName());
		assertEquals("All_Products", ZOHOCreator.getCurrentComponent().getComponentLinkName());
	}

	@Test
	public void thePivotLoadsTheBackEndsPivotPage() throws Exception {
		PivotViewActivity pivot = Robolectric.buildActivity(PivotViewActivity.class, CalendarTest.open(CalendarTest.sections(), "Sales Pivot")).setup().get();
		WebView web = (WebView) pivot.findViewById(R.id.pivot_view);
		// The pivot screen loads a URL rather than HTML data; the URL is the back end's pivot path
		// with the auth token appended as a query parameter.
		BackEnd.waitFor(() -> shadowOf(web).getLastLoadedUrl() != null);
		String url = shadowOf(web).getLastLoadedUrl();
		assertEquals("http://127.0.0.1:18080/pivot/acme/order_desk/Sales_Pivot?authtoken=maria-portal-token-0002", url);
		// Fetching the same URL shows the back end serves that page; the \A delimiter makes the
		// Scanner return the whole stream as one token.
		try (Scanner page = new Scanner(new URL(url).openStream(), "UTF-8")) {
			assertTrue(page.useDelimiter("\\A").next().contains("Laptop Pro 14"));
		}
	}

	/** Types the term into the search box and starts the search the listing screen runs. */
	private static ListView search(GlobalSearchActivity search, String term) throws Exception {
		EditText box = (EditText) search.findViewById(R.id.edittextSearch);
		box.setText(term);
		// The search action on the box makes the search screen start the listing, which this
		// helper then builds from that intent and waits on until its adapter is set.
		box.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		GlobalSearchViewListingActivity listing = Robolectric.buildActivity(GlobalSearchViewListingActivity.class, BackEnd.nextScreen(search)).setup().get();
		ListView reports = (ListView) listing.findViewById(R.id.list_view_searchResult);
		BackEnd.waitFor(() -> reports.getAdapter() != null);
		return reports;
	}

	@Test
	public void globalSearchListsTheReportsWithMatchesAndOpensOneWithJustThose() throws Exception {
		SectionListActivity sections = CalendarTest.sections();
		// The global search screen is reached from the section list's menu item.
		shadowOf(sections).clickMenuItem(R.id.btn_global_search);
		GlobalSearchActivity screen = Robolectric.buildActivity(GlobalSearchActivity.class, BackEnd.nextScreen(sections)).setup().get();
		ListView forms = (ListView) screen.findViewById(R.id.formSelectListview);
		// "All" starts chosen: only the report showing the shipping address matches.
		ListView reports = search(screen, "harbor road");
		assertEquals(1, reports.getAdapter().getCount());
		assertEquals("Order Summary|1 record found|", ReportsTest.texts(reports.getAdapter().getView(0, null, reports)));

		// Only the products' form: its report has more matches than a page holds.
		CalendarTest.tapRow(CalendarTest.find(forms, "All"));
		// Tapping "All" and then "New Product" leaves only the products' form chosen for the next
		// search.
		CalendarTest.tapRow(CalendarTest.find(forms, "New Product"));
		reports = search(screen, "e");
		assertEquals("All Products|Several records found|", ReportsTest.texts(reports.getAdapter().getView(0, null, reports)));
		// Clicking position 0 opens that report; its intent carries the global-search flag that
		// the records screen reads.
		reports.performItemClick(null, 0, 0);
		Intent records = shadowOf((android.app.Activity) reports.getContext()).getNextStartedActivity();
		assertTrue(records.getBooleanExtra(ViewActivity.IS_GLOBAL_SEARCH_RESULT, false));
		ViewActivity view = Robolectric.buildActivity(ViewActivity.class, records).setup().get();
		ListView list = (ListView) view.findViewById(R.id.list_view);
		// A page holds 3: where the list shows its end, the next page loads without a scroll.
		BackEnd.waitFor(() -> list.getAdapter() != null && ZOHOCreator.getCurrentView().getRecords().size() >= 3);
		// Selecting the last row brings the end of the list into view, and that alone loads the
		// next page; a record count above 3 shows the load happened.
		list.setSelection(list.getAdapter().getCount() - 1);
		BackEnd.waitFor(() -> ZOHOCreator.getCurrentView().getRecords().size() > 3);
		// The records still belong to the report that was picked from the search results.
		assertEquals("All_Products", ZOHOCreator.getCurrentView().getComponentLinkName());
	}
}
