/*
 * Shows an image handed over through MobileUtil's user-object store and lets the user replace it
 * with a gallery pick or a new photo, then hands the final choice back to the caller. onCreate
 * reads the bitmap under "BITMAPIMAGE" and the record value under "CAMERA_FIELD", sizes the image
 * view and wires the two buttons. If the field's user input is configured, the camera button opens
 * CameraActivity; otherwise it opens the system capture intent, which writes to a fixed external
 * file. onActivityResult decodes each returned image, corrects its rotation and shows it,
 * sometimes after a PreviewActivity round trip. The Done menu item puts the current bitmap back
 * under "BITMAPIMAGE".
 */
package com.zoho.creator.customerportal;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.zoho.creator.jframework.ZCField;
import com.zoho.creator.jframework.ZCRecordValue;
import com.zoho.creator.jframework.ZCUserInput;

import java.io.File;
import java.io.IOException;

public class ImageViewerForFileUploadActivity extends ZCActionBarActivity {

	/**
	 * Written by updateSizeInfo with the parent layout's height each time window focus changes;
	 * zero until then.
	 */
	private int height=0;
	/**
	 * The image currently shown; each successful result replaces it, and Done publishes it back to
	 * the shared store.
	 */
	private Bitmap bitmap;
	private ImageView imgViewer=null;
	private String zcFieldDisplayName;
	private ZCRecordValue recvalue;
	/**
	 * Request codes that onActivityResult switches on; each launch site must pass the matching
	 * one.
	 */
	private static final int CAMERA_ACTIVITY_IMAGE_VIEWER = 997;
	private static final int PREVIEW_IMAGE_VIEWER = 996;
	private static final int SELECTED_PICTURE_IMAGE_VIEWER = 999;
	/**
	 * Boxed flag for the Cancel menu item's visibility; set true after a gallery pick or a
	 * system-camera capture so the user can discard the change.
	 */
	private Boolean isCancelBtnRequired;
	private static final int CAMERA_PIC_REQUEST_IMAGE_VIEWER = 998;
	/**
	 * Taken from the record value's field in onCreate; stays null when no "CAMERA_FIELD" object is
	 * stored.
	 */
	private ZCUserInput zcUserInput;
	
	@SuppressLint("NewApi")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_image_viewer_for_file_upload);
		// The default action bar parts are hidden and replaced by a custom view whose title is the
		// field's display name.
		getSupportActionBar().setDisplayHomeAsUpEnabled(false);
		getSupportActionBar().setDisplayShowHomeEnabled(false);
		getSupportActionBar().setDisplayShowCustomEnabled(true);
		getSupportActionBar().setDisplayShowTitleEnabled(false);
		getSupportActionBar().setDisplayUseLogoEnabled(false);
		getSupportActionBar().setDisplayShowHomeEnabled(false);
		getSupportActionBar().setElevation(0);
		LayoutInflater li = LayoutInflater.from(this);
		View v = li.inflate(R.layout.actionbar_layout_reportslisting, null);

		zcFieldDisplayName = getIntent().getStringExtra("ZCFIELD_DISPLAY_NAME");
		isCancelBtnRequired = getIntent().getBooleanExtra("IS_CANCEL_REQUIRED", false);
		ProximaNovaTextView titleTextView = (ProximaNovaTextView) v.findViewById(R.id.actionBarTitleReportListing);
		titleTextView.setText(zcFieldDisplayName);
		titleTextView.setTextStyle(ProximaNovaTextStyle.SEMI_BOLD);
		getSupportActionBar().setCustomView(v);
		// MobileUtil's user objects act as a store shared between activities, so the caller must
		// put these entries there before launching this screen.
		bitmap = (Bitmap) MobileUtil.getUserObject("BITMAPIMAGE");
		recvalue = (ZCRecordValue) MobileUtil.getUserObject("CAMERA_FIELD");
		if (recvalue != null) {
			ZCField zcField = recvalue.getField();
			zcUserInput = zcField.getZCUserInput();
		}
		DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
		int heightInPixel = displayMetrics.heightPixels;
		imgViewer=(ImageView) findViewById(R.id.imgViewer);
		imgViewer.setVisibility(View.VISIBLE);
		imgViewer.setImageBitmap(bitmap);
		imgViewer.setAdjustViewBounds(true);
		// Max image height is the screen height minus the status bar and 170dp for the action bar
		// and buttons, e.g. 1920 - (340 + 50) = 1530px when xdpi is 320 and the status bar is
		// 50px.
		int stausBarHeight = getStatusBarHeight();
		int pxOfActionBarAndButtonLayout = dpToPx(170);
		imgViewer.setMaxHeight(heightInPixel -  (pxOfActionBarAndButtonLayout + stausBarHeight));
		

		ProximaNovaTextView textViewGallery = (ProximaNovaTextView) findViewById(R.id.textViewGallery);
		ProximaNovaTextView textViewCamera = (ProximaNovaTextView) findViewById(R.id.textViewCamera);

		textViewGallery.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				Intent i = new Intent(Intent.ACTION_PICK,
						android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
				startActivityForResult(i, SELECTED_PICTURE_IMAGE_VIEWER);
			}
		});

		// Configured fields use the in-app camera with the field's settings; any other case falls
		// back to the system camera.
		if (MobileUtil.isImageFieldZCUserInputConfigured(zcUserInput)) {
			if (!zcUserInput.isImageFromGalleryAllowed()) {
				findViewById(R.id.seperatorView).setVisibility(View.GONE);
				textViewGallery.setVisibility(View.GONE);
			} 
			textViewCamera.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// The record is stored under its field name as well, because the
					// CameraActivity and PreviewActivity results look it up by the returned
					// "FIELD_ID".
					MobileUtil.setUserObject("CAMERA_FIELD", recvalue);
					MobileUtil.setUserObject(recvalue.getField().getFieldName(), recvalue);
					Intent intent = new Intent(ImageViewerForFileUploadActivity.this,
							CameraActivity.class);
					intent.putExtra("FIELD_ID", recvalue.getField().getFieldName());
					// Camera options are only passed when user input was found; CameraActivity
					// then gets just the field id.
					if (zcUserInput != null) {
						intent.putExtra("DEFAULT_CAMERA", zcUserInput.getDefaultCamera());
						intent.putExtra("COMPONENT_DISP_NAME", zcFieldDisplayName);
						intent.putExtra("IS_CAMEAR_SWITCHING_ALLOWED", zcUserInput.isCameraSwitchAllowed());
						intent.putExtra("IS_IMG_FROM_GALLERY_ALLOWED", zcUserInput.isImageFromGalleryAllowed());
						intent.putExtra("IS_SELF_TIMER_ENABLED", zcUserInput.isTimerEnabled());						
					}
					startActivityForResult(intent, CAMERA_ACTIVITY_IMAGE_VIEWER);						
				}
			});
		} else {
			textViewCamera.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View arg0) {
					// The capture app writes to image.jpg at the external storage root; the
					// CAMERA_PIC_REQUEST branch reads back the same path, so both must stay
					// identical.
					Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
					intent.putExtra(MediaStore.EXTRA_OUTPUT, MobileUtil.getContentUri(ImageViewerForFileUploadActivity.this,
							new File(Environment.getExternalStorageDirectory() + File.separator + "image.jpg")));
					startActivityForResult(intent, CAMERA_PIC_REQUEST_IMAGE_VIEWER);
				}
			});
		}
	}
	
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		// This runs again after supportInvalidateOptionsMenu, which is how Cancel appears once a
		// new image has been chosen.
		MenuItem cancelMenu = menu.findItem(R.id.action_cancel_image);
		cancelMenu.setVisible(isCancelBtnRequired);
		return true;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.new_report_creation, menu);
		MenuItem cancelMenu = menu.findItem(R.id.action_cancel_image);
		cancelMenu.setVisible(isCancelBtnRequired);
		return true;
	}

	@SuppressLint("NewApi")
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		Intent intentcancel;
		switch (item.getItemId()) {
		case R.id.action_done_image:
			// The PICTURE_PATH extra from the launching intent is returned unchanged, while the
			// image itself travels through the shared store, so the launching intent must carry
			// extras.
			Intent intent = new Intent();
			intent.putExtra("PICTURE_PATH", getIntent().getExtras().getString("PICTURE_PATH"));
			MobileUtil.setUserObject("BITMAPIMAGE", bitmap);
			setResult(RESULT_OK, intent);
			finish();
			break;

		// Cancel returns no data and leaves the "BITMAPIMAGE" entry untouched.
		case R.id.action_cancel_image:
			intentcancel = new Intent();
			setResult(RESULT_CANCELED, intentcancel);
			finish();
			break;

		}
		// Returns false even for items it handled.
		return false;

	}
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case SELECTED_PICTURE_IMAGE_VIEWER:

			if (resultCode == RESULT_OK) {
				if (null != data) {
					Uri selectedImage = data.getData();
					// Cancel is enabled before the path is resolved, so it shows even when the
					// pick yields no usable path.
					isCancelBtnRequired = true;
					this.supportInvalidateOptionsMenu();
					String picturePath = MobileUtil.getPicturePath(this, selectedImage);
					// An unresolved path keeps the previous image on screen.
					if (picturePath == null) {
						break;
					}
					// Stays 0 if the EXIF read fails; rotateBitmap receives the raw EXIF tag
					// value.
					int orientation = 0;
					try {
						ExifInterface exif = new ExifInterface(picturePath);
						orientation = exif.getAttributeInt(
								ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_UNDEFINED);
					} catch (IOException e) {
						e.printStackTrace();
					}
					// The decode is given 900 by 900 as its size arguments.
					Bitmap actualBitmap = MobileUtil.decodeBitmapFromFile(picturePath, 900, 900);		
					bitmap = MobileUtil.rotateBitmap(actualBitmap, orientation);
					imgViewer.setImageBitmap(bitmap);
				}
			}
			break;
		case CAMERA_ACTIVITY_IMAGE_VIEWER:

			if (resultCode == RESULT_OK) {
				if (null != data) {
					String imagePath = data.getExtras().getString("CAPTURED_IMAGE_FILE_PATH");
					String fieldName = data.getExtras().getString("FIELD_ID");
					// The defaults -1 and 100 apply when CameraActivity omits the extras; facing
					// -1 matches neither rotation branch.
					int orientation = -1;
					int cameraOrientation = 100;
					boolean isFromGallery = false;
					orientation = data.getIntExtra("CAMERA_FACING", -1);
					cameraOrientation = data.getIntExtra("CAMERA_ORIENTATION", 100);
					// The "IS_FROM_CAMERA" extra is read into isFromGallery; when it is true,
					// rotation comes from the file's EXIF tag instead of the camera codes.
					isFromGallery = data.getBooleanExtra("IS_FROM_CAMERA", false);
					bitmap = MobileUtil.decodeBitmapFromFile(imagePath, 900, 900);	
					// This local shadows the field and is fetched by the field name returned in
					// the result.
					ZCRecordValue recvalue = (ZCRecordValue) MobileUtil.getUserObject(fieldName);
					int preViewDurationCapturedImage = 0;
					boolean isEnabledPerview = false;
					if (recvalue != null) {
						preViewDurationCapturedImage = recvalue
								.getField().getZCUserInput()
								.getPreViewDuration();

						isEnabledPerview = recvalue.getField().getZCUserInput().isPreViewEnabled();
					}
					if (!isFromGallery) {
						Matrix matrix = new Matrix();
						// Rotation by facing and code: facing 0 with 100 turns 90°, with 102 turns
						// 180°; facing 1 with 100 turns 270°, with 102 turns 180°; any other code
						// leaves the bitmap as decoded.
						if (orientation == 0) {
							if (cameraOrientation == 100) {
								matrix.postRotate(90);
								bitmap = Bitmap.createBitmap(bitmap, 0, 0,
										bitmap.getWidth(), bitmap.getHeight(),
										matrix, false);
							} else if (cameraOrientation == 102) {
								matrix.postRotate(180);
								bitmap = Bitmap.createBitmap(bitmap, 0, 0,
										bitmap.getWidth(), bitmap.getHeight(),
										matrix, false);
							}
							// device-specific extra rotation for the Nexus 5X
							if (Build.MANUFACTURER.equals("LGE") && Build.MODEL.equals("Nexus 5X")) {
								// This rotation comes after the one above, so on that model code
								// 100 gives 90 + 180 = 270° in total.
								Matrix matrixNew = new Matrix();
								matrixNew.postRotate(180);
								bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrixNew, true);
							}
						} else if (orientation == 1) {
							if (cameraOrientation == 100) {
								matrix.postRotate(270);
								bitmap = Bitmap.createBitmap(bitmap, 0, 0,
										bitmap.getWidth(), bitmap.getHeight(),
										matrix, false);
							} else if (cameraOrientation == 102) {
								matrix.postRotate(180);
								bitmap = Bitmap.createBitmap(bitmap, 0, 0,
										bitmap.getWidth(), bitmap.getHeight(),
										matrix, false);
							}
						}
					} else {
						int imageOrientation = 0;
						try {
							ExifInterface exif = new ExifInterface(imagePath);
							imageOrientation = exif.getAttributeInt(
									ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_UNDEFINED);
						} catch (IOException e) {
							e.printStackTrace();
						}
						bitmap = MobileUtil.rotateBitmap(bitmap,
								imageOrientation);
					}
					// isEnabledPerview can only be true when recvalue was found, so recvalue is
					// non-null here; the bitmap is parked under "CapturedImage" plus the field
					// name for PreviewActivity to read.
					if (isEnabledPerview) {
						MobileUtil.setUserObject(fieldName, recvalue);
						MobileUtil.setUserObject("CapturedImage"+ recvalue.getField().getFieldName(), bitmap);
						Intent intentData = new Intent(this,PreviewActivity.class);
						intentData.putExtra("FIELD_ID", fieldName);
						intentData.putExtra("PREVIEW_DURATION",preViewDurationCapturedImage);
						intentData.putExtra("IS_ONLOAD_PERVIEW", false);
						startActivityForResult(intentData,PREVIEW_IMAGE_VIEWER);
					} else {
						// Without a preview the rotated bitmap is shown right away.
						imgViewer.setImageBitmap(bitmap);
					}
				}
			}
			break;
		case PREVIEW_IMAGE_VIEWER:
			if (resultCode == RESULT_OK) {
				if (null != data) {
					String extraFieldName = data.getExtras().getString("FIELD_ID");
					ZCField zcField = null;
					ZCUserInput zcUserInput = null;
					ZCRecordValue recordValue = (ZCRecordValue) MobileUtil.getUserObject(extraFieldName);
					
					if (recordValue != null) {
						zcField = recordValue.getField();
						zcUserInput = zcField.getZCUserInput();
					}
					
					boolean isRetakeClicked = data.getBooleanExtra("IS_RETAKE", false);
					// If either the field or its user input is missing, the result is dropped and
					// the current image stays.
					if (zcField!=null && zcUserInput!=null) {
						// Retake reopens CameraActivity with the camera request code, so its
						// result comes back through the branch above and can cycle through preview
						// again.
						if (isRetakeClicked) {
							Intent retakeIntent = new Intent(this, CameraActivity.class);
							retakeIntent.putExtra("FIELD_ID", extraFieldName);
							retakeIntent.putExtra("DEFAULT_CAMERA", zcUserInput.getDefaultCamera());
							retakeIntent.putExtra("COMPONENT_DISP_NAME", zcField.getDisplayName());
							retakeIntent.putExtra("IS_CAMEAR_SWITCHING_ALLOWED",  zcUserInput.isCameraSwitchAllowed());
							retakeIntent.putExtra("IS_IMG_FROM_GALLERY_ALLOWED",  zcUserInput.isImageFromGalleryAllowed());
							retakeIntent.putExtra("IS_SELF_TIMER_ENABLED",  zcUserInput.isTimerEnabled());
							retakeIntent.putExtra("IS_ONLOAD_CALL", false);
							startActivityForResult(retakeIntent, CAMERA_ACTIVITY_IMAGE_VIEWER);
						} else {
							// Accepting the preview shows the bitmap parked under the
							// "CapturedImage" key before the preview started.
							bitmap = (Bitmap) MobileUtil.getUserObject("CapturedImage" + recordValue.getField().getFieldName());
							imgViewer.setImageBitmap(bitmap);	
						}
					}
				}
			}
			break;

		case CAMERA_PIC_REQUEST_IMAGE_VIEWER:
			if (resultCode == RESULT_OK) {
				isCancelBtnRequired = true;
				this.supportInvalidateOptionsMenu();
				// Same file the system capture intent was told to write.
				File f = new File(Environment.getExternalStorageDirectory() + File.separator + "image.jpg");
				bitmap = MobileUtil.decodeBitmapFromFile(f.getAbsolutePath(), 900, 900);
				ExifInterface ei;
				try {
					ei = new ExifInterface(f.getAbsolutePath());
					int orientation = ei.getAttributeInt(
							ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
					switch(orientation) {
					case ExifInterface.ORIENTATION_ROTATE_90:
						Matrix matrix = new Matrix();
						matrix.postRotate(90);
						bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
						break;
					case ExifInterface.ORIENTATION_ROTATE_180:
						Matrix matrix180 = new Matrix();
						matrix180.postRotate(180);
						bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix180, true);
						break;
					case ExifInterface.ORIENTATION_ROTATE_270:
						Matrix matrix270 = new Matrix();
						matrix270.postRotate(270);
						bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix270, true);
						break;
					}
				} catch (IOException e) {
					// If the EXIF read fails, the decoded bitmap is still shown unrotated.
					e.printStackTrace();
				}		
				imgViewer.setImageBitmap(bitmap);			
			}			
			break;
		}
	}
	
	/**
	 * Inverse of dpToPx with the same xdpi/160 scale, e.g. 340px at xdpi 320 gives 170dp.
	 */
	private int pxToDp(int px) {
		DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
		int dp = Math.round(px	/ (displayMetrics.xdpi / DisplayMetrics.DENSITY_DEFAULT));
		return dp;
	}

	/**
	 * Scales by the horizontal physical dpi over 160 rather than the density bucket, e.g. 170dp at
	 * xdpi 480 gives 510px.
	 */
	public int dpToPx(int dp) {
		DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
		int px = Math.round(dp	* (displayMetrics.xdpi / DisplayMetrics.DENSITY_DEFAULT));
		return px;
	}
	
	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		updateSizeInfo();
	}

	private void updateSizeInfo() {
		RelativeLayout parentLayout = (RelativeLayout) findViewById(R.id.imageViewActivityParent);
		height = parentLayout.getHeight();

	}

	/**
	 * Looks up the platform's status_bar_height dimen by name and returns 0 when that resource is
	 * absent.
	 */
	private int getStatusBarHeight() {
		  int result = 0;
		  int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");
		  if (resourceId > 0) {
		      result = getResources().getDimensionPixelSize(resourceId);
		  }
		  return result;
		}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
		int stausBarHeight = getStatusBarHeight();
		int heightInPixel = displayMetrics.heightPixels;
		int pxOfActionBarAndButtonLayout = dpToPx(170);
		imgViewer.setMaxHeight(heightInPixel -  (pxOfActionBarAndButtonLayout + stausBarHeight));
	}
}
