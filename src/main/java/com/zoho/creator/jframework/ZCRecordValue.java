/*
 * Stores one field's value in whichever shape its field type needs: plain text, one choice, a list
 * of choices, named parts for NAME, ADDRESS and URL, or a file held as a bitmap, a local path id
 * or an uploaded name. getValue and getDisplayValue check the field type to pick which shape to
 * read, giving choice keys or choice values respectively. Alongside the value it keeps the choices
 * offered, filled through setChoices, reloadChoices and loadMoreChoices, and the colours and text
 * flags a report applies. ZCForm reads and writes the file fields and parts when it builds or
 * restores submissions.
 */
package com.zoho.creator.jframework;

import android.graphics.Bitmap;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * The value of one field in a record or form: plain text, a choice, several choices, a file or a
 * country, plus the lookup choices loaded for it and the display style a report gives it.
 */
public class ZCRecordValue {

	/**
	 * Key of the other choice; when it is the chosen key and otherChoiceValue is set, getValue and
	 * getDisplayValue return the typed text instead.
	 */
	public static final String allowOtherChoiceKey = "-otherchoice-";

	private ZCField field;
	private String value = "";
	/**
	 * Overrides the computed display text while non-null; setValue, setChoiceValue,
	 * setChoiceValues and every part setter reset it to null.
	 */
	private String displayValue = null;
	private ZCChoice choiceValue = null;
	private List<ZCChoice> choiceValues = new ArrayList<ZCChoice>();
	private List<ZCChoice> choices = new ArrayList<ZCChoice>();
	/**
	 * Tell whether the last page of lookup choices has been loaded and whether a load has begun.
	 */
	private boolean lastReachedForChoices = false;
	private boolean lookupLoadingStarted = false;
	private String searchString = null;
	private String otherChoiceValue = null;
	private Bitmap fileValue = null;
	private String bgColor = "#00000000";
	private String textColor = "#333333";
	private boolean isBold = false;
	private boolean isItalic = false;
	private boolean isUnderLine = false;
	private boolean isLineThrough = false;
	/**
	 * Parts of NAME, ADDRESS and URL values plus the country, keyed by back-end part names such as
	 * first_name.
	 */
	private HashMap<String, String> parts = new HashMap<String, String>();
	private String fileName = null;
	/**
	 * False until a file is uploaded; ZCForm treats a value with a file id or bitmap and this flag
	 * false as pending.
	 */
	private boolean fileUploaded = false;
	private boolean fileUploadImageType = false;
	private String fileValueId = null;

	public ZCRecordValue(ZCField field, String value) {
		this.field = field;
		// Null becomes "", so the plain value text is never null.
		this.value = value == null ? "" : value;
	}

	ZCRecordValue(ZCField field, ZCChoice choiceValue) {
		this.field = field;
		// The plain value stays ""; for choice fields getValue reads the choice instead.
		this.choiceValue = choiceValue;
	}

	ZCRecordValue(ZCField field, List<ZCChoice> choiceValues) {
		this.field = field;
		// The list is kept as passed, not copied.
		this.choiceValues = choiceValues;
	}

	public ZCField getField() {
		return field;
	}

	/**
	 * Text of the value; for a choice field the key of the chosen choice, for several choices their
	 * keys joined by ", ".
	 */
	public String getValue() {
		if (field != null && FieldType.isMultiChoiceField(field.getType())) {
			// Keys are joined by ", ", e.g. keys a and b give "a, b"; no choices give "".
			StringBuilder sb = new StringBuilder();
			for (int i = 0; i < choiceValues.size(); i++) {
				sb.append(i == 0 ? "" : ", ").append(choiceValues.get(i).getKey());
			}
			return sb.toString();
		} else if (field != null && FieldType.isChoiceField(field.getType())) {
			// The other choice yields the typed text only when that text is set; otherwise its key
			// is returned.
			if (isOtherChoiceChosen()) {
				return otherChoiceValue;
			}
			return choiceValue == null ? "" : choiceValue.getKey();
		}
		return value;
	}

	public void setValue(String value) {
		this.value = value == null ? "" : value;
		this.displayValue = null;
	}

	/**
	 * Text as shown: chosen choices by their values, others as the value itself.
	 */
	public String getDisplayValue() {
		// A cached display text wins for every field type, including choice fields.
		if (displayValue != null) {
			return displayValue;
		}
		if (field != null && FieldType.isMultiChoiceField(field.getType())) {
			StringBuilder sb = new StringBuilder();
			for (int i = 0; i < choiceValues.size(); i++) {
				sb.append(i == 0 ? "" : ", ").append(choiceValues.get(i).getValue());
			}
			return sb.toString();
		} else if (field != null && FieldType.isChoiceField(field.getType())) {
			if (isOtherChoiceChosen()) {
				return otherChoiceValue;
			}
			return choiceValue == null ? "" : choiceValue.getValue();
		}
		return value;
	}

	void setDisplayValue(String displayValue) {
		this.displayValue = displayValue;
	}

	public ZCChoice getChoiceValue() {
		return choiceValue;
	}

	public void setChoiceValue(ZCChoice choiceValue) {
		this.choiceValue = choiceValue;
		this.displayValue = null;
	}

	public List<ZCChoice> getChoiceValues() {
		return choiceValues;
	}

	public void setChoiceValues(List<ZCChoice> choiceValues) {
		// Null is stored as an empty list, so the loops in getValue, getDisplayValue and
		// getValuesJSON never meet null.
		this.choiceValues = choiceValues == null ? new ArrayList<ZCChoice>() : choiceValues;
		this.displayValue = null;
	}

	/**
	 * The choices offered: a field's own choices, or the lookup choices loaded so far.
	 */
	public List<ZCChoice> getChoices() {
		return choices;
	}

	void setChoices(List<ZCChoice> choices) {
		// The list is kept as passed, and addChoices appends to that same list.
		this.choices = choices;
	}

	void addChoices(List<ZCChoice> moreChoices) {
		choices.addAll(moreChoices);
	}

	/**
	 * Loads the lookup choices again from the first, with the search string.
	 */
	public void reloadChoices(boolean isNetworkAvailable) throws ZCException {
		// The final false reloads from the first page; loadMoreChoices passes true for the next
		// page.
		ZOHOCreator.loadLookupChoices(this, isNetworkAvailable, false);
	}

	/**
	 * Loads the next page of lookup choices after those loaded.
	 */
	public void loadMoreChoices(boolean isNetworkAvailable) throws ZCException {
		ZOHOCreator.loadLookupChoices(this, isNetworkAvailable, true);
	}

	public boolean isLastReachedForChoices() {
		return lastReachedForChoices;
	}

	void setLastReachedForChoices(boolean lastReachedForChoices) {
		this.lastReachedForChoices = lastReachedForChoices;
	}

	public boolean isLookupLoadingStarted() {
		return lookupLoadingStarted;
	}

	public void setLookupLoadingStarted(boolean lookupLoadingStarted) {
		this.lookupLoadingStarted = lookupLoadingStarted;
	}

	public String getSearchString() {
		return searchString;
	}

	public void setSearchString(String searchString) {
		this.searchString = searchString;
	}

	public boolean isAllowotherchoice() {
		// False when the value has no field.
		return field != null && field.isAllowOtherChoice();
	}

	private boolean isOtherChoiceChosen() {
		// All three must hold: a choice is set, its key is the other key, and typed text exists.
		return choiceValue != null && allowOtherChoiceKey.equals(choiceValue.getKey()) && otherChoiceValue != null;
	}

	public String getOtherChoiceValue() {
		return otherChoiceValue;
	}

	public void setOtherChoiceValue(String otherChoiceValue) {
		this.otherChoiceValue = otherChoiceValue;
	}

	public String getCountryValue() {
		// Country lives in parts like a name or address part; unlike the part getters this returns
		// null when unset.
		return parts.get("country");
	}

	public void setCountryValue(String countryValue) {
		// Null is stored as "", and the cached display text is cleared.
		setPart("country", countryValue == null ? "" : countryValue);
	}

	public Bitmap getFileValue() {
		return fileValue;
	}

	public void setFileValue(Bitmap fileValue) {
		this.fileValue = fileValue;
	}

	public String getBgColor() {
		return bgColor;
	}

	public String getTextColor() {
		return textColor;
	}

	public boolean isBold() {
		return isBold;
	}

	public boolean isItalic() {
		return isItalic;
	}

	public boolean isUnderLine() {
		return isUnderLine;
	}

	public boolean isLineThrough() {
		return isLineThrough;
	}

	/**
	 * Null or empty colours keep the current ones, while the four text flags are always
	 * overwritten.
	 */
	void setStyle(String bgColor, String textColor, boolean isBold, boolean isItalic, boolean isUnderLine, boolean isLineThrough) {
		if (bgColor != null && bgColor.length() > 0) {
			this.bgColor = bgColor;
		}
		if (textColor != null && textColor.length() > 0) {
			this.textColor = textColor;
		}
		this.isBold = isBold;
		this.isItalic = isItalic;
		this.isUnderLine = isUnderLine;
		this.isLineThrough = isLineThrough;
	}

	/**
	 * Parts of a NAME, ADDRESS or URL value, keyed as the back end names them.
	 */
	HashMap<String, String> getParts() {
		return parts;
	}

	private String getPart(String part) {
		// A missing part reads as "".
		String text = parts.get(part);
		return text == null ? "" : text;
	}

	private void setPart(String part, String text) {
		// Changing a part clears the cached display text.
		parts.put(part, text);
		displayValue = null;
	}

	public String getPrefixValue() {
		return getPart("prefix");
	}

	public void setPrefixValue(String value) {
		setPart("prefix", value);
	}

	public String getFirstNameValue() {
		return getPart("first_name");
	}

	public void setFirstNameValue(String value) {
		setPart("first_name", value);
	}

	public String getLastNameValue() {
		return getPart("last_name");
	}

	public void setLastNameValue(String value) {
		setPart("last_name", value);
	}

	public String getSuffixValue() {
		return getPart("suffix");
	}

	public void setSuffixValue(String value) {
		setPart("suffix", value);
	}

	public String getAddressLine1Value() {
		return getPart("address_line_1");
	}

	public void setAddressLine1Value(String value) {
		setPart("address_line_1", value);
	}

	public String getAddressLine2Value() {
		return getPart("address_line_2");
	}

	public void setAddressLine2Value(String value) {
		setPart("address_line_2", value);
	}

	public String getDistrictCityValue() {
		return getPart("district_city");
	}

	public void setDistrictCityValue(String value) {
		setPart("district_city", value);
	}

	public String getStateProvinceValue() {
		return getPart("state_province");
	}

	public void setStateProvinceValue(String value) {
		setPart("state_province", value);
	}

	public String getPostalCodeValue() {
		return getPart("postal_code");
	}

	public void setPostalCodeValue(String value) {
		setPart("postal_code", value);
	}

	public String getUrlValue() {
		return getPart("url");
	}

	public void setUrlValue(String value) {
		setPart("url", value);
	}

	public String getUrlTitleValue() {
		return getPart("title");
	}

	public void setUrlTitleValue(String value) {
		setPart("title", value);
	}

	public String getUrlLinkNameValue() {
		return getPart("linkName");
	}

	public void setUrlLinkNameValue(String value) {
		setPart("linkName", value);
	}

	public String getFileName() {
		return fileName;
	}

	public void setFileName(String fileName) {
		this.fileName = fileName;
	}

	public boolean isFileUploaded() {
		return fileUploaded;
	}

	public void setFileUploaded(boolean fileUploaded) {
		this.fileUploaded = fileUploaded;
	}

	public boolean isFileUploadImageType() {
		return fileUploadImageType;
	}

	public void setFileUploadImageType(boolean fileUploadImageType) {
		this.fileUploadImageType = fileUploadImageType;
	}

	public String getFileValueId() {
		return fileValueId;
	}

	/**
	 * The local path (or content id) of a file chosen for upload.
	 */
	public void setFileValueId(String fileValueId) {
		this.fileValueId = fileValueId;
	}

	void copyFrom(ZCRecordValue other) {
		// Copies the value state from another value; the choice list and parts map get new
		// containers, so later adds or removes on one side leave the other unchanged, while the
		// ZCChoice objects are shared. The field, offered choices, file data, paging flags and
		// style are not copied.
		value = other.value;
		displayValue = other.displayValue;
		choiceValue = other.choiceValue;
		choiceValues = new ArrayList<ZCChoice>(other.choiceValues);
		parts = new HashMap<String, String>(other.parts);
		fileName = other.fileName;
		otherChoiceValue = other.otherChoiceValue;
	}
}
