package com.zoho.creator.customerportal;
import android.graphics.drawable.Drawable;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import com.zoho.creator.jframework.FieldType;
import com.zoho.creator.jframework.ZCField;
import com.zoho.creator.jframework.ZCRecordValue;

/**
 * Form row wrapping one field's input views. The view tree under it differs by field type, and
 * setFieldBorder walks that tree by child index or by view id.
 */
public class ZCFieldLayout extends LinearLayout {

	private ZCField zcField = null;
	ZCRecordValue recValue = null;

	/**
	 * Restyles the background of the field's input views, keeping their padding.
	 * 
	 * @param border
	 *            whether to use the highlighted (empty) background
	 * @param errorMsg
	 *            error text; for address and name fields the part after the
	 *            first "." selects the sub-field to restyle
	 */
	public void setFieldBorder(boolean border, String errorMsg) {

		// zcField starts as null and is never assigned in this class, so it must be set before
		// this is called or this line throws.
		FieldType fieldType = zcField.getType();

		// The normal form background is the default. Passing true swaps it for the highlighted
		// one, so calling again with false restores the normal look.
		Drawable backgroundDrawable = getResources().getDrawable(R.drawable.bg_edittxt_form_fields);

		if (border) {
			backgroundDrawable = getResources().getDrawable(R.drawable.bg_edittext_settings_empty);
		}

		if (fieldType.equals(FieldType.SINGLE_LINE) || fieldType.equals(FieldType.DECIMAL)
				|| fieldType.equals(FieldType.NUMBER) || fieldType.equals(FieldType.EMAIL)
				|| fieldType.equals(FieldType.FORMULA) || fieldType.equals(FieldType.DATE)
				|| fieldType.equals(FieldType.DATE_TIME) || fieldType.equals(FieldType.CURRENCY)
				|| fieldType.equals(FieldType.PERCENTAGE)
				|| fieldType.equals(FieldType.MULTI_LINE) || fieldType.equals(FieldType.RICH_TEXT)
				|| fieldType.equals(FieldType.EXTERNAL_LINK)) {

			// Each cast assumes the exact nesting built for this field type. Adding, removing or
			// reordering a wrapper view gives a ClassCastException or a NullPointerException here.
			LinearLayout fieldLayout = (LinearLayout) this.getChildAt(0);
			RelativeLayout rlLayoutForSingleLine = (RelativeLayout) fieldLayout.getChildAt(0);
			RelativeLayout conainerLayout = (RelativeLayout) rlLayoutForSingleLine.getChildAt(0);
			RelativeLayout rlContainerForEditText = (RelativeLayout) conainerLayout.getChildAt(0);
			// setBackgroundDrawable replaces the view's padding with the drawable's own padding,
			// so the four values are read before the swap and written back after it. Without this
			// the input would shift inside its box whenever the border toggles.
			int pL = rlContainerForEditText.getPaddingLeft();
			int pR = rlContainerForEditText.getPaddingRight();
			int pT = rlContainerForEditText.getPaddingTop();
			int pB = rlContainerForEditText.getPaddingBottom();
			rlContainerForEditText.setBackgroundDrawable(backgroundDrawable);
			rlContainerForEditText.setPadding(pL, pT, pR, pB);

		} else if (fieldType.equals(FieldType.SUB_FORM)) {

			LinearLayout fieldLayout = (LinearLayout) this.getChildAt(0);
			RelativeLayout rlLayoutForSubForm = (RelativeLayout) fieldLayout.getChildAt(0);
			RelativeLayout rlContainerForSubForm = (RelativeLayout) rlLayoutForSubForm.getChildAt(0);
			int pL = rlContainerForSubForm.getPaddingLeft();
			int pR = rlContainerForSubForm.getPaddingRight();
			int pT = rlContainerForSubForm.getPaddingTop();
			int pB = rlContainerForSubForm.getPaddingBottom();
			rlContainerForSubForm.setBackgroundDrawable(backgroundDrawable);
			rlContainerForSubForm.setPadding(pL, pT, pR, pB);

		} else if (FieldType.isChoiceField(fieldType)) {

			ZCRecordValue recValue = zcField.getRecordValue();
			// More than five choices, or a lookup, is drawn as a single text container at child 0.
			// Fewer choices are drawn as a list whose container is child 2 of the same parent.
			if (recValue.getChoices().size() > 5 || zcField.isLookup()) {

				LinearLayout linearLayout = (LinearLayout) this.getChildAt(0);
				RelativeLayout relativeLayoutForChoiceField = (RelativeLayout) linearLayout.getChildAt(0);
				RelativeLayout rlContainerForFieldValue = (RelativeLayout) relativeLayoutForChoiceField
						.getChildAt(0);
				RelativeLayout rlContainerForTextView = (RelativeLayout) rlContainerForFieldValue
						.getChildAt(0);
				int pL = rlContainerForTextView.getPaddingLeft();
				int pR = rlContainerForTextView.getPaddingRight();
				int pT = rlContainerForTextView.getPaddingTop();
				int pB = rlContainerForTextView.getPaddingBottom();
				rlContainerForTextView.setBackgroundDrawable(backgroundDrawable);
				rlContainerForTextView.setPadding(pL, pT, pR, pB);

			} else {

				LinearLayout linearLayout = (LinearLayout) this.getChildAt(0);
				RelativeLayout relativeLayoutForChoiceField = (RelativeLayout) linearLayout.getChildAt(0);
				RelativeLayout rlContainerForFieldValue = (RelativeLayout) relativeLayoutForChoiceField
						.getChildAt(0);
				RelativeLayout rlContainerForChoiceListView = (RelativeLayout) rlContainerForFieldValue
						.getChildAt(2);

				int pL = rlContainerForChoiceListView.getPaddingLeft();
				int pR = rlContainerForChoiceListView.getPaddingRight();
				int pT = rlContainerForChoiceListView.getPaddingTop();
				int pB = rlContainerForChoiceListView.getPaddingBottom();
				rlContainerForChoiceListView.setBackgroundDrawable(backgroundDrawable);
				rlContainerForChoiceListView.setPadding(pL, pT, pR, pB);

			}

		} else if (fieldType.equals(FieldType.URL)) {

			LinearLayout fieldLayout = (LinearLayout) this.getChildAt(0);
			RelativeLayout rlContainerForUrlEditText = (RelativeLayout) ((RelativeLayout) fieldLayout
					.getChildAt(0)).getChildAt(0);
			RelativeLayout containerForUrlEditText = (RelativeLayout) rlContainerForUrlEditText.getChildAt(0);
			RelativeLayout rlContainerForUrlValue = (RelativeLayout) containerForUrlEditText.getChildAt(0);
			// getChildAt returns null for an index past the end, so these two lookups do not fail
			// when the URL layout has fewer children. They are only dereferenced when a link name
			// or title is required.
			RelativeLayout rlContainerForSecondValue = (RelativeLayout) containerForUrlEditText.getChildAt(1);
			RelativeLayout rlContainerForThirdValue = (RelativeLayout) containerForUrlEditText.getChildAt(2);
			int pL = rlContainerForUrlValue.getPaddingLeft();
			int pR = rlContainerForUrlValue.getPaddingRight();
			int pT = rlContainerForUrlValue.getPaddingTop();
			int pB = rlContainerForUrlValue.getPaddingBottom();
			rlContainerForUrlValue.setBackgroundDrawable(backgroundDrawable);
			rlContainerForUrlValue.setPadding(pL, pT, pR, pB);

			if (zcField.isUrlLinkNameReq() && zcField.isUrlTitleReq()) {
				pL = rlContainerForSecondValue.getPaddingLeft();
				pR = rlContainerForSecondValue.getPaddingRight();
				pT = rlContainerForSecondValue.getPaddingTop();
				pB = rlContainerForSecondValue.getPaddingBottom();
				rlContainerForSecondValue.setBackgroundDrawable(backgroundDrawable);
				rlContainerForSecondValue.setPadding(pL, pT, pR, pB);

				pL = rlContainerForThirdValue.getPaddingLeft();
				pR = rlContainerForThirdValue.getPaddingRight();
				pT = rlContainerForThirdValue.getPaddingTop();
				pB = rlContainerForThirdValue.getPaddingBottom();
				rlContainerForThirdValue.setBackgroundDrawable(backgroundDrawable);
				rlContainerForThirdValue.setPadding(pL, pT, pR, pB);

			}
			// This also holds when both flags are set, so the second container is restyled twice
			// then. When only one flag is set, the third container keeps its previous background.
			if (zcField.isUrlLinkNameReq() || zcField.isUrlTitleReq()) {
				int pLeft = rlContainerForSecondValue.getPaddingLeft();
				int pRight = rlContainerForSecondValue.getPaddingRight();
				int pTop = rlContainerForSecondValue.getPaddingTop();
				int pBtm = rlContainerForSecondValue.getPaddingBottom();
				rlContainerForSecondValue.setBackgroundDrawable(backgroundDrawable);
				rlContainerForSecondValue.setPadding(pLeft, pTop, pRight, pBtm);
			}

		} else if (fieldType.equals(FieldType.IMAGE)) {

			// An image type of 1 leaves the background unchanged.
			if (zcField.getImageType() != 1) {
				// findViewById searches all descendants of this layout and returns the first
				// match, unlike the fixed child paths used in the other branches.
				LinearLayout containerForImageAndFileUploadField = (LinearLayout) findViewById(R.id.conatinerForImageField);
				int pL = containerForImageAndFileUploadField.getPaddingLeft();
				int pR = containerForImageAndFileUploadField.getPaddingRight();
				int pT = containerForImageAndFileUploadField.getPaddingTop();
				int pB = containerForImageAndFileUploadField.getPaddingBottom();
				containerForImageAndFileUploadField.setBackgroundDrawable(backgroundDrawable);
				containerForImageAndFileUploadField.setPadding(pL, pT, pR, pB);

			}

		} else if (fieldType.equals(FieldType.FILE_UPLOAD)) {

			LinearLayout fieldLayout = (LinearLayout) this.getChildAt(0);
			RelativeLayout layoutForImageAndFileUpload = (RelativeLayout) fieldLayout.getChildAt(0);
			LinearLayout containerForImageAndFileUploadField = (LinearLayout) layoutForImageAndFileUpload.getChildAt(0);
			int pL = containerForImageAndFileUploadField.getPaddingLeft();
			int pR = containerForImageAndFileUploadField.getPaddingRight();
			int pT = containerForImageAndFileUploadField.getPaddingTop();
			int pB = containerForImageAndFileUploadField.getPaddingBottom();
			containerForImageAndFileUploadField.setBackgroundDrawable(backgroundDrawable);
			containerForImageAndFileUploadField.setPadding(pL, pT, pR, pB);
		} else if (fieldType == FieldType.SIGNATURE) {
			// The signature pad container is the second child of the first nested layout. Only its
			// background is replaced; its padding is not read back.
			RelativeLayout relLay = (RelativeLayout) ((LinearLayout) getChildAt(0)).getChildAt(0);
			LinearLayout linLay = (LinearLayout) relLay.getChildAt(1);
			linLay.setBackgroundDrawable(backgroundDrawable);
		} else if (fieldType == FieldType.PHONE_NUMBER) {

			LinearLayout fieldLayout = (LinearLayout) this.getChildAt(0);
			// The number input is located by id within the field layout instead of by child index.
			ProximaNovaEditText editTextFieldValueNumber = (ProximaNovaEditText) fieldLayout
					.findViewById(R.id.editTextFieldValueNumber);
			int pL = editTextFieldValueNumber.getPaddingLeft();
			int pR = editTextFieldValueNumber.getPaddingRight();
			int pT = editTextFieldValueNumber.getPaddingTop();
			int pB = editTextFieldValueNumber.getPaddingBottom();
			editTextFieldValueNumber.setBackgroundDrawable(backgroundDrawable);
			editTextFieldValueNumber.setPadding(pL, pT, pR, pB);

		} else if (fieldType == FieldType.ADDRESS) {

			LinearLayout fieldLayout = (LinearLayout) this.getChildAt(0);
			// Only the text after the first "." is compared with the sub-field display names;
			// "Form.Postal Code" gives "Postal Code". With no "." indexOf returns -1, so the whole
			// message is compared. A null message throws here, and a message matching no display
			// name restyles nothing.
			String errorField = errorMsg.substring(errorMsg.indexOf(".") + 1);

			// The display names are checked in order and the first equal one wins, so two
			// sub-fields sharing a display name always resolve to the earlier one.
			if (errorField.equals(zcField.getAddressLine1DisplayName())) {
				RelativeLayout relLayoutAddressLine1 = (RelativeLayout) fieldLayout
						.findViewById(R.id.relLayoutAddressLine1);
				relLayoutAddressLine1.setBackgroundDrawable(backgroundDrawable);

			} else if (errorField.equals(zcField.getAddressLine2DisplayName())) {

				ProximaNovaEditText editTextAddressLine2 = (ProximaNovaEditText) fieldLayout
						.findViewById(R.id.editTextAddressLine2);
				int pL = editTextAddressLine2.getPaddingLeft();
				int pR = editTextAddressLine2.getPaddingRight();
				int pT = editTextAddressLine2.getPaddingTop();
				int pB = editTextAddressLine2.getPaddingBottom();
				editTextAddressLine2.setBackgroundDrawable(backgroundDrawable);
				editTextAddressLine2.setPadding(pL, pT, pR, pB);

			} else if (errorField.equals(zcField.getDistrictCityDisplayName())) {

				ProximaNovaEditText editTextCityDistrict = (ProximaNovaEditText) fieldLayout
						.findViewById(R.id.editTextCityDistrict);
				int pL = editTextCityDistrict.getPaddingLeft();
				int pR = editTextCityDistrict.getPaddingRight();
				int pT = editTextCityDistrict.getPaddingTop();
				int pB = editTextCityDistrict.getPaddingBottom();
				editTextCityDistrict.setBackgroundDrawable(backgroundDrawable);
				editTextCityDistrict.setPadding(pL, pT, pR, pB);

			} else if (errorField.equals(zcField.getStateProvinceDisplayName())) {

				ProximaNovaEditText editTextStateProvince = (ProximaNovaEditText) fieldLayout
						.findViewById(R.id.editTextStateProvince);
				int pL = editTextStateProvince.getPaddingLeft();
				int pR = editTextStateProvince.getPaddingRight();
				int pT = editTextStateProvince.getPaddingTop();
				int pB = editTextStateProvince.getPaddingBottom();
				editTextStateProvince.setBackgroundDrawable(backgroundDrawable);
				editTextStateProvince.setPadding(pL, pT, pR, pB);

			} else if (errorField.equals(zcField.getPostalCodeDisplayName())) {

				ProximaNovaEditText editTextPostalCode = (ProximaNovaEditText) fieldLayout
						.findViewById(R.id.editTextPostalCode);
				int pL = editTextPostalCode.getPaddingLeft();
				int pR = editTextPostalCode.getPaddingRight();
				int pT = editTextPostalCode.getPaddingTop();
				int pB = editTextPostalCode.getPaddingBottom();
				editTextPostalCode.setBackgroundDrawable(backgroundDrawable);
				editTextPostalCode.setPadding(pL, pT, pR, pB);

			} else if (errorField.equals(zcField.getCountryDisplayName())) {

				RelativeLayout relLayoutforCountry = (RelativeLayout) fieldLayout.findViewById(R.id.relLayoutforCountry);
				int pL = relLayoutforCountry.getPaddingLeft();
				int pR = relLayoutforCountry.getPaddingRight();
				int pT = relLayoutforCountry.getPaddingTop();
				int pB = relLayoutforCountry.getPaddingBottom();
				relLayoutforCountry.setBackgroundDrawable(backgroundDrawable);
				relLayoutforCountry.setPadding(pL, pT, pR, pB);

			}

		} else if (fieldType == FieldType.NAME) {

			LinearLayout fieldLayout = (LinearLayout) this.getChildAt(0);
			String errorField = errorMsg.substring(errorMsg.indexOf(".") + 1);

			// Same matching as for addresses: the text after the first "." selects one name part,
			// and unmatched text restyles nothing.
			if (errorField.equals(zcField.getPrefixDisplayName())) {
				RelativeLayout relLayoutforPrefix = (RelativeLayout) fieldLayout.findViewById(R.id.relLayoutforPrefix);
				int pL = relLayoutforPrefix.getPaddingLeft();
				int pR = relLayoutforPrefix.getPaddingRight();
				int pT = relLayoutforPrefix.getPaddingTop();
				int pB = relLayoutforPrefix.getPaddingBottom();
				relLayoutforPrefix.setBackgroundDrawable(backgroundDrawable);
				relLayoutforPrefix.setPadding(pL, pT, pR, pB);

			} else if (errorField.equals(zcField.getFirstNameDisplayName())) {
				ProximaNovaEditText editTextFieldValueFirst = (ProximaNovaEditText) fieldLayout
						.findViewById(R.id.editTextFieldValueFirst);
				int pL = editTextFieldValueFirst.getPaddingLeft();
				int pR = editTextFieldValueFirst.getPaddingRight();
				int pT = editTextFieldValueFirst.getPaddingTop();
				int pB = editTextFieldValueFirst.getPaddingBottom();
				editTextFieldValueFirst.setBackgroundDrawable(backgroundDrawable);
				editTextFieldValueFirst.setPadding(pL, pT, pR, pB);

			} else if (errorField.equals(zcField.getLastNameDisplayName())) {
				ProximaNovaEditText editTextFieldValueLast = (ProximaNovaEditText) fieldLayout
						.findViewById(R.id.editTextFieldValueLast);
				int pL = editTextFieldValueLast.getPaddingLeft();
				int pR = editTextFieldValueLast.getPaddingRight();
				int pT = editTextFieldValueLast.getPaddingTop();
				int pB = editTextFieldValueLast.getPaddingBottom();
				editTextFieldValueLast.setBackgroundDrawable(backgroundDrawable);
				editTextFieldValueLast.setPadding(pL, pT, pR, pB);

			} else if (errorField.equals(zcField.getSuffixDisplayName())) {
				ProximaNovaEditText editTextFieldValueSuffix = (ProximaNovaEditText) fieldLayout
						.findViewById(R.id.editTextFieldValueSuffix);
				int pL = editTextFieldValueSuffix.getPaddingLeft();
				int pR = editTextFieldValueSuffix.getPaddingRight();
				int pT = editTextFieldValueSuffix.getPaddingTop();
				int pB = editTextFieldValueSuffix.getPaddingBottom();
				editTextFieldValueSuffix.setBackgroundDrawable(backgroundDrawable);
				editTextFieldValueSuffix.setPadding(pL, pT, pR, pB);

			}

		}
	}
}
