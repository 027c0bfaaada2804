/*
 * Models a form's fields and buttons and turns the fields' values into the JSON the back end
 * takes. getValuesJSON is the shared builder: submit calls it with upload on, so files go up
 * through uploadIfNeeded before the add or update post, while onUserInput and the offline row use
 * it without uploading. A successful add stores the new record id in recordId; an edit or bulk
 * edit sends recordId or the bulk-edit ids instead. When the form is a sub-form, baseSubFormField
 * links it to the parent field, and both onUserInput and uploads address the parent form.
 */
package com.zoho.creator.jframework;

import android.graphics.Bitmap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * A form with its fields, buttons and rules. formType: 1 add, 2 add from a report, 3 edit,
 * 4 bulk edit, 5 new lookup entry.
 */
public class ZCForm extends ZCComponent {
	/**
	 * Fields in display order; add them through addField so each field points back to this form,
	 * which uploadIfNeeded relies on to find the form to upload to.
	 */
	private List<ZCField> fields = new ArrayList<ZCField>();
	private List<ZCButton> buttons = new ArrayList<ZCButton>();
	/**
	 * Overwritten by the constructor. The value picks the submit address and, for 4, makes
	 * getValuesJSON drop empty values.
	 */
	private int formType = 1;
	private String dateFormat = "dd-MMM-yyyy";
	/**
	 * Starts as the device's default zone id and is replaced only by a non-empty value in
	 * setDateFormatAndTimeZone.
	 */
	private String timeZone = java.util.TimeZone.getDefault().getID();
	/**
	 * Stays -1 until setRecordId or a successful add in submit stores a real id.
	 */
	private long recordId = -1;
	private String viewLinkName = null;
	private ZCField baseSubFormField = null;
	/**
	 * Records whose ids submit sends for a bulk edit (form type 4); empty unless
	 * setBulkEditRecords is called.
	 */
	private List<ZCRecord> bulkEditRecords = new ArrayList<ZCRecord>();
	HashMap<TaskCriteria, List<ZCField>> criteriaFields = new HashMap<TaskCriteria, List<ZCField>>();
	HashMap<TaskCriteria, List<ZCButton>> criteriaButtons = new HashMap<TaskCriteria, List<ZCButton>>();

	ZCForm(String appOwner, String appLinkName, String componentName, String componentLinkName, int formType) {
		super(appOwner, appLinkName, "form", componentName, componentLinkName, 0);
		this.formType = formType;
	}

	public List<ZCField> getFields() {
		return fields;
	}

	/**
	 * Linear scan by field name; returns the first match, or null when no field has that name.
	 */
	public ZCField getField(String fieldName) {
		for (int i = 0; i < fields.size(); i++) {
			if (fields.get(i).getFieldName().equals(fieldName)) {
				return fields.get(i);
			}
		}
		return null;
	}

	void addField(ZCField field) {
		fields.add(field);
		// The back-link lets uploadIfNeeded walk from a field to the form that owns it.
		field.setBaseForm(this);
	}

	public List<ZCButton> getButtons() {
		return buttons;
	}

	/**
	 * Returns the first button whose link name matches, or null.
	 */
	ZCButton getButton(String linkName) {
		for (ZCButton button : buttons) {
			if (button.getLinkName().equals(linkName)) {
				return button;
			}
		}
		return null;
	}

	public int getFormType() {
		return formType;
	}

	public String getDateFormat() {
		return dateFormat;
	}

	public String getTimeZone() {
		return timeZone;
	}

	void setDateFormatAndTimeZone(String dateFormat, String timeZone) {
		// A null or empty argument keeps the current value, so a caller can update one of the two
		// alone.
		if (dateFormat != null && dateFormat.length() > 0) {
			this.dateFormat = dateFormat;
		}
		if (timeZone != null && timeZone.length() > 0) {
			this.timeZone = timeZone;
		}
	}

	/**
	 * The record an edit form changes (-1 for other forms).
	 */
	public long getRecordId() {
		return recordId;
	}

	void setRecordId(long recordId) {
		this.recordId = recordId;
	}

	public String getViewLinkName() {
		return viewLinkName;
	}

	void setViewLinkName(String viewLinkName) {
		this.viewLinkName = viewLinkName;
	}

	/**
	 * For a sub-form, the field of the parent form that holds it.
	 */
	public ZCField getBaseSubFormField() {
		return baseSubFormField;
	}

	void setBaseSubFormField(ZCField baseSubFormField) {
		this.baseSubFormField = baseSubFormField;
	}

	/**
	 * Every field's value as text, by field link name, for an offline submission row.
	 */
	public HashMap<String, String> getOfflineSubmissionValues() {
		// Built with onlyGiven and upload both false, so every sendable field is kept and no file
		// is uploaded; a file not yet uploaded is stored as its local path.
		HashMap<String, String> row = new HashMap<String, String>();
		try {
			JSONObject values = getValuesJSON(fields, false, false);
			java.util.Iterator<String> keys = values.keys();
			while (keys.hasNext()) {
				String key = keys.next();
				// Arrays and objects become their JSON text, e.g. choice keys a and b give
				// ["a","b"], which setOfflineSubmissionValues parses back.
				row.put(key, values.get(key).toString());
			}
		} catch (Exception e) {
			// Any failure is printed and the row built so far is still returned.
			e.printStackTrace();
		}
		return row;
	}

	/**
	 * Sets the fields' values from an offline submission row.
	 */
	public void setOfflineSubmissionValues(HashMap<String, String> row) {
		for (ZCField field : fields) {
			// Fields missing from the row keep their current value.
			String text = row.get(field.getFieldName());
			if (text == null) {
				continue;
			}
			try {
				// The first character picks the parse: '[' is a list of choice keys, '{' a parts
				// map, anything else plain text.
				if (text.startsWith("[")) {
					JSONArray array = new JSONArray(text);
					// Sub-form rows are parsed but not applied to the field.
					if (field.getType() == FieldType.SUB_FORM) {
						continue;
					}
					JSONParser.setFieldValue(field, "", JSONParser.parseStrings(array), new ArrayList<ZCChoice>());
				} else if (text.startsWith("{")) {
					// Parsed parts are merged into the existing map, so parts absent from the text
					// keep their old text.
					field.getRecordValue().getParts().putAll(JSONParser.parseStringMap(new JSONObject(text)));
				} else {
					JSONParser.setFieldValue(field, text, new ArrayList<String>(), new ArrayList<ZCChoice>());
					// A plain value that names an existing file is taken as a pending upload: for
					// /tmp/a.png the file id is that path, the file name a.png and uploaded is
					// false, so the next submit sends the file.
					if ((field.getType() == FieldType.IMAGE || field.getType() == FieldType.FILE_UPLOAD || field.getType() == FieldType.SIGNATURE) && new File(text).isFile()) {
						field.getRecordValue().setFileValueId(text);
						field.getRecordValue().setFileName(new File(text).getName());
						field.getRecordValue().setFileUploaded(false);
					}
				}
			} catch (JSONException e) {
				// Text that starts like JSON but does not parse, such as "[draft", is stored as
				// plain text instead.
				JSONParser.setFieldValue(field, text, new ArrayList<String>(), new ArrayList<ZCChoice>());
			}
		}
	}

	void setBulkEditRecords(List<ZCRecord> bulkEditRecords) {
		this.bulkEditRecords = bulkEditRecords;
	}

	/**
	 * Sends the fields' values: a new record (form types 1, 2, 5), an edit of the record (3) or an
	 * edit of every record chosen for bulk edit (4, only fields given a value). Field errors come
	 * back in the response, not as an exception.
	 */
	public ZCResponse submit() throws ZCException {
		// Builds {"values": ..., "ids": [...]}, where ids is present only for an edit (3) or a
		// bulk edit (4).
		JSONObject body = new JSONObject();
		try {
			// Bulk edit passes onlyGiven so blank fields do not overwrite the chosen records;
			// upload is true, so pending files are uploaded while this JSON is built, before the
			// post.
			body.put("values", getValuesJSON(fields, formType == 4, true));
			if (formType == 3 || formType == 4) {
				JSONArray ids = new JSONArray();
				if (formType == 3) {
					ids.put(recordId);
				} else {
					for (ZCRecord record : bulkEditRecords) {
						ids.put(record.getRecordId());
					}
				}
				body.put("ids", ids);
			}
		} catch (JSONException e) {
			// A JSON build error is rethrown as a general ZCException.
			throw new ZCException(e.getMessage(), ZCException.GENERAL_ERROR);
		}
		String path = ZCURL.appPath(getAppOwner(), getAppLinkName());
		// Edits post to the update address of the report named by viewLinkName; adds post to this
		// form's add address.
		if (formType == 3 || formType == 4) {
			path = path + "/view/" + ZCURL.encode(viewLinkName) + "/update";
		} else {
			path = path + "/form/" + ZCURL.encode(getComponentLinkName()) + "/add";
		}
		ZCResponse response = ZOHOCreator.postForResponse(path, body);
		// Only a successful add records the new id; edit forms keep the id they were given.
		if (!response.isError() && formType != 3 && formType != 4) {
			recordId = response.getSuccessRecordID();
		}
		return response;
	}

	/**
	 * Asks the back end's on-user-input script what changing the field does, applies it to the
	 * fields and returns the tasks (alerts are left to the caller).
	 */
	public List<ZCTask> onUserInput(ZCField field) throws ZCException {
		JSONObject body = new JSONObject();
		// Defaults to this form; replaced below by the parent form when this is a sub-form.
		ZCForm form = this;
		try {
			// For a sub-form the request names the parent's sub-form field and the changed
			// sub-field, but the values still come from this form's own fields.
			if (baseSubFormField != null) {
				form = baseSubFormField.getBaseForm();
				body.put("field", baseSubFormField.getFieldName());
				body.put("subField", field.getFieldName());
			} else {
				body.put("field", field.getFieldName());
			}
			body.put("formType", formType);
			// Values are sent without uploads, so a pending file goes as its local path.
			body.put("values", getValuesJSON(fields, false, false));
		} catch (JSONException e) {
			throw new ZCException(e.getMessage(), ZCException.GENERAL_ERROR);
		}
		JSONObject resp = ZOHOCreator.postJSON(ZCURL.appPath(form.getAppOwner(), form.getAppLinkName()) + "/form/" + ZCURL.encode(form.getComponentLinkName()) + "/onuserinput", body);
		List<ZCTask> tasks = JSONParser.parseTasks(resp.optJSONArray("tasks"));
		for (ZCTask task : tasks) {
			// Tasks are matched to this form's fields by name; tasks for fields not found here are
			// skipped.
			ZCField target = getField(task.getFieldName());
			if (target == null) {
				continue;
			}
			switch (task.getType()) {
			case ZCTask.HIDE:
				target.setHidden(true);
				break;
			case ZCTask.SHOW:
				target.setHidden(false);
				break;
			case ZCTask.ENABLE:
				target.setDisabled(false);
				break;
			case ZCTask.DISABLE:
				target.setDisabled(true);
				break;
			case ZCTask.SET_VALUE:
				JSONParser.setFieldValue(target, task.getValue(), task.getValues(), task.getChoices());
				break;
			case ZCTask.SET_CHOICES:
				// A copy is stored, so later changes to the task's list do not touch the field.
				target.getRecordValue().setChoices(new ArrayList<ZCChoice>(task.getChoices()));
				break;
			case ZCTask.CLEAR_CHOICES:
				// Clearing the offered choices also clears the selection; setChoiceValues turns
				// null into an empty list.
				target.getRecordValue().setChoices(new ArrayList<ZCChoice>());
				target.getRecordValue().setChoiceValue(null);
				target.getRecordValue().setChoiceValues(null);
				break;
			case ZCTask.SELECT_CHOICES:
				JSONParser.setFieldValue(target, task.getValue(), task.getValues(), task.getChoices());
				break;
			default:
			}
			// Every task that matched a field, even one of an unknown type, marks that field for
			// rebuilding.
			target.setRebuildRequired(true);
		}
		return tasks;
	}

	/**
	 * Builds a field-name to value map for the given fields, leaving out fields with no record
	 * value and NOTES, FORMULA and AUTO_NUMBER fields. onlyGiven drops values whose text is empty,
	 * [] or {}; upload makes file fields upload pending files first.
	 */
	static JSONObject getValuesJSON(List<ZCField> fieldList, boolean onlyGiven, boolean upload) throws JSONException, ZCException {
		JSONObject values = new JSONObject();
		for (ZCField field : fieldList) {
			ZCRecordValue recordValue = field.getRecordValue();
			FieldType type = field.getType();
			if (recordValue == null || type == FieldType.NOTES || type == FieldType.FORMULA || type == FieldType.AUTO_NUMBER) {
				continue;
			}
			Object value;
			if (type == FieldType.SUB_FORM) {
				JSONArray rows = new JSONArray();
				// Each sub-form entry becomes {"id": id, "values": {...}}; the id is sent only
				// when above 0, so a new entry goes without one.
				for (int i = 0; i < field.getSubFormEntriesSize(); i++) {
					ZCRecord entry = field.getSubFormEntry(i);
					List<ZCField> subFields = new ArrayList<ZCField>();
					for (ZCField subField : field.getSubForm().getFields()) {
						ZCRecordValue entryValue = entry.getValue(subField);
						// Each sub-field is copied and bound to this entry's value so the
						// recursive call reads the entry; its base form is the sub-form so
						// uploadIfNeeded can climb to the top form.
						ZCField copy = new ZCField(subField.getFieldName(), subField.getType(), subField.getDisplayName());
						copy.setRecordValue(entryValue);
						copy.setBaseForm(field.getSubForm());
						subFields.add(copy);
					}
					JSONObject row = new JSONObject();
					if (entry.getRecordId() > 0) {
						row.put("id", entry.getRecordId());
					}
					// Rows are built with onlyGiven false, so a bulk edit still sends every column
					// of each entry.
					row.put("values", getValuesJSON(subFields, false, upload));
					rows.put(row);
				}
				value = rows;
			} else if (FieldType.isMultiChoiceField(type)) {
				JSONArray keys = new JSONArray();
				// Multi-choice values go as a JSON array of keys, e.g. ["a","b"]; an empty
				// selection gives [].
				for (ZCChoice choice : recordValue.getChoiceValues()) {
					keys.put(choice.getKey());
				}
				value = keys;
			} else if (type == FieldType.NAME || type == FieldType.ADDRESS || type == FieldType.URL) {
				JSONObject parts = new JSONObject();
				// Each part goes under its own key, e.g. {"first_name":"x","last_name":"y"}.
				for (String part : recordValue.getParts().keySet()) {
					// A bulk edit sends only the parts typed.
					if (!onlyGiven || recordValue.getParts().get(part).length() > 0) {
						parts.put(part, recordValue.getParts().get(part));
					}
				}
				value = parts;
			} else if (type == FieldType.IMAGE || type == FieldType.FILE_UPLOAD || type == FieldType.SIGNATURE) {
				if (upload) {
					// With upload on, pending files are sent first and the stored name is used.
					value = uploadIfNeeded(field, recordValue);
				} else if (!recordValue.isFileUploaded() && recordValue.getFileValueId() != null) {
					value = recordValue.getFileValueId();
				} else {
					value = recordValue.getFileName() != null ? recordValue.getFileName() : recordValue.getValue();
				}
			} else if (type == FieldType.EXTERNAL_FIELD && recordValue.getChoiceValue() != null) {
				// An external field with a chosen choice sends that choice's key rather than the
				// value text.
				value = recordValue.getChoiceValue().getKey();
			} else {
				value = recordValue.getValue();
			}
			// Emptiness is judged on the text form, so in a bulk edit an empty string, an empty
			// array and an empty parts object all count as not given.
			if (onlyGiven && (value.toString().length() == 0 || value.toString().equals("[]") || value.toString().equals("{}"))) {
				continue;
			}
			values.put(field.getFieldName(), value);
		}
		return values;
	}

	/**
	 * A chosen file or drawn signature is sent to the back end first; the field then holds the
	 * stored file name.
	 */
	private static String uploadIfNeeded(ZCField field, ZCRecordValue recordValue) throws ZCException {
		// An image field with image type 1 keeps its value text and is not uploaded here.
		if (field.getImageType() == 1 && field.getType() == FieldType.IMAGE) {
			return recordValue.getValue();
		}
		byte[] bytes = null;
		String name = recordValue.getFileName();
		// A pending local file is read whole into memory, 8192 bytes at a time.
		if (!recordValue.isFileUploaded() && recordValue.getFileValueId() != null && new File(recordValue.getFileValueId()).isFile()) {
			File file = new File(recordValue.getFileValueId());
			try {
				FileInputStream in = new FileInputStream(file);
				ByteArrayOutputStream out = new ByteArrayOutputStream();
				byte[] buffer = new byte[8192];
				int read;
				while ((read = in.read(buffer)) != -1) {
					out.write(buffer, 0, read);
				}
				in.close();
				bytes = out.toByteArray();
			} catch (IOException e) {
				throw new ZCException(e.getMessage(), ZCException.GENERAL_ERROR);
			}
			// With no stored name, the local file's own name is used.
			if (name == null || name.length() == 0) {
				name = file.getName();
			}
		} else if (!recordValue.isFileUploaded() && recordValue.getFileValue() != null) {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			recordValue.getFileValue().compress(Bitmap.CompressFormat.PNG, 100, out);
			bytes = out.toByteArray();
			// Names not ending in .png are replaced, e.g. field sign at time 12345 ms becomes
			// sign_12345.png.
			if (name == null || name.length() == 0 || !name.endsWith(".png")) {
				name = field.getFieldName() + "_" + System.currentTimeMillis() + ".png";
			}
		}
		// Nothing pending: the existing name, or the value text when there is none, is returned
		// without a request.
		if (bytes == null) {
			return name != null ? name : recordValue.getValue();
		}
		ZCForm form = field.getBaseForm();
		// Climbs through sub-form links so the upload is addressed to the top-level form.
		while (form.getBaseSubFormField() != null) {
			form = form.getBaseSubFormField().getBaseForm();
		}
		String stored = ZOHOCreator.uploadFile(form, field, name, bytes);
		// The stored name replaces both the file name and the value, and the value is marked
		// uploaded, so a later submit returns this name without uploading again.
		recordValue.setFileName(stored);
		recordValue.setFileUploaded(true);
		recordValue.setValue(stored);
		return stored;
	}
}
