package com.zoho.creator.customerportal;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.os.AsyncTask;
import android.os.Handler;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import com.zoho.creator.jframework.FieldType;
import com.zoho.creator.jframework.ZCField;
import com.zoho.creator.jframework.ZCRecordValue;
import com.zoho.creator.jframework.ZCUserInput;
import com.zoho.creator.jframework.ZOHOCreator;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Locale;

public class ZCFieldLayout extends LinearLayout{
	private ZCField zcField = null; 
	private FormActivity formActivity=null;
	ZCRecordValue recValue=null;
	private boolean isImageObtained = true;
	
	private Context context;
	
	void setFocusChangeListenerForEditText(ProximaNovaEditText editText) { 
		editText.setOnFocusChangeListener(new OnFocusChangeListener() {
				@Override
				public void onFocusChange(View v, boolean hasFocus) {	
					if(!formActivity.isBackButtonPressed()) {
						View key = formActivity.getCurrentFocus();
						if(! (key instanceof ProximaNovaEditText)) {
							if(formActivity.getExtraView()!=null){
								formActivity.getExtraView().setVisibility(View.GONE);
							}					
							InputMethodManager imm =
						            (InputMethodManager) formActivity.getApplication().getSystemService(Context.INPUT_METHOD_SERVICE);
							imm.hideSoftInputFromWindow(v.getWindowToken(), 0);							
						}
					}
					// The back-button flag is cleared on every focus change, so it suppresses the
					// keyboard hide only once.
					formActivity.setBackButtonPressed(false);
					if(hasFocus){						
						if(formActivity.getExtraView()!=null){
							formActivity.getExtraView().setVisibility(View.VISIBLE);
						}
						final int[] location=new int[2];
						v.getLocationOnScreen(location);
						Rect r = new Rect();
						v.getWindowVisibleDisplayFrame(r);
						final int deviceHeight = v.getRootView().getHeight(); 
						final float px = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 45, formActivity.getResources().getDisplayMetrics());
						final ScrollView scroll = (ScrollView)formActivity.findViewById(R.id.scrollview);	
						if(FieldType.isNumberField(zcField.getType())){
							if(MobileUtil.getKeyboardHeightForNumberPad(formActivity)!=0){
								// This scrolls just enough to lift the field above the keyboard
								// plus a 45dp margin. For example, with root height 1920, field
								// top 1500 and keyboard 600, the space below is 420 and the scroll
								// is 180 plus 45dp in pixels.
								if(deviceHeight-location[1]<MobileUtil.getKeyboardHeightForNumberPad(formActivity)){
									scroll.scrollBy(0, MobileUtil.getKeyboardHeightForNumberPad(formActivity)-(deviceHeight-location[1]) + (int)px);							
								}
							}
							else{
								// With the keyboard height still unknown (0), the window resizes
								// instead, and the field and its y position are kept for later.
								formActivity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
								formActivity.setFocusedField(zcField);
								formActivity.setfocusedFieldLocation(location[1]);
							}
						}
						else{
							if(MobileUtil.getKeyboardHeight(formActivity)!=0){
								if(deviceHeight-location[1]<MobileUtil.getKeyboardHeight(formActivity)){
									// Non-number fields scroll after 200 ms, while number fields
									// scroll at once.
									new Handler().postDelayed(new Runnable() {

										@Override
										public void run() {
											scroll.scrollBy(0, MobileUtil.getKeyboardHeight(formActivity)-(deviceHeight-location[1]) + (int)px);									
										}
									}, 200);						
								}
							}
							else{ 
								formActivity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
								formActivity.setFocusedField(zcField);
								formActivity.setfocusedFieldLocation(location[1]);
							}
						}	
					}
				}	
		    });
	}
	
	private void enableBarOrQRCodeScanning(final ZCField fieldObject, final RelativeLayout scanInputBtn){
		final ZCUserInput zcUserInput = fieldObject.getZCUserInput();
		scanInputBtn.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View view) {
				Intent intent = new Intent("com.google.zxing.client.android.SCAN");
				intent.setClassName(formActivity,"com.google.zxing.client.android.CaptureActivity");
				intent.putExtra("COMPONENT_DISP_NAME", fieldObject.getDisplayName());
				intent.putExtra("IS_CAMEAR_SWITCHING_ALLOWED", zcUserInput.isCameraSwitchAllowed());
				intent.putExtra("IS_IMG_FROM_GALLERY_ALLOWED", zcUserInput.isImageFromGalleryAllowed());
				intent.putExtra("DEFAULT_CAMERA", zcUserInput.getDefaultCamera());
				intent.putExtra("TestMsg", "This is from ZMCreater");
				intent.putExtra("FIELD_ID", fieldObject.getFieldName());
				
				// When both or neither of the barcode and QR flags are set, no SCAN_MODE extra is
				// added.
				if((zcUserInput.isBarCode() == true) && (zcUserInput.isQRCode() == false)){
					intent.putExtra("SCAN_MODE", "BAR_CODE_MODE");
				} else if((zcUserInput.isQRCode() == true) && (zcUserInput.isBarCode() == false)) {
					intent.putExtra("SCAN_MODE", "QR_CODE_MODE");
				}
				// The record value is stored under the field name before launching, so the result
				// for request code 22 can be matched back to it.
				MobileUtil.setUserObject(fieldObject.getFieldName(), fieldObject.getRecordValue());
				formActivity.startActivityForResult(intent, 22);
			}
		});
		
		scanInputBtn.setOnTouchListener(new OnTouchListener() {
			
			@SuppressLint("NewApi")
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN){
					scanInputBtn.setAlpha(0.4f);
				}
				if (event.getAction() == MotionEvent.ACTION_UP){
					scanInputBtn.setAlpha(1.0f);
				}
				// Returning false lets the click listener still receive the tap.
				return false;
			}
		});
	}

	/**
	 * If no default country is set, this returns the first allowed country, or the device locale's
	 * country when none are allowed. A set default is used only if the allowed list is empty or
	 * contains it; otherwise the first allowed country wins. It returns null when no code matches.
	 */
	public Country getDefaultCountryToDisplay() {
		Country defaultCountry = null;
		String defaultCountryCode = zcField.getDefaultCountry();
		if (defaultCountryCode == null || defaultCountryCode.isEmpty()) {
			if (zcField.getAllowedCountries().size() > 0) {
				defaultCountry = getCountryFromCode(zcField.getAllowedCountries().get(0));
			} else {
				Locale localDetail = context.getResources().getConfiguration().locale;
				String locale = localDetail.getCountry();
				defaultCountry = getCountryFromCode(locale);
			}
		} else {
			if (zcField.getAllowedCountries().size() > 0) {
				boolean availableInAllowedCountries = false;
				for(String allowedCountryCode : zcField.getAllowedCountries()) {
					if (defaultCountryCode.equals(allowedCountryCode)) {
						availableInAllowedCountries = true;
						defaultCountry = getCountryFromCode(defaultCountryCode);
					}
				}
				if (availableInAllowedCountries == false) {
					defaultCountry = getCountryFromCode(zcField.getAllowedCountries().get(0));
				}
			} else {
				defaultCountry = getCountryFromCode(defaultCountryCode);
			}
		}
		return defaultCountry;
	}

	private Country getCountryFromCode(String countryCode) {
		for (Country country : ZCCountries.COUNTRIES) {
			// Codes are matched case-insensitively against ZCCountries.COUNTRIES.
			if(countryCode.equalsIgnoreCase(country.getCode())) {
				return country;
			}
		}
		return null;
	}

	/**
	 * Loads a field's image off the UI thread, from the record's cached bitmap, the local image
	 * database or a URL, then shows it in the field's view. It sets the outer isImageObtained to
	 * false while it runs and back to true when it finishes.
	 */
	class BitmapDownloaderTask extends AsyncTask<Object, Object, Object> {
		ImageView imageView;
		ProgressBar progressBar;
		String value;
		ZCRecordValue recValue;
		ZCField zcField;
		View view;
		boolean isImageLink = false;
		
		BitmapDownloaderTask(ZCRecordValue recValue, ZCField zcField, View view, ProgressBar progressBar, ImageView imageView,String value){
			this.recValue = recValue;
			this.zcField = zcField;
			this.view = view;
			this.progressBar = progressBar;
			this.imageView = imageView;
			this.value = value;
		}

		@Override
		protected void onPreExecute() {
			progressBar.setVisibility(View.VISIBLE);
			// This stays false until onPostExecute runs, which resets it whether or not a bitmap
			// was found.
			isImageObtained = false;
			super.onPreExecute();
		}

		@SuppressLint("NewApi") 
		@Override
		protected Object doInBackground(Object... params) {
			URL url = null;
			Bitmap bmp = null;
			try {
				// A file value that is not a Bitmap is logged and ignored, and loading falls
				// through to the value string.
				if(zcField.getRecordValue().getFileValue() != null){
					bmp = (Bitmap) zcField.getRecordValue().getFileValue();
				}
			} catch (ClassCastException e1) {
				e1.printStackTrace();
			}
			
			// For a local database path, a missing or empty byte array returns null without trying
			// the network.
			if(value != null && value.length() > 0 && value.contains("/data/data")) {				
				byte[] imgbytes = ZOHOCreator.getRecordDBHelper().getImageBitmap(value);
			    				
				if (imgbytes != null && imgbytes.length > 0) {
					bmp = BitmapFactory.decodeByteArray(imgbytes, 0, imgbytes.length);				
					return bmp;
				}
			} else {
				if(bmp != null) {
					return bmp;
				}
				
				try {
					if(value.startsWith("/")){
						// The file name is the last path segment of the display value, so
						// "a/b/photo.jpg" gives "photo.jpg".
						String[] tokens = zcField.getRecordValue().getDisplayValue().split("/");
						url = new URL(ZOHOCreator.getFileUploadURL(tokens[tokens.length-1],ZOHOCreator.getCurrentView().getAppOwner(), ZOHOCreator.getCurrentView().getAppLinkName(), ZOHOCreator.getCurrentView().getComponentLinkName(), true));
					}else if(value.length() == 0){
						;//do nothing
					}else if(FieldType.SIGNATURE.equals(zcField.getType()) && ZOHOCreator.getCurrentView() != null){
						url = new URL(ZOHOCreator.getFileUploadURL(zcField.getRecordValue().getDisplayValue(), ZOHOCreator.getCurrentView().getAppOwner(),ZOHOCreator.getCurrentView().getAppLinkName(), ZOHOCreator.getCurrentView().getComponentLinkName(), true));
					}else if(value.startsWith("https://") || value.startsWith("http://") || value.contains("/")){
							// For link images, onPostExecute does not store the bitmap in the
							// record's file value.
							isImageLink = true;
							url = new URL(value);
					}
					else {
						url = new URL(ZOHOCreator.getFileUploadURL(value, ZOHOCreator.getCurrentView().getAppOwner(), ZOHOCreator.getCurrentView().getAppLinkName(), ZOHOCreator.getCurrentView().getComponentLinkName(), true));						
					}
				} catch (MalformedURLException e) {
					e.printStackTrace();
				} 
				if(url != null)
				try {
					// Signatures are decoded at full size; other types go through the scaling
					// decoder.
					if(zcField.getType() == FieldType.SIGNATURE) {
						bmp = BitmapFactory.decodeStream(url.openConnection().getInputStream());
					} else {
						bmp = MobileUtil.scaleAndDecodeBitmapStream(url.openConnection().getInputStream(),false);
					}
					if(bmp != null) {
						return bmp;
					}
				} catch (IOException e) {
					
					e.printStackTrace();
				}
			}
			return null;
		}
	
		@Override
		protected void onPostExecute(Object result) {
			Bitmap bitMap = (Bitmap) result;
			if(bitMap != null) {
				if(!isImageLink){
					recValue.setFileValue(bitMap);
				}
				if(zcField.getType().equals(FieldType.IMAGE)) {
					RelativeLayout layoutForImageUpload = (RelativeLayout) view.findViewById(R.id.layoutForImageField);
					layoutForImageUpload.setTag(bitMap);
					imageView.setImageBitmap(bitMap);
					progressBar.setVisibility(View.GONE);
				} else if(zcField.getType().equals(FieldType.SIGNATURE)) {
					RelativeLayout textContainerLinLayout=(RelativeLayout)view.findViewById(R.id.layoutBeforeSignature);
					RelativeLayout imageContainerRelLayout=(RelativeLayout)view.findViewById(R.id.imgContainerSignature);
					progressBar.setVisibility(View.GONE);
					imageView.setImageBitmap(bitMap);
					textContainerLinLayout.setVisibility(View.GONE);
					imageContainerRelLayout.setVisibility(View.VISIBLE);
				} else if (zcField.getType().equals(FieldType.FILE_UPLOAD)) {
					RelativeLayout layoutForImageAndFileUpload = (RelativeLayout) view.findViewById(R.id.layoutForImageAndFileUpload);
					zcField.getRecordValue().setFileUploadImageType(true);
					zcField.getRecordValue().setFileValue(bitMap);
					progressBar.setVisibility(View.GONE);
					imageView.setImageBitmap(bitMap);
					layoutForImageAndFileUpload.setTag(bitMap);
				}
			} else if (zcField.getType().equals(FieldType.FILE_UPLOAD)) {
				String fileName = null;
				if(value.startsWith("/")) {
					String[] tokens = zcField.getRecordValue().getDisplayValue().split("/");
					fileName = tokens[tokens.length-1];
				} else if(value.length() != 0) {
					fileName = value;
				}
				zcField.getRecordValue().setFileName(fileName);
			}
			isImageObtained = true;
		}
	}
	
	
}
