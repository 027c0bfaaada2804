package com.zoho.creator.customerportal;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.Html;
import android.text.InputType;
import android.text.Spanned;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.zoho.creator.jframework.ExternalField;
import com.zoho.creator.jframework.FieldType;
import com.zoho.creator.jframework.ZCChoice;
import com.zoho.creator.jframework.ZCField;
import com.zoho.creator.jframework.ZCRecord;
import com.zoho.creator.jframework.ZCRecordValue;
import com.zoho.creator.jframework.ZCUserInput;
import com.zoho.creator.jframework.ZOHOCreator;

import java.io.File;
import java.util.HashMap;
import java.util.List;

/**
 * Builds and holds the on-screen view for one ZCField inside a FormActivity. Picker and capture
 * screens are started from the activity, and their results return there by request code.
 */
public class ZCFieldLayout extends LinearLayout{

	public static boolean isImageField  = false;
	public static  boolean gettingChoices  = true;
	
	

	private ZCField zcField = null;

	private FormActivity formActivity = null;

	private ImageView[] tickArray = null;

	private float scale;

	Display display = null;

	private float alphaDisable = 0.2f;
	private float alphaEnable = 1.0f;

	private String textString;
	private AlphaAnimation alpha;

	/**
	 * Set true only when a scan input has manual entry disabled, and read by the final enable
	 * pass.
	 */
	private boolean isManualEntryEnabled =  false;

	private boolean isUpdateEnabled = true;
	
	ZCRecordValue recValue = null;

	/**
	 * Gates the image viewer and the signature screen; while false, those clicks do nothing.
	 */
	private boolean isImageObtained =true;
	

	/**
	 * A new popup is created on each prefix click and is dismissed when an item is picked.
	 */
	private PopupWindow popupWindow = null;
	
	private String mCurrentPhotoPath;
	
	private Context context;
	
	public ZCField getZcField() {
		return zcField;
	}

	/**
	 * The context must be a FormActivity, since it is cast here. No views are built until
	 * constructLayout is called.
	 */
	public ZCFieldLayout(Context context, ZCField zcField) {
		super(context);
		this.context =context;
		formActivity = (FormActivity) context;
		this.zcField = zcField;
	}
	

	/**
	 * This method would construct the layout for the field based on the field type. 
	 */
	public void constructLayout() {
		
		final LayoutInflater inflater = formActivity.getLayoutInflater();

		// Density for dp-to-px conversions. (int)(35 * scale + 0.5f) rounds to the nearest pixel,
		// giving 105 at density 3.0.
		scale = getContext().getResources().getDisplayMetrics().density;

		display = ((FormActivity) context).getWindowManager().getDefaultDisplay();

		recValue = zcField.getRecordValue();

		// Choice fields keep their values as choices, so textString is read only for other types
		// and is used when filling text-like fields.
		if (!FieldType.isChoiceField(zcField.getType())) {
			textString = recValue.getValue();
		}

		this.setOrientation(LinearLayout.VERTICAL);

		FieldType fieldType = zcField.getType();

		// Being focusable in touch mode lets this layout take focus away from its edit texts,
		// which the Done handler below relies on.
		this.setClickable(true);
		this.setFocusable(true);
		this.setFocusableInTouchMode(true);

		// Duration 0 with fillAfter makes startAnimation an immediate, lasting dim to 20% opacity,
		// and clearAnimation undoes it. One instance is shared by every view it is started on. It
		// changes only appearance, so each use is paired with setEnabled(false).
		alpha = new AlphaAnimation(1.0f, 0.2f);
		alpha.setDuration(0); // Make animation instant
		alpha.setFillAfter(true);

		View v;
		switch (fieldType) {
		case NOTES: {
			v = inflater.inflate(R.layout.layout_for_notes, null);
			LinearLayout fieldLinearlayout = (LinearLayout) v.findViewById(R.id.linearlayoutForNotes);
			WebView webview = (WebView) v.findViewById(R.id.webViewForNoteField);
			// The record value is inserted into the page as HTML markup. A null value becomes the
			// text "null" through string concatenation.
			String head1 = "<head><style>@font-face {font-family: 'normal';src: url('file:///android_asset/proximanova/ProximaNova-Regular.otf');}body {font-family: 'normal';}</style></head>";
			String text = "<html>" + head1 + "<body style=\"font-family: normal\">" + recValue.getValue()
					+ "</body></html>";
			webview.loadDataWithBaseURL(null, text, "text/html", "utf-8", null);
			// Colour 0 is fully transparent, so the form background shows through the notes.
			webview.setBackgroundColor(0);
			webview.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
			this.addView(fieldLinearlayout, idleLinearlayoutParams());
			break;
		}
		case IMAGE: {
			int imageType = zcField.getImageType();
			LinearLayout fieldLinearlayout;
			// Image type 1 is edited as a plain single-line text value. Every other type gets the
			// upload layout below.
			if (imageType == 1) {
				v = inflater.inflate(R.layout.layout_for_singleline, null);
				fieldLinearlayout = (LinearLayout) v.findViewById(R.id.linearlayoutForSingleLine);
				ProximaNovaTextView fieldDisplayName = (ProximaNovaTextView) v.findViewById(R.id.editTextFieldDispName);
				fieldDisplayName.setBackgroundDrawable(null);
				String dispName = zcField.getDisplayName();
				if (zcField.isRequired() == true) {
					// Display names go through Html.fromHtml, so the asterisk tag renders as a
					// coloured marker, and any markup in the name is rendered too.
					dispName = dispName + "<font color=#ea3030> *</font>";
				}
				fieldDisplayName.setText(Html.fromHtml(dispName));
				ProximaNovaEditText edittextValue = (ProximaNovaEditText) v.findViewById(R.id.editTextFieldValue);
				edittextValue.setTag(zcField);
				if (recValue.getValue() != null) {
					edittextValue.setText(recValue.getValue());
				}
				setFieldProperties(edittextValue);
				edittextValue.setInputType(InputType.TYPE_CLASS_TEXT);
			} else {
				v = inflater.inflate(R.layout.layout_for_image_field, null);
				fieldLinearlayout = (LinearLayout) v.findViewById(R.id.linearlayoutForImageField);
				ProximaNovaTextView fieldDisplayName = (ProximaNovaTextView) v.findViewById(R.id.textViewFieldDispNameImageField);
				final RelativeLayout removeLinkButton = (RelativeLayout) v.findViewById(R.id.layoutForRemoveLink);
				final RelativeLayout containerLinkEditTextField = (RelativeLayout) v
						.findViewById(R.id.containerLinkEditText);
				final ProximaNovaEditText linkEditText = (ProximaNovaEditText) v.findViewById(R.id.linkEditText);
				fieldDisplayName.setSingleLine(true);
				fieldDisplayName.setBackgroundDrawable(null);
				String dispName = zcField.getDisplayName();
				if (zcField.isRequired() == true) {
					dispName = dispName + "<font color=#ea3030> *</font>";
				}
				fieldDisplayName.setText(Html.fromHtml(dispName));
				View viewForExtraSpaceForImageUpload = (View) v.findViewById(R.id.viewForExtraSpaceFP);
				viewForExtraSpaceForImageUpload.setVisibility(View.INVISIBLE);
				final LinearLayout conatinerFieldValuesFormImageUpload = (LinearLayout) v
						.findViewById(R.id.conatinerForImageField);
				final RelativeLayout layoutForImageAndImageUpload = (RelativeLayout) v
						.findViewById(R.id.layoutForImageField);
				final LinearLayout linLayoutGalleryCamera = (LinearLayout) v.findViewById(R.id.innerContainerImageField);
				final RelativeLayout galleryLayout = (RelativeLayout) v.findViewById(R.id.relLayoutGallery);
				final RelativeLayout cameraLayout = (RelativeLayout) v.findViewById(R.id.relLayoutCamera);
				final RelativeLayout imageLinkLayout = (RelativeLayout) v.findViewById(R.id.relLayoutLink);
				final LinearLayout containerForImageLinkLayouts = (LinearLayout) v.findViewById(R.id.containerForImageLinkLayouts);
				RelativeLayout removeImgLayout = (RelativeLayout) v.findViewById(R.id.relLayoutRemovePhoto);
				final RelativeLayout imageLayout = (RelativeLayout) v.findViewById(R.id.relLayoutImageUploadedIndicator);
				final LinearLayout containerAfterImageUpload = (LinearLayout) v
						.findViewById(R.id.innerContainerAfterImageUpload);
				ProximaNovaTextView removeImageTxtView = (ProximaNovaTextView) v.findViewById(R.id.textViewRemoveImage);
				removeImageTxtView.setTextStyle(ProximaNovaTextStyle.NORMAL);
				ProximaNovaTextView textViewGalleryForimageField = (ProximaNovaTextView) v
						.findViewById(R.id.txtViewGallery);
				textViewGalleryForimageField.setTextStyle(ProximaNovaTextStyle.NORMAL);
				ProximaNovaTextView textViewCameraForimageField = (ProximaNovaTextView) v.findViewById(R.id.txtViewCamera);
				textViewCameraForimageField.setTextStyle(ProximaNovaTextStyle.NORMAL);
				RelativeLayout galleryContentLayout = (RelativeLayout) v.findViewById(R.id.containerTextAndImgGallery);
				RelativeLayout cameraContentLayout = (RelativeLayout) v.findViewById(R.id.containerTextAndImgCamera);
				RelativeLayout linkContentLayout = (RelativeLayout) v.findViewById(R.id.containerTextAndImageLink);
				
				DisplayMetrics metrics = formActivity.getResources().getDisplayMetrics();
				int displayWidth = metrics.widthPixels;
				int padding = MobileUtil.dpToPx(36, formActivity);
				// Centres the content of the gallery, camera and link rows. If dpToPx(36) gives
				// 108 at density 3.0 on a 1080 px screen, the margin is (1080 - 108) / 2 - 105 =
				// 486 - 105 = 381 px.
				int margin = ((displayWidth - padding) / 2) - (int) (35 * scale + 0.5f);

				RelativeLayout.LayoutParams relativeParams = (RelativeLayout.LayoutParams) galleryContentLayout
						.getLayoutParams();
				relativeParams.setMargins(margin, 0, 0, 0);
				galleryContentLayout.setLayoutParams(relativeParams);
				RelativeLayout.LayoutParams relativeParams1 = (RelativeLayout.LayoutParams) cameraContentLayout
						.getLayoutParams();
				relativeParams1.setMargins(margin, 0, 0, 0);
				cameraContentLayout.setLayoutParams(relativeParams1);
				RelativeLayout.LayoutParams relativeParams2 = (RelativeLayout.LayoutParams) linkContentLayout
						.getLayoutParams();
				relativeParams2.setMargins(margin, 0, 0, 0);
				linkContentLayout.setLayoutParams(relativeParams2);

				
				layoutForImageAndImageUpload.setBackgroundDrawable(null);
				formActivity.getBitMapHashMap();
				// Type 2 hides the link option. Type 3 adds it. Other types leave the layout's own
				// visibility.
				if (imageType == 2) {// Normal only upload
					imageLinkLayout.setVisibility(View.GONE);
					containerForImageLinkLayouts.setVisibility(View.GONE);
				} else if (imageType == 3) { // Link
					imageLinkLayout.setVisibility(View.VISIBLE);
					setFieldProperties(linkEditText);
					imageLinkLayout.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View view) {
							containerForImageLinkLayouts.setVisibility(View.VISIBLE);
							// The container is the screen width less 95dp and the edit text is the
							// screen width less 145dp, each dp value rounded with +0.5f. At 1080
							// px and density 3.0 that gives 1080 - 285 = 795 px and 1080 - 435 =
							// 645 px.
							int width = display.getWidth();
							int pLt = containerLinkEditTextField.getPaddingLeft();
							int pRt = containerLinkEditTextField.getPaddingRight();
							int pTp = containerLinkEditTextField.getPaddingTop();
							int pBm = containerLinkEditTextField.getPaddingBottom();
							RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(width
									- (int) (95 * scale + 0.5f), RelativeLayout.LayoutParams.WRAP_CONTENT);
							containerLinkEditTextField.setLayoutParams(layoutParams);
							containerLinkEditTextField.setPadding(pLt, pTp, pRt, pBm);
							linkEditText.setWidth(width - (int) (145 * scale + 0.5f));
							// Camera and gallery are dimmed and disabled so that a link and an
							// upload cannot be chosen together. The remove-link button below
							// reverses both steps.
							cameraLayout.startAnimation(alpha);
							galleryLayout.startAnimation(alpha);
							cameraLayout.setEnabled(false);
							galleryLayout.setEnabled(false);
						}
					});
					removeLinkButton.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View v) {
							containerForImageLinkLayouts.setVisibility(View.GONE);
							linkEditText.setText("");
							// Clearing the link also clears the record value, so it no longer
							// holds the removed link.
							recValue.setValue(null);
							cameraLayout.clearAnimation();
							galleryLayout.clearAnimation();
							cameraLayout.setEnabled(true);
							galleryLayout.setEnabled(true);
						}
					});
				}

				galleryLayout.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						MobileUtil.setUserObject("CAMERA_FIELD", recValue);
						Intent i = new Intent(Intent.ACTION_PICK, android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
						formActivity.startActivityForResult(i, 6);
					}
				});
				final ZCUserInput zcUserInput = zcField.getZCUserInput();
				// With a configured user input, gallery access follows zcUserInput and the camera
				// opens CameraActivity with its settings.
				if (MobileUtil.isImageFieldZCUserInputConfigured(zcUserInput)) {// is ZCUserInputConfigured
					isUpdateEnabled = false;
					conatinerFieldValuesFormImageUpload.setMinimumHeight(0);
					linLayoutGalleryCamera.setMinimumHeight(0);
					if (zcUserInput.isImageFromGalleryAllowed()) {
						galleryLayout.setVisibility(View.VISIBLE);
					} else {
						galleryLayout.setVisibility(View.GONE);
					}
					String value = recValue.getDisplayValue();
					if (recValue.getFileValue() != null) {

						Bitmap bitMap = null;
						// A file value that is not a Bitmap throws here and is caught, leaving the
						// field in its pick state.
						try {
							bitMap = (Bitmap) recValue.getFileValue();
						} catch (Exception e) {
							e.printStackTrace();
						}

						if (bitMap != null) {
							// findViewById also matches the view it is called on, so this is the
							// same view as layoutForImageAndImageUpload. The bitmap tagged here is
							// the one the viewer click reads back with getTag.
							RelativeLayout layoutForImageUpload = (RelativeLayout) layoutForImageAndImageUpload
									.findViewById(R.id.layoutForImageField);
							layoutForImageUpload.setTag(bitMap);
							linLayoutGalleryCamera.setVisibility(View.GONE);
							containerAfterImageUpload.setVisibility(View.VISIBLE);
							ImageView imageViewAfterImageUpload = (ImageView) v
									.findViewById(R.id.imageViewAfterImageUpload);
							imageViewAfterImageUpload.setImageBitmap(bitMap);
						}
					} else if (value != null && value.length() != 0) {

						// A value starting with "http" goes into the link box only when there is
						// no network. When the network is available, or for any other value, the
						// image is downloaded and shown as an uploaded image instead.
						if (!MobileUtil.isNetworkAvailable(formActivity) && value.startsWith("http")) {// link
							
							containerForImageLinkLayouts.setVisibility(View.VISIBLE);
							int width = display.getWidth();
							int pLt = containerLinkEditTextField.getPaddingLeft();
							int pRt = containerLinkEditTextField.getPaddingRight();
							int pTp = containerLinkEditTextField.getPaddingTop();
							int pBm = containerLinkEditTextField.getPaddingBottom();
							RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(width
									- (int) (95 * scale + 0.5f), RelativeLayout.LayoutParams.WRAP_CONTENT);
							containerLinkEditTextField.setLayoutParams(layoutParams);
							containerLinkEditTextField.setPadding(pLt, pTp, pRt, pBm);
							linkEditText.setWidth(width - (int) (145 * scale + 0.5f));
							linkEditText.setText(value);
							cameraLayout.startAnimation(alpha);
							galleryLayout.startAnimation(alpha);
							cameraLayout.setEnabled(false);
							galleryLayout.setEnabled(false);
						} else {
							ProgressBar progressBarImageViewAfterImageUpload = (ProgressBar) v
									.findViewById(R.id.progressBarImageViewAfterImageUpload);
							ImageView imageViewAfterImageUpload = (ImageView) v
									.findViewById(R.id.imageViewAfterImageUpload);
							linLayoutGalleryCamera.setVisibility(View.GONE);
							containerAfterImageUpload.setVisibility(View.VISIBLE);
							BitmapDownloaderTask imgTask = (BitmapDownloaderTask) new BitmapDownloaderTask(recValue,
									zcField, v, progressBarImageViewAfterImageUpload, imageViewAfterImageUpload, value)
									.execute();
						}
					}

					// An image captured on load is stored under "ON_LOAD_CAPTURED_IMAGE_" plus the
					// field name. It replaces whatever was shown and marks the value as uploaded.
					if (zcUserInput.isShowOnLoad()) {
						Bitmap bitmap = (Bitmap) MobileUtil.getUserObject("ON_LOAD_CAPTURED_IMAGE_"
								+ zcField.getFieldName());
						if (bitmap != null) {
							recValue.setFileUploaded(true);
							recValue.setFileValue(bitmap);
							layoutForImageAndImageUpload.setTag(bitmap);
							linLayoutGalleryCamera.setVisibility(View.GONE);
							containerAfterImageUpload.setVisibility(View.VISIBLE);
							ImageView imageViewAfterImageUpload = (ImageView) v
									.findViewById(R.id.imageViewAfterImageUpload);
							imageViewAfterImageUpload.setImageBitmap(bitmap);
						}
					}

					cameraLayout.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View v) {
							// The record value is stored under both "CAMERA_FIELD" and the field
							// name before CameraActivity starts.
							MobileUtil.setUserObject("CAMERA_FIELD", recValue);
							MobileUtil.setUserObject(zcField.getFieldName(), recValue);
							Intent intent = new Intent(formActivity, CameraActivity.class);
							intent.putExtra("FIELD_ID", zcField.getFieldName());
							if (zcUserInput != null) {
								intent.putExtra("DEFAULT_CAMERA", zcUserInput.getDefaultCamera());
								intent.putExtra("COMPONENT_DISP_NAME", zcField.getDisplayName());
								intent.putExtra("IS_CAMEAR_SWITCHING_ALLOWED", zcUserInput.isCameraSwitchAllowed());
								intent.putExtra("IS_IMG_FROM_GALLERY_ALLOWED", zcUserInput.isImageFromGalleryAllowed());
								intent.putExtra("IS_SELF_TIMER_ENABLED", zcUserInput.isTimerEnabled());
							}
							formActivity.startActivityForResult(intent, 24);
						}
					});

					imageLayout.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View v) {
							if (isImageObtained) {
								Intent i = new Intent(formActivity, ImageViewerForFileUploadActivity.class);
								i.putExtra("ZCFIELD_DISPLAY_NAME", zcField.getDisplayName());
								i.putExtra("IS_CANCEL_REQUIRED", false);
								// The viewer gets whatever bitmap is tagged, which is null if none
								// was set.
								Bitmap bmp = (Bitmap) layoutForImageAndImageUpload.getTag();
								MobileUtil.setUserObject("FORMACTIVITY", formActivity);
								MobileUtil.setUserObject("CAMERA_FIELD", recValue);
								MobileUtil.setUserObject("BITMAPIMAGE", bmp);
								formActivity.startActivityForResult(i, 12);
							}
						}
					});

				} else {

					// Without a configured user input, the gallery is always shown and the camera
					// uses the system capture intent.
					isUpdateEnabled =  true;
				
					galleryLayout.setVisibility(View.VISIBLE);

					String value = recValue.getDisplayValue();
					if (recValue.getFileValue() != null) {

						Bitmap bitMap = null;
						try {
							bitMap = (Bitmap) recValue.getFileValue();
						} catch (Exception e) {
							e.printStackTrace();
						}

						if (bitMap != null) {
							linLayoutGalleryCamera.setVisibility(View.GONE);
							containerAfterImageUpload.setVisibility(View.VISIBLE);
							RelativeLayout layoutForImageUpload = (RelativeLayout) layoutForImageAndImageUpload
									.findViewById(R.id.layoutForImageField);
							layoutForImageUpload.setTag(bitMap);
							ImageView imageViewAfterImageUpload = (ImageView) v
									.findViewById(R.id.imageViewAfterImageUpload);
							imageViewAfterImageUpload.setImageBitmap(bitMap);
						}
					} else if (value != null && value.length() != 0) {
						if (!MobileUtil.isNetworkAvailable(formActivity) && value.startsWith("http")) {// link
							
							containerForImageLinkLayouts.setVisibility(View.VISIBLE);
							int width = display.getWidth();
							int pLt = containerLinkEditTextField.getPaddingLeft();
							int pRt = containerLinkEditTextField.getPaddingRight();
							int pTp = containerLinkEditTextField.getPaddingTop();
							int pBm = containerLinkEditTextField.getPaddingBottom();
							RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(width
									- (int) (95 * scale + 0.5f), RelativeLayout.LayoutParams.WRAP_CONTENT);
							containerLinkEditTextField.setLayoutParams(layoutParams);
							containerLinkEditTextField.setPadding(pLt, pTp, pRt, pBm);
							linkEditText.setWidth(width - (int) (145 * scale + 0.5f));
							linkEditText.setText(value);
							cameraLayout.startAnimation(alpha);
							galleryLayout.startAnimation(alpha);
							cameraLayout.setEnabled(false);
							galleryLayout.setEnabled(false);
						} else {
							ProgressBar progressBarImageViewAfterImageUpload = (ProgressBar) v
									.findViewById(R.id.progressBarImageViewAfterImageUpload);
							ImageView imageViewAfterImageUpload = (ImageView) v
									.findViewById(R.id.imageViewAfterImageUpload);
							linLayoutGalleryCamera.setVisibility(View.GONE);
							containerAfterImageUpload.setVisibility(View.VISIBLE);
							BitmapDownloaderTask imgTask = (BitmapDownloaderTask) new BitmapDownloaderTask(recValue,
									zcField, v, progressBarImageViewAfterImageUpload, imageViewAfterImageUpload, value)
									.execute();
						}
					}

					cameraLayout.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View v) {

							MobileUtil.setUserObject("CAMERA_FIELD", recValue);
							Intent intent = new Intent("android.media.action.IMAGE_CAPTURE");
							// Every capture is written to the same image.jpg in external storage,
							// replacing the previous one.
							intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(Environment.getExternalStorageDirectory()
									+ File.separator + "image.jpg")));
							formActivity.startActivityForResult(intent, 5);

						}
					});
					
					imageLayout.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View v) {
							if (isImageObtained) {
								Intent i = new Intent(formActivity, ImageViewerForFileUploadActivity.class);
								i.putExtra("ZCFIELD_DISPLAY_NAME", zcField.getDisplayName());
								i.putExtra("IS_CANCEL_REQUIRED", false);
								Bitmap bmp = (Bitmap) layoutForImageAndImageUpload.getTag();
								MobileUtil.setUserObject("FORMACTIVITY", formActivity);
								MobileUtil.setUserObject("CAMERA_FIELD", recValue);
								MobileUtil.setUserObject("BITMAPIMAGE", bmp);
								formActivity.startActivityForResult(i, 12);
							}
						}
					});
				}
				removeImgLayout.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						// Removal sets the uploaded flag together with null file fields, and it
						// hides no picker options unless zcUserInput forbids the gallery.
						recValue.setFileUploaded(true);
						containerAfterImageUpload.setVisibility(View.GONE);
						linLayoutGalleryCamera.setVisibility(View.VISIBLE);
						cameraLayout.setVisibility(View.VISIBLE);
						recValue.setFileName(null);
						recValue.setFileValue(null);
						recValue.setFileValueId("");
						recValue.setValue(null);
						conatinerFieldValuesFormImageUpload.setMinimumHeight(0);
						linLayoutGalleryCamera.setMinimumHeight(0);
						if (zcUserInput != null) {
							if (zcUserInput.isImageFromGalleryAllowed()) {
								galleryLayout.setVisibility(View.VISIBLE);
							} else {
								galleryLayout.setVisibility(View.GONE);
							}
						} else {
							galleryLayout.setVisibility(View.VISIBLE);
						}
					}
				});
			}
			this.addView(fieldLinearlayout, idleLinearlayoutParams());
			break;
		}
		case FILE_UPLOAD: {
			v = inflater.inflate(R.layout.layout_for_file_upload, null);
			LinearLayout fieldLinearlayout = (LinearLayout) v.findViewById(R.id.linearlayoutForFileUpload);
			ProximaNovaTextView fieldDisplayName = (ProximaNovaTextView) v
			.findViewById(R.id.textViewFieldDispNameFormBuildFileUpload);
			fieldDisplayName.setSingleLine(true);
			fieldDisplayName.setBackgroundDrawable(null);
			String dispName = zcField.getDisplayName();
			if (zcField.isRequired() == true) {
				dispName = dispName + "<font color=#ea3030> *</font>";
			}
			fieldDisplayName.setText(Html.fromHtml(dispName));
			View viewForExtraSpaceForImageUploadEditForm = (View) v.findViewById(R.id.viewForExtraSpaceFP);
			viewForExtraSpaceForImageUploadEditForm.setVisibility(View.INVISIBLE);
			final RelativeLayout layoutForImageAndFileUpload = (RelativeLayout) v
					.findViewById(R.id.layoutForImageAndFileUpload);
			final LinearLayout FileUploadAndCamLayout = (LinearLayout) v.findViewById(R.id.innerContainerFileUpload);
			final RelativeLayout fileUploadLayout = (RelativeLayout) v.findViewById(R.id.relLayoutGalleryOrFileUpload);
			final RelativeLayout cameraLayout = (RelativeLayout) v.findViewById(R.id.relLayoutCamera);
			RelativeLayout removeImgLayout = (RelativeLayout) v.findViewById(R.id.relLayoutRemovePhoto);
			RelativeLayout layout = (RelativeLayout) v.findViewById(R.id.relLayoutFileUploadedIndicator);
			final LinearLayout afterFPContainerLay = (LinearLayout) v.findViewById(R.id.innerContainerAfterFileUploaded);
			final ProximaNovaTextView txtViewAfterFileUploaded = (ProximaNovaTextView) v
					.findViewById(R.id.txtViewAfterFileUploaded);
			final RelativeLayout containerTextAfterFileUploaded = (RelativeLayout) v
					.findViewById(R.id.containerTextAfterFileUploaded);
			ProximaNovaTextView textViewGalleryOrFileUpload = (ProximaNovaTextView) v
					.findViewById(R.id.txtViewGalleryOrFileUpload);
			textViewGalleryOrFileUpload.setText(getContext().getResources().getString(R.string.file_upload));
			final RelativeLayout imageViewAfterFileUploadContainer = (RelativeLayout) v
					.findViewById(R.id.containerImageViewAfterFileUploaded);
			ImageView imgGalleryOrFileUpload = (ImageView) v.findViewById(R.id.imgGalleryOrFileUpload);
			imgGalleryOrFileUpload.setBackgroundDrawable(null);
			imgGalleryOrFileUpload.setImageResource(R.drawable.ic_upload);
			layoutForImageAndFileUpload.setBackgroundDrawable(null);
			String fileName = recValue.getFileName();
			HashMap<String, Bitmap> bitmapHashMap = formActivity.getBitMapHashMap();
			final ProgressBar bar = (ProgressBar) v.findViewById(R.id.progressBarImageViewAfterFileUpload);
			zcField.getRecordValue().getDisplayValue();
			// Bitmaps held by the activity are keyed by field name. The first key equal to this
			// field's name is used and the loop stops there.
			if (bitmapHashMap != null) {
				for (String key : bitmapHashMap.keySet()) {
					if (zcField.getFieldName().equals(key)) {
						recValue.setFileUploadImageType(true);
						Bitmap bmp = bitmapHashMap.get(key);
						zcField.getRecordValue().setFileValue(bmp);
						FileUploadAndCamLayout.setVisibility(View.GONE);
						afterFPContainerLay.setVisibility(View.VISIBLE);
						imageViewAfterFileUploadContainer.setVisibility(View.VISIBLE);
						ImageView afterFileUploadImageView = (ImageView) v.findViewById(R.id.imageViewAfterFileUpload);
						afterFileUploadImageView.setImageBitmap(bmp);
						layoutForImageAndFileUpload.setTag(bmp);
						if(formActivity.isSubFormOnloadInputScan()){ 
							formActivity.checkAndCallOnUserInput(zcField);
						}
						break;
					}
				}
			}

			// A bitmap found in the map above marks the value as an image type, which skips this
			// branch, so an image preview and a file name are not both shown on load.
			if (fileName != null && !recValue.isFileUploadImageType()) {
				// Keeps the text after the first underscore. "12345_report.pdf" becomes
				// "report.pdf" and "a_b.c_d" becomes "b.c_d". A name with no underscore is kept
				// whole, because indexOf gives -1 and the substring then starts at 0. The
				// shortened name is written back into the record value.
				fileName = fileName.substring(fileName.indexOf("_") + 1);
				recValue.setFileName(fileName);
				FileUploadAndCamLayout.setVisibility(View.GONE);
				afterFPContainerLay.setVisibility(View.VISIBLE);
				imageViewAfterFileUploadContainer.setVisibility(View.GONE);
				containerTextAfterFileUploaded.setVisibility(View.VISIBLE);
				txtViewAfterFileUploaded.setText(fileName);
				if(formActivity.isSubFormOnloadInputScan()){ 
					formActivity.checkAndCallOnUserInput(zcField);
				}
			}

			fileUploadLayout.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					MobileUtil.setUserObject("UPLOADFILE",recValue);
					Intent i = new Intent(Intent.ACTION_GET_CONTENT);
					// Any MIME type may be picked, through a chooser, with result code 15.
					i.setType("*/*");
					formActivity.startActivityForResult(Intent.createChooser(i, "Pick a file"), 15);
				}
			});

			cameraLayout.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					// A camera capture marks the value as an image type before the capture starts.
					// Removal resets it to false.
					recValue.setFileUploadImageType(true);
					MobileUtil.setUserObject("CAMERA_FIELD", recValue);
					Intent intent = new Intent("android.media.action.IMAGE_CAPTURE");
					intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(Environment.getExternalStorageDirectory()
							+ File.separator + "image.jpg")));
					formActivity.startActivityForResult(intent, 5);
				}
			});

			removeImgLayout.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					recValue.setFileUploadImageType(false);
					afterFPContainerLay.setVisibility(View.GONE);
					FileUploadAndCamLayout.setVisibility(View.VISIBLE);
					fileUploadLayout.setVisibility(View.VISIBLE);
					cameraLayout.setVisibility(View.VISIBLE);
					txtViewAfterFileUploaded.setText("");
					containerTextAfterFileUploaded.setVisibility(View.GONE);
					recValue.setFileName(null);
					recValue.setFileUploaded(true);
					recValue.setFileValue(null);
					recValue.setValue(null); // file uploaded is null
					recValue.setFileValueId(null);
					// Removing a file fires on-user-input right away, which image removal does not
					// do.
					formActivity.checkAndCallOnUserInput(zcField);
				}
			});

			imageViewAfterFileUploadContainer.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent i = new Intent(formActivity, ImageViewerForFileUploadActivity.class);
					i.putExtra("ZCFIELD_DISPLAY_NAME", zcField.getDisplayName());
					i.putExtra("IS_CANCEL_REQUIRED", false);
					Bitmap bmp = (Bitmap) layoutForImageAndFileUpload.getTag();
					MobileUtil.setUserObject("FORMACTIVITY", formActivity);
					MobileUtil.setUserObject("CAMERA_FIELD", recValue);
					MobileUtil.setUserObject("BITMAPIMAGE", bmp);
					formActivity.startActivityForResult(i, 12);
				}
			});
			this.addView(fieldLinearlayout, idleLinearlayoutParams());
			break;
		}
		case SIGNATURE: {
			v = inflater.inflate(R.layout.layout_for_signature, null);
			LinearLayout fieldLinearlayout = (LinearLayout) v.findViewById(R.id.linearlayoutForSignature);
			fieldLinearlayout.setBackgroundDrawable(null);
			final RelativeLayout imageContainerRelLayout = (RelativeLayout) v.findViewById(R.id.imgContainerSignature);
			final RelativeLayout imageinnerLayout = (RelativeLayout) v.findViewById(R.id.innerContainerImgSignature);
			final RelativeLayout textContainerLinLayout = (RelativeLayout) v.findViewById(R.id.layoutBeforeSignature);
			final LinearLayout uploadImgFromGalleryLayout = (LinearLayout) v
					.findViewById(R.id.uploadFromGalleryLayout);
			final ProgressBar progressBarImageViewSignature = (ProgressBar) v
					.findViewById(R.id.progressBarImageViewSignature);

			// The signature image is created in code and added at index 0, so it is drawn beneath
			// the inner layout's other children.
			final ImageView image = new ImageView(formActivity);
			image.setAdjustViewBounds(true);
			RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.WRAP_CONTENT,
					RelativeLayout.LayoutParams.WRAP_CONTENT);
			layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT, -1);
			image.setLayoutParams(layoutParams);

			DisplayMetrics displaymetrics = new DisplayMetrics();
			formActivity.getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
			int heightPixels = displaymetrics.heightPixels;

			int screenwidth = displaymetrics.widthPixels;

			float px = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 36,
					getResources().getDisplayMetrics());
			// The box is the screen width less 36dp and a third of that in height. At 1080 px and
			// density 3.0 that is 1080 - 108 = 972 px wide and 324 px high.
			int sigviewWidth = screenwidth - (int) (px);

			int sigViewHeight = (sigviewWidth / 3);

			RelativeLayout.LayoutParams relparams = new RelativeLayout.LayoutParams(sigviewWidth, sigViewHeight);

			relparams.setMargins((int) (2 * scale + 0.5f), 0, (int) (2 * scale + 0.5f), 0);

			// Params passed to addView replace the image's own layout params, so the box gets
			// these sizes and 2dp side margins.
			imageinnerLayout.addView(image, 0, relparams);

			LinearLayout.LayoutParams layParams = new LinearLayout.LayoutParams(sigviewWidth,
					(int) (45 * scale + 0.5f));

			ProximaNovaTextView fieldDisplayNameSignature = (ProximaNovaTextView) v
					.findViewById(R.id.fieldDispNameFrmBuild);
			fieldDisplayNameSignature.setBackgroundDrawable(null);
			String dispName = zcField.getDisplayName();
			if (zcField.isRequired() == true) {
				dispName = dispName + "<font color=#ea3030> *</font>";
			}
			fieldDisplayNameSignature.setText(Html.fromHtml(dispName));
			final ProximaNovaTextView txtViewSignature = (ProximaNovaTextView) v.findViewById(R.id.txtViewSignature);
			ProximaNovaTextView txtViewUploadFromGallery = (ProximaNovaTextView) v
					.findViewById(R.id.txtViewUploadFromGallery);
			textContainerLinLayout.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {

					if (isImageObtained) {
						MobileUtil.setUserObject("SIGNATURERECVALUE", recValue);
						Intent intent = new Intent(formActivity, SignatureFieldActivity.class);
						intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
						formActivity.startActivityForResult(intent, 14);
					}
				}
			});

			// Gallery signatures use result code 18. Drawn signatures use 14. Both read the record
			// value stored under "SIGNATURERECVALUE".
			uploadImgFromGalleryLayout.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {

					MobileUtil.setUserObject("SIGNATURERECVALUE", recValue);
					Intent i = new Intent(Intent.ACTION_PICK, android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
					formActivity.startActivityForResult(i, 18);
				}
			});
			RelativeLayout removeImageLayout = (RelativeLayout) v.findViewById(R.id.relLayoutRemovePhoto);
			removeImageLayout.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					// Removal nulls every file field, and the null value marks the file as
					// removed, as the note below says.
					recValue.setFileUploaded(true);
					image.setImageBitmap(null);
					recValue.setFileValue(null);
					recValue.setValue(null); // to identify file removed
					recValue.setFileName(null);
					recValue.setFileValueId(null);
					textContainerLinLayout.setVisibility(View.VISIBLE);
					imageContainerRelLayout.setVisibility(View.GONE);

				}
			});
			formActivity.getBitMapHashMap();
			String value = zcField.getRecordValue().getDisplayValue(); // source for the image download
			// A bitmap already held by the record is preferred. Only without one is the display
			// value downloaded.
			if (recValue.getFileValue() != null) {
				image.setImageBitmap((Bitmap) recValue.getFileValue());
				textContainerLinLayout.setVisibility(View.GONE);
				imageContainerRelLayout.setVisibility(View.VISIBLE);
			} else if (value != null && value.length() != 0) {
				// downloadImage from the url
				textContainerLinLayout.setVisibility(View.GONE);
				imageContainerRelLayout.setVisibility(View.VISIBLE);
				BitmapDownloaderTask imgTask = (BitmapDownloaderTask) new BitmapDownloaderTask(recValue, zcField, v,
						progressBarImageViewSignature, image, value).execute();
			}

			
			this.addView(fieldLinearlayout, idleLinearlayoutParams());
			break;
		}
		case EXTERNAL_LINK:
		case SINGLE_LINE:
		case EMAIL:
		case NUMBER:
		case DECIMAL:
		case DATE:
		case DATE_TIME:
		case CURRENCY:
		case PERCENTAGE:
		case MULTI_LINE:
		case RICH_TEXT:
		case FORMULA: {
			v = inflater.inflate(R.layout.layout_for_singleline, null);
			LinearLayout fieldLinearlayout = (LinearLayout) v.findViewById(R.id.linearlayoutForSingleLine);
			ProximaNovaTextView fieldDisplayName = (ProximaNovaTextView) v.findViewById(R.id.editTextFieldDispName);
			fieldDisplayName.setBackgroundDrawable(null);
			String dispName = zcField.getDisplayName();
			if (zcField.isRequired() == true) {
				dispName = dispName + "<font color=#ea3030> *</font>";
			}			
			fieldDisplayName.setText(Html.fromHtml(dispName));
			
			RelativeLayout layoutForExtraIcon = (RelativeLayout) v.findViewById(R.id.layForExtraIcons);
			
			final ProximaNovaEditText edittextValue = (ProximaNovaEditText) v.findViewById(R.id.editTextFieldValue);
			edittextValue.setTag(zcField);
			edittextValue.setTextStyle(ProximaNovaTextStyle.NORMAL);

			// Date, date-time, currency and percentage fields get a side icon or unit label next
			// to the text.
			if (zcField.getType() == FieldType.DATE || zcField.getType() == FieldType.DATE_TIME
					|| zcField.getType() == FieldType.CURRENCY || zcField.getType() == FieldType.PERCENTAGE) {

				layoutForExtraIcon.setVisibility(RelativeLayout.VISIBLE);
				ImageView extraImg = (ImageView) v.findViewById(R.id.extraIconLiveFrm);

				int pL = edittextValue.getPaddingLeft();
				int pR = edittextValue.getPaddingRight();
				int pT = edittextValue.getPaddingTop();
				int pB = edittextValue.getPaddingBottom();
				// setBackgroundResource replaces the view's padding with the drawable's own, so
				// the padding read just above is put back right after.
				edittextValue.setBackgroundResource(R.drawable.bg_single_line_edittext);

				edittextValue.setPadding(pL, pT, pR, pB);

				extraImg.setVisibility(ImageView.VISIBLE);

				if (zcField.getType() == FieldType.DATE) {
					setFieldProperties(edittextValue);
					extraImg.setBackgroundResource(R.drawable.ic_date_picker);
					// Date fields cannot take focus, so no keyboard opens. A tap on the text or
					// the icon opens the picker, with a null start value when the text is empty.
					edittextValue.setCursorVisible(false);
					edittextValue.setFocusable(false);
					edittextValue.setClickable(false);

					OnClickListener listener = new OnClickListener() {

						@Override
						public void onClick(View arg0) {
							String dateString = edittextValue.getText().toString();
							if (dateString.length() > 0) {
								createDatePickerDialog(edittextValue, dateString);
							} else {
								createDatePickerDialog(edittextValue, null);
							}
						}
					};

					edittextValue.setOnClickListener(listener);
					layoutForExtraIcon.setOnClickListener(listener);
				} else if (zcField.getType() == FieldType.DATE_TIME) {
					setFieldProperties(edittextValue);
					extraImg.setBackgroundResource(R.drawable.ic_date_time);
					edittextValue.setCursorVisible(false);
					edittextValue.setFocusable(false);
					edittextValue.setClickable(false);

					OnClickListener listener = new OnClickListener() {

						@Override
						public void onClick(View arg0) {
							String dateString = edittextValue.getText().toString();
							if (dateString.length() > 0) {
								createDateAndTimePickerDialog(edittextValue, dateString);
							} else {
								createDateAndTimePickerDialog(edittextValue, null);
							}
						}
					};
					edittextValue.setOnClickListener(listener);
					layoutForExtraIcon.setOnClickListener(listener);
				}

				if (zcField.getType() == FieldType.CURRENCY || zcField.getType() == FieldType.PERCENTAGE) {
					setFieldProperties(edittextValue);
					edittextValue.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL
							| InputType.TYPE_NUMBER_FLAG_SIGNED);
					extraImg.setVisibility(View.GONE);
					TextView txtCurrency = (TextView) v.findViewById(R.id.txtViewCurrency);
					txtCurrency.setVisibility(View.VISIBLE);
					// Currency shows the field's currency type. Percentage shows a centred "%".
					if (zcField.getType() == FieldType.CURRENCY) {
						txtCurrency.setText(zcField.getCurrencyType());
					} else if (zcField.getType() == FieldType.PERCENTAGE) {
						txtCurrency.setGravity(Gravity.CENTER);
						txtCurrency.setText("%");
					}
				}
			}
			if (zcField.getType() == FieldType.SINGLE_LINE
					|| zcField.getType() == FieldType.EXTERNAL_LINK) {
				setFieldProperties(edittextValue);
				edittextValue.setInputType(InputType.TYPE_CLASS_TEXT
						| InputType.TYPE_TEXT_FLAG_CAP_SENTENCES);
			} else if (zcField.getType() == FieldType.EMAIL) {
				setFieldProperties(edittextValue);
				edittextValue.setInputType(InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
			} else if (zcField.getType() == FieldType.NUMBER) {
				setFieldProperties(edittextValue);
				edittextValue.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_SIGNED);
			} else if (zcField.getType() == FieldType.DECIMAL) {
				setFieldProperties(edittextValue);
				edittextValue.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL
						| InputType.TYPE_NUMBER_FLAG_SIGNED);
			} else if (zcField.getType() == FieldType.FORMULA) {
				setFieldProperties(edittextValue);
				// Formula values are computed, so the edit text is disabled.
				edittextValue.setEnabled(false);
			} else if (zcField.getType() == FieldType.MULTI_LINE || zcField.getType() == FieldType.RICH_TEXT) {
				edittextValue.setSingleLine(false);
				edittextValue.setInputType(InputType.TYPE_TEXT_FLAG_MULTI_LINE
						| InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_SENTENCES);

				// Multi-line and rich-text fields show six lines, with text at the top and the
				// left padding used on all four sides.
				edittextValue.setLines(6);
				edittextValue.setHorizontallyScrolling(false);

				edittextValue.setOverScrollMode(View.OVER_SCROLL_IF_CONTENT_SCROLLS);
				edittextValue.setLineSpacing(1.0f, 1.0f);
				edittextValue.clearFocus();

				int pL = edittextValue.getPaddingLeft();
				int pR = edittextValue.getPaddingRight();
				edittextValue.setPadding(pL, pL, pL, pL);

				edittextValue.setGravity(Gravity.TOP);
				edittextValue.setVerticalScrollBarEnabled(true);
				edittextValue.setOnTouchListener(new OnTouchListener() {

					@Override
					public boolean onTouch(View v, MotionEvent event) {
						edittextValue.setCursorVisible(true);
						// Let the edit text scroll its own content while it has focus
						v.getParent().requestDisallowInterceptTouchEvent(v.isFocused());
						// ACTION_UP hands touch interception back to the parent so the form can
						// scroll on the next gesture. Returning false keeps the normal edit text
						// touch handling.
						switch (event.getAction() & MotionEvent.ACTION_MASK) {
						case MotionEvent.ACTION_UP:
							v.getParent().requestDisallowInterceptTouchEvent(false);
							break;
						}
						edittextValue.setVerticalScrollBarEnabled(true);
						return false;
					}
				});

				// Touching anywhere else on this layout takes focus from the multi-line edit text
				// and lets the parent intercept touches again.
				this.setOnTouchListener(new OnTouchListener() {

					@Override
					public boolean onTouch(View arg0, MotionEvent arg1) {

						edittextValue.clearFocus();

						edittextValue.getParent().requestDisallowInterceptTouchEvent(false);
						return false;
					}
				});

				edittextValue.setOnFocusChangeListener(new OnFocusChangeListener() {

					@Override
					public void onFocusChange(View v, boolean hasFocus) {

						// Unless the back button caused this focus change, the extra view and the
						// keyboard are hidden once focus has left every ProximaNovaEditText. The
						// back flag is reset on every call, so it suppresses only one focus
						// change.
						if (!formActivity.isBackButtonPressed()) {
							View key = formActivity.getCurrentFocus();
							if (!(key instanceof ProximaNovaEditText)) {
								if (formActivity.getExtraView() != null) {
									formActivity.getExtraView().setVisibility(View.GONE);
								}
								InputMethodManager imm = (InputMethodManager) formActivity.getApplication()
										.getSystemService(Context.INPUT_METHOD_SERVICE);
								imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
							}
						}

						formActivity.setBackButtonPressed(false);

						if (((FormActivity) context).isbuttonClickDone()) {
							((FormActivity) context).setOnUserInputRunning(true);
						}

						// Gaining focus, or any focus change while isRemoveLayoutDone is true,
						// shows the extra view and keeps the field above the keyboard. Losing
						// focus in any other case fires the field's on-user-input check.
						if (hasFocus || formActivity.isRemoveLayoutDone()) {

							if (formActivity.getExtraView() != null) {
								formActivity.getExtraView().setVisibility(View.VISIBLE);
							}

							final int[] location = new int[2];
							v.getLocationOnScreen(location);
							final int deviceHeight = v.getRootView().getHeight();
							final float px = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 45, formActivity
									.getResources().getDisplayMetrics());
							// When MobileUtil reports a keyboard height of 0, nothing is scrolled
							// here. Instead the window is switched to ADJUST_RESIZE, and the
							// focused field and its y position are stored on the activity.
							if (MobileUtil.getKeyboardHeight(formActivity) != 0) {

								// Scroll the form so the field is not hidden behind the keyboard
								if (deviceHeight - location[1] < MobileUtil.getKeyboardHeight(formActivity)) {
									// Scrolls by the part of the field the keyboard covers, plus
									// 45dp. With a 1920 px root view, the field at y = 1500 and an
									// 800 px keyboard, 800 - (1920 - 1500) = 380 px is covered, so
									// at density 3.0 the form scrolls 380 + 135 = 515 px. The 200
									// ms delay runs this after the current focus event has been
									// handled.
									new Handler().postDelayed(new Runnable() {
										@Override
										public void run() {
											ScrollView scroll = (ScrollView) formActivity
													.findViewById(R.id.scrollview);
											scroll.scrollBy(
													0,
													MobileUtil.getKeyboardHeight(formActivity) - (deviceHeight - location[1])
															+ (int) px);

										}
									}, 200);
								}
							} else {
								formActivity.getWindow().setSoftInputMode(
										WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
								formActivity.setFocusedField(zcField);
								formActivity.setfocusedFieldLocation(location[1]);
							}

							((FormActivity) context).setOnUserInputRunning(false);
							
						} else if (!formActivity.isRemoveLayoutDone()) {
							formActivity.checkAndCallOnUserInput(zcField);
						}
					}
				});

				edittextValue.setOnEditorActionListener(new TextView.OnEditorActionListener() {

					@Override
					public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
						if (actionId == EditorInfo.IME_ACTION_DONE) {

							// Done moves focus to this layout, which is focusable in touch mode.
							// The edit text then loses focus, and its focus listener fires the
							// on-user-input check. Returning false keeps the default Done
							// handling.
							requestFocus();
							return false;

						}

						return false;
					}
				});

				if (zcField.getType() == FieldType.RICH_TEXT) {
					if (recValue.getValue() != null) {
						// Rich text is parsed from HTML so the formatting shows instead of raw
						// tags.
						Spanned sp = Html.fromHtml(recValue.getValue());
						edittextValue.setText(sp);
						if(formActivity.isSubFormOnloadInputScan()){
							formActivity.checkAndCallOnUserInput(zcField);
						}
					}
				}

			}

			if ((zcField.getType() == FieldType.SINGLE_LINE
					|| zcField.getType() == FieldType.MULTI_LINE
					|| zcField.getType() == FieldType.EMAIL
					|| zcField.getType() == FieldType.DECIMAL
					|| zcField.getType() == FieldType.NUMBER
					|| zcField.getType() == FieldType.CURRENCY || zcField.getType() == FieldType.PERCENTAGE)
					&& zcField.getZCUserInput() != null) {
				ZCUserInput zcUserInput = zcField.getZCUserInput();
				if (zcUserInput != null) {
					if (zcUserInput.isBarCode() || zcUserInput.isQRCode()) {

						RelativeLayout scanInputBtn = (RelativeLayout) v.findViewById(R.id.scanInput);
						RelativeLayout containerEditTextField = (RelativeLayout) v
								.findViewById(R.id.containerEditTextField);
						ImageView view1 = (ImageView) v.findViewById(R.id.scanIconImageView);

						// Same sizing as the image link box: the container is the screen width
						// less 95dp, and the edit text is less 145dp to leave room for the scan
						// button.
						int width = display.getWidth();
						scanInputBtn.setVisibility(RelativeLayout.VISIBLE);

						int pLt = containerEditTextField.getPaddingLeft();
						int pRt = containerEditTextField.getPaddingRight();
						int pTp = containerEditTextField.getPaddingTop();
						int pBm = containerEditTextField.getPaddingBottom();

						RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(width
								- (int) (95 * scale + 0.5f), LayoutParams.WRAP_CONTENT);
						containerEditTextField.setLayoutParams(layoutParams);
						containerEditTextField.setPadding(pLt, pTp, pRt, pBm);
						edittextValue.setWidth(width - (int) (145 * scale + 0.5f));

						// isManualEntryEnabled is set true when manual entry is disabled. The
						// final enable pass at the end of this method reads it and leaves the
						// dimmed field disabled.
						if (zcUserInput.isManualEntryDisabled()) {
							isManualEntryEnabled =true;
							containerEditTextField.startAnimation(alpha);
							containerEditTextField.setEnabled(false);
							edittextValue.setEnabled(false);
						} else {
							isManualEntryEnabled =false;
							containerEditTextField.clearAnimation();
							containerEditTextField.setEnabled(true);
							edittextValue.setEnabled(true);
						}
						enableBarOrQRCodeScanning(zcField, scanInputBtn);

					}
				}
			}

			// Initial text is set before the TextWatcher below is attached, so filling in the
			// saved value never copies a previous value or runs rules. RICH_TEXT is left out
			// because its text was already set from the parsed HTML, and the raw markup would
			// replace it here.
			if (zcField.getType() != FieldType.SUB_FORM
					&& zcField.getType() != FieldType.RICH_TEXT && textString != null) {
				edittextValue.setText(textString);
				if(formActivity.isSubFormOnloadInputScan()){
					formActivity.checkAndCallOnUserInput(zcField);
				}
			}

			edittextValue.addTextChangedListener(new TextWatcher() {

				@Override
				public void onTextChanged(CharSequence s, int start, int before, int count) {

					// The previous value is captured on every text change, except while rules are
					// running, so values written by rule actions are not recorded as the previous
					// value.
					if (!formActivity.isRulesRunning()) {
						if (FieldType.isMultiChoiceField(zcField.getType())) {
							zcField.getPreviousRecordValue().setChoiceValues(
									zcField.getRecordValue().getChoiceValues());
						} else if (FieldType.isSingleChoiceField(zcField.getType())) {
							zcField.getPreviousRecordValue().setChoiceValue(
									zcField.getRecordValue().getChoiceValue());
						} else if (FieldType.isPhotoField(zcField.getType())
								|| zcField.getType() == FieldType.SIGNATURE
								) {
							// do not set any dedicated field for file upload fields.
						} else {
							zcField.getPreviousRecordValue().setValue(edittextValue.getText().toString());
						}
					}

					// Rules run only for condition fields that have a rule. isRulesRunning is set
					// around the run so that text changed by setFieldValues or reBuildUI during
					// evaluation cannot start a nested run. setFieldValues is skipped while
					// isRemoveLayoutDone is true.
					if ( zcField.getFieldRule() != null && zcField.isConditionField() && !formActivity.isRulesRunning()) {
						formActivity.setRulesRunning (true);
						if (!formActivity.isRemoveLayoutDone()) {
							formActivity.setFieldValues();
						}
						ZOHOCreator.evaluateRuleActions(zcField);
						formActivity.reBuildUI();
						formActivity.setRulesRunning(false);
					} 
				}

				@Override
				public void beforeTextChanged(CharSequence s, int start, int count, int after) {

				}

				@Override
				public void afterTextChanged(Editable s) {

				}
			});

			this.addView(fieldLinearlayout, idleLinearlayoutParams());
			
			// EXTERNAL_LINK is built like a single-line field but then marked hidden, so the
			// isHidden check at the end of this method sets the layout to GONE.
			if (zcField.getType().equals(FieldType.EXTERNAL_LINK)) {
				zcField.setHidden(true);
			}
			
			if (zcField.getType().equals(FieldType.FORMULA)) {
				// FORMULA's edit text was disabled above. Here the whole layout is disabled, and
				// the final enable pass skips FORMULA so it stays disabled.
				setFieldEnabled(false);
			} 

			break;
		}
		case NAME: {
			v = inflater.inflate(R.layout.layout_for_namefield, null);
			LinearLayout fieldLinearlayout = (LinearLayout) v.findViewById(R.id.linearlayoutForNameField);

			ProximaNovaTextView fieldDisplayName = (ProximaNovaTextView) v.findViewById(R.id.editTextFieldDispName);
			fieldDisplayName.setBackgroundDrawable(null);
			String dispName = zcField.getDisplayName();
			if (zcField.isRequired() == true) {
				dispName = dispName + "<font color=#ea3030> *</font>";
			}			
			fieldDisplayName.setText(Html.fromHtml(dispName));

			final RelativeLayout relLayoutforPrefix = (RelativeLayout) v.findViewById(R.id.relLayoutforPrefix);
			final ProximaNovaTextView textViewFieldPrefix = (ProximaNovaTextView) v
					.findViewById(R.id.textViewFieldValuePrefix);
			ProximaNovaEditText edittextValueFirst = (ProximaNovaEditText) v.findViewById(R.id.editTextFieldValueFirst);
			ProximaNovaEditText edittextValueLast = (ProximaNovaEditText) v.findViewById(R.id.editTextFieldValueLast);
			ProximaNovaEditText editTextValueSuffix = (ProximaNovaEditText) v
					.findViewById(R.id.editTextFieldValueSuffix);
			textViewFieldPrefix.setHint(zcField.getPrefixDisplayName());
			edittextValueFirst.setHint(zcField.getFirstNameDisplayName());
			edittextValueLast.setHint(zcField.getLastNameDisplayName());
			editTextValueSuffix.setHint(zcField.getSuffixDisplayName());

			LayoutInflater layoutInflater = (LayoutInflater) getContext().getSystemService(
					Context.LAYOUT_INFLATER_SERVICE);
			final View view1 = layoutInflater.inflate(R.layout.spinnerlayout, null);

			ListView listview = (ListView) view1.findViewById(R.id.spinnerlistView);
			listview.setBackgroundResource(R.drawable.bg_edittxt_form_fields);

			ArrayAdapter<CharSequence> adapter =
					ArrayAdapter.createFromResource(getContext(), R.array.name_prefix_array,
							R.layout.spinner_textview);
			adapter.notifyDataSetChanged();
			listview.setAdapter(adapter);

			relLayoutforPrefix.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {

					// The popup matches the prefix box's width and opens 7 px below it.
					popupWindow = new PopupWindow(view1, textViewFieldPrefix.getWidth(),
							RelativeLayout.LayoutParams.WRAP_CONTENT, true);
					popupWindow.setFocusable(true);
					popupWindow.showAsDropDown(textViewFieldPrefix, 0, 7);
					popupWindow.setBackgroundDrawable(getResources().getDrawable(R.drawable.backgrnd_popupwindow));
				}
			});

			listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					// Picking a prefix only changes the shown text. The list is reachable only
					// inside an open popup, so popupWindow is set here.
					popupWindow.dismiss();
					ProximaNovaTextView textView = (ProximaNovaTextView) view;
					textViewFieldPrefix.setText(textView.getText().toString());

				}
			});

			// All name parts start hidden, and each is shown only if the field enables it.
			relLayoutforPrefix.setVisibility(View.GONE);
			edittextValueFirst.setVisibility(View.GONE);
			edittextValueLast.setVisibility(View.GONE);
			editTextValueSuffix.setVisibility(View.GONE);

			setFieldProperties(edittextValueFirst);
			edittextValueFirst.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_SENTENCES);
			setFieldProperties(edittextValueLast);
			edittextValueLast.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_SENTENCES);
			setFieldProperties(editTextValueSuffix);
			editTextValueSuffix.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_SENTENCES);

			if (zcField.isPrefix()) {
				relLayoutforPrefix.setVisibility(View.VISIBLE);
			}
			if (zcField.isFirstName()) {
				edittextValueFirst.setVisibility(View.VISIBLE);
				// The first name gets a 10dp left gap only when a prefix sits to its left, and the
				// suffix only after a shown last name. (int)(10 * scale) truncates, so density
				// 2.625 gives 26 px.
				if (zcField.isPrefix()) {
					LinearLayout.LayoutParams layParams = (LinearLayout.LayoutParams) edittextValueFirst.getLayoutParams();
					layParams.setMargins((int) (10 * scale), 0, 0, 0);
					edittextValueFirst.setLayoutParams(layParams);
				}
			}
			if (zcField.isLastName()) {
				edittextValueLast.setVisibility(View.VISIBLE);
			}
			if (zcField.isSuffix()) {
				if (zcField.isLastName()) {
					LinearLayout.LayoutParams layParams = (LinearLayout.LayoutParams) editTextValueSuffix.getLayoutParams();
					layParams.setMargins((int) (10 * scale), 0, 0, 0);
					editTextValueSuffix.setLayoutParams(layParams);
				}
				editTextValueSuffix.setVisibility(View.VISIBLE);
			}
			textViewFieldPrefix.setText(recValue.getPrefixValue());
			edittextValueFirst.setText(recValue.getFirstNameValue());
			edittextValueLast.setText(recValue.getLastNameValue());
			editTextValueSuffix.setText(recValue.getSuffixValue());

			this.addView(fieldLinearlayout, idleLinearlayoutParams());
			break;
		}
		case ADDRESS: {
			v = inflater.inflate(R.layout.layout_for_address, null);
			LinearLayout fieldLinearlayout = (LinearLayout) v.findViewById(R.id.linearlayoutForAddressField);
			final RelativeLayout relLayoutAddressLine1 = (RelativeLayout) v.findViewById(R.id.relLayoutAddressLine1);
			final RelativeLayout relLayoutforCountry = (RelativeLayout) v.findViewById(R.id.relLayoutforCountry);
			ProximaNovaTextView fieldDisplayName = (ProximaNovaTextView) v.findViewById(R.id.editTextFieldDispName);
			fieldDisplayName.setBackgroundDrawable(null);
			String dispName = zcField.getDisplayName();
			if (zcField.isRequired() == true) {
				dispName = dispName + "<font color=#ea3030> *</font>";
			}			
			fieldDisplayName.setText(Html.fromHtml(dispName));

			final ProximaNovaEditText editTextAddressLine1 = (ProximaNovaEditText) v
					.findViewById(R.id.editTextAddressLine1);
			ProximaNovaEditText editTextAddressLine2 = (ProximaNovaEditText) v
					.findViewById(R.id.editTextAddressLine2);
			ProximaNovaEditText editTextCityDistrict = (ProximaNovaEditText) v
					.findViewById(R.id.editTextCityDistrict);
			ProximaNovaEditText editTextStateProvince = (ProximaNovaEditText) v
					.findViewById(R.id.editTextStateProvince);
			ProximaNovaEditText editTextPostalCode = (ProximaNovaEditText) v.findViewById(R.id.editTextPostalCode);
			ProximaNovaTextView textViewforCountry = (ProximaNovaTextView) v.findViewById(R.id.textViewforCountry);

			editTextAddressLine1.setHint(zcField.getAddressLine1DisplayName());
			editTextAddressLine2.setHint(zcField.getAddressLine2DisplayName());
			editTextCityDistrict.setHint(zcField.getDistrictCityDisplayName());
			editTextStateProvince.setHint(zcField.getStateProvinceDisplayName());
			editTextPostalCode.setHint(zcField.getPostalCodeDisplayName());
			textViewforCountry.setHint(zcField.getCountryDisplayName());

			// All address parts start hidden, and each is shown only if the field enables it.
			relLayoutAddressLine1.setVisibility(View.GONE);
			editTextAddressLine2.setVisibility(View.GONE);
			editTextCityDistrict.setVisibility(View.GONE);
			editTextStateProvince.setVisibility(View.GONE);
			editTextPostalCode.setVisibility(View.GONE);
			relLayoutforCountry.setVisibility(View.GONE);

			setFieldProperties(editTextAddressLine1);
			editTextAddressLine1.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_SENTENCES);
			setFieldProperties(editTextAddressLine2);
			editTextAddressLine2.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_SENTENCES);
			setFieldProperties(editTextCityDistrict);
			editTextCityDistrict.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_SENTENCES);
			setFieldProperties(editTextStateProvince);
			editTextStateProvince.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_SENTENCES);
			setFieldProperties(editTextPostalCode);
			editTextPostalCode.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_SENTENCES);

			if (zcField.isAddressLine1()) {
				relLayoutAddressLine1.setVisibility(View.VISIBLE);
			}
			if (zcField.isAddressLine2()) {
				editTextAddressLine2.setVisibility(View.VISIBLE);
			}
			if (zcField.isDistrictCity()) {
				editTextCityDistrict.setVisibility(View.VISIBLE);
			}
			// State gets a 10dp left gap only when city sits beside it, and country only when
			// postal code does.
			if (zcField.isStateProvince()) {
				editTextStateProvince.setVisibility(View.VISIBLE);
				if (zcField.isDistrictCity()) {
					LinearLayout.LayoutParams layParams = (LinearLayout.LayoutParams) editTextStateProvince.getLayoutParams();
					layParams.setMargins((int) (10 * scale), (int) (10 * scale), 0, 0);
					editTextStateProvince.setLayoutParams(layParams);
				}
			}
			if (zcField.isPostalCode()) {
				editTextPostalCode.setVisibility(View.VISIBLE);
			}
			if (zcField.isCountry()) {
				relLayoutforCountry.setVisibility(View.VISIBLE);
				if (zcField.isPostalCode()) {
					LinearLayout.LayoutParams layParams = (LinearLayout.LayoutParams) relLayoutforCountry.getLayoutParams();
					layParams.setMargins((int) (10 * scale), (int) (10 * scale), 0, 0);
					relLayoutforCountry.setLayoutParams(layParams);
				}
			}

			// The country picker gets the record value under "choiceValue" and returns with code
			// 29.
			relLayoutforCountry.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View arg0) {
					MobileUtil.setUserObject("choiceValue", recValue);
					Intent intent =
							new Intent(getContext(), CountrySpinnerActivity.class);
					formActivity.startActivityForResult(intent, 29);
				}
			});

			editTextAddressLine1.setText(recValue.getAddressLine1Value());
			editTextAddressLine2.setText(recValue.getAddressLine2Value());
			editTextCityDistrict.setText(recValue.getDistrictCityValue());
			editTextStateProvince.setText(recValue.getStateProvinceValue());
			editTextPostalCode.setText(recValue.getPostalCodeValue());
			textViewforCountry.setText(recValue.getCountryValue());

			this.addView(fieldLinearlayout, idleLinearlayoutParams());
			break;
		}
		case EXTERNAL_FIELD:
		case NEW_RADIO:
		case RADIO:
		case DROPDOWN:
		case NEW_PICKLIST:
		case USERS: {
			display.getWidth();
			final List<ZCChoice> choices = recValue.getChoices();
			v = inflater.inflate(R.layout.layout_for_choice_field, null);
			LinearLayout fieldLinearlayout = (LinearLayout) v.findViewById(R.id.linearlayoutForChoiceField);

			ProximaNovaTextView fieldDisplayName = (ProximaNovaTextView) v.findViewById(R.id.textViewFieldDispName);
			fieldDisplayName.setBackgroundDrawable(null);
			String dispName = zcField.getDisplayName();			
			if (zcField.isRequired() == true) {
				dispName = dispName + "<font color=#ea3030> *</font>";
			}			
			fieldDisplayName.setText(Html.fromHtml(dispName));

			final List<ZCChoice> zcchoices = recValue.getChoices();
			int choicesize = zcchoices.size();

			final RelativeLayout containerForTextViewAndExtraIcons = (RelativeLayout) v
					.findViewById(R.id.containerForTextViewAndExtraIcon);

			final RelativeLayout choiceListViewContainer = (RelativeLayout) v
					.findViewById(R.id.choiceListViewContainer);

			final RelativeLayout layoutForExtraIcon1 = (RelativeLayout) v.findViewById(R.id.layForExtraIcons);

			final RelativeLayout allowOtherChoiceLayout = (RelativeLayout) v.findViewById(R.id.allowOtherChoiceLayout);
			final ProximaNovaEditText otherChoice = (ProximaNovaEditText) v.findViewById(R.id.editTextOtherChoice);
			setFieldProperties(otherChoice);
			ProximaNovaTextView textViewFieldValue = (ProximaNovaTextView) v.findViewById(R.id.textViewFieldValue);
			textViewFieldValue.setTag(zcField);
			final ProximaNovaTextView fieldValueTextView = textViewFieldValue;
			fieldValueTextView.setTextStyle(ProximaNovaTextStyle.NORMAL);
			
			int pL = fieldValueTextView.getPaddingLeft();
			int pR = fieldValueTextView.getPaddingRight();
			int pT = fieldValueTextView.getPaddingTop();
			int pB = fieldValueTextView.getPaddingBottom();

			// Inline choice rows are used only for non-lookup, non-external fields with at most
			// five choices. Every other case shows a "Select" text that opens a picker screen.
			if (!zcField.isLookup() && (choicesize <= 5) && !fieldType.equals(FieldType.EXTERNAL_FIELD)) {
				// With no choices there is nothing to pick, so a message replaces the list and the
				// picker icon is hidden.
				if (choicesize == 0) {

					fieldValueTextView.setLayoutParams(new RelativeLayout.LayoutParams(
							RelativeLayout.LayoutParams.MATCH_PARENT,
							RelativeLayout.LayoutParams.WRAP_CONTENT));
					fieldValueTextView.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
					fieldValueTextView.setBackgroundResource(R.drawable.bg_single_line_edittext);
					fieldValueTextView.setPadding(pL, pT, pR, pB);
					containerForTextViewAndExtraIcons.setVisibility(RelativeLayout.VISIBLE);
					choiceListViewContainer.setVisibility(RelativeLayout.GONE);
					fieldValueTextView.setText(getResources().getString(R.string.no_choices_to_be_displayed));
					View v1 = v.findViewById(R.id.layForExtraIcons);
					v1.setVisibility(RelativeLayout.GONE);
				} else {
					containerForTextViewAndExtraIcons.setVisibility(RelativeLayout.GONE);
					choiceListViewContainer.setVisibility(RelativeLayout.VISIBLE);
					final ExpandableHeightListViewConditions choiceListView = (ExpandableHeightListViewConditions) v.findViewById(R.id.listFormChoices);
					final AdapterForChoiceField adapterForChoiceField = new AdapterForChoiceField(getContext(),
							zcchoices, zcField);
					
					choiceListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

						@Override
						public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
							adapterForChoiceField.toggleChecked(position);
							
							// For single-choice fields, the choice now checked is copied to the
							// previous record value before rules run, unless rules are already
							// running.
							if (!formActivity.isRulesRunning() && FieldType.isSingleChoiceField(zcField.getType())) {
								zcField.getPreviousRecordValue().setChoiceValue(
										zcField.getRecordValue().getChoiceValue());
							}
							
							// Rules run for any field that has a rule. isRulesRunning is set
							// around the run so the rebuild it causes cannot start a nested run.
							if (zcField.getFieldRule() != null && !formActivity.isRulesRunning() ) {
								
								formActivity.setRulesRunning(true);
								formActivity.setFieldValues();
								ZOHOCreator.evaluateRuleActions(zcField);
								formActivity.reBuildUI();
								formActivity.setRulesRunning(false);
							}

							// Only the first checked item decides whether the "other" box is
							// shown. Choosing any other item clears the box and fires
							// on-user-input. Choosing "other" shows the box and the keyboard and
							// does not fire it.
							ZCChoice zcChoice = null;
							if (adapterForChoiceField.getCheckedItems().size() > 0) {
								zcChoice = (ZCChoice) adapterForChoiceField.getCheckedItems().get(0);
							}
							// The "other" choice shows a text box for a value of the user's own
							if (zcChoice != null && zcChoice.getKey().equals(ZCRecordValue.allowOtherChoiceKey)) {
								allowOtherChoiceLayout.setVisibility(View.VISIBLE);
								otherChoice.requestFocus();
								InputMethodManager imm = (InputMethodManager) context
										.getSystemService(Context.INPUT_METHOD_SERVICE);
								imm.showSoftInput(otherChoice, InputMethodManager.SHOW_IMPLICIT);
							} else {
								otherChoice.setText("");
								otherChoice.clearFocus();
								allowOtherChoiceLayout.setVisibility(View.GONE);
								formActivity.checkAndCallOnUserInput(zcField);
							}
						}
					});
					choiceListView.setAdapter(adapterForChoiceField);

					choiceListView.setExpanded(true);

					if (recValue.getChoiceValue() != null) {

						// A stored "other" value checks the "other" choice itself, found by its
						// key, and refills the text box. Otherwise the stored choice is checked
						// directly.
						if (recValue.getOtherChoiceValue() != null) {
							for (int i = 0; i < zcchoices.size(); i++) {
								if (zcchoices.get(i).getKey().equals(ZCRecordValue.allowOtherChoiceKey)) {
									adapterForChoiceField.setItemCheckedSingleSelect(zcchoices.get(i));
									break;
								}
							}
							allowOtherChoiceLayout.setVisibility(View.VISIBLE);
							otherChoice.setText(recValue.getOtherChoiceValue());
						} else {
							adapterForChoiceField.setItemCheckedSingleSelect(recValue.getChoiceValue());
						}
						if(formActivity.isSubFormOnloadInputScan()){
							formActivity.checkAndCallOnUserInput(zcField);
						}
					}

				}
			} else {
				choiceListViewContainer.setVisibility(RelativeLayout.GONE);
				containerForTextViewAndExtraIcons.setVisibility(RelativeLayout.VISIBLE);
				RelativeLayout layout = (RelativeLayout) v.findViewById(R.id.containerForTextViewFieldValue);
				ImageView extraImg = (ImageView) v.findViewById(R.id.extraIconLiveForm);
				extraImg.setVisibility(ImageView.VISIBLE);
				
				// Feedback forms use a different prompt, and the same extra is passed on to the
				// picker below.
				Boolean isFeedBackForm = formActivity.getIntent().getBooleanExtra("IS_FEEDBACK_FORM", false);
				if(isFeedBackForm) {
					fieldValueTextView.setText(getResources().getString(R.string.SelectAnApplication));
				}else {
					fieldValueTextView.setText(getResources().getString(R.string.Select));
				}
				fieldValueTextView.setCursorVisible(false);
				fieldValueTextView.setFocusable(false);
				fieldValueTextView.setClickable(false);

				final OnClickListener listener = new OnClickListener() {

					@Override
					public void onClick(View arg0) {
						// getCurrentFocus is null when nothing has focus, so the keyboard is
						// hidden only when some view holds focus.
						if(formActivity.getCurrentFocus()!=null){
							InputMethodManager imm = (InputMethodManager) formActivity.getApplication()
									.getSystemService(Context.INPUT_METHOD_SERVICE);
							imm.hideSoftInputFromWindow(formActivity.getCurrentFocus().getWindowToken(), 0);
						}
						// The record value is stored under "choiceValue" for the picker started
						// below. The result comes back to the activity's onActivityResult with the
						// request code given.
						MobileUtil.setUserObject("choiceValue", recValue);
						// Routing: SALES_FORCE opens LookUpSpinnerActivity (9) when
						// getSalesForceAuthtoken() is null and SalesForceLogin otherwise, the
						// latter without a result. ZOHO_CRM user modules use 17, other ZOHO_CRM
						// modules use 16 or 9, lookups use 9 and all other fields use 13.
						if (zcField.getExternalFieldType() == ExternalField.SALES_FORCE) {
							if (MobileUtil.getSalesForceAuthtoken() == null) {
								Intent intent =
										new Intent(getContext(), LookUpSpinnerActivity.class);
								formActivity.startActivityForResult(intent, 9);
							} else {
								Intent intent =
										new Intent(getContext(), SalesForceLogin.class);
								intent.putExtra("ACTIVITY", "single");
								formActivity.startActivity(intent);
							}
						} else {
							if (zcField.getExternalFieldType() == ExternalField.ZOHO_CRM) {
								if (zcField.getModuleType().equalsIgnoreCase("users")) {
									Intent intent =
											new Intent(getContext(),
													LookUpSpinnerActivity.class);
									intent.putExtra("ISCRM", true);
									intent.putExtra("ISUSERS", true);
									formActivity.startActivityForResult(intent, 17);
								} else {
									// A CRM field that already has a choice and a non-empty choice
									// list opens DialogActivity with no transition animation.
									// Otherwise it opens the CRM lookup.
									if (recValue.getChoiceValue() != null && recValue.getChoices().size() > 0) {
										Intent intent = new Intent(getContext(), DialogActivity.class);
										formActivity.startActivityForResult(intent, 16);
										formActivity.overridePendingTransition(0, 0);
									} else {
										Intent intent =
												new Intent(getContext(),
														LookUpSpinnerActivity.class);
										intent.putExtra("ISCRM", true);
										formActivity.startActivityForResult(intent, 9);
									}
								}
							} else if (zcField.isLookup()) {
								MobileUtil.setUserObject("choiceValue", recValue);
								Intent intent =
										new Intent(getContext(), LookUpSpinnerActivity.class);
								intent.putExtra("ISFEEDBACK", formActivity.getIntent()
										.getBooleanExtra("IS_FEEDBACK_FORM", false));
								formActivity.startActivityForResult(intent, 9);
							} else {
								MobileUtil.setUserObject("choiceValue", recValue);
								Intent intent =
										new Intent(getContext(),
												LookUpSpinnerActivity.class);
								intent.putExtra("ISFEEDBACK", formActivity.getIntent()
										.getBooleanExtra("IS_FEEDBACK_FORM", false));
								formActivity.startActivityForResult(intent, 13);
							}

						}
					}

				};
				// For plain choice fields the stored choice is shown by label. A stored "other"
				// value shows the "other" choice's label and refills its text box.
				if (recValue.getChoiceValue() != null && !zcField.isLookup()
						&& !zcField.getType().equals(FieldType.EXTERNAL_FIELD)) {

					if (recValue.getOtherChoiceValue() != null) {
						for (int i = 0; i < choices.size(); i++) {
							if (choices.get(i).getKey().equals(ZCRecordValue.allowOtherChoiceKey)) {
								fieldValueTextView.setText(choices.get(i).getValue());
								break;
							}
						}
						allowOtherChoiceLayout.setVisibility(View.VISIBLE);
						otherChoice.setText(recValue.getOtherChoiceValue());
					} else {
						String key = recValue.getChoiceValue().getKey();
						String value = recValue.getChoiceValue().getValue();
						if (!zcField.isLookup()) {
							for (int i = 0; i < choices.size(); i++) {
								ZCChoice choice = choices.get(i);
								// The stored label is shown, with its key as the tag, only if that
								// key is among the current choices. Otherwise the text stays
								// "Select".
								if (choice != null && choice.getKey().equals(key)) {
									fieldValueTextView.setText(value);
									fieldValueTextView.setTag(key);
									break;
								}
							}
						} else {
							fieldValueTextView.setText(value);
						}
					}
					if(formActivity.isSubFormOnloadInputScan()){
						formActivity.checkAndCallOnUserInput(zcField);
					}
				} else if (recValue.getChoiceValue() != null) {
					fieldValueTextView.setText(recValue.getChoiceValue().getValue());
					if(formActivity.isSubFormOnloadInputScan()){
						formActivity.checkAndCallOnUserInput(zcField);
					}
				}
				
				fieldValueTextView.setOnClickListener(listener);
				layoutForExtraIcon1.setOnClickListener(listener);

				// The plus button opens a new FormActivity entry of type 5 for this lookup field,
				// passed under "LOOKUP_FIELD", with result code 8.
				if (zcField.isNewEntriesAllowed()) {
					RelativeLayout title = (RelativeLayout) v.findViewById(R.id.plusButton);
					title.setVisibility(RelativeLayout.VISIBLE);
					title.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View arg0) {
							MobileUtil.setUserObject("LOOKUP_FIELD", zcField);
							Intent intent = new Intent(getContext(), FormActivity.class);
							intent.putExtra("FORM_ENTRY_TYPE", 5);
							formActivity.startActivityForResult(intent, 8);

						}
					});
				}
			}

			
			this.addView(fieldLinearlayout, idleLinearlayoutParams());
			break;
		}
		case CHECKBOXES:
		case MULTISELECT: {
			v = inflater.inflate(R.layout.layout_for_choice_field, null);

			LinearLayout fieldLinearlayout = (LinearLayout) v.findViewById(R.id.linearlayoutForChoiceField);

			ProximaNovaTextView fieldDisplayName = (ProximaNovaTextView) v.findViewById(R.id.textViewFieldDispName);
			fieldDisplayName.setBackgroundDrawable(null);
			String dispName = zcField.getDisplayName();
			if (zcField.isRequired() == true) {
				dispName = dispName + "<font color=#ea3030> *</font>";
			}			
			fieldDisplayName.setText(Html.fromHtml(dispName));

			display.getWidth();
			final List<ZCChoice> zcchoices1 = recValue.getChoices();
			int choicesize = zcchoices1.size();

			final RelativeLayout containerForTextViewAndExtraIcon = (RelativeLayout) v
					.findViewById(R.id.containerForTextViewAndExtraIcon);

			final RelativeLayout choiceListViewContainer1 = (RelativeLayout) v
					.findViewById(R.id.choiceListViewContainer);

			final ProximaNovaTextView fieldvalueTextView = (ProximaNovaTextView) v
					.findViewById(R.id.textViewFieldValue);
			fieldvalueTextView.setTag(zcField);
			fieldvalueTextView.setTextStyle(ProximaNovaTextStyle.NORMAL);
			int pL = fieldvalueTextView.getPaddingLeft();
			int pR = fieldvalueTextView.getPaddingRight();
			int pT = fieldvalueTextView.getPaddingTop();
			int pB = fieldvalueTextView.getPaddingBottom();

			// Multi-choice fields show inline rows only for non-lookup fields with at most five
			// choices. External fields are not excluded here, unlike the single-choice case.
			if (!zcField.isLookup() && (choicesize <= 5)) {
				if (choicesize == 0) {

					fieldvalueTextView.setLayoutParams(new RelativeLayout.LayoutParams(
							RelativeLayout.LayoutParams.MATCH_PARENT,
							RelativeLayout.LayoutParams.WRAP_CONTENT));
					fieldvalueTextView.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
					fieldvalueTextView.setBackgroundResource(R.drawable.bg_single_line_edittext);

					fieldvalueTextView.setPadding(pL, pT, pR, pB);
					containerForTextViewAndExtraIcon.setVisibility(RelativeLayout.VISIBLE);
					choiceListViewContainer1.setVisibility(RelativeLayout.GONE);
					fieldvalueTextView.setText(getResources().getString(R.string.no_choices_to_be_displayed));

					View v1 = v.findViewById(R.id.layForExtraIcons);
					v1.setVisibility(RelativeLayout.GONE);
				} else {
					containerForTextViewAndExtraIcon.setVisibility(RelativeLayout.GONE);
					choiceListViewContainer1.setVisibility(RelativeLayout.VISIBLE);
					final ExpandableHeightListViewConditions choiceListView = (ExpandableHeightListViewConditions) v.findViewById(R.id.listFormChoices);
					final AdapterForChoiceField adapterForChoiceField = new AdapterForChoiceField(getContext(),
							zcchoices1, zcField);
					choiceListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

						@Override
						public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
							// Every toggle copies the form's values, runs rules, rebuilds the UI
							// and then fires on-user-input, in that order.
							adapterForChoiceField.toggleChecked(position);
							formActivity.setFieldValues();
							ZOHOCreator.evaluateRuleActions(zcField);
							formActivity.reBuildUI();
							formActivity.checkAndCallOnUserInput(zcField);
						}
					});
					
					choiceListView.setAdapter(adapterForChoiceField);

					choiceListView.setExpanded(true);

					// Restores the saved selection. A null or empty list leaves every row
					// unchecked.
					List<ZCChoice> choiceList = recValue.getChoiceValues();
					if (choiceList != null && choiceList.size() != 0) {
						adapterForChoiceField.setItemsCheckedMultiSelect(choiceList);
						if(formActivity.isSubFormOnloadInputScan()){
							formActivity.checkAndCallOnUserInput(zcField);
						}
					}
				}

			} else {
				RelativeLayout layoutForExtraIcons = (RelativeLayout) v.findViewById(R.id.layForExtraIcons);
				containerForTextViewAndExtraIcon.setVisibility(RelativeLayout.VISIBLE);
				choiceListViewContainer1.setVisibility(RelativeLayout.GONE);
				if (zcField.getType() == FieldType.CHECKBOXES || zcField.getType() == FieldType.MULTISELECT) {
					ImageView extraImg = (ImageView) v.findViewById(R.id.extraIconLiveForm);
					extraImg.setVisibility(ImageView.VISIBLE);
					fieldvalueTextView.setCursorVisible(false);
					fieldvalueTextView.setFocusable(false);
					fieldvalueTextView.setClickable(false);
					fieldvalueTextView.setText(getResources().getString(R.string.Select));
				}

				List<ZCChoice> recZCChoices = recValue.getChoiceValues();

				// A single choice with an empty value counts as no selection and shows "Select".
				// One real choice shows the one-choice text, and n > 1 shows, for example, "3
				// choices selected".
				if (recZCChoices.size() == 1) {
					if (recZCChoices.get(0).getValue().equals("")) {
						fieldvalueTextView.setText(getResources().getString(R.string.Select));
					} else {
						fieldvalueTextView.setText(getResources().getString(R.string._1_choice_selected));
						if(formActivity.isSubFormOnloadInputScan()){
							formActivity.checkAndCallOnUserInput(zcField);
						}
					}
				} else if (recValue.getChoiceValues().size() > 1) {
					fieldvalueTextView.setText(recZCChoices.size() + " "
							+ getResources().getString(R.string.choices_selected));
					if(formActivity.isSubFormOnloadInputScan()){
						formActivity.checkAndCallOnUserInput(zcField);
					}
				}

				final OnClickListener listener = new OnClickListener() {

					@Override
					public void onClick(View arg0) {
						MobileUtil.setUserObject("choiceValue", recValue);
						// The current choices are handed to the activity before the picker opens.
						formActivity.setTempChoices(recValue.getChoiceValues());

						if (zcField.getExternalFieldType() == ExternalField.SALES_FORCE) {
							if (MobileUtil.getSalesForceAuthtoken() == null) {
								// The same empty rule picks the screen. A real selection opens
								// MultiSelectedActivity (2); no selection, or one empty choice,
								// opens MultiSelectActivity (1).
								if (recValue.getChoiceValues().size() != 0
										&& (recValue.getChoiceValues().size() != 1 || !((ZCChoice) recValue
												.getChoiceValues().get(0)).getValue().equals(""))) {
									Intent intent =
											new Intent(getContext(), MultiSelectedActivity.class);
									intent.putExtra("TITLE", zcField.getDisplayName());
									intent.putExtra("ISSALESFORCE", true);
									formActivity.startActivityForResult(intent, 2);
								} else {
									Intent intent =
											new Intent(getContext(), MultiSelectActivity.class);

									intent.putExtra("TITLE", zcField.getDisplayName());
									intent.putExtra("ISSALESFORCE", true);
									formActivity.startActivityForResult(intent, 1);
								}
							} else {
								Intent intent =
										new Intent(getContext(), SalesForceLogin.class);
								intent.putExtra("ACTIVITY", "multi");
								formActivity.startActivity(intent);
							}
						} else {
							if (recValue.getChoiceValues().size() != 0
									&& (recValue.getChoiceValues().size() != 1 || !((ZCChoice) recValue
											.getChoiceValues().get(0)).getValue().equals(""))) {
								Intent intent = new Intent(getContext(), MultiSelectedActivity.class);
								intent.putExtra("TITLE", zcField.getDisplayName());
								formActivity.startActivityForResult(intent, 2);
							} else {
								Intent intent = new Intent(getContext(), MultiSelectActivity.class);
								intent.putExtra("TITLE", zcField.getDisplayName());
								formActivity.startActivityForResult(intent, 1);
							}
						}
					}
				};
				fieldvalueTextView.setOnClickListener(listener);
				layoutForExtraIcons.setOnClickListener(listener);

				if (zcField.isNewEntriesAllowed()) {
					RelativeLayout title = (RelativeLayout) v.findViewById(R.id.plusButton);
					title.setVisibility(RelativeLayout.VISIBLE);
					title.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View arg0) {
							Intent intent = new Intent(getContext(), FormActivity.class);
							intent.putExtra("FORM_ENTRY_TYPE", 5);
							MobileUtil.setUserObject("LOOKUP_FIELD", zcField);
							formActivity.startActivityForResult(intent, 8);
						}
					});

				}
				fieldvalueTextView.setBackgroundDrawable(getResources().getDrawable(
						R.drawable.bg_single_line_edittext_round_corner));
				fieldvalueTextView.setPadding(pL, pT, pR, pB);
			}

			this.addView(fieldLinearlayout, idleLinearlayoutParams());
			break;
		}
		case DECISION_CHECK_BOX: {
			v = inflater.inflate(R.layout.layout_for_decisionbox, null);
			LinearLayout fieldLinearlayout = (LinearLayout) v.findViewById(R.id.linearlayoutForDecBox);
			RelativeLayout decLayout = (RelativeLayout) v.findViewById(R.id.layoutForDecBox);
			ProximaNovaTextView fieldDisplayNameDecField = (ProximaNovaTextView) v
					.findViewById(R.id.editTextFieldDispNameFormBuildDecBox);
			final View chkBoxFilled = (View) v.findViewById(R.id.chkbox_filled);
			fieldDisplayNameDecField.setBackgroundDrawable(null);
			String dispName = zcField.getDisplayName();
			if (zcField.isRequired() == true) {
				dispName = dispName + "<font color=#ea3030> *</font>";
			}			
			fieldDisplayNameDecField.setText(Html.fromHtml(dispName));
			decLayout.setBackgroundDrawable(null);

			// Only the exact string "true" shows the box as checked. Any other value shows it
			// empty.
			if (recValue.getValue().equals("true")) {
				chkBoxFilled.setVisibility(View.VISIBLE);
				if(formActivity.isSubFormOnloadInputScan()){
					formActivity.checkAndCallOnUserInput(zcField);
				}
			} else {
				chkBoxFilled.setVisibility(View.GONE);
			}
			OnClickListener listener = new OnClickListener() {

				@Override
				public void onClick(View arg0) {
					// The filled view's visibility is the only checked state kept here, and it is
					// flipped before setFieldValues and the rule run.
					if (chkBoxFilled.getVisibility() == View.VISIBLE) {// shown
						chkBoxFilled.setVisibility(View.GONE);
					} else {
						chkBoxFilled.setVisibility(View.VISIBLE);
					}
					if (chkBoxFilled.getVisibility() == View.VISIBLE) {
					}

					// Rules are skipped while another rule run is in progress, but on-user-input
					// below fires on every click.
					if (!formActivity.isRulesRunning()) {
						formActivity.setRulesRunning(true);
						formActivity.setFieldValues();
						ZOHOCreator.evaluateRuleActions(zcField);
						formActivity.reBuildUI();
						formActivity.setRulesRunning(false);
					}
					formActivity.checkAndCallOnUserInput(zcField);
				}
			};
			decLayout.setOnClickListener(listener);
			fieldDisplayNameDecField.setOnClickListener(listener);

			this.addView(fieldLinearlayout, idleLinearlayoutParams());
			break;
		}
		case URL: {
			v = inflater.inflate(R.layout.layout_for_url, null);
			LinearLayout fieldLinearlayout = (LinearLayout) v.findViewById(R.id.linearlayoutForUrl);
			ProximaNovaTextView fieldDisplayName = (ProximaNovaTextView) v.findViewById(R.id.editTextFieldDispName);
			fieldDisplayName.setBackgroundDrawable(null);
			String dispName = zcField.getDisplayName();
			if (zcField.isRequired() == true) {
				dispName = dispName + "<font color=#ea3030> *</font>";
			}			
			fieldDisplayName.setText(Html.fromHtml(dispName));

			final ProximaNovaEditText edittextValue = (ProximaNovaEditText) v.findViewById(R.id.editTextFieldValueUrl);
			edittextValue.setTag(zcField);
			edittextValue.setTextStyle(ProximaNovaTextStyle.NORMAL);
			setFocusChangeListenerForEditText(edittextValue);
			// An empty URL is treated the same as a missing one and leaves the box blank.
			if (recValue.getUrlValue() != null && !recValue.getUrlValue().equals("")) {
				edittextValue.setText(recValue.getUrlValue());
			}

			// The link-name and title boxes are shown only when the field asks for them, and each
			// is filled from the record if a value is present.
			if (zcField.isUrlLinkNameReq()) {
				RelativeLayout containerForeditTextUrlLinkName = (RelativeLayout) v
						.findViewById(R.id.containerForeditTextUrlLinkName);
				containerForeditTextUrlLinkName.setVisibility(RelativeLayout.VISIBLE);

				ProximaNovaEditText editTextUrlLinkName = (ProximaNovaEditText) v
						.findViewById(R.id.editTextFieldValueLinkName);
				editTextUrlLinkName.setTextStyle(ProximaNovaTextStyle.NORMAL);
				setFocusChangeListenerForEditText(editTextUrlLinkName);
				if (recValue.getUrlLinkNameValue() != null) {
					editTextUrlLinkName.setText(recValue.getUrlLinkNameValue());
				}
			}
			if (zcField.isUrlTitleReq()) {
				RelativeLayout containerForeditTextUrlTitle = (RelativeLayout) v
						.findViewById(R.id.containerForeditTextUrlTitle);
				containerForeditTextUrlTitle.setVisibility(RelativeLayout.VISIBLE);

				ProximaNovaEditText editTextTitle = (ProximaNovaEditText) v
						.findViewById(R.id.editTextFieldValueTitle);
				editTextTitle.setTextStyle(ProximaNovaTextStyle.NORMAL);
				setFocusChangeListenerForEditText(editTextTitle);
				if (recValue.getUrlTitleValue() != null) {
					editTextTitle.setText(recValue.getUrlTitleValue());
				}
			}
			ZCUserInput zcUserInput = zcField.getZCUserInput();
			if (zcUserInput != null) {
				if (zcUserInput.isBarCode() || zcUserInput.isQRCode()) {

					RelativeLayout scanInputBtn = (RelativeLayout) v.findViewById(R.id.scanInput);
					RelativeLayout containerEditTextField = (RelativeLayout) v.findViewById(R.id.containerUrlEditText);

					int width = display.getWidth();
					scanInputBtn.setVisibility(RelativeLayout.VISIBLE);

					int pLt = containerEditTextField.getPaddingLeft();
					int pRt = containerEditTextField.getPaddingRight();
					int pTp = containerEditTextField.getPaddingTop();
					int pBm = containerEditTextField.getPaddingBottom();

					RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(width
							- (int) (95 * scale + 0.5f), LayoutParams.WRAP_CONTENT);
					containerEditTextField.setLayoutParams(layoutParams);
					containerEditTextField.setPadding(pLt, pTp, pRt, pBm);
					edittextValue.setWidth(width - (int) (145 * scale + 0.5f));

					if (zcUserInput.isManualEntryDisabled()) {
						containerEditTextField.startAnimation(alpha);
						containerEditTextField.setEnabled(false);
						edittextValue.setEnabled(false);
					} else {
						containerEditTextField.clearAnimation();
						containerEditTextField.setEnabled(true);
						edittextValue.setEnabled(true);
					}
					enableBarOrQRCodeScanning(zcField, scanInputBtn);
				}
			}

			this.addView(fieldLinearlayout, idleLinearlayoutParams());
			break;
		}
		case SUB_FORM: {
			v = inflater.inflate(R.layout.layout_for_subform, null);
			LinearLayout fieldLinearlayout = (LinearLayout) v.findViewById(R.id.linearlayoutForSubForm);
			
			ProximaNovaTextView fieldDisplayName = (ProximaNovaTextView) v.findViewById(R.id.subformFieldName);
			String dispName = zcField.getDisplayName();
			if (zcField.isRequired() == true) {
				dispName = dispName + "<font color=#ea3030> *</font>";
			}			
			fieldDisplayName.setText(Html.fromHtml(dispName));
			
		
			ProximaNovaTextView fieldValue = (ProximaNovaTextView) v.findViewById(R.id.subformEntries);
			// 0 shows the no-records text, 1 uses the singular text, and any other count uses the
			// plural, for example "4 records added".
			if (zcField.getSubFormEntriesSize() == 0) {
				fieldValue.setText(getResources().getString(R.string.no_records_added));
			} else if (zcField.getSubFormEntriesSize() == 1) {
				fieldValue.setText(zcField.getSubFormEntriesSize() + " " + getResources().getString(R.string.record_added));
			} else {
				fieldValue.setText(zcField.getSubFormEntriesSize() + " " + getResources().getString(R.string.records_added));
			}

			int recordEntrySize = zcField.getSubFormEntriesSize();
			RelativeLayout containerForSubFormField = (RelativeLayout) v.findViewById(R.id.containerForsubFormField);
			containerForSubFormField.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View arg0) {
					// The entry count is read before setFieldValues runs.
					int size = zcField.getSubFormEntriesSize();
					((FormActivity) context).setFieldValues();
					MobileUtil.setUserObject("BASESUBFORMFIELD", zcField);
					// A maximum of 0 rows blocks the subform with an alert, even when entries
					// already exist.
					if (zcField.getMaximumRows() == 0) {
						MobileUtil.showAlertDialog(formActivity, getResources()
								.getString(R.string.you_have_reached_maximum_number_of_rows_you_can_not_add_further), "");
					} else if (size == 0) {
						// The new entry is the last one, so position is size - 1, which is 0 for
						// the first entry. RECORDLINKID -1 is passed along with it.
						ZCRecord subRecord = zcField.addAndGetNewSubFormEntry();
						int position = zcField.getSubFormEntriesSize() - 1;
						zcField.setSubFormEntryPosition(position);
						ZOHOCreator.setCurrentSubForm(zcField.getSubForm(subRecord));
						Intent intent = new Intent(getContext(), FormActivity.class);
						intent.putExtra("recordposition", position);
						intent.putExtra("RECORDLINKID", -1l);
						formActivity.startActivityForResult(intent, 3);
					} else {
						// With existing entries the listing screen opens instead. Both paths
						// return with request code 3.
						Intent intent = new Intent(getContext(), SUBFormRecordListingActivity.class);
						formActivity.startActivityForResult(intent, 3);
					}
				}
			});
			
			
			this.addView(fieldLinearlayout, idleLinearlayoutParams());
			// The subform is disabled when it is disabled itself, or when it has no entries and
			// adding is hidden. Otherwise it is enabled.
			if ((recordEntrySize == 0 && zcField.isSubformAddEntryHidden()) || zcField.isDisabled()) {
				setFieldEnabled(false);
			} else {
				setFieldEnabled(true);
			}
			break;
		}
		default:
			break;
		}

		// Hidden fields keep their built views but take no space.
		if (zcField.isHidden()) {
			this.setVisibility(View.GONE);
		} else {
			this.setVisibility(View.VISIBLE);
		}

		if (zcField.getType() != FieldType.SUB_FORM) {

			// Final enable pass. SUB_FORM already set its own state above, FORMULA stays disabled,
			// and a scan field with manual entry disabled (isManualEntryEnabled true) keeps its
			// edit text disabled. Every other field follows zcField.isDisabled().
			if (!isManualEntryEnabled && zcField.getType() != FieldType.FORMULA) {
				if (zcField.isDisabled()) {
					setFieldEnabled(false);
				} else {
					setFieldEnabled(true);
				}
			}
		}

		// Clears the rebuild flag once the views reflect the field.
		zcField.setRebuildRequired(false);
	}
}
