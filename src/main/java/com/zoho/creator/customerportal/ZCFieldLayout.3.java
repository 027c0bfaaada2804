package com.zoho.creator.customerportal;
import android.graphics.Bitmap;
import android.text.Html;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zoho.creator.jframework.ExternalField;
import com.zoho.creator.jframework.FieldType;
import com.zoho.creator.jframework.ZCChoice;
import com.zoho.creator.jframework.ZCField;
import com.zoho.creator.jframework.ZCRecordValue;
import com.zoho.creator.jframework.ZOHOCreator;
import java.util.ArrayList;
import java.util.List;

/**
 * Row view for one form field. Values the user types or picks live only in its child views until
 * saveRecordValue copies them into the field's record value.
 */
public class ZCFieldLayout extends LinearLayout {

	/**
	 * Must be set before saveRecordValue runs, since every branch reads its type and record value.
	 */
	private ZCField zcField = null;
	/**
	 * Read by the multi-line and large-list single-choice branches to check the IS_FEEDBACK_FORM
	 * intent extra.
	 */
	private FormActivity formActivity = null;

	// Reads the values entered in the field's view hierarchy and writes them back into the field's record value.
	public void saveRecordValue()
	{
		FieldType fieldType = zcField.getType();
		ZCRecordValue recValue = zcField.getRecordValue();
		List<ZCChoice> fieldChoices = recValue.getChoices();
		String valueToSet = "";
		ZCChoice choiceValueToSet = null;
		List<ZCChoice> selectedChoicesToSet = new ArrayList<ZCChoice>();
		String otherChoiceValue = "";

		// These types only collect text into valueToSet here. The shared dispatch at the end of
		// the method writes it to the record.
		if(fieldType.equals(FieldType.SINGLE_LINE) || fieldType.equals(FieldType.DECIMAL) || fieldType.equals(FieldType.NUMBER) || fieldType.equals(FieldType.EMAIL) || fieldType.equals(FieldType.FORMULA) || fieldType.equals(FieldType.DATE) || fieldType.equals(FieldType.DATE_TIME) || fieldType.equals(FieldType.CURRENCY) || fieldType.equals(FieldType.PERCENTAGE) || fieldType.equals(FieldType.EXTERNAL_LINK))
		{
			// Each getChildAt index and cast mirrors the order in which this field's views were
			// added. Reordering children in the layout code causes a ClassCastException here.
			LinearLayout fieldLayout = (LinearLayout)this.getChildAt(0);
			RelativeLayout layoutForSingleLine = (RelativeLayout)fieldLayout.getChildAt(0);
			RelativeLayout conainerLayout = (RelativeLayout)layoutForSingleLine.getChildAt(0);
			RelativeLayout rlContainerForFieldValue = (RelativeLayout)conainerLayout.getChildAt(0);
			ProximaNovaEditText zcEditText = (ProximaNovaEditText)rlContainerForFieldValue.getChildAt(1);
			valueToSet = zcEditText.getText().toString();
		}
		else if(fieldType.equals(FieldType.NAME))
		{
			LinearLayout fieldLayout = (LinearLayout)this.getChildAt(0);
			RelativeLayout layoutForNameField = (RelativeLayout)fieldLayout.getChildAt(0);
			RelativeLayout containerForeditTextFieldValue = (RelativeLayout)layoutForNameField.getChildAt(0);
			LinearLayout linLayoutNameField1 = (LinearLayout) containerForeditTextFieldValue.getChildAt(0);
			LinearLayout linLayoutNameField2 = (LinearLayout) containerForeditTextFieldValue.getChildAt(1);
			RelativeLayout relLayoutforPrefix = (RelativeLayout) linLayoutNameField1.getChildAt(0);
			ProximaNovaEditText editTextFieldValueFirst = (ProximaNovaEditText) linLayoutNameField1.getChildAt(1);
			ProximaNovaEditText editTextFieldValueLast = (ProximaNovaEditText) linLayoutNameField2.getChildAt(0);
			ProximaNovaEditText editTextFieldValueSuffix = (ProximaNovaEditText) linLayoutNameField2.getChildAt(1);
			ProximaNovaTextView textViewFieldValuePrefix = (ProximaNovaTextView) relLayoutforPrefix.getChildAt(0);

			// Name, phone and address parts are written to the record inside their own branch,
			// because none of them goes through the final dispatch.
			recValue.setPrefixValue(textViewFieldValuePrefix.getText().toString());
			recValue.setFirstNameValue(editTextFieldValueFirst.getText().toString());
			recValue.setLastNameValue(editTextFieldValueLast.getText().toString());
			recValue.setSuffixValue(editTextFieldValueSuffix.getText().toString());
		}
		else if(fieldType.equals(FieldType.PHONE_NUMBER))
		{
			LinearLayout fieldLayout = (LinearLayout)this.getChildAt(0);
			RelativeLayout layoutForPhoneField = (RelativeLayout)fieldLayout.getChildAt(0);
			RelativeLayout containerForeditTextFieldValue = (RelativeLayout)layoutForPhoneField.getChildAt(0);
			LinearLayout linLayoutForDialCode = (LinearLayout) containerForeditTextFieldValue.getChildAt(0);
			ProximaNovaTextView textViewforDialCode = (ProximaNovaTextView) linLayoutForDialCode.getChildAt(1);
			ProximaNovaEditText editTextFieldValueNumber = (ProximaNovaEditText) containerForeditTextFieldValue.getChildAt(1);
			String	value = editTextFieldValueNumber.getText().toString();
			// The dial code is prepended only when a number was typed, so an empty field stays
			// empty instead of holding a bare dial code. For example, "+1" and "5550100" give
			// "+15550100".
			if(value != null && !value.isEmpty())
			{
				value = textViewforDialCode.getText().toString() + value;
			}
			recValue.setValue(value);
		}
		else if(fieldType.equals(FieldType.ADDRESS))
		{
			LinearLayout fieldLayout = (LinearLayout)this.getChildAt(0);
			RelativeLayout layoutForAddressField = (RelativeLayout)fieldLayout.getChildAt(0);
			RelativeLayout containerForAddressField = (RelativeLayout)layoutForAddressField.getChildAt(0);
			RelativeLayout relLayoutAddressLine1 = (RelativeLayout) containerForAddressField.getChildAt(0);
			ProximaNovaEditText editTextAddressLine1 = (ProximaNovaEditText) relLayoutAddressLine1.getChildAt(0);
			ProximaNovaEditText editTextAddressLine2 = (ProximaNovaEditText) containerForAddressField.getChildAt(1);
			LinearLayout linLayoutCityState = (LinearLayout) containerForAddressField.getChildAt(2);
			ProximaNovaEditText editTextCityDistrict = (ProximaNovaEditText) linLayoutCityState.getChildAt(0);
			ProximaNovaEditText editTextStateProvince = (ProximaNovaEditText) linLayoutCityState.getChildAt(1);
			LinearLayout linLayoutPostalCountry = (LinearLayout) containerForAddressField.getChildAt(3);
			ProximaNovaEditText editTextPostalCode = (ProximaNovaEditText) linLayoutPostalCountry.getChildAt(0);
			RelativeLayout relLayoutforCountry = (RelativeLayout) linLayoutPostalCountry.getChildAt(1);
			ProximaNovaTextView textViewforCountry = (ProximaNovaTextView) relLayoutforCountry.getChildAt(0);
			
			recValue.setAddressLine1Value(editTextAddressLine1.getText().toString());
			recValue.setAddressLine2Value(editTextAddressLine2.getText().toString());
			recValue.setDistrictCityValue(editTextCityDistrict.getText().toString());
			recValue.setStateProvinceValue(editTextStateProvince.getText().toString());
			recValue.setPostalCodeValue(editTextPostalCode.getText().toString());
			recValue.setCountryValue(textViewforCountry.getText().toString());
		}
		else if(fieldType.equals(FieldType.MULTI_LINE))
		{
			LinearLayout fieldLayout = (LinearLayout)this.getChildAt(0);
			RelativeLayout rlLayoutForSingleLine = (RelativeLayout)fieldLayout.getChildAt(0);
			RelativeLayout conainerLayout = (RelativeLayout)rlLayoutForSingleLine.getChildAt(0);
			RelativeLayout rlContainerForFieldValue = (RelativeLayout)conainerLayout.getChildAt(0);
			ProximaNovaEditText zcEditText = (ProximaNovaEditText)rlContainerForFieldValue.getChildAt(1);
			valueToSet = zcEditText.getText().toString();
			// Feedback forms get two blank lines and the device details appended after the user's
			// text.
			if(formActivity.getIntent().getBooleanExtra("IS_FEEDBACK_FORM", false)){
				valueToSet = valueToSet + "\n\n" + MobileUtil.getAppDeviceDetails(formActivity);
			}
		}
		else if(fieldType.equals(FieldType.RICH_TEXT))
		{
			LinearLayout fieldLayout = (LinearLayout)this.getChildAt(0);
			RelativeLayout rlLayoutForSingleLine = (RelativeLayout)fieldLayout.getChildAt(0);
			RelativeLayout conainerLayout = (RelativeLayout)rlLayoutForSingleLine.getChildAt(0);
			RelativeLayout rlContainerForFieldValue = (RelativeLayout)conainerLayout.getChildAt(0);
			ProximaNovaEditText zcEditText = (ProximaNovaEditText)rlContainerForFieldValue.getChildAt(1);
			// Html.toHtml turns the edit text's styling spans into HTML markup, so the stored
			// value is HTML rather than plain text.
			valueToSet = Html.toHtml(zcEditText.getText());
		}
		
		else if(FieldType.isChoiceField(fieldType))
		{
			LinearLayout linearLayout = (LinearLayout) this.getChildAt(0);
			RelativeLayout relativeLayoutForChoiceField = (RelativeLayout) linearLayout.getChildAt(0);
			RelativeLayout rlContainerForFieldValue = (RelativeLayout) relativeLayoutForChoiceField.getChildAt(0);
			RelativeLayout rlContainerForTextView = (RelativeLayout) rlContainerForFieldValue.getChildAt(0);
			RelativeLayout rlContainerForChoiceListView = (RelativeLayout) rlContainerForFieldValue.getChildAt(2);
			ListView choiceListView = (ListView) rlContainerForChoiceListView.getChildAt(0);
			RelativeLayout allowOtherChoiceLayout = (RelativeLayout) relativeLayoutForChoiceField.getChildAt(3);
			ProximaNovaEditText editTextotherChoiceValue = (ProximaNovaEditText) allowOtherChoiceLayout.getChildAt(0);
			TextView spinnerTextView = (TextView) rlContainerForTextView.getChildAt(0);
			
			// When new entries are allowed, the chosen value is already in the record value. It is
			// kept only if the spinner no longer shows its placeholder text.
			if(zcField.isNewEntriesAllowed())
			{
				if(FieldType.isSingleChoiceField(fieldType))
				{
					// Compared against the exact placeholder text. Changing the placeholder string
					// means a field left unset keeps its old choice.
					if(!spinnerTextView.getText().toString().equals("Select"))
					{
						choiceValueToSet = recValue.getChoiceValue();
					}
					
				}
				else if(FieldType.isMultiChoiceField(fieldType))
				{
					selectedChoicesToSet = recValue.getChoiceValues();
				}
			}
			else if(fieldChoices.size()>5 || zcField.isLookup() || zcField.getExternalFieldType() != ExternalField.UNKNOWN)
			{
				if(FieldType.isMultiChoiceField(fieldType))
				{
					selectedChoicesToSet = recValue.getChoiceValues();
				}
				else if(FieldType.isSingleChoiceField(fieldType))
				{
					// The feedback form's single-choice field uses a different placeholder, and
					// its "other" text is never read.
					if(formActivity.getIntent().getBooleanExtra("IS_FEEDBACK_FORM", false)){
						if(!spinnerTextView.getText().toString().equals("Select an application"))
						{
							choiceValueToSet = recValue.getChoiceValue();
						}
					}else{
						if(!spinnerTextView.getText().toString().equals("Select"))
						{
							choiceValueToSet = recValue.getChoiceValue();
							// The free text is kept only when the selected choice is the
							// allow-other entry.
							if(choiceValueToSet != null && choiceValueToSet.getKey().equals(ZCRecordValue.allowOtherChoiceKey))
							{
								otherChoiceValue = editTextotherChoiceValue.getText().toString();
							}
						}
					}
				}
			}
			else
			{
				LinearLayout childAt = (LinearLayout)getChildAt(1);
				// With no choices, the adapter is not queried and nothing gets selected.
				if(fieldChoices.size()!=0)
				{
				AdapterForChoiceField adapterForChoiceField = (AdapterForChoiceField)choiceListView.getAdapter();
				List<ZCChoice> choiceValueList = adapterForChoiceField.getCheckedItems();
				
				if(FieldType.isMultiChoiceField(fieldType))
				{
					selectedChoicesToSet.addAll(choiceValueList);
				}
				else if(FieldType.isSingleChoiceField(fieldType))
				{
					if(choiceValueList.size()!=0)
					{
						// A single-choice list yields at most one meaningful checked item, so the
						// first one is taken.
						choiceValueToSet = choiceValueList.get(0);
						if(choiceValueToSet.getKey().equals( ZCRecordValue.allowOtherChoiceKey ))
						{
							otherChoiceValue = editTextotherChoiceValue.getText().toString();
						}
					}
				}
			}
			}
		}
		else if(fieldType.equals(FieldType.DECISION_CHECK_BOX))
		{
			LinearLayout fieldLayout = (LinearLayout) this.getChildAt(0);
			RelativeLayout rlLayoutForDecisionCheckBox = (RelativeLayout) fieldLayout.getChildAt(0);
			RelativeLayout rlContainerForCheckBoxView = (RelativeLayout) rlLayoutForDecisionCheckBox.getChildAt(0);
			View checkBoxView = rlContainerForCheckBoxView.getChildAt(0);
			
			// The checkbox state is encoded in the checkmark view's visibility. INVISIBLE matches
			// neither branch and leaves the value as "".
			if(checkBoxView.getVisibility()==View.VISIBLE)
			{
				valueToSet = "true";
			}
			else if(checkBoxView.getVisibility()==View.GONE)
			{
				valueToSet = "false";
			}
		}
		else if(fieldType.equals(FieldType.URL))
		{
			LinearLayout fieldLayout = (LinearLayout)this.getChildAt(0);
			RelativeLayout rlLayoutForUrlField = (RelativeLayout)fieldLayout.getChildAt(0);
			RelativeLayout rlContainerForUrlEditText = (RelativeLayout)rlLayoutForUrlField.getChildAt(0);
			RelativeLayout containerForUrlEditText = (RelativeLayout)rlContainerForUrlEditText.getChildAt(0);
			RelativeLayout rlContainerForUrlValue = (RelativeLayout)containerForUrlEditText.getChildAt(0);
			ProximaNovaEditText urlEditText = (ProximaNovaEditText)rlContainerForUrlValue.getChildAt(0);
			RelativeLayout rlContainerForSecondValue = (RelativeLayout)containerForUrlEditText.getChildAt(1);
			ProximaNovaEditText urlLinkNameEditText = (ProximaNovaEditText)rlContainerForSecondValue.getChildAt(0);
			RelativeLayout rlContainerForThirdValue = (RelativeLayout)containerForUrlEditText.getChildAt(2);
			ProximaNovaEditText urlTitleEditText = (ProximaNovaEditText)rlContainerForThirdValue.getChildAt(0);
			
			String urlValue = urlEditText.getText().toString();
			String urlLinkNameValue = urlLinkNameEditText.getText().toString();
			String urlTitilaValue = urlTitleEditText.getText().toString();
			
			// Link name and title are written only when the field requires them. Otherwise the
			// record keeps its previous values.
			if(zcField.isUrlLinkNameReq())
			{
			recValue.setUrlLinkNameValue(urlLinkNameValue);
			}
			if(zcField.isUrlTitleReq())
			{
				recValue.setUrlTitleValue(urlTitilaValue);
			}
			recValue.setUrlValue(urlValue);
		}
		else if(FieldType.IMAGE.equals(fieldType))
		{
			if(zcField.getImageType() == 2){
				LinearLayout fieldLayout = (LinearLayout)this.getChildAt(0);
				RelativeLayout rlLayoutForImageAndFileUpload = (RelativeLayout)fieldLayout.getChildAt(0);
				// The file helper is installed on first use if none is registered yet.
				if( ZOHOCreator.getFileHelper() == null ){
					ZOHOCreator.setFileHelper(new FileHelperImpl());
				}
			}else if(zcField.getImageType() == 1){
				LinearLayout fieldLayout = (LinearLayout)this.getChildAt(0);
				RelativeLayout rlLayoutForSingleLine = (RelativeLayout)fieldLayout.getChildAt(0);
				RelativeLayout conainerLayout = (RelativeLayout)rlLayoutForSingleLine.getChildAt(0);
				RelativeLayout rlContainerForFieldValue = (RelativeLayout)conainerLayout.getChildAt(0);
				ProximaNovaEditText zcEditText = (ProximaNovaEditText)rlContainerForFieldValue.getChildAt(1);
				valueToSet = zcEditText.getText().toString();
			
			}else if(zcField.getImageType() == 3){
				if(recValue.getFileValue()!=null)
				{
					LinearLayout fieldLayout = (LinearLayout)this.getChildAt(0);
					RelativeLayout layoutForImageAndFileUpload = (RelativeLayout)fieldLayout.getChildAt(0);
					if(ZOHOCreator.getFileHelper() == null)
					{
						ZOHOCreator.setFileHelper(new FileHelperImpl());
					}
					if(layoutForImageAndFileUpload.getTag()!=null)
					{
						Bitmap tag= (Bitmap)layoutForImageAndFileUpload.getTag();
					}
				}
				else
				{
					LinearLayout fieldLayout = (LinearLayout)this.getChildAt(0);
					LinearLayout containerForImageLinkLayouts = (LinearLayout) fieldLayout.findViewById(R.id.containerForImageLinkLayouts);
					ProximaNovaEditText zcEditText = (ProximaNovaEditText) fieldLayout.findViewById(R.id.linkEditText);
					// The typed link is used only while the link inputs are visible. Otherwise the
					// record's existing value is written back unchanged.
					if(containerForImageLinkLayouts.getVisibility() == View.VISIBLE){
						valueToSet = zcEditText.getText().toString();
					}
					else{
						valueToSet = recValue.getValue();
					}
				}
			}
		}
		
		if(fieldType.equals(FieldType.SINGLE_LINE) || fieldType.equals(FieldType.MULTI_LINE) || fieldType.equals(FieldType.DECIMAL) || fieldType.equals(FieldType.DECISION_CHECK_BOX) || fieldType.equals(FieldType.URL) || fieldType.equals(FieldType.NUMBER) || fieldType.equals(FieldType.EMAIL) || fieldType.equals(FieldType.RICH_TEXT) || fieldType.equals(FieldType.DATE) || fieldType.equals(FieldType.DATE_TIME) || fieldType.equals(FieldType.CURRENCY) || fieldType.equals(FieldType.PERCENTAGE) || fieldType.equals(FieldType.FORMULA))
		{
			recValue.setValue(valueToSet);
		}
		else if(FieldType.isMultiChoiceField(fieldType))
		{
			recValue.setChoiceValues(selectedChoicesToSet);
		}
		else if(FieldType.isSingleChoiceField(fieldType))
		{
			// Passing null clears the selection when the placeholder was showing or nothing was
			// checked.
			recValue.setChoiceValue(choiceValueToSet);
			if(choiceValueToSet!=null)
			{
			// The "other" text is stored only for the allow-other choice, so switching to a normal
			// choice leaves the earlier other text in place.
			if(choiceValueToSet.getKey().equals(ZCRecordValue.allowOtherChoiceKey))
			{
				recValue.setOtherChoiceValue(otherChoiceValue);
			}
			}
		}
		else if(FieldType.IMAGE.equals(fieldType))
		{
			// Only image types 1 and 3 produce a string value. Type 2 leaves the record's value
			// unchanged.
			if(zcField.getImageType() == 1 || zcField.getImageType() == 3){
				recValue.setValue(valueToSet);
			}
		}
		else if(FieldType.FILE_UPLOAD.equals(fieldType) || FieldType.SIGNATURE.equals(fieldType))
		{
			if( ZOHOCreator.getFileHelper() == null ){
				ZOHOCreator.setFileHelper(new FileHelperImpl());
			}
		}
	}	
}
