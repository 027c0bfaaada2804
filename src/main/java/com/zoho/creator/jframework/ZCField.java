/*
 * Models one form field, shared by the form screen and the package code that fills it from
 * metadata. It holds a fixed name, type and label, flags and limits set through package-private
 * setters, current and previous values, and the rule the field drives. A sub-form field also owns
 * a list of entry records. addAndGetNewSubFormEntry builds each new entry from the sub-form
 * fields' initial values, and getSubForm(entry) loads an entry's values into the one shared
 * sub-form for editing. Name, address and URL parts are looked up in a single map from part keys
 * to labels.
 */
package com.zoho.creator.jframework;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * A form field: its type and properties, its current value, the rule it drives and, for a
 * sub-form field, the sub-form and its entries.
 */
public class ZCField {
	private String fieldName;
	private FieldType type;
	private String displayName;
	/**
	 * Not passed to the constructor; package code sets it afterwards through setBaseForm.
	 */
	private ZCForm baseForm;
	private ZCRecordValue recordValue = null;
	private ZCRecordValue previousRecordValue = null;
	private boolean isRequired = false;
	private boolean isHidden = false;
	private boolean isDisabled = false;
	private boolean isLookup = false;
	private String lookupFormLinkName = null;
	private boolean allowOtherChoice = false;
	private boolean newEntriesAllowed = false;
	private boolean hasOnUserInput = false;
	private boolean rebuildRequired = false;
	/**
	 * Stays 255 until setMaxChar is called.
	 */
	private int maxChar = 255;
	private String currencyType = "";
	private int imageType = 2;
	private String moduleType = "";
	/**
	 * Stays ExternalField.UNKNOWN until package code sets a type.
	 */
	private ExternalField externalFieldType = ExternalField.UNKNOWN;
	private ZCUserInput zcUserInput = null;
	/**
	 * Null until setDefaultCountry is called. allowedCountries starts empty and is handed out as
	 * the live list, so callers fill it in place.
	 */
	private String defaultCountry = null;
	private List<String> allowedCountries = new ArrayList<String>();
	/**
	 * Maps part keys such as "first_name" or "postal_code" to their labels.
	 */
	private HashMap<String, String> partDisplayNames = new HashMap<String, String>();
	/**
	 * Stays null unless package code assigns a rule. isConditionField is tracked separately.
	 */
	private ZCRule fieldRule = null;
	private boolean isConditionField = false;
	private ZCForm subForm = null;
	private List<ZCRecord> subFormEntries = new ArrayList<ZCRecord>();
	/**
	 * Starts at -1, and only setSubFormEntryPosition changes it.
	 */
	private int subFormEntryPosition = -1;
	private int maximumRows = 0;
	private boolean subformAddEntryHidden = false;
	private boolean subformDeleteEntryHidden = false;

	ZCField(String fieldName, FieldType type, String displayName) {
		this.fieldName = fieldName;
		this.type = type;
		this.displayName = displayName;
	}

	public String getFieldName() {
		return fieldName;
	}

	public FieldType getType() {
		return type;
	}

	public String getDisplayName() {
		return displayName;
	}

	public ZCForm getBaseForm() {
		return baseForm;
	}

	void setBaseForm(ZCForm baseForm) {
		this.baseForm = baseForm;
	}

	public ZCRecordValue getRecordValue() {
		return recordValue;
	}

	public void setRecordValue(ZCRecordValue recordValue) {
		this.recordValue = recordValue;
	}

	/**
	 * The value before the user's last change, kept by the form screen.
	 */
	public ZCRecordValue getPreviousRecordValue() {
		if (previousRecordValue == null) {
			// Created lazily with an empty string value, so callers never get null and the first
			// call allocates it.
			previousRecordValue = new ZCRecordValue(this, "");
		}
		return previousRecordValue;
	}

	public boolean isRequired() {
		return isRequired;
	}

	void setRequired(boolean isRequired) {
		this.isRequired = isRequired;
	}

	public boolean isHidden() {
		return isHidden;
	}

	public void setHidden(boolean isHidden) {
		this.isHidden = isHidden;
	}

	public boolean isDisabled() {
		return isDisabled;
	}

	public void setDisabled(boolean isDisabled) {
		this.isDisabled = isDisabled;
	}

	public boolean isLookup() {
		return isLookup;
	}

	void setLookup(boolean isLookup) {
		this.isLookup = isLookup;
	}

	/**
	 * The form a lookup field's choices come from (where new entries go).
	 */
	public String getLookupFormLinkName() {
		return lookupFormLinkName;
	}

	void setLookupFormLinkName(String lookupFormLinkName) {
		this.lookupFormLinkName = lookupFormLinkName;
	}

	public boolean isAllowOtherChoice() {
		return allowOtherChoice;
	}

	void setAllowOtherChoice(boolean allowOtherChoice) {
		this.allowOtherChoice = allowOtherChoice;
	}

	public boolean isNewEntriesAllowed() {
		return newEntriesAllowed;
	}

	void setNewEntriesAllowed(boolean newEntriesAllowed) {
		this.newEntriesAllowed = newEntriesAllowed;
	}

	public boolean isHasOnUserInput() {
		return hasOnUserInput;
	}

	void setHasOnUserInput(boolean hasOnUserInput) {
		this.hasOnUserInput = hasOnUserInput;
	}

	public boolean isRebuildRequired() {
		return rebuildRequired;
	}

	public void setRebuildRequired(boolean rebuildRequired) {
		this.rebuildRequired = rebuildRequired;
	}

	public int getMaxChar() {
		return maxChar;
	}

	void setMaxChar(int maxChar) {
		this.maxChar = maxChar;
	}

	public String getCurrencyType() {
		return currencyType;
	}

	void setCurrencyType(String currencyType) {
		this.currencyType = currencyType;
	}

	/**
	 * 1 for an image given as a link, 2 for an uploaded image.
	 */
	public int getImageType() {
		return imageType;
	}

	void setImageType(int imageType) {
		this.imageType = imageType;
	}

	public String getModuleType() {
		return moduleType;
	}

	public void setModuleType(String moduleType) {
		this.moduleType = moduleType;
	}

	public ExternalField getExternalFieldType() {
		return externalFieldType;
	}

	void setExternalFieldType(ExternalField externalFieldType) {
		this.externalFieldType = externalFieldType;
	}

	public ZCUserInput getZCUserInput() {
		return zcUserInput;
	}

	void setZCUserInput(ZCUserInput zcUserInput) {
		this.zcUserInput = zcUserInput;
	}

	public String getDefaultCountry() {
		return defaultCountry;
	}

	void setDefaultCountry(String defaultCountry) {
		this.defaultCountry = defaultCountry;
	}

	public List<String> getAllowedCountries() {
		return allowedCountries;
	}

	/**
	 * Parts a NAME, ADDRESS or URL field shows, with their labels.
	 */
	void setPartDisplayNames(HashMap<String, String> partDisplayNames) {
		this.partDisplayNames = partDisplayNames;
	}

	public boolean isPrefix() {
		// These checks test only whether a key is present, so a part stored with an empty label
		// still counts.
		return partDisplayNames.containsKey("prefix");
	}

	public boolean isFirstName() {
		return partDisplayNames.containsKey("first_name");
	}

	public boolean isLastName() {
		return partDisplayNames.containsKey("last_name");
	}

	public boolean isSuffix() {
		return partDisplayNames.containsKey("suffix");
	}

	public boolean isAddressLine1() {
		return partDisplayNames.containsKey("address_line_1");
	}

	public boolean isAddressLine2() {
		return partDisplayNames.containsKey("address_line_2");
	}

	public boolean isDistrictCity() {
		return partDisplayNames.containsKey("district_city");
	}

	public boolean isStateProvince() {
		return partDisplayNames.containsKey("state_province");
	}

	public boolean isPostalCode() {
		return partDisplayNames.containsKey("postal_code");
	}

	public boolean isCountry() {
		return partDisplayNames.containsKey("country");
	}

	public boolean isUrlTitleReq() {
		return partDisplayNames.containsKey("title");
	}

	public boolean isUrlLinkNameReq() {
		// This key is camel-case, unlike the underscore keys of the other parts.
		return partDisplayNames.containsKey("linkName");
	}

	private String getPartDisplayName(String part) {
		String name = partDisplayNames.get(part);
		// An absent part gives an empty string, never null, so a label can be used without a null
		// check.
		return name == null ? "" : name;
	}

	public String getPrefixDisplayName() {
		return getPartDisplayName("prefix");
	}

	public String getFirstNameDisplayName() {
		return getPartDisplayName("first_name");
	}

	public String getLastNameDisplayName() {
		return getPartDisplayName("last_name");
	}

	public String getSuffixDisplayName() {
		return getPartDisplayName("suffix");
	}

	public String getAddressLine1DisplayName() {
		return getPartDisplayName("address_line_1");
	}

	public String getAddressLine2DisplayName() {
		return getPartDisplayName("address_line_2");
	}

	public String getDistrictCityDisplayName() {
		return getPartDisplayName("district_city");
	}

	public String getStateProvinceDisplayName() {
		return getPartDisplayName("state_province");
	}

	public String getPostalCodeDisplayName() {
		return getPartDisplayName("postal_code");
	}

	public String getCountryDisplayName() {
		return getPartDisplayName("country");
	}

	/**
	 * The rule this field's value drives (null when no rule condition names it).
	 */
	public ZCRule getFieldRule() {
		return fieldRule;
	}

	void setFieldRule(ZCRule fieldRule) {
		this.fieldRule = fieldRule;
	}

	public boolean isConditionField() {
		return isConditionField;
	}

	void setConditionField(boolean isConditionField) {
		this.isConditionField = isConditionField;
	}

	public ZCForm getSubForm() {
		return subForm;
	}

	void setSubForm(ZCForm subForm) {
		this.subForm = subForm;
	}

	/**
	 * The sub-form with its fields holding the values of the given entry, for editing it.
	 */
	public ZCForm getSubForm(ZCRecord subFormEntry) {
		// Works on the one shared sub-form object and overwrites its fields in place, so opening
		// another entry replaces the values an earlier call loaded.
		List<ZCField> fields = subForm.getFields();
		for (int i = 0; i < fields.size(); i++) {
			ZCRecordValue value = subFormEntry.getValue(fields.get(i));
			// A field the entry has no value for keeps whatever record value it held before, which
			// may come from an earlier entry.
			if (value != null) {
				fields.get(i).setRecordValue(value);
			}
		}
		// Returns the same sub-form object the field holds, not a copy.
		return subForm;
	}

	public int getSubFormEntriesSize() {
		return subFormEntries.size();
	}

	public ZCRecord getSubFormEntry(int index) {
		// Valid indexes run from 0 to getSubFormEntriesSize() - 1. Any other index throws
		// IndexOutOfBoundsException.
		return subFormEntries.get(index);
	}

	/**
	 * Returns the live list, so changes made by package callers affect this field's entries.
	 */
	List<ZCRecord> getSubFormEntries() {
		return subFormEntries;
	}

	/**
	 * Adds an entry whose values are the sub-form fields' initial values.
	 */
	public ZCRecord addAndGetNewSubFormEntry() {
		List<ZCRecordValue> values = new ArrayList<ZCRecordValue>();
		// Requires the sub-form to have been set. Fields are read in the sub-form's order.
		List<ZCField> fields = subForm.getFields();
		for (int i = 0; i < fields.size(); i++) {
			// Adds one value per sub-form field, in field order. Each is a new object from
			// getInitialValueCopy, so entries never share value objects.
			values.add(fields.get(i).getInitialValueCopy());
		}
		// The entry is built with -1 as its first argument and appended at the end, so its index
		// equals the old size.
		ZCRecord entry = new ZCRecord(-1, values);
		subFormEntries.add(entry);
		return entry;
	}

	public void removeSubFormEntry(int index) {
		// Removes by position. Later entries shift down by one, so any saved index past it then
		// points at a different entry.
		subFormEntries.remove(index);
	}

	public void setSubFormEntryPosition(int subFormEntryPosition) {
		this.subFormEntryPosition = subFormEntryPosition;
	}

	public int getMaximumRows() {
		return maximumRows;
	}

	void setMaximumRows(int maximumRows) {
		this.maximumRows = maximumRows;
	}

	public boolean isSubformAddEntryHidden() {
		return subformAddEntryHidden;
	}

	void setSubformAddEntryHidden(boolean subformAddEntryHidden) {
		this.subformAddEntryHidden = subformAddEntryHidden;
	}

	public boolean isSubformDeleteEntryHidden() {
		return subformDeleteEntryHidden;
	}

	void setSubformDeleteEntryHidden(boolean subformDeleteEntryHidden) {
		this.subformDeleteEntryHidden = subformDeleteEntryHidden;
	}

	/**
	 * Null until setInitialValue is called. Until then, getInitialValueCopy yields an empty value.
	 */
	private ZCRecordValue initialValue = null;

	void setInitialValue(ZCRecordValue initialValue) {
		this.initialValue = initialValue;
	}

	/**
	 * A new value holding what the form metadata gave this field at first.
	 */
	ZCRecordValue getInitialValueCopy() {
		// Starts from an empty value and calls copyFrom with initialValue when one is set, so the
		// stored initial value object itself is never returned.
		ZCRecordValue copy = new ZCRecordValue(this, "");
		if (initialValue != null) {
			copy.copyFrom(initialValue);
		}
		return copy;
	}

	public String toString() {
		return displayName;
	}
}
