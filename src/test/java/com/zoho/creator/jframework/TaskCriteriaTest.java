/*
 * Checks how TaskCriteria decides form rules, both end to end and one condition at a time. The
 * holds helper builds a form with four fields and one rule that hides Target. It parses the form
 * with JSONParser, then sets each named field's value and runs ZOHOCreator.evaluateRuleActions on
 * that field. Target's hidden state therefore reports whether the condition held after the last
 * input. The relative helper skips rules and calls TaskCriteria's non-public searchWithCondition
 * through reflection, on one date field set some days from today.
 */
package com.zoho.creator.jframework;

import static org.junit.Assert.assertEquals;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Method;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;

/** The form rules TaskCriteria evaluates: operators, brackets, decision boxes, relative dates, bad numbers. */
@RunWith(RobolectricTestRunner.class)
public class TaskCriteriaTest {

	/** A form whose rule hides Target when the condition holds; values are typed one field at a time. */
	private static boolean holds(String condition, String names, String values) throws Exception {
		// The rule's "fields" list is the same comma-separated names, so every field set below is
		// one the rule listens to.
		JSONObject form = new JSONObject().put("dateFormat", "dd-MMM-yyyy").put("fields", new JSONArray()
				.put(field("Age", "NUMBER")).put(field("Country", "SINGLE_LINE")).put(field("Vip", "DECISION_CHECK_BOX"))
				.put(field("Target", "SINGLE_LINE")))
				.put("rules", new JSONArray().put(new JSONObject().put("condition", condition).put("fields", new JSONArray(Arrays.asList(names.split(","))))
						.put("executeOn", 3).put("tasks", new JSONArray().put(new JSONObject().put("type", ZCRule.HIDE_FIELDS).put("fields", new JSONArray().put("Target"))))));
		ZCForm zcForm = JSONParser.parseForm(form, 1, null);
		// The -1 limit keeps empty entries, so a values string of "" still yields one element;
		// names are split without it.
		String[] value = values.split(",", -1);
		String[] name = names.split(",");
		for (int i = 0; i < name.length; i++) {
			// Each field is set and evaluated in the order given, so for "Age,Country" the rule is
			// checked after Age alone and again after Country.
			zcForm.getField(name[i]).getRecordValue().setValue(value[i]);
			ZOHOCreator.evaluateRuleActions(zcForm.getField(name[i]));
		}
		return zcForm.getField("Target").isHidden();
	}

	private static JSONObject field(String name, String type) throws Exception {
		return new JSONObject().put("linkName", name).put("displayName", name).put("type", type);
	}

	/** One relative-date comparison (their codes come from search conditions) of a date some days from today. */
	private static boolean relative(int operator, String value, int days) throws Exception {
		JSONObject form = new JSONObject().put("dateFormat", "dd-MMM-yyyy").put("fields", new JSONArray().put(field("Due", "DATE")));
		ZCField due = JSONParser.parseForm(form, 1, null).getField("Due");
		// The date moves with the day the test runs; days of -3 give three days before today.
		Calendar date = Calendar.getInstance();
		date.add(Calendar.DATE, days);
		// Uses the same pattern as the form's dateFormat, so the field's value reads back as a
		// date.
		due.getRecordValue().setValue(new SimpleDateFormat("dd-MMM-yyyy").format(date.getTime()));
		Method search = TaskCriteria.class.getDeclaredMethod("searchWithCondition", ZCRuleCondition.class, ZCField.class);
		search.setAccessible(true);
		return (Boolean) search.invoke(new TaskCriteria("(Due==\"\")", Arrays.asList("Due"), 3), new ZCRuleCondition(value, operator), due);
	}

	@Test
	public void comparisonsAndBracketsDecideTheRule() throws Exception {
		assertEquals(true, holds("(Age<10)", "Age", "5"));
		assertEquals(false, holds("(Age<10)", "Age", "15"));
		assertEquals(false, holds("(Age>=18)", "Age", ""));
		// With "india" against "India", the test expects string equality to ignore case; the
		// contains check below expects the same.
		assertEquals(true, holds("((Age>=18)&&(Country==\"India\"))", "Age,Country", "20,india"));
		assertEquals(false, holds("((Age>=18)&&(Country==\"India\"))", "Age,Country", "20,Peru"));
		assertEquals(true, holds("((Age>=18)||(Country==\"India\"))", "Age,Country", "3,India"));
		assertEquals(true, holds("(Country.startsWith(\"In\"))", "Country", "India"));
		assertEquals(true, holds("(Country.contains(\"DI\"))", "Country", "India"));
		assertEquals(true, holds("(Country!=\"India\")", "Country", "Peru"));
		assertEquals(true, holds("(Vip)", "Vip", "true"));
		assertEquals(false, holds("(Vip)", "Vip", "false"));
	}

	@Test
	public void textThatIsNotYetANumberGivesFalseInsteadOfThrowing() throws Exception {
		// A lone "-" or "." is what a user has typed before a number is complete, and the rule
		// must answer false rather than throw.
		assertEquals(false, holds("(Age<10)", "Age", "-"));
		assertEquals(false, holds("(Age<10)", "Age", "."));
	}

	@Test
	public void relativeDatesKeepTheirDirection() throws Exception {
		assertEquals(true, relative(31, "", -1));
		assertEquals(false, relative(31, "", 1));
		assertEquals(true, relative(33, "", 1));
		assertEquals(false, relative(33, "", -1));
		assertEquals(true, relative(34, "", -3));
		assertEquals(false, relative(34, "", 3));
		assertEquals(true, relative(39, "", 3));
		assertEquals(false, relative(39, "", -3));
		assertEquals(true, relative(64, "5", -3));
		assertEquals(false, relative(64, "5", 3));
		assertEquals(true, relative(65, "5", 3));
		assertEquals(false, relative(65, "5", -3));
	}
}
