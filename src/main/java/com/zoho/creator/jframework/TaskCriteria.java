/*
 * Compiles a rule's condition text into a boolean skeleton plus per-field conditions, then
 * re-evaluates it each time a field's value changes. The constructor walks the condition once. It
 * copies brackets and the logical operators into parsedString, and hands each comparison to
 * parseExpressionString, which files a ZCRuleCondition under the field's link name together with
 * the skeleton slot it owns. executeRule then scores that field's conditions through
 * searchWithCondition and writes '1' or '0' into their slots. Once every condition has a result,
 * it folds the skeleton with two stacks. canExecuteNow separately matches the task's trigger
 * against the form type.
 */
package com.zoho.creator.jframework;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Stack;
import java.util.concurrent.TimeUnit;

public class TaskCriteria {
	private String condition = "";
	private List<String> conditionFieldsLinkName = new ArrayList<String>();
	/**
	 * Skeleton of the condition: '(', ')', '&', '|', '!' and one slot per comparison, which starts
	 * as ' ' and is later overwritten with '1' or '0'.
	 */
	private char[] parsedString;
	/**
	 * Scratch buffer for the comparison currently being read. It is zeroed after each flush so the
	 * next comparison starts clean.
	 */
	private char[] expressionString;
	private int parsedStringLength = 0;
	/**
	 * Count of conditions that currently hold a result. executeRule compares it with the number of
	 * link names before folding the skeleton.
	 */
	private int numberOfFieldsChecked = 0;
	private boolean shouldExecuteOppsTask = false;
	private boolean isAllRecordsTask = false;
	private String openUrlValue = "";
	private String successMessageValue = "";
	private HashMap<String, String> setValuesHashMap = new HashMap<String, String>();
	/**
	 * Maps a field link name to its conditions. A name that appears twice in the text gets two
	 * entries, each with its own skeleton slot.
	 */
	private HashMap<String, List<ZCRuleCondition>> conditionDictionary = new HashMap<String, List<ZCRuleCondition>>();
	/**
	 * operandStack holds '(' markers and '1'/'0' values, while operatorStack holds '&' and '|'.
	 * Both are fields, so they live across calls to evaluateExpressionInParseString.
	 */
	private Stack<Character> operatorStack = new Stack<Character>();
	private Stack<Character> operandStack = new Stack<Character>();
	private int executeOn;

	/**
	 * Parsing runs here, so fieldNamesArray must list one link name per comparison, in the order
	 * the comparisons appear in conditionString.
	 */
	TaskCriteria(String conditionString, List<String> fieldNamesArray, int wfTaskExecuteOn) {
		condition = conditionString;
		conditionFieldsLinkName = fieldNamesArray;
		executeOn = wfTaskExecuteOn;
		parseConditionString();
	}
	
	/**
	 * Single pass over the text, tracking two modes: inside quotes (silentStringFound) and inside
	 * a .contains/.startsWith/.endsWith call (keyStringFound). For example, "((a==1)&&(b==2))"
	 * leaves parsedString as "( & )": the slot for a sits at 1, the slot for b at 3, and
	 * parsedStringLength is 5.
	 */
	private void parseConditionString() {
		boolean keyStringFound = false;
		boolean silentStringFound = false;
		int parseStringIndex = 0;
		int expressionStringIndex = 0;
		int expressionIndex = 0;
		int conditionLength = condition.length();
		
		parsedString = new char[condition.length()];
		
		expressionString = new char[condition.length()];
		
		for (int index=0; index<conditionLength; index++) {
			char current = condition.charAt(index);
			char next = 0;
			
			if (current == ' ' && silentStringFound == false) {
				// spaces outside quoted values are skipped
			} else if (current == '(' && keyStringFound == false && silentStringFound == false) {
				parsedString[parseStringIndex] = current;
				parseStringIndex++;
			} else {
				// At the last character next stays 0, which matches none of the two-character
				// tests below.
				if (index + 1 != conditionLength) {
					next = condition.charAt(index+1);
				}
				if ((current != ')' && !isLogicalOperator(current, next)) || silentStringFound) {
					// A '.' followed by c, s or e starts a method-style test. The flag keeps that
					// call's '(' and ')' inside the expression instead of the skeleton.
					if (current == '.' && (next == 'c' || next == 's' || next == 'e') && silentStringFound == false) {
						keyStringFound = true;
					} else if (current == '"' || current == '\'') {
						if (silentStringFound) {
							silentStringFound = false;
						} else {
							silentStringFound = true;
						}
					} else if (current == '\\') {
						// The escaped character is consumed here. Only \\, \", \n and \t are
						// translated; for any other escape, the backslash itself is stored.
						index++;
						switch (next) {
						case '\\':
							current = '\\';
							break;
						case '"':
							current = '"';
							break;
						case 'n':
							current = '\n';
							break;
						case 't':
							current = '\t';
							break;
						default:
						}
					}
					expressionString[expressionStringIndex] = current;
					expressionStringIndex++;
				} else if (keyStringFound) {
					expressionString[expressionStringIndex] = current;
					expressionStringIndex++;
					keyStringFound = false;
				} else if (parseStringIndex != 0 && current == ')' && parsedString[parseStringIndex-1] == '(') {
					StringBuilder tempSB = new StringBuilder();
					tempSB.append(new String(parsedString));
					tempSB.deleteCharAt(parseStringIndex - 1);
					parseStringIndex--;
					parsedString = tempSB.toString().toCharArray();
				} else {
					// An operator or a closing bracket ends the pending comparison. It is filed
					// against the next link name in order, and it reserves a ' ' slot at the
					// current skeleton index before the operator is written.
					if (expressionStringIndex != 0) {
						String expressionString = new String(this.expressionString);
						String linkName = conditionFieldsLinkName.get(expressionIndex++);
						parseExpressionString(expressionString, linkName, parseStringIndex);
						parsedString[parseStringIndex++] = ' ';
						for (int insertEmptyIndex = 0; insertEmptyIndex < expressionStringIndex; insertEmptyIndex++) {
							this.expressionString[insertEmptyIndex] = 0;
						}
						expressionStringIndex = 0;
					}
					parsedString[parseStringIndex++] = current;
					// "&&" and "||" are stored as a single character, so the second character is
					// skipped. A lone '!' takes no extra skip.
					if (current == '&' || current == '|') {
						index++;
					}
				}
			}			
		}
		// After the loop, a still-pending comparison is flushed only when there is exactly one
		// link name. Conditions with more names rely on a following operator or ')' to flush their
		// last comparison.
		if (conditionFieldsLinkName.size() == 1) {
			String expressionString = new String(this.expressionString);
			String linkName = conditionFieldsLinkName.get(expressionIndex);
			parseExpressionString(expressionString, linkName, parseStringIndex);
			parsedString[parseStringIndex++] = ' ';
		}
		parsedStringLength = parseStringIndex;
	}
	
	/**
	 * Scans for the first character that can start a comparison operator, maps it to an operator
	 * code, and cuts out the value to compare against. For "age>=18", '>' is found at 3 with next
	 * '=', giving code 23 and a value start of 3+2=5, so the value is "18".
	 */
	private void parseExpressionString(String expressionString, String linkName, int parseStringIndex) {
		int expressionStringLength = expressionString.length();
		boolean emptyConditionString = true;
		
		for (int i=0; i<expressionStringLength; i++) {
			char current = expressionString.charAt(i);
			// Only the first operator character counts; the break below stops the scan. A '!' or
			// '=' inside the value therefore cannot change the operator.
			if (isOperator(current)) {
				emptyConditionString = false;
				char next = expressionString.charAt(i+1);
				int condtionOperator = determineWhichConditionOperatorUsingFirstCharacter(current, next);
				String onFilterValue = "";
				int filterValueStartIndex = 0;
				int filterValueEndIndex = 0;
				// A quoted value is taken from the first quote up to the last one of the same
				// kind, with double quotes checked first. So in a.contains("x"), the value is x.
				if (expressionString.indexOf("\"") != -1) {
					filterValueStartIndex = expressionString.indexOf("\"") + 1;
					filterValueEndIndex = expressionString.lastIndexOf("\"");
				} else if (expressionString.indexOf("'") != -1) {
					filterValueStartIndex = expressionString.indexOf("'") + 1;
					filterValueEndIndex = expressionString.lastIndexOf("'");
				} else {
					// Unquoted single-character operators '<' and '>' skip one character. All
					// other codes skip two, to pass "==", "!=", "<=", ">=" or the '.' plus the
					// method's first letter.
					if (condtionOperator == 21 || condtionOperator == 20) {
						filterValueStartIndex = i + 1;
					} else {
						filterValueStartIndex = i + 2;
					}
					filterValueEndIndex = expressionString.length();
				}
				onFilterValue = expressionString.substring(filterValueStartIndex, filterValueEndIndex);
				updateCondtionDictionaryWithKey(linkName, onFilterValue, condtionOperator, parseStringIndex);
				break;
			}
		}
		if (emptyConditionString) {
			// a bare field name (decision box) means "equals true"
			updateCondtionDictionaryWithKey(linkName, "true", 18, parseStringIndex);
		}
	}
	
	/**
	 * Returns null when the field is hidden or disabled, and true or false otherwise. Any
	 * exception while scoring the field or folding the skeleton turns into false. The result is
	 * true only after every condition has a result and the skeleton folds to '1'.
	 */
	Boolean executeRule(ZCField field) {
		Boolean isSucess = null;
		if (!field.isHidden() && !field.isDisabled()) {
			try {
				setFieldValueAndEvaluate(field);
			} catch (Exception e) {
				return false;
			}
			// Until the count of scored conditions reaches the number of link names, the rule
			// reports false, whether or not an empty numeric field was seen.
			if (numberOfFieldsChecked >= conditionFieldsLinkName.size()) {
				try {
					isSucess = evaluateExpressionInParseString();
				} catch (Exception e) {
					isSucess = false;
				}
			} else if (shouldExecuteOppsTask) {
				isSucess = false;
			} else {
				isSucess = false;
			}
		} 
		return isSucess;
	}

	/**
	 * Rescores every condition filed under this field's name. Fields that appear in no condition
	 * return without touching any state.
	 */
	private void setFieldValueAndEvaluate(ZCField field) {
		List<ZCRuleCondition> ruleConditionArray = conditionDictionary.get(field.getFieldName());
		if (ruleConditionArray == null) {
			return;
		}
		for (int index = 0; index < ruleConditionArray.size(); index++) {
			ZCRuleCondition ruleCondition = ruleConditionArray.get(index);
			// An empty numeric field withdraws its conditions from the count. Their old '1'/'0'
			// stays in the skeleton, but the rule cannot fold until the field is filled again.
			if (!isHasValidValue(field)) {
				if (ruleCondition.isChecked) {
					numberOfFieldsChecked--;
					ruleCondition.isChecked = false;
				}
				shouldExecuteOppsTask = true;
			} else {
				ruleCondition.result = searchWithCondition(ruleCondition, field);
				// The slot reserved at parse time receives the new result, so a later call for
				// another field sees this field's latest outcome.
				parsedString[ruleCondition.indexInParseString] = Integer.toString(
						ruleCondition.result == true ? 1 : 0).charAt(0);
				if (!ruleCondition.isChecked) {
					ruleCondition.isChecked = true;
					numberOfFieldsChecked++;
				}
			}
		}
	}

	// Operator codes: 18 '=', 19 '!=', 20 '<', 21 '>', 22 '<=', 23 '>=', 24 starts with,
	// 25 ends with, 26 contains, 27 does not contain, 29 is empty, 30 is not empty;
	// the higher codes are relative date ranges.
	private boolean searchWithCondition(ZCRuleCondition condition, ZCField field) {
		// Dispatches on field type first and operator code second. Any pair that has no case
		// leaves success false.
		int condtionOperator = condition.getOperator();
		String searchString = condition.getValue();

		boolean success = false;
		ZCRecordValue recordValue = field.getRecordValue();
		// Formula fields are compared numerically only for the four ordering operators. Their
		// other operators fall through to the text comparisons further down.
		if (FieldType.isNumberField(field.getType()) || field.getType() == FieldType.AUTO_NUMBER 
				|| 
				(field.getType() == FieldType.FORMULA && (condtionOperator == 21 || 
				condtionOperator == 23 || 
				condtionOperator == 22 ||
				condtionOperator == 20)) 
			) {
			 switch (condtionOperator) {
	            case 18:
	                // Double.parseDouble throws on an empty or non-numeric value. executeRule
	                // catches that and reports false.
	                success = Double.parseDouble(recordValue.getValue()) == Double.parseDouble(searchString);
	                break;
	            case 19:
	                success = Double.parseDouble(recordValue.getValue()) != Double.parseDouble(searchString);
	                break;
	            case 20:
	                success = Double.parseDouble(recordValue.getValue()) < Double.parseDouble(searchString) ;
	                break;
	            case 21:
	                success = Double.parseDouble(recordValue.getValue()) > Double.parseDouble(searchString)  ;
	                break;
	            case 22:
	                success = Double.parseDouble(recordValue.getValue()) <= Double.parseDouble(searchString) ;
	                break;
	            case 23:
	                success = Double.parseDouble(recordValue.getValue()) >= Double.parseDouble(searchString) ;
	                break;
	            case 29:
	                success = (recordValue.getValue().length() == 0);
	                break;
	            case 30:
	                success = (recordValue.getValue().length() != 0);
	                break;
			 default:
				 
			 }
		} else {
			if (field.getType() == FieldType.DECISION_CHECK_BOX) {
				
				// Any search text containing "true" counts as true and anything else as false.
				// Only equality is tested, ignoring case.
				if (searchString.contains("true")) {
					searchString = "true";
				} else {
					searchString = "false";
				}
				switch (condtionOperator) {
	            case 18:
	                success = (recordValue.getValue().equalsIgnoreCase(searchString));
	                break;
				default:
				}
			} else if (field.getType() == FieldType.DATE || field.getType() == FieldType.DATE_TIME) {
				String dateFormatString = field.getBaseForm().getDateFormat();
				// Both the stored value and the search text must use the form's date pattern.
				// Today is formatted and reparsed with the same pattern, so it is cut to that
				// pattern's precision before any day difference is taken.
				SimpleDateFormat dateFormat = new SimpleDateFormat(dateFormatString, Locale.ENGLISH);
				Date valueDate = null;
				Date searchDate = null;
				Date currentDate = null;
				String currentDateString = dateFormat.format(new Date());
				try {
					// A parse failure stops this block. Every date after the failing one stays
					// null; the value date then skips the second switch, while a null search date
					// throws on compareTo and ends as false in executeRule.
					currentDate = dateFormat.parse(currentDateString);
					valueDate = dateFormat.parse(recordValue.getValue());
					searchDate = dateFormat.parse(searchString);
				} catch (ParseException e) {
					e.printStackTrace();
				}
				Calendar startCalendar = new GregorianCalendar();		
				Calendar endCalendar = new GregorianCalendar();
				endCalendar.setTime(currentDate);
				if (valueDate != null) {
					endCalendar.setTime(valueDate);
				}
				   
				int diffInDays = 0;
				int diffInMonths = 0;
				int diffInYears = 0;
				int diffInWeeks = 0;
				// diffInDays is the signed whole-day distance from today, so 3 days before gives 3
				// and 3 days after gives -3; diffInWeeks gives 0 for both. startCalendar holds the
				// current time, so for a value in March of next year seen in November,
				// diffInYears = 1 and diffInMonths = 12 + 2 - 10 = 4.
				if (valueDate != null) {
					diffInDays = (int) getDateDiff(valueDate, currentDate, TimeUnit.DAYS);
					diffInWeeks = (int) (Math.abs(getDateDiff(valueDate, currentDate, TimeUnit.DAYS)) / 7);
					diffInYears = endCalendar.get(Calendar.YEAR) - startCalendar.get(Calendar.YEAR);
					diffInMonths = (diffInYears * 12) + endCalendar.get(Calendar.MONTH) - startCalendar.get(Calendar.MONTH);
				}
				// This switch also runs when the value is missing or unparseable. For 19 that case
				// counts as "not equal", and 29/30 test the raw text.
				switch (condtionOperator) {
				case 19:
					if (valueDate != null && valueDate.compareTo(searchDate) == 0) {
						success = false;
					} else {
						success = true;
					}
					break;
				case 29:
					success = (recordValue.getValue().length() == 0);
					break;
				case 30:
		        	success = (recordValue.getValue().length() != 0);
		            break;
				default:				
				}
				if (valueDate != null) {
					switch (condtionOperator) {
					case 18:
		                success = (valueDate.compareTo(searchDate) == 0);
		                break;
		            case 19:
		                success = (valueDate.compareTo(searchDate) != 0);
		                break;
		            case 20:
		            	success = (valueDate.compareTo(searchDate) < 0);
		                break;
		            case 21:
		            	success = (valueDate.compareTo(searchDate) > 0);
		                break;
		            case 22:
		            	success = (valueDate.compareTo(searchDate) <= 0);
		                break;
		            case 23:
		            	success = (valueDate.compareTo(searchDate) >= 0);
		                break;
					// 31 and 33 mean exactly one day before or after today, and 32 means today. 34
					// to 38 mean 1 to 7/30/60/90/120 days before today, and 39 to 43 mean the same
					// spans after today.
					case 31:
						success = (diffInDays == 1);
						break;
					case 32:
						success = (diffInDays == 0);
						break;
					case 33:
						success = (diffInDays == -1);
						break;
					case 34:
						success = (7 >= diffInDays  && diffInDays > 0);
						break;
					case 35:
						success = (30 >= diffInDays  && diffInDays > 0);
						break;
					case 36:
						success = (60 >= diffInDays  && diffInDays > 0);
						break;
					case 37:
						success = (90 >= diffInDays  && diffInDays > 0);
						break;
					case 38:
						success = (120 >= diffInDays  && diffInDays > 0);
						break;	
					case 39:
						success = (-7 <= diffInDays && diffInDays < 0);
						break;
					case 40:
						success = (-30 <= diffInDays  && diffInDays < 0);
						break;
					case 41:
						success = (-60 <= diffInDays && diffInDays < 0);
						break;
					case 42:
						success = (-90 <= diffInDays  && diffInDays < 0);
						break;
					case 43:
						success = (-120 <= diffInDays && diffInDays < 0);
						break;
					// diffInMonths and diffInYears are positive for values later than now, while
					// diffInDays is positive for earlier ones. 44 and 46 both test a value one
					// month ahead, and 47 and 48 both accept this month or next.
					case 44:
						success = (diffInMonths == 1);
						break;
					case 45:
						success = (diffInMonths == 0);
						break;
					case 46:
						success = (diffInMonths == 1);
						break;
					case 47:
						success = (diffInMonths == 1 || diffInMonths == 0); 
						break;
					case 48:
						success = (diffInMonths == 1 || diffInMonths == 0);
						break;
					// 51 and 53 both test next calendar year, and 52 tests the current year. 54
					// and 55 combine a year gap of at most 2 with a value before or after today.
					case 51:
						success = (diffInYears == 1);
						break;
					case 52:
						success = (diffInYears == 0);
						break;
					case 53:
						success = (diffInYears == 1);
						break;
					case 54:
						success = (2 >= diffInYears && diffInDays > 0);
						break;
					case 55:
						success = (2 >= diffInYears && diffInDays < 0);						
						break;
					case 56:
						success = (diffInYears == 1 || diffInYears == 0);
						break;
					case 57:
						success = (diffInYears == 1 || diffInYears == 0);
						break;
					// diffInWeeks ignores direction: 59 means fewer than 7 days away either way,
					// and 60 and 61 mean 7 to 13 days away.
					case 59:
						success = (diffInWeeks == 0);
						break;					
					case 60:
						success = (diffInWeeks == 1);
						break;
					case 61:
						success = (diffInWeeks == 1);
						break;
					case 62:
						success = (diffInWeeks == 1 || diffInWeeks == 0);
						break;
					case 63:
						success = (diffInWeeks == 1 || diffInWeeks == 0);
						break;
					// From 64 on, the search text holds a count N, parsed as an int. With N = 10,
					// code 64 accepts values 1 to 10 days before today.
					case 64:
						success =  (Integer.parseInt(searchString) >= diffInDays  && diffInDays > 0);
						break;
					case 65:					
						success = (-Integer.parseInt(searchString) <= diffInDays && diffInDays < 0);
						break;
					case 68:
						success = (Integer.parseInt(searchString) >= diffInMonths  && diffInDays > 0);
						break;
					case 69:
						success = (Integer.parseInt(searchString) <= diffInMonths && diffInDays < 0);
						break;
					case 70:
						success = (Integer.parseInt(searchString) >= diffInYears && diffInDays > 0);
						break;
					case 71:
						success = (Integer.parseInt(searchString) <= diffInYears && diffInDays < 0);
						break;
					case 73:
						success = (Integer.parseInt(searchString) >= diffInWeeks && diffInDays > 0);
						break;
					case 74:
						success = (Integer.parseInt(searchString) <= diffInWeeks && diffInDays < 0);
						break;
					case 75:
						success=(Integer.parseInt(searchString) >= diffInMonths && diffInDays > 0);
						break;
					case 77:
						success=(Integer.parseInt(searchString) <= diffInMonths && diffInDays < 0);
						break;
					default:				
					}
				}
			} else {
				// Multi-choice fields yield a list of choice values. Single-choice fields yield
				// one value, or "" when nothing is chosen; other fields use their raw value.
				List<String> valueStringArray = new ArrayList<String>();
				String valueString = null;
				if (FieldType.isChoiceField(field.getType())) {
					if (FieldType.isMultiChoiceField(field.getType())) {
						List<ZCChoice> choices = recordValue.getChoiceValues();
						for (int i = 0; i < choices.size(); i++) {
							ZCChoice choice = choices.get(i);
							valueStringArray.add(choice.getValue());
						}
					} else if (recordValue.getChoiceValue() != null) {
						valueString = recordValue.getChoiceValue().getValue();
					} else {
						valueString = "";
					}
				} else {
					valueString = recordValue.getValue();
				}
				if (FieldType.isMultiChoiceField(field.getType())) {
					// For 18 and 19, every selected choice must match, and the loop stops at the
					// first failure. 24 to 27 stop at the first choice that matches. These tests
					// are case-sensitive, and an empty selection leaves success false.
					switch (condtionOperator) {
					case 18:
						for (int i = 0; i < valueStringArray.size(); i++) {
							String valString = valueStringArray.get(i);
							success = (valString.equals(searchString));
							if (!success) {
								break;
							}
						}
						break;
					case 19:
						for (int i = 0; i < valueStringArray.size(); i++) {
							String valString = valueStringArray.get(i);
							success = (!valString.equals(searchString) == true);
							if (!success) {
								break;
							}
						}
						break;
					case 24:
						for (int i = 0; i < valueStringArray.size(); i++) {
							String valString = valueStringArray.get(i);
							success = (valString.startsWith(searchString));
							if (success) {
								break;
							}
						}
						break;
					case 25:
						for (int i = 0; i < valueStringArray.size(); i++) {
							String valString = valueStringArray.get(i);

							success = (valString.endsWith(searchString));
							if (success) {
								break;
							}
						}
						break;
					case 26:
						for (int i = 0; i < valueStringArray.size(); i++) {
							String valString = valueStringArray.get(i);
							success = (valString.equals(searchString));
							if (success) {
								break;
							}
						}
						break;
					case 27:
						for (int i = 0; i < valueStringArray.size(); i++) {
							String valString = valueStringArray.get(i);
							success = (!valString.equals(searchString));
							if (success) {
								break;
							}
						}
						break;
					default:
					}
				} else {
					if (FieldType.isSingleChoiceField(field.getType())) {
						// "-Select-" as a search value becomes "", so it compares against a field
						// with no choice made.
						if (searchString.equals("-Select-")) {
							searchString = "";
						}
					}
					// Text and single-choice comparisons ignore case. 29 and 30 test only the
					// length of the value.
					switch (condtionOperator) {
		            case 18:
		                success = (valueString.equalsIgnoreCase(searchString));
		                break;
		            case 19:
		                success = (!(valueString.equalsIgnoreCase(searchString) == true));
		                break;
		            case 24:
		                success =(valueString.toLowerCase().startsWith(searchString.toLowerCase()));
		                break;
		            case 25:
		                success = (valueString.toLowerCase().endsWith(searchString.toLowerCase()));
		                break;
		            case 26:
		                success = (valueString.toLowerCase().contains(searchString.toLowerCase()));
		                break;
		            case 27:
		                success = (!(valueString.toLowerCase().contains(searchString.toLowerCase()) == true));
		                break;
		            case 29:
		                success = (valueString.length() == 0);
		                break;
		            case 30:
		                success = (valueString.length() != 0);
		                break;
		            default:
					}
				}
			}
		}
		return success;
	}
	
	/**
	 * Scans the filled skeleton, pushing '(' and values and holding '&'/'|' on the operator stack.
	 * Operators are applied only when a ')' is reached, and the value left on top at the end is
	 * the answer.
	 */
	private boolean evaluateExpressionInParseString() {
		for (int index=0; index<parsedStringLength; index++) {
			char current = parsedString[index];
			if (current == '(') {
				operandStack.push(current);
				continue;
			} else if (current == ')') {
				popUptoOpenBracesWithOperand(operandStack, operatorStack);
				continue;
			} else if (current == '&' || current == '|' || current == '!') {
				if (current == '!') {
					// '!' reads the following slot and pushes its inverse. Any character other
					// than '1' becomes '1'.
					char operand = parsedString[++index] == '1' ? '0' : '1';
					operandStack.push(operand);
					continue;
				}
				operatorStack.push(current);
				continue;
			}
			operandStack.push(current);
		}
		char lastOperand = operandStack.pop();
		return (lastOperand == '1') ? true : false;
	}
	
	/**
	 * Folds the values back to the nearest '(' and replaces it with their result. Operators are
	 * applied from the right without precedence: for "(1&0|1)", 0|1 gives 1 first, then 1&1 gives
	 * 1, and the '(' is replaced by '1'.
	 */
	private void popUptoOpenBracesWithOperand(Stack<Character> operandStack, Stack<Character> operatorStack) {
		char secondStringValue = operandStack.pop();
		char firstStringValue = operandStack.pop();
		boolean result = false;
		
		// A lone value after '(' just loses its bracket, which is dropped because it is not pushed
		// back.
		if (firstStringValue == '(') {
			operandStack.push(secondStringValue);
		} else {
			boolean firstAnswer = (firstStringValue == '1') ? true : false;
			boolean secondAnswer = (secondStringValue == '1') ? true : false;
			char operator = operatorStack.pop();
			switch (operator) {
				case '&':
					result = firstAnswer && secondAnswer;
					break;
				case '|':
					result = firstAnswer || secondAnswer;
					break;
				default:
			}
			char operand = operandStack.peek();
			if (operand == '(') {
				operandStack.pop();
				operandStack.push((result ? '1' : '0'));
			} else {
				operandStack.push((result ? '1' : '0'));
				popUptoOpenBracesWithOperand(operandStack, operatorStack);
			}
		}		
	}

	private boolean isHasValidValue(ZCField field) {
		// A field counts as valueless only when it is an empty NUMBER, AUTO_NUMBER, PERCENTAGE,
		// CURRENCY or DECIMAL field. Choice fields and non-numeric types always pass.
		return (FieldType.isChoiceField(field.getType()) || !field.getRecordValue().getValue().equals("") ||
				(field.getType() != FieldType.NUMBER && field.getType() != FieldType.AUTO_NUMBER
				&& field.getType() != FieldType.PERCENTAGE && field.getType() != FieldType.CURRENCY
				&& field.getType() != FieldType.DECIMAL));
	}

	private boolean isLogicalOperator(char current, char next) {
		// "!=" is a comparison, not negation, so '!' counts as logical only when no '=' follows.
		// '&' and '|' must be doubled.
		return (current == '!' && next != '=') || (current == '&' && next == '&') 
				|| (current == '|' && next == '|');
	}

	private boolean isOperator(char current) {
		// '.' is included so that .contains/.startsWith/.endsWith are found as the operator of
		// their expression.
		return (current == '!' || current == '.' || current == '=' || current == '<' || current == '>');
	}

	/**
	 * Looks at two characters to tell "<" from "<=" and ">" from ">=". For a method test, the
	 * letter after '.' picks the code, in either case. Unknown input gives 0, which no comparison
	 * handles.
	 */
	private int determineWhichConditionOperatorUsingFirstCharacter(char firstChar, char nextChar) {
		switch(firstChar) {
		case '.':
		{
			switch(nextChar) {
			case 's':
			case 'S':
				return 24;
			case 'e':
			case 'E':
				return 25;
			case 'c':
			case 'C':
				return 26;
			default:
				return 0;
			}
		}
		case '!':
			return 19;
		case '<':
			return nextChar == '=' ? 22 : 20;
		case '>':
			return nextChar == '=' ? 23 : 21;
		case '=':
			return 18;
		}
		return 0;
	}

	private void updateCondtionDictionaryWithKey(String key, String value, int conditionType, int parseStringIndex) {
		// The condition remembers the skeleton index reserved for it, so setFieldValueAndEvaluate
		// can write its result in place.
		ZCRuleCondition tempCondition = new ZCRuleCondition(value, conditionType);
		tempCondition.indexInParseString = parseStringIndex;
		List<ZCRuleCondition> tempRuleConditionArray = conditionDictionary.get(key);
		if (tempRuleConditionArray == null) {
			tempRuleConditionArray = new ArrayList<ZCRuleCondition>();
		}
		tempRuleConditionArray.add(tempCondition);
		conditionDictionary.put(key, tempRuleConditionArray);
	}
	
	/**
	 * The task's trigger decides which form types accept it: form types 1, 2 and 5 for add, 3 for
	 * update, and all four for add-and-update. Any other trigger returns false.
	 */
	public boolean canExecuteNow(ZCForm form) {
		if (executeOn == ZCRule.ON_ADD) {
			if (form.getFormType() == 1 || form.getFormType() == 2 || form.getFormType() == 5) {
				return true;
			} else {
				return false;
			}
		} else if (executeOn == ZCRule.ON_UPDATE) {
			if (form.getFormType() == 3) {
				return true;
			} else {
				return false;
			}
		} else if (executeOn == ZCRule.ON_ADD_AND_UPDATE) {
			if (form.getFormType() == 1 || form.getFormType() == 2 || form.getFormType() == 5 || form.getFormType() == 3) {
				return true;
			} else {
				return false;
			}
		}
		return false;
	}

	private static long getDateDiff(Date date1, Date date2, TimeUnit timeUnit) {
	    // Returns date2 minus date1, so the result is positive when date1 is earlier.
	    // TimeUnit.convert truncates toward zero, so 36 hours becomes 1 day.
	    long diffInMillies = date2.getTime() - date1.getTime();
	    return timeUnit.convert(diffInMillies,TimeUnit.MILLISECONDS);
	}

	public boolean isAllRecordTask() {
		return isAllRecordsTask;
	}

	void setAllRecordTask(boolean isAllRecordTask) {
		this.isAllRecordsTask = isAllRecordTask;
	}	
	
	public HashMap<String, String> getSetValuesHashMap() {
		// Hands out the stored map itself, so changes made by the caller are seen here.
		return setValuesHashMap;
	}

	void setSetValuesHashMap(HashMap<String, String> setValuesHashMap) {
		this.setValuesHashMap = setValuesHashMap;
	}

	public String getSuccessMessageValue() {
		return successMessageValue;
	}

	void setSuccessMessageValue(String successMessageValue) {
		this.successMessageValue = successMessageValue;
	}

	public String getOpenUrlValue() {
		return openUrlValue;
	}

	void setOpenUrlValue(String openUrlValue) {
		this.openUrlValue = openUrlValue;
	}

	String getConditonString() {
		return condition;
	}

	List<String> getConditonFieldLinkName() {
		return conditionFieldsLinkName;
	}

}
