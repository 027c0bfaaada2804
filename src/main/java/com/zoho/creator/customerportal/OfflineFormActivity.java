package com.zoho.creator.customerportal;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;

import com.zoho.creator.jframework.ZCComponent;
import com.zoho.creator.jframework.ZCException;
import com.zoho.creator.jframework.ZCField;
import com.zoho.creator.jframework.ZCRecordValue;
import com.zoho.creator.jframework.ZCRecordsDBHelper;
import com.zoho.creator.jframework.ZOHOCreator;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashMap;

/**
 * The form of the current component when there is no network: the entry is kept in RecordsDBHelper's
 * offline-submission tables and sent later as an unsynced entry (FormActivity with UNSYNCED_ENTRIES).
 */
public class OfflineFormActivity extends FormActivity {

	/**
	 * Set by ZCAsyncTask after a link-name error: the stored form is read again.
	 */
	static final int LOAD_STORED_FORM = 3;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		findViewById(R.id.textViewOfflineNotice).setVisibility(View.VISIBLE);
	}

	public void setState(int state) {
		this.state = state;
	}

	/**
	 * The form as the library kept it from an earlier load; no request is made.
	 */
	@Override
	protected void loadForm() throws ZCException {
		ZCComponent zcComp = ZOHOCreator.getCurrentComponent();
		zcForm = ZOHOCreator.getZCFormFromCompLinkName(zcComp.getComponentLinkName(), zcComp.getAppLinkName(), zcComp.getAppOwner(), 1);
	}

	/**
	 * Keeps the entry as one row of the form's offline table (zc_ + app link name, owner and
	 * form link name), with its action in offline_action and the table in table_names.
	 */
	@Override
	protected void submitForm() throws ZCException {
		ZCRecordsDBHelper dbHelper = ZOHOCreator.getRecordDBHelper();
		String compId = zcForm.getAppLinkName() + "_" + zcForm.getAppOwner() + "_" + zcForm.getComponentLinkName();
		String appDispName = ZOHOCreator.getCurrentApplication() != null ? ZOHOCreator.getCurrentApplication().getAppName() : zcForm.getAppLinkName();
		Long recId = System.currentTimeMillis();
		dbHelper.createTableForOfflineSubmissions(zcForm, false, null);
		// New pictures and signatures are kept as files, since the row holds a file's path.
		for (ZCField zcField : zcForm.getFields()) {
			ZCRecordValue recValue = zcField.getRecordValue();
			if (recValue != null && recValue.getFileValue() != null && !recValue.isFileUploaded() && recValue.getFileValueId() == null) {
				File file = new File(getFilesDir(), zcField.getFieldName() + "_" + recId + ".png");
				try {
					FileOutputStream out = new FileOutputStream(file);
					recValue.getFileValue().compress(Bitmap.CompressFormat.PNG, 100, out);
					out.close();
					recValue.setFileValueId(file.getPath());
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		HashMap<String, String> values = zcForm.getOfflineSubmissionValues();
		values.put("REC_ID", String.valueOf(recId));
		values.put("FORM_TYPE", String.valueOf(zcForm.getFormType()));
		values.put("APP_OWNER", zcForm.getAppOwner());
		values.put("APP_LINK_NAME", zcForm.getAppLinkName());
		values.put("SYNC_STATUS", "0");
		dbHelper.insertValueIntoTableForOfflineSubmissions("zc_" + compId, values, String.valueOf(recId));
		dbHelper.insertValueIntoOfflineTable(zcForm.getComponentLinkName(), recId, "add", null, zcForm.getComponentName(), zcForm.getFormType(), null, zcForm.getAppOwner(), zcForm.getAppLinkName(), compId, appDispName);
		dbHelper.insertTableNames(zcForm.getAppLinkName(), zcForm.getAppOwner(), zcForm.getComponentLinkName(), "zc_" + compId, appDispName, zcForm.getComponentName());
	}

	@Override
	public void onPostExecute() {
		if (state == SUBMIT) {
			setIsSubmitting(false);
			showSuccess(getString(R.string.forms_saved_offline));
		} else {
			super.onPostExecute();
		}
	}
}
