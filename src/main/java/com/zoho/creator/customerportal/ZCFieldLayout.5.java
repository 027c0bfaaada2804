package com.zoho.creator.customerportal;

import android.annotation.SuppressLint;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import com.zoho.creator.jframework.FieldType;
import com.zoho.creator.jframework.ZCChoice;
import com.zoho.creator.jframework.ZCField;
import com.zoho.creator.jframework.ZCRecordValue;
import java.util.List;

/**
 * One row of a form, built per field type. setFieldEnabled reaches its views by fixed child
 * indices and casts, so each type's view tree must keep exactly this nesting and order. A
 * reordered or rewrapped layout fails here with a ClassCastException or NullPointerException.
 */
public class ZCFieldLayout extends LinearLayout {

	private ZCField zcField=null;
	/**
	 * Requires zcField to be set before the call, since it starts as null and getType() is read
	 * first. Field types not matched by any branch are left untouched.
	 */
	@SuppressLint("NewApi")
	public void setFieldEnabled(boolean setFieldEnable) {
		FieldType fieldType=zcField.getType();
		// The disabled look is a zero-length animation from 1.0 down to 0.2 alpha, kept by
		// fillAfter. It is not the view's alpha property. clearAnimation() restores full opacity,
		// so any other code that clears animations on these layouts also undims them.
		AlphaAnimation alpha = new AlphaAnimation(1.0F, 0.2F);
		alpha.setDuration(0); // Make animation instant
		alpha.setFillAfter(true); // Tell it to persist after the animation ends
		ZCRecordValue recValue = zcField.getRecordValue();
		if(fieldType.equals(FieldType.SINGLE_LINE)||fieldType.equals(FieldType.DECIMAL)||fieldType.equals(FieldType.NUMBER)||fieldType.equals(FieldType.EMAIL)||fieldType.equals(FieldType.FORMULA)||fieldType.equals(FieldType.DATE)||fieldType.equals(FieldType.DATE_TIME)||fieldType.equals(FieldType.CURRENCY)||fieldType.equals(FieldType.PERCENTAGE)||fieldType.equals(FieldType.MULTI_LINE)||fieldType.equals(FieldType.RICH_TEXT)||fieldType.equals(FieldType.EXTERNAL_LINK)){
			LinearLayout fieldLayout = (LinearLayout)getChildAt(0);
			RelativeLayout layoutForSingleLine=(RelativeLayout)fieldLayout.getChildAt(0);
			RelativeLayout conainerLayout=(RelativeLayout)layoutForSingleLine.getChildAt(0);
			RelativeLayout rlContainerForFieldValue=(RelativeLayout)conainerLayout.getChildAt(0);
			ProximaNovaEditText fieldValueEditText=(ProximaNovaEditText)rlContainerForFieldValue.getChildAt(1);
			RelativeLayout rlExtraIconsContainer=(RelativeLayout)rlContainerForFieldValue.getChildAt(0);
			//To get the RelativeLayout which holds the image view of scan icon
			RelativeLayout rlScanIconLayout=(RelativeLayout)fieldLayout.findViewById(R.id.scanInput);
			
			//If the field is not enable then add the alpha animation
			if(!setFieldEnable){
				// The outer row layout is dimmed, so the label fades together with the value
				// views.
				layoutForSingleLine.startAnimation(alpha);

			}else{
				//If the field is enable then clear the alpha animation
				layoutForSingleLine.clearAnimation();
			}
			// setEnabled on a ViewGroup does not cascade to its children, so each interactive
			// child is switched one by one. A new control added to this layout stays enabled
			// unless it is added here too.
			fieldValueEditText.setEnabled(setFieldEnable);
			rlExtraIconsContainer.setEnabled(setFieldEnable);
			rlScanIconLayout.setEnabled(setFieldEnable);

		}else if(fieldType.equals(FieldType.SUB_FORM)){
			LinearLayout fieldLayout = (LinearLayout)getChildAt(0);
			RelativeLayout rlLayoutForSubForm=(RelativeLayout)fieldLayout.getChildAt(0);
			RelativeLayout rlContainerForSubForm=(RelativeLayout)rlLayoutForSubForm.getChildAt(0);
			//If the field is not enable then add the alpha animation
			if(!setFieldEnable){
				rlLayoutForSubForm.startAnimation(alpha);
			}else{

				//If the field is enable then clear the alpha animation
				rlLayoutForSubForm.clearAnimation();
			}
			rlContainerForSubForm.setEnabled(setFieldEnable);
		}else if(FieldType.isChoiceField(fieldType)){
			LinearLayout linearLayout = (LinearLayout) getChildAt(0);
			RelativeLayout relativeLayoutForChoiceField=(RelativeLayout)linearLayout.getChildAt(0);
			RelativeLayout rlContainerForFieldValue=(RelativeLayout)relativeLayoutForChoiceField.getChildAt(0);
			RelativeLayout rlContainerForTextView=(RelativeLayout)rlContainerForFieldValue.getChildAt(0);
			TextView spinnerTextView=(TextView)rlContainerForTextView.getChildAt(0);
			RelativeLayout rlContainerForExtraIcons=(RelativeLayout)rlContainerForTextView.getChildAt(1);
			RelativeLayout rlContainerForPlusButton=(RelativeLayout)rlContainerForFieldValue.getChildAt(1);
			ImageView plusButtonIcon=(ImageView)rlContainerForPlusButton.getChildAt(0);
			RelativeLayout rlContainerForChoiceListView =(RelativeLayout)rlContainerForFieldValue.getChildAt(2);
			ListView choiceListView=(ListView)rlContainerForChoiceListView.getChildAt(0);
			List<ZCChoice> fieldChoices = recValue.getChoices();
			//If the field is not enable then add the alpha animation
			if(!setFieldEnable){
				relativeLayoutForChoiceField.startAnimation(alpha);
			}else{
				//If the field is enable then clear the alpha animation
				relativeLayoutForChoiceField.clearAnimation();
			}
			// The branch must match how the choice field was rendered. With at most 5 choices, no
			// lookup and no external field, it is an inline list, and only the list view is
			// toggled. Otherwise it is a spinner-style text view with icons. With 6 choices, for
			// example, the list view is left alone. recValue and its choice list must not be null.
			if ((fieldChoices.size() <= 5) && !zcField.isLookup()  && !zcField.getType().equals(FieldType.EXTERNAL_FIELD)) {
				choiceListView.setEnabled(setFieldEnable);
			} else {
				spinnerTextView.setEnabled(setFieldEnable);
				rlContainerForExtraIcons.setEnabled(setFieldEnable);
				// The plus button is only touched when new entries are allowed. Otherwise its
				// enabled state stays whatever it was.
				if(zcField.isNewEntriesAllowed()){
					rlContainerForPlusButton.setEnabled(setFieldEnable);
				}				
			}

		}else if(fieldType.equals(FieldType.DECISION_CHECK_BOX)){
			LinearLayout fieldLayout = (LinearLayout)getChildAt(0);
			RelativeLayout rlLayoutForDecisionCheckBox=(RelativeLayout)fieldLayout.getChildAt(0);
			RelativeLayout rlContainerForCheckBoxView=(RelativeLayout)rlLayoutForDecisionCheckBox.getChildAt(0);
			ProximaNovaTextView fieldDisplaName=(ProximaNovaTextView)rlLayoutForDecisionCheckBox.getChildAt(1);
			View checkBoxView =rlContainerForCheckBoxView.getChildAt(0);
			//If the field is not enable then add the alpha animation
			if(!setFieldEnable){
				rlLayoutForDecisionCheckBox.startAnimation(alpha);
			}else{
				//If the field is enable then clear the alpha animation
				rlLayoutForDecisionCheckBox.clearAnimation();
			}
			rlLayoutForDecisionCheckBox.setEnabled(setFieldEnable);
			checkBoxView.setEnabled(setFieldEnable);
			fieldDisplaName.setEnabled(setFieldEnable);

		}else if(fieldType.equals(FieldType.URL)){
			LinearLayout fieldLayout = (LinearLayout)getChildAt(0);
			RelativeLayout rlLayoutForUrlField=(RelativeLayout)fieldLayout.getChildAt(0);
			RelativeLayout rlContainerForUrlEditText=(RelativeLayout)rlLayoutForUrlField.getChildAt(0);
			RelativeLayout containerForUrlEditText=(RelativeLayout)rlContainerForUrlEditText.getChildAt(0);
			RelativeLayout rlContainerForUrlValue=(RelativeLayout)containerForUrlEditText.getChildAt(0);
			ProximaNovaEditText urlEditText=(ProximaNovaEditText)rlContainerForUrlValue.getChildAt(0);
			RelativeLayout rlContainerForSecondValue=(RelativeLayout)containerForUrlEditText.getChildAt(1);
			ProximaNovaEditText urlLinkNameEditText=(ProximaNovaEditText)rlContainerForSecondValue.getChildAt(0);
			RelativeLayout rlContainerForThirdValue=(RelativeLayout)containerForUrlEditText.getChildAt(2);
			ProximaNovaEditText urlTitleEditText=(ProximaNovaEditText)rlContainerForThirdValue.getChildAt(0);
			//To get the RelativeLayout which holds the image view of scan icon
			RelativeLayout rlScanIconLayout=(RelativeLayout)fieldLayout.findViewById(R.id.scanInput);
			//If the field is not enable then add the alpha animation
			if(!setFieldEnable){
				rlLayoutForUrlField.startAnimation(alpha);
			}else{
				//If the field is enable then clear the alpha animation
				rlLayoutForUrlField.clearAnimation();
			}
			urlEditText.setEnabled(setFieldEnable);
			urlLinkNameEditText.setEnabled(setFieldEnable);
			urlTitleEditText.setEnabled(setFieldEnable);
			rlScanIconLayout.setEnabled(setFieldEnable);

		}else if(fieldType.equals(FieldType.IMAGE)){
			// Image type 1 uses the same nesting as the single-line text layout and toggles only
			// its edit text. Every other image type is reached by view id instead of position.
			if(zcField.getImageType() == 1){
				LinearLayout fieldLayout = (LinearLayout)getChildAt(0);
				RelativeLayout layoutForSingleLine=(RelativeLayout)fieldLayout.getChildAt(0);
				RelativeLayout conainerLayout=(RelativeLayout)layoutForSingleLine.getChildAt(0);
				RelativeLayout rlContainerForFieldValue=(RelativeLayout)conainerLayout.getChildAt(0);
				ProximaNovaEditText fieldValueEditText=(ProximaNovaEditText)rlContainerForFieldValue.getChildAt(1);
				//If the field is not enable then add the alpha animation
				if(!setFieldEnable){
					layoutForSingleLine.startAnimation(alpha);
				}else{
					//If the field is enable then clear the alpha animation
					layoutForSingleLine.clearAnimation();
				}
				fieldValueEditText.setEnabled(setFieldEnable);
			}else {
				LinearLayout fieldLayout = (LinearLayout)getChildAt(0);
				RelativeLayout layoutForImageAndFileUpload=(RelativeLayout)fieldLayout.findViewById(R.id.layoutForImageField);
				RelativeLayout galleryLayout=(RelativeLayout)fieldLayout.findViewById(R.id.relLayoutGallery);
				RelativeLayout cameraLayout=(RelativeLayout)fieldLayout.findViewById(R.id.relLayoutCamera);
				RelativeLayout imageLayout=(RelativeLayout)fieldLayout.findViewById(R.id.relLayoutImageUploadedIndicator);
				RelativeLayout removeImageLayout=(RelativeLayout)fieldLayout.findViewById(R.id.relLayoutRemovePhoto);
				//If the field is not enable then add the alpha animation
				if(!setFieldEnable){
					layoutForImageAndFileUpload.startAnimation(alpha);
				}else{
					//If the field is enable then clear the alpha animation
					layoutForImageAndFileUpload.clearAnimation();
				}
				galleryLayout.setEnabled(setFieldEnable);
				cameraLayout.setEnabled(setFieldEnable);
				imageLayout.setEnabled(setFieldEnable);
				removeImageLayout.setEnabled(setFieldEnable);

			}
		}else if(fieldType.equals(FieldType.SIGNATURE)){
			LinearLayout parentLayout = (LinearLayout)getChildAt(0);
			RelativeLayout relaLayout=(RelativeLayout)parentLayout.getChildAt(0);
			ProximaNovaTextView signatureTextView=(ProximaNovaTextView)relaLayout.getChildAt(0);
			LinearLayout frstLin=(LinearLayout)relaLayout.getChildAt(1);
			RelativeLayout frstRel=(RelativeLayout)frstLin.getChildAt(0);
			RelativeLayout signatureSecondLayout=(RelativeLayout)frstLin.getChildAt(1);
			RelativeLayout signatureFirstChild=(RelativeLayout)frstRel.getChildAt(0);
			//If the field is not enable then add the alpha animation
			if(!setFieldEnable){
				parentLayout.startAnimation(alpha);
			}else{
				//If the field is enable then clear the alpha animation
				parentLayout.clearAnimation();
			}
			// The whole subtree under frstLin is switched recursively, rather than naming each
			// control.
			setViewGroupEnebled(frstLin,setFieldEnable);
		}else if(fieldType.equals(FieldType.FILE_UPLOAD)){
			LinearLayout fieldLayout = (LinearLayout)getChildAt(0);
			RelativeLayout layoutForImageAndFileUpload=(RelativeLayout)fieldLayout.getChildAt(0);
			LinearLayout ContainerForFieldValue=(LinearLayout)layoutForImageAndFileUpload.getChildAt(0);
			LinearLayout containerForFileUploadFields=(LinearLayout)ContainerForFieldValue.getChildAt(0);
			LinearLayout containerForAfterFileUploadFields=(LinearLayout)ContainerForFieldValue.getChildAt(1);
			RelativeLayout galleryLayout=(RelativeLayout)containerForFileUploadFields.getChildAt(0);
			// Positions 0 and 2 are fixed. The child at index 1 is not toggled.
			RelativeLayout cameraLayout=(RelativeLayout)containerForFileUploadFields.getChildAt(2);
			RelativeLayout imageLayout=(RelativeLayout)containerForAfterFileUploadFields.getChildAt(0);
			RelativeLayout removeImageLayout=(RelativeLayout)containerForAfterFileUploadFields.getChildAt(2);
			//If the field is not enable then add the alpha animation
			if(!setFieldEnable){
				layoutForImageAndFileUpload.startAnimation(alpha);
			}else{
				//If the field is enable then clear the alpha animation
				layoutForImageAndFileUpload.clearAnimation();
			}
			galleryLayout.setEnabled(setFieldEnable);
			cameraLayout.setEnabled(setFieldEnable);
			imageLayout.setEnabled(setFieldEnable);
			removeImageLayout.setEnabled(setFieldEnable);
		}

	}

	private LayoutParams idleLinearlayoutParams() {
		LayoutParams linearLayoutParams = new LinearLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		return linearLayoutParams;
	}
	/**
	 * Walks depth-first and sets every descendant, then the group itself. Any child disabled on
	 * its own is overwritten, and enabling re-enables all of them. An empty group only sets
	 * itself.
	 */
	public static void setViewGroupEnebled(ViewGroup view,boolean enabled) {
		int childern  = view.getChildCount();
		for(int i=0;i<childern ;i++)
		{
			View child = view.getChildAt(i);
			if(child instanceof ViewGroup)
			{
				setViewGroupEnebled((ViewGroup)child, enabled);
			}
			child.setEnabled(enabled);
		}
		view.setEnabled(enabled);

	}
}
