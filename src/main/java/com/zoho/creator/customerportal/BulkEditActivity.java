package com.zoho.creator.customerportal;

import com.zoho.creator.jframework.ZCException;
import com.zoho.creator.jframework.ZOHOCreator;

/**
 * Edits several records at once: the form ZOHOCreator.loadFormForBulkEditRecords made current for
 * the records given to setCurrentBulkEditRecords. Submitting applies its values to all of them and
 * returns RESULT_OK.
 */
public class BulkEditActivity extends FormActivity {

	@Override
	protected void loadForm() throws ZCException {
		zcForm = ZOHOCreator.getCurrentForm();
	}
}
