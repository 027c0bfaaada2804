/*
 * Builds the input row for one form field and keeps it in step with the field's record value.
 * constructLayout must run first: it inflates a layout chosen by field type, fills it from the
 * record value, and wires listeners. Those listeners open picker, camera, scanner, viewer and
 * sub-form screens through FormActivity.startActivityForResult with numbered request codes. Before
 * each such start, the record value is placed in MobileUtil's user-object store under a key such
 * as "choiceValue" or "CAMERA_FIELD". Typing, taps and focus changes call back into FormActivity
 * to save field values, run field rules and report user input, with its rules-running flag
 * guarding re-entry during reBuildUI. saveRecordValue, setFieldBorder and setFieldEnabled then
 * work on the tree built by constructLayout, and BitmapDownloaderTask loads stored or linked
 * images in the background.
 */
package com.zoho.creator.customerportal;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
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
import android.app.Dialog;
import android.graphics.Rect;
import android.text.InputFilter;
import android.view.Window;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.TimePicker;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.ArrayList;
import android.graphics.drawable.Drawable;
import android.annotation.SuppressLint;
import android.view.ViewGroup;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;

/**
 * Builds and holds the on-screen view for one ZCField inside a FormActivity. Picker and capture
 * screens are started from the activity, and their results return there by request code.
 *
 * Row view for one form field. Values the user types or picks live only in its child views until
 * saveRecordValue copies them into the field's record value.
 *
 * Form row wrapping one field's input views. The view tree under it differs by field type, and
 * setFieldBorder walks that tree by child index or by view id.
 *
 * One row of a form, built per field type. setFieldEnabled reaches its views by fixed child
 * indices and casts, so each type's view tree must keep exactly this nesting and order. A
 * reordered or rewrapped layout fails here with a ClassCastException or NullPointerException.
 */
public class ZCFieldLayout extends LinearLayout{

	/**
	 * Static, so one value is shared by every row of every form in the process rather than held
	 * per field.
	 */
	public static boolean isImageField  = false;
	/**
	 * Static like the flag above, so a change made through any one row is seen by all rows at
	 * once.
	 */
	public static  boolean gettingChoices  = true;
	
	

	/**
	 * The field this row renders; set once by the constructor and read by every method, including
	 * all the listeners that constructLayout creates.
	 */
	private ZCField zcField = null;

	/**
	 * The same object as context, cast once; constructing a row with any context that is not a
	 * FormActivity throws ClassCastException here.
	 */
	private FormActivity formActivity = null;

	private ImageView[] tickArray = null;

	/**
	 * Screen density, set in constructLayout. Values in dp become pixels as (int)(dp * scale +
	 * 0.5f), so at density 3.0 a 95 dp width gives 285 px and a 145 dp width gives 435 px.
	 */
	private float scale;

	/**
	 * Default display, captured in constructLayout; its width sizes the scan-input and image-link
	 * containers.
	 */
	Display display = null;

	private float alphaDisable = 0.2f;
	private float alphaEnable = 1.0f;

	/**
	 * Plain string value of a non-choice field, read before any view exists. It stays null for
	 * choice fields; the text branch puts it into the edit text and the phone branch splits it
	 * into dial code and number.
	 */
	private String textString;
	/**
	 * Shared dimming effect: a zero-length animation from full to 0.2 opacity that keeps its end
	 * state, so starting it greys a view at once and clearAnimation restores it.
	 */
	private AlphaAnimation alpha;

	/**
	 * Set true when a scanner is configured with manual entry disabled; the final enable pass in
	 * constructLayout is then skipped so it cannot re-enable the edit text that was disabled for
	 * that reason.
	 */
	private boolean isManualEntryEnabled =  false;

	/**
	 * Written by the image branch: false when the field's user-input options are configured, true
	 * otherwise.
	 */
	private boolean isUpdateEnabled = true;
	
	/**
	 * Record value captured when the layout is built. Every listener writes into this object, so
	 * listeners keep updating it even if the field is later given a different record value.
	 */
	ZCRecordValue recValue = null;

	/**
	 * Cleared by BitmapDownloaderTask before it starts and set again in its onPostExecute; the
	 * image-viewer and signature click handlers do nothing while it is false.
	 */
	private boolean isImageObtained =true;
	

	/**
	 * Latest dropdown for the name prefix or the dial code; each tap creates a new window, and the
	 * list handlers dismiss whichever one this holds.
	 */
	private PopupWindow popupWindow = null;
	
	private String mCurrentPhotoPath;
	
	/**
	 * Same instance as formActivity; some code casts this again instead of using that field.
	 */
	private Context context;
	
	public ZCField getZcField() {
		return zcField;
	}

	/**
	 * Only stores references. No child view exists until constructLayout runs, and
	 * saveRecordValue, setFieldBorder and setFieldEnabled all start from getChildAt(0), so they
	 * need it to have run first.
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
		
		// Each call appends a child through addView while the other methods read getChildAt(0), so
		// building the same row twice leaves those methods working on the first tree.
		final LayoutInflater inflater = formActivity.getLayoutInflater();

		// Density is read here rather than in the constructor, so scale is zero until this method
		// runs.
		scale = getContext().getResources().getDisplayMetrics().density;

		display = ((FormActivity) context).getWindowManager().getDefaultDisplay();

		// The record value is taken once here; every case branch and the listeners it creates
		// share this reference.
		recValue = zcField.getRecordValue();

		// Choice fields keep their value in ZCChoice objects, so no plain string is read for them
		// and textString stays null.
		if (!FieldType.isChoiceField(zcField.getType())) {
			textString = recValue.getValue();
		}

		this.setOrientation(LinearLayout.VERTICAL);

		FieldType fieldType = zcField.getType();

		// The row itself can hold focus, so the Done-key handlers can call this row's
		// requestFocus, which pulls focus off an edit text and fires that text's focus-lost logic.
		this.setClickable(true);
		this.setFocusable(true);
		this.setFocusableInTouchMode(true);

		// Built here and reused by every branch below that dims a view.
		alpha = new AlphaAnimation(1.0f, 0.2f);
		alpha.setDuration(0); // Make animation instant
		alpha.setFillAfter(true);

		View v;
		// Each case inflates a layout, fills it from recValue, wires its listeners and adds one
		// LinearLayout from it to this row; the visibility and enable pass after the switch then
		// covers all types.
		switch (fieldType) {
		case NOTES: {
			// The stored note goes straight into the body of a small HTML page whose style points
			// the font at a bundled asset, so any markup in the value is rendered rather than
			// shown as text.
			v = inflater.inflate(R.layout.layout_for_notes, null);
			LinearLayout fieldLinearlayout = (LinearLayout) v.findViewById(R.id.linearlayoutForNotes);
			WebView webview = (WebView) v.findViewById(R.id.webViewForNoteField);
			String head1 = "<head><style>@font-face {font-family: 'normal';src: url('file:///android_asset/proximanova/ProximaNova-Regular.otf');}body {font-family: 'normal';}</style></head>";
			String text = "<html>" + head1 + "<body style=\"font-family: normal\">" + recValue.getValue()
					+ "</body></html>";
			webview.loadDataWithBaseURL(null, text, "text/html", "utf-8", null);
			// Colour 0 is fully transparent, so the row's own background shows behind the note.
			webview.setBackgroundColor(0);
			// SINGLE_COLUMN lays the content out to the view's width, so wide text wraps instead
			// of scrolling sideways.
			webview.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
			this.addView(fieldLinearlayout, idleLinearlayoutParams());
			break;
		}
		case IMAGE: {
			// Image type 1 reuses the single-line text layout, so its value is typed as plain
			// text; every other type builds the gallery, camera and optional link controls in the
			// else branch.
			int imageType = zcField.getImageType();
			LinearLayout fieldLinearlayout;
			if (imageType == 1) {
				v = inflater.inflate(R.layout.layout_for_singleline, null);
				fieldLinearlayout = (LinearLayout) v.findViewById(R.id.linearlayoutForSingleLine);
				ProximaNovaTextView fieldDisplayName = (ProximaNovaTextView) v.findViewById(R.id.editTextFieldDispName);
				fieldDisplayName.setBackgroundDrawable(null);
				String dispName = zcField.getDisplayName();
				// The required marker is appended as an HTML font tag so that Html.fromHtml
				// colours the asterisk; every case below repeats this pattern for its label.
				if (zcField.isRequired() == true) {
					dispName = dispName + "<font color=#ea3030> *</font>";
				}
				fieldDisplayName.setText(Html.fromHtml(dispName));
				ProximaNovaEditText edittextValue = (ProximaNovaEditText) v.findViewById(R.id.editTextFieldValue);
				edittextValue.setTag(zcField);
				if (recValue.getValue() != null) {
					edittextValue.setText(recValue.getValue());
				}
				// setFieldProperties adds the max-length filter and the focus and Done handlers;
				// the input type is set after it, to the plain text class.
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
				View viewForExtraSpaceForImageUpload = v.findViewById(R.id.viewForExtraSpaceFP);
				// INVISIBLE rather than GONE, so the spacer keeps its room in the layout while
				// showing nothing.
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
				// Left margin for the icon and label inside each option. With a 1080 px wide
				// screen at density 3.0, padding is 108 px, (1080 - 108) / 2 = 486, and
				// subtracting (int)(105 + 0.5) = 105 gives 381 px.
				int margin = ((displayWidth - padding) / 2) - (int) (35 * scale + 0.5f);

				RelativeLayout.LayoutParams relativeParams = (RelativeLayout.LayoutParams) galleryContentLayout
						.getLayoutParams();
				// The same margin is applied to the gallery, camera and link contents, so all
				// three share one left offset.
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
				if (imageType == 2) {// Normal only upload
					// Only gallery and camera remain; both the link option and its text box are
					// removed from the layout.
					imageLinkLayout.setVisibility(View.GONE);
					containerForImageLinkLayouts.setVisibility(View.GONE);
				} else if (imageType == 3) { // Link
					imageLinkLayout.setVisibility(View.VISIBLE);
					setFieldProperties(linkEditText);
					// Opening the link box widens its container to the screen width less 95 dp and
					// the edit text to less 145 dp (795 and 645 px at 1080 px, density 3.0), then
					// dims and disables camera and gallery so the link is the only active source.
					imageLinkLayout.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View view) {
							containerForImageLinkLayouts.setVisibility(View.VISIBLE);
							int width = display.getWidth();
							// Padding is read before setLayoutParams and written back after it, so
							// the container keeps its inner spacing with the new size.
							int pLt = containerLinkEditTextField.getPaddingLeft();
							int pRt = containerLinkEditTextField.getPaddingRight();
							int pTp = containerLinkEditTextField.getPaddingTop();
							int pBm = containerLinkEditTextField.getPaddingBottom();
							RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(width
									- (int) (95 * scale + 0.5f), RelativeLayout.LayoutParams.WRAP_CONTENT);
							containerLinkEditTextField.setLayoutParams(layoutParams);
							containerLinkEditTextField.setPadding(pLt, pTp, pRt, pBm);
							linkEditText.setWidth(width - (int) (145 * scale + 0.5f));
							cameraLayout.startAnimation(alpha);
							galleryLayout.startAnimation(alpha);
							cameraLayout.setEnabled(false);
							galleryLayout.setEnabled(false);
						}
					});
					// Removing the link hides the box, empties the text and sets the record value
					// to null, then undims and re-enables camera and gallery.
					removeLinkButton.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View v) {
							containerForImageLinkLayouts.setVisibility(View.GONE);
							linkEditText.setText("");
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
						// Leaves the record value in MobileUtil's store under "CAMERA_FIELD" just
						// before opening the system image picker; the picked image returns to the
						// activity with request code 6.
						MobileUtil.setUserObject("CAMERA_FIELD", recValue);
						Intent i = new Intent(Intent.ACTION_PICK, android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
						formActivity.startActivityForResult(i, 6);
					}
				});
				final ZCUserInput zcUserInput = zcField.getZCUserInput();
				// With user-input options configured, gallery visibility follows
				// isImageFromGalleryAllowed and the camera opens the app's CameraActivity; the
				// else branch uses the system camera and always shows the gallery.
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
						try {
							// A file value that is not a Bitmap throws ClassCastException here,
							// which is caught and logged; bitMap stays null and the row keeps
							// showing the pickers instead of a preview.
							bitMap = (Bitmap) recValue.getFileValue();
						} catch (Exception e) {
							e.printStackTrace();
						}

						if (bitMap != null) {
							RelativeLayout layoutForImageUpload = (RelativeLayout) layoutForImageAndImageUpload
									.findViewById(R.id.layoutForImageField);
							// The bitmap is kept as the tag of the image container, where the
							// viewer handler below reads it back.
							layoutForImageUpload.setTag(bitMap);
							linLayoutGalleryCamera.setVisibility(View.GONE);
							containerAfterImageUpload.setVisibility(View.VISIBLE);
							ImageView imageViewAfterImageUpload = (ImageView) v
									.findViewById(R.id.imageViewAfterImageUpload);
							imageViewAfterImageUpload.setImageBitmap(bitMap);
						}
					} else if (value != null && value.length() != 0) {

						// Offline, a value starting with "http" is shown as link text instead of
						// being fetched. Online, or for any value not starting with "http", the
						// preview replaces the pickers and BitmapDownloaderTask fetches the image
						// while its spinner shows.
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
							// execute runs doInBackground off the UI thread and then onPostExecute
							// on it, where the bitmap is placed into the preview and tagged on the
							// container.
							BitmapDownloaderTask imgTask = (BitmapDownloaderTask) new BitmapDownloaderTask(recValue,
									zcField, v, progressBarImageViewAfterImageUpload, imageViewAfterImageUpload, value)
									.execute();
						}
					}

					// With show-on-load set, a bitmap in the store under "ON_LOAD_CAPTURED_IMAGE_"
					// plus the field name replaces whatever preview was set above, becomes the
					// file value and marks the record value as uploaded.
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

					// Stores the record value under both "CAMERA_FIELD" and the field name, then
					// opens CameraActivity with request code 24, passing the default camera,
					// switching, gallery and timer settings from the user-input options.
					cameraLayout.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View v) {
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

					// Taps on the preview open the full-size viewer with request code 12, passing
					// the tagged bitmap, the activity and the record value through the store; taps
					// are ignored while a download is running.
					imageLayout.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View v) {
							if (isImageObtained) {
								Intent i = new Intent(formActivity, ImageViewerForFileUploadActivity.class);
								i.putExtra("ZCFIELD_DISPLAY_NAME", zcField.getDisplayName());
								i.putExtra("IS_CANCEL_REQUIRED", false);
								// The tag holds the last bitmap shown: the file value or on-load
								// capture set above, or the one BitmapDownloaderTask tags when it
								// finishes. It is null if none of these has happened.
								Bitmap bmp = (Bitmap) layoutForImageAndImageUpload.getTag();
								MobileUtil.setUserObject("FORMACTIVITY", formActivity);
								MobileUtil.setUserObject("CAMERA_FIELD", recValue);
								MobileUtil.setUserObject("BITMAPIMAGE", bmp);
								formActivity.startActivityForResult(i, 12);
							}
						}
					});

				} else {

					// Same preview logic as the configured branch, but the gallery cannot be
					// hidden and there is no show-on-load capture.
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
							// The system capture intent is told to write its photo to image.jpg at
							// the root of external storage, through a content URI from MobileUtil;
							// the photo returns with request code 5.
							Intent intent = new Intent("android.media.action.IMAGE_CAPTURE");
							intent.putExtra(MediaStore.EXTRA_OUTPUT, MobileUtil.getContentUri(formActivity, new File(Environment.getExternalStorageDirectory()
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
						// Removing the image sets the uploaded flag, clears file name, file value,
						// file id and value, and shows the pickers again; gallery visibility then
						// follows the user-input options when they exist and is shown otherwise.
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
			// The file row reuses a gallery-style layout, relabelled and given an upload icon; it
			// shows either an image thumbnail or, for other files, the file name.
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
			View viewForExtraSpaceForImageUploadEditForm = v.findViewById(R.id.viewForExtraSpaceFP);
			viewForExtraSpaceForImageUploadEditForm.setVisibility(View.INVISIBLE);
			final RelativeLayout layoutForImageAndFileUpload = (RelativeLayout) v
					.findViewById(R.id.layoutForImageAndFileUpload);
			final LinearLayout fileUploadAndCamLayout = (LinearLayout) v.findViewById(R.id.innerContainerFileUpload);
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
			// An entry in the activity's bitmap map under this field's name turns the row into an
			// image upload: the flag is set, the bitmap becomes the file value and the thumbnail
			// is shown. The loop stops at the first matching key.
			HashMap<String, Bitmap> bitmapHashMap = formActivity.getBitMapHashMap();
			final ProgressBar bar = (ProgressBar) v.findViewById(R.id.progressBarImageViewAfterFileUpload);
			zcField.getRecordValue().getDisplayValue();
			if (bitmapHashMap != null) {
				for (String key : bitmapHashMap.keySet()) {
					if (zcField.getFieldName().equals(key)) {
						recValue.setFileUploadImageType(true);
						Bitmap bmp = bitmapHashMap.get(key);
						zcField.getRecordValue().setFileValue(bmp);
						fileUploadAndCamLayout.setVisibility(View.GONE);
						afterFPContainerLay.setVisibility(View.VISIBLE);
						imageViewAfterFileUploadContainer.setVisibility(View.VISIBLE);
						ImageView afterFileUploadImageView = (ImageView) v.findViewById(R.id.imageViewAfterFileUpload);
						afterFileUploadImageView.setImageBitmap(bmp);
						layoutForImageAndFileUpload.setTag(bmp);
						// During a sub-form on-load scan, a row that gets a value while being
						// built reports it through checkAndCallOnUserInput; the same check follows
						// each prefill further down.
						if(formActivity.isSubFormOnloadInputScan()){ 
							formActivity.checkAndCallOnUserInput(zcField);
						}
						break;
					}
				}
			}

			if (fileName != null && !recValue.isFileUploadImageType()) {
				// The stored name is shown without its prefix up to the first underscore, e.g.
				// "1234_report.pdf" becomes "report.pdf"; a name with no underscore gives indexOf
				// -1 and stays whole. The shortened name is written back into the record value.
				fileName = fileName.substring(fileName.indexOf("_") + 1);
				recValue.setFileName(fileName);
				fileUploadAndCamLayout.setVisibility(View.GONE);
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
					// Any MIME type may be picked through a system chooser; the record value goes
					// under "UPLOADFILE" and the pick returns with request code 15.
					MobileUtil.setUserObject("UPLOADFILE",recValue);
					Intent i = new Intent(Intent.ACTION_GET_CONTENT);
					i.setType("*/*");
					formActivity.startActivityForResult(Intent.createChooser(i, "Pick a file"), 15);
				}
			});

			cameraLayout.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					// The image-type flag is set before the camera opens, so the captured photo is
					// treated as an image upload; the result uses request code 5, the same as the
					// image field's system camera.
					recValue.setFileUploadImageType(true);
					MobileUtil.setUserObject("CAMERA_FIELD", recValue);
					Intent intent = new Intent("android.media.action.IMAGE_CAPTURE");
					intent.putExtra(MediaStore.EXTRA_OUTPUT, MobileUtil.getContentUri(formActivity, new File(Environment.getExternalStorageDirectory()
							+ File.separator + "image.jpg")));
					formActivity.startActivityForResult(intent, 5);
				}
			});

			removeImgLayout.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					// Removal resets the image-type flag, clears name, file value, value and id,
					// and reports the change at once through checkAndCallOnUserInput.
					recValue.setFileUploadImageType(false);
					afterFPContainerLay.setVisibility(View.GONE);
					fileUploadAndCamLayout.setVisibility(View.VISIBLE);
					fileUploadLayout.setVisibility(View.VISIBLE);
					cameraLayout.setVisibility(View.VISIBLE);
					txtViewAfterFileUploaded.setText("");
					containerTextAfterFileUploaded.setVisibility(View.GONE);
					recValue.setFileName(null);
					recValue.setFileUploaded(true);
					recValue.setFileValue(null);
					recValue.setValue(null); // file uploaded is null
					recValue.setFileValueId(null);
					formActivity.checkAndCallOnUserInput(zcField);
				}
			});

			imageViewAfterFileUploadContainer.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					// The thumbnail opens the same viewer as image fields, with request code 12
					// and the bitmap tagged on the container.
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
			// A signature row shows either a tap-to-sign area or the signed image, held in an
			// ImageView created here rather than inflated.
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
			// The signature box is the screen width less 36 dp and one third of that high: at 1080
			// px and density 3.0 it is 1080 - 108 = 972 px wide and 324 px high.
			int sigviewWidth = screenwidth - (int) (px);

			int sigViewHeight = (sigviewWidth / 3);

			RelativeLayout.LayoutParams relparams = new RelativeLayout.LayoutParams(sigviewWidth, sigViewHeight);

			relparams.setMargins((int) (2 * scale + 0.5f), 0, (int) (2 * scale + 0.5f), 0);

			// Inserted at index 0, so it is drawn beneath any other children of the inner
			// container.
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

					// Taps on the empty area open SignatureFieldActivity without a transition
					// animation, with request code 14 and the record value under
					// "SIGNATURERECVALUE"; they are ignored while a download runs.
					if (isImageObtained) {
						MobileUtil.setUserObject("SIGNATURERECVALUE", recValue);
						Intent intent = new Intent(formActivity, SignatureFieldActivity.class);
						intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
						formActivity.startActivityForResult(intent, 14);
					}
				}
			});

			uploadImgFromGalleryLayout.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {

					// Picking a signature image from the gallery uses the same store key and
					// returns with request code 18.
					MobileUtil.setUserObject("SIGNATURERECVALUE", recValue);
					Intent i = new Intent(Intent.ACTION_PICK, android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
					formActivity.startActivityForResult(i, 18);
				}
			});
			RelativeLayout removeImageLayout = (RelativeLayout) v.findViewById(R.id.relLayoutRemovePhoto);
			removeImageLayout.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					// Clearing blanks the image view and the record value's file data, then shows
					// the tap-to-sign area again.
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
			// A bitmap already in memory is shown at once; otherwise a non-empty display value is
			// fetched by BitmapDownloaderTask, whose onPostExecute fills the image view. With
			// neither, the tap-to-sign area stays.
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
			// These text-like types share the single-line layout; the branches below differ in
			// input type, extra icon, picker and scanner set-up.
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

			// These four types show an extra icon area. The edit text gets a new background; its
			// padding is saved first and restored after, since setting a background can replace a
			// view's padding with the drawable's.
			if (zcField.getType() == FieldType.DATE || zcField.getType() == FieldType.DATE_TIME
					|| zcField.getType() == FieldType.CURRENCY || zcField.getType() == FieldType.PERCENTAGE) {

				layoutForExtraIcon.setVisibility(RelativeLayout.VISIBLE);
				ImageView extraImg = (ImageView) v.findViewById(R.id.extraIconLiveFrm);

				int pL = edittextValue.getPaddingLeft();
				int pR = edittextValue.getPaddingRight();
				int pT = edittextValue.getPaddingTop();
				int pB = edittextValue.getPaddingBottom();
				edittextValue.setBackgroundResource(R.drawable.bg_single_line_edittext);

				edittextValue.setPadding(pL, pT, pR, pB);

				extraImg.setVisibility(ImageView.VISIBLE);

				// Date text changes only through the picker: the edit text is not focusable, so no
				// keyboard opens, and both the text and the icon open the dialog, prefilled with
				// the current text when there is any.
				if (zcField.getType() == FieldType.DATE) {
					setFieldProperties(edittextValue);
					extraImg.setBackgroundResource(R.drawable.ic_date_picker);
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

				// Currency and percent accept signed decimals and show a unit label instead of the
				// icon: the field's currency type, or a centred "%".
				if (zcField.getType() == FieldType.CURRENCY || zcField.getType() == FieldType.PERCENTAGE) {
					setFieldProperties(edittextValue);
					edittextValue.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL
							| InputType.TYPE_NUMBER_FLAG_SIGNED);
					extraImg.setVisibility(View.GONE);
					TextView txtCurrency = (TextView) v.findViewById(R.id.txtViewCurrency);
					txtCurrency.setVisibility(View.VISIBLE);
					if (zcField.getType() == FieldType.CURRENCY) {
						txtCurrency.setText(zcField.getCurrencyType());
					} else if (zcField.getType() == FieldType.PERCENTAGE) {
						txtCurrency.setGravity(Gravity.CENTER);
						txtCurrency.setText("%");
					}
				}
			}
			// Each of these types gets the max-length filter and focus handling from
			// setFieldProperties, then an input type that selects the keyboard.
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
				// The edit text is disabled here, and setFieldEnabled(false) is applied once the
				// view has been added.
				setFieldProperties(edittextValue);
				edittextValue.setEnabled(false);
			} else if (zcField.getType() == FieldType.MULTI_LINE || zcField.getType() == FieldType.RICH_TEXT) {
				edittextValue.setSingleLine(false);
				edittextValue.setInputType(InputType.TYPE_TEXT_FLAG_MULTI_LINE
						| InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_SENTENCES);

				// Six lines tall with text from the top and a vertical scrollbar; the padding
				// below uses the left value on all four sides.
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
						switch (event.getAction() & MotionEvent.ACTION_MASK) {
						case MotionEvent.ACTION_UP:
							v.getParent().requestDisallowInterceptTouchEvent(false);
							break;
						}
						edittextValue.setVerticalScrollBarEnabled(true);
						// Returning false lets the edit text handle the touch normally after the
						// parent's interception has been set.
						return false;
					}
				});

				// A touch anywhere else on the row clears the edit text's focus and lets the
				// scroll view intercept again, so the form scrolls when the touch is outside the
				// text.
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

						// Unless back was just pressed, focus moving to a view that is not a
						// ProximaNovaEditText hides the keyboard and the activity's extra view.
						// The back-pressed flag is reset on every focus change.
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

						// When a button click has been recorded, the on-user-input flag is raised
						// here and lowered again at the end of the gain-focus path.
						if (((FormActivity) context).isbuttonClickDone()) {
							((FormActivity) context).setOnUserInputRunning(true);
						}

						// On gaining focus, or once a layout removal is done, the form is scrolled
						// to keep the field above the keyboard; on losing focus otherwise,
						// checkAndCallOnUserInput runs for the field.
						if (hasFocus || formActivity.isRemoveLayoutDone()) {

							if (formActivity.getExtraView() != null) {
								formActivity.getExtraView().setVisibility(View.VISIBLE);
							}

							final int[] location = new int[2];
							v.getLocationOnScreen(location);
							final int deviceHeight = v.getRootView().getHeight();
							final float px = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 45, formActivity
									.getResources().getDisplayMetrics());
							if (MobileUtil.getKeyboardHeight(formActivity) != 0) {

								// Scroll the form so the field is not hidden behind the keyboard
								if (deviceHeight - location[1] < MobileUtil.getKeyboardHeight(formActivity)) {
									// The scroll is posted 200 ms later. With root height 2000 px
									// and the field's top at 1500 px, 500 px are left below it;
									// for an 800 px keyboard and 45 dp = 135 px at density 3.0,
									// the form scrolls 800 - 500 + 135 = 435 px.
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
								// With no known keyboard height, the window switches to resize
								// mode and the activity records the field and its screen y,
								// leaving the scroll to the activity.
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
						// Done moves focus to this row, which fires the focus-lost path above;
						// returning false lets the default Done handling run as well.
						if (actionId == EditorInfo.IME_ACTION_DONE) {

							requestFocus();
							return false;

						}

						return false;
					}
				});

				// Rich text is parsed from HTML into spans here; the generic setText further down
				// excludes RICH_TEXT so the markup is not shown as raw text.
				if (zcField.getType() == FieldType.RICH_TEXT) {
					if (recValue.getValue() != null) {
						Spanned sp = Html.fromHtml(recValue.getValue());
						edittextValue.setText(sp);
						if(formActivity.isSubFormOnloadInputScan()){
							formActivity.checkAndCallOnUserInput(zcField);
						}
					}
				}

			}

			// Scanning is offered for these types when user-input options exist and bar code or QR
			// code is turned on.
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

						// Container and edit text are narrowed to leave room for the scan button:
						// at 1080 px and density 3.0, the container becomes 1080 - 285 = 795 px
						// and the edit text 1080 - 435 = 645 px.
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

						// With manual entry disabled, text can come from a scan alone: the
						// container is dimmed, both views are disabled, and isManualEntryEnabled
						// keeps the final enable pass from undoing this.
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
						// Wires the scan button's click and press feedback; see
						// enableBarOrQRCodeScanning.
						enableBarOrQRCodeScanning(zcField, scanInputBtn);

					}
				}
			}

			if (zcField.getType() != FieldType.SUB_FORM
					&& zcField.getType() != FieldType.RICH_TEXT && textString != null) {
				// Prefills the stored text; for date types this is the formatted string that the
				// picker dialogs parse back.
				edittextValue.setText(textString);
				if(formActivity.isSubFormOnloadInputScan()){
					formActivity.checkAndCallOnUserInput(zcField);
				}
			}

			edittextValue.addTextChangedListener(new TextWatcher() {

				@Override
				public void onTextChanged(CharSequence s, int start, int before, int count) {

					// Unless rules are running, each change first records the value as the field's
					// previous value, through the branch that matches its type.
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

					// For condition fields with rules, the rules-running flag wraps evaluation and
					// reBuildUI, so text set during the rebuild does not start another evaluation
					// from this watcher.
					if ( zcField.getFieldRule() != null && zcField.isConditionField() && !formActivity.isRulesRunning()) {
						formActivity.setRulesRunning (true);
						// Field values are first copied from the views, except while a layout
						// removal is done.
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

			// The view is added before setFieldEnabled runs below, because that method finds its
			// views through getChildAt(0).
			this.addView(fieldLinearlayout, idleLinearlayoutParams());
			
			// External-link rows are marked hidden, which the visibility check after the switch
			// turns into GONE.
			if (zcField.getType().equals(FieldType.EXTERNAL_LINK)) {
				zcField.setHidden(true);
			}
			
			if (zcField.getType().equals(FieldType.FORMULA)) {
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
			// Each part's hint is its display name; setFieldBorder later matches error text
			// against these same names.
			textViewFieldPrefix.setHint(zcField.getPrefixDisplayName());
			edittextValueFirst.setHint(zcField.getFirstNameDisplayName());
			edittextValueLast.setHint(zcField.getLastNameDisplayName());
			editTextValueSuffix.setHint(zcField.getSuffixDisplayName());

			LayoutInflater layoutInflater = (LayoutInflater) getContext().getSystemService(
					Context.LAYOUT_INFLATER_SERVICE);
			// The prefix list lives in one inflated view, reused by every popup opened from the
			// prefix box.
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

					// A new focusable popup, as wide as the prefix text, opens 7 px below it on
					// each tap.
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
					popupWindow.dismiss();
					// The clicked row must be a ProximaNovaTextView, as spinner_textview supplies;
					// its text becomes the prefix.
					ProximaNovaTextView textView = (ProximaNovaTextView) view;
					textViewFieldPrefix.setText(textView.getText().toString());

				}
			});

			// Every part starts hidden and is shown when the field enables it; saveRecordValue
			// still reads hidden parts, getting their prefilled or empty text.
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
				// First name gets a 10 dp left gap when the prefix sits beside it, truncated to
				// whole pixels: at density 2.625 that is 26 px.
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
				// Suffix gets the same gap when last name is shown beside it.
				if (zcField.isLastName()) {
					LinearLayout.LayoutParams layParams = (LinearLayout.LayoutParams) editTextValueSuffix.getLayoutParams();
					layParams.setMargins((int) (10 * scale), 0, 0, 0);
					editTextValueSuffix.setLayoutParams(layParams);
				}
				editTextValueSuffix.setVisibility(View.VISIBLE);
			}
			// Values are filled in even for hidden parts.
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

			// Same pattern as the name row: every part hidden, then shown per the field's flags,
			// with a 10 dp gap on the second item of a shared line.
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

			// Country opens CountrySpinnerActivity with request code 29; the record value goes
			// under "choiceValue".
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
		case PHONE_NUMBER: {
			v = inflater.inflate(R.layout.layout_for_phonenumber, null);
			LinearLayout fieldLinearlayout = (LinearLayout) v.findViewById(R.id.linearlayoutForPhoneNumber);
			ProximaNovaTextView fieldDisplayName = (ProximaNovaTextView) v.findViewById(R.id.editTextFieldDispName);
			String dispName = zcField.getDisplayName();
			if (zcField.isRequired() == true) {
				dispName = dispName + "<font color=#ea3030> *</font>";
			}
			fieldDisplayName.setText(Html.fromHtml(dispName));

			final LinearLayout linLayoutForDialCode = (LinearLayout) v.findViewById(R.id.linLayoutForDialCode);
			final ImageView imageViewFlag = (ImageView) v.findViewById(R.id.imageViewDialCodeFlag);
			final ProximaNovaTextView textViewDialCode = (ProximaNovaTextView) v.findViewById(R.id.textViewDialCode);
			ProximaNovaEditText editTextNumber = (ProximaNovaEditText) v.findViewById(R.id.editTextFieldValueNumber);
			// Phone keypad input, with the max-length filter and focus handling from
			// setFieldProperties.
			setFieldProperties(editTextNumber);
			editTextNumber.setInputType(InputType.TYPE_CLASS_PHONE);

			// The picker offers the allowed countries, or every country when none are named.
			final List<Country> countries = new ArrayList<Country>();
			for (String code : zcField.getAllowedCountries()) {
				Country allowed = getCountryFromCode(code);
				// Codes with no matching country are dropped; if none match, the list below falls
				// back to every country.
				if (allowed != null) {
					countries.add(allowed);
				}
			}
			if (countries.isEmpty()) {
				countries.addAll(ZCCountries.COUNTRIES);
			}
			// A stored value such as "+1 4155550123" shows its country's dial code and the rest;
			// the default country is tried first, since several countries share a dial code.
			Country country = getDefaultCountryToDisplay();
			String number = textString == null ? "" : textString;
			if (number.startsWith("+") && (country == null || !number.startsWith("+" + country.getDialCode()))) {
				for (Country allowed : countries) {
					if (number.startsWith("+" + allowed.getDialCode())) {
						country = allowed;
						break;
					}
				}
			}
			// A value starting with the shown dial code loses it and is trimmed, so "+44 123" with
			// dial code 44 becomes "123". A value with no matching country, or no leading "+",
			// stays whole in the number box.
			if (country != null) {
				imageViewFlag.setImageResource(country.getResId(context));
				textViewDialCode.setText("+" + country.getDialCode());
				if (number.startsWith(textViewDialCode.getText().toString())) {
					number = number.substring(textViewDialCode.length()).trim();
				}
			}
			editTextNumber.setText(number);

			// Choosing from this list changes only the flag and dial-code text; the typed number
			// is kept. saveRecordValue joins code and number with no space, so "+44" and "123"
			// save as "+44123".
			final View popupView = inflater.inflate(R.layout.spinnerlayout, null);
			ListView listview = (ListView) popupView.findViewById(R.id.spinnerlistView);
			listview.setAdapter(new PhoneNumberAdapter(getContext(), countries));
			linLayoutForDialCode.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View view) {
					// The popup is as wide as this whole row and opens 7 px below the dial-code
					// box.
					popupWindow = new PopupWindow(popupView, getWidth(), RelativeLayout.LayoutParams.WRAP_CONTENT, true);
					popupWindow.setBackgroundDrawable(getResources().getDrawable(R.drawable.backgrnd_popupwindow));
					popupWindow.showAsDropDown(linLayoutForDialCode, 0, 7);
				}
			});
			listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					popupWindow.dismiss();
					imageViewFlag.setImageResource(countries.get(position).getResId(context));
					textViewDialCode.setText("+" + countries.get(position).getDialCode());
				}
			});

			this.addView(fieldLinearlayout, idleLinearlayoutParams());
			// setFieldEnabled has no branch for this row, so its views follow the field here.
			if (zcField.isDisabled()) {
				fieldLinearlayout.startAnimation(alpha);
			}
			setViewGroupEnebled(fieldLinearlayout, !zcField.isDisabled());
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

			// The same list as choices above; both come from recValue.getChoices().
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

			// Up to five choices on a field that is neither a lookup nor external show as an
			// inline list, and zero show a message in the text box; more choices, a lookup or an
			// external field use a text box that opens a picker screen.
			if (!zcField.isLookup() && (choicesize <= 5) && !fieldType.equals(FieldType.EXTERNAL_FIELD)) {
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
					// The adapter keeps the checked state; saveRecordValue reads its checked items
					// later.
					final AdapterForChoiceField adapterForChoiceField = new AdapterForChoiceField(getContext(),
							zcchoices, zcField);
					
					choiceListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

						@Override
						public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
							// Per tap: toggle, note the previous single-choice value, run rules
							// under the rules-running guard, then handle the "other" choice by
							// looking at the first checked item.
							adapterForChoiceField.toggleChecked(position);
							
							if (!formActivity.isRulesRunning() && FieldType.isSingleChoiceField(zcField.getType())) {
								zcField.getPreviousRecordValue().setChoiceValue(
										zcField.getRecordValue().getChoiceValue());
							}
							
							if (zcField.getFieldRule() != null && !formActivity.isRulesRunning() ) {
								
								formActivity.setRulesRunning(true);
								formActivity.setFieldValues();
								ZOHOCreator.evaluateRuleActions(zcField);
								formActivity.reBuildUI();
								formActivity.setRulesRunning(false);
							}

							ZCChoice zcChoice = null;
							if (adapterForChoiceField.getCheckedItems().size() > 0) {
								zcChoice = (ZCChoice) adapterForChoiceField.getCheckedItems().get(0);
							}
							// The "other" choice shows a text box for a value of the user's own
							if (zcChoice != null && zcChoice.getKey().equals(ZCRecordValue.allowOtherChoiceKey)) {
								// Picking the other choice shows its text box, focuses it and asks
								// for the keyboard; any other pick empties and hides the box and
								// reports the input at once.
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

						// With other text stored, the list item keyed allowOtherChoiceKey is
						// checked and the box shows the text; otherwise the stored choice itself
						// is checked.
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
				
				// saveRecordValue treats a single choice as unset when this label equals the
				// literal "Select", or "Select an application" on a feedback form, so these string
				// resources must match those literals.
				Boolean isFeedBackForm = formActivity.getIntent().getBooleanExtra("IS_FEEDBACK_FORM", false);
				if(isFeedBackForm) {
					fieldValueTextView.setText(getResources().getString(R.string.SelectAnApplication));
				}else {
					fieldValueTextView.setText(getResources().getString(R.string.Select));
				}
				// Display only; clicks on the text reach the listener set below.
				fieldValueTextView.setCursorVisible(false);
				fieldValueTextView.setFocusable(false);
				fieldValueTextView.setClickable(false);

				final OnClickListener listener = new OnClickListener() {

					@Override
					public void onClick(View arg0) {
						// Any open keyboard is hidden before a picker screen opens.
						if(formActivity.getCurrentFocus()!=null){
							InputMethodManager imm = (InputMethodManager) formActivity.getApplication()
									.getSystemService(Context.INPUT_METHOD_SERVICE);
							imm.hideSoftInputFromWindow(formActivity.getCurrentFocus().getWindowToken(), 0);
						}
						MobileUtil.setUserObject("choiceValue", recValue);
						// Routing: SALES_FORCE opens LookUpSpinnerActivity (9) when
						// getSalesForceAuthtoken() is set and SalesForceLogin otherwise, which
						// forwards the picker's result here. ZOHO_CRM user modules use 17, other ZOHO_CRM
						// modules use 16 or 9, lookups use 9 and all other fields use 13.
						if (zcField.getExternalFieldType() == ExternalField.SALES_FORCE) {
							if (MobileUtil.getSalesForceAuthtoken() != null) {
								Intent intent =
										new Intent(getContext(), LookUpSpinnerActivity.class);
								formActivity.startActivityForResult(intent, 9);
							} else {
								Intent intent =
										new Intent(getContext(), SalesForceLogin.class);
								intent.putExtra("ACTIVITY", "single");
								formActivity.startActivityForResult(intent, 9);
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
									// A stored choice with a non-empty choice list opens
									// DialogActivity with request code 16 and no transition;
									// otherwise LookUpSpinnerActivity opens in CRM mode with
									// request code 9.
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
				// For plain choice fields, stored other text shows the other choice's label and
				// fills the box; otherwise the label is shown when the stored key is among the
				// field's choices, with the key kept as the tag. Lookup and external fields show
				// the stored label directly.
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

				// Adding an entry opens a nested FormActivity with FORM_ENTRY_TYPE 5 and request
				// code 8, with this field under "LOOKUP_FIELD".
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

			// Same inline-or-picker split as single choices, except that external fields are not
			// excluded here; lookups and more than five choices use the picker.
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
							// Each toggle runs setFieldValues, rule evaluation and reBuildUI
							// directly, without the rules-running guard, then reports the input.
							adapterForChoiceField.toggleChecked(position);
							formActivity.setFieldValues();
							ZOHOCreator.evaluateRuleActions(zcField);
							formActivity.reBuildUI();
							formActivity.checkAndCallOnUserInput(zcField);
						}
					});
					
					choiceListView.setAdapter(adapterForChoiceField);

					choiceListView.setExpanded(true);

					// Every stored choice is checked in the list.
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

				// Summary text: a single choice with an empty value counts as none and shows
				// "Select"; one real choice shows the one-choice string; three choices show "3 "
				// plus the plural string. An empty list keeps "Select".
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
						// The current selections are handed to the activity as temporary choices
						// before any picker opens.
						formActivity.setTempChoices(recValue.getChoiceValues());

						if (zcField.getExternalFieldType() == ExternalField.SALES_FORCE) {
							if (MobileUtil.getSalesForceAuthtoken() != null) {
								// A real selection opens MultiSelectedActivity with request code
								// 2; none, or a single empty choice, opens MultiSelectActivity
								// with request code 1. The SALES_FORCE path adds ISSALESFORCE, and
								// without a token opens SalesForceLogin with request code 1.
								if (recValue.getChoiceValues().size() != 0
										&& (recValue.getChoiceValues().size() != 1 || !recValue
												.getChoiceValues().get(0).getValue().equals(""))) {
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
								formActivity.startActivityForResult(intent, 1);
							}
						} else {
							if (recValue.getChoiceValues().size() != 0
									&& (recValue.getChoiceValues().size() != 1 || !recValue
											.getChoiceValues().get(0).getValue().equals(""))) {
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
				// The rounded background replaces the plain one, and the saved padding is put
				// back.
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
			final View chkBoxFilled = v.findViewById(R.id.chkbox_filled);
			fieldDisplayNameDecField.setBackgroundDrawable(null);
			String dispName = zcField.getDisplayName();
			if (zcField.isRequired() == true) {
				dispName = dispName + "<font color=#ea3030> *</font>";
			}			
			fieldDisplayNameDecField.setText(Html.fromHtml(dispName));
			decLayout.setBackgroundDrawable(null);

			// Only the exact string "true" shows the box as checked. Any other value shows it
			// empty; in a bulk edit a box not yet tapped is INVISIBLE, so it sends no value.
			if (recValue.getValue().equals("true")) {
				// Only an exact "true" fills the box; a null value would throw here before any
				// check.
				chkBoxFilled.setVisibility(View.VISIBLE);
				if(formActivity.isSubFormOnloadInputScan()){
					formActivity.checkAndCallOnUserInput(zcField);
				}
			} else {
				chkBoxFilled.setVisibility(recValue.getValue().length() == 0 && zcField.getBaseForm().getFormType() == 4 ? View.INVISIBLE : View.GONE);
			}
			OnClickListener listener = new OnClickListener() {

				@Override
				public void onClick(View arg0) {
					// Each tap flips VISIBLE and GONE, and an INVISIBLE box becomes VISIBLE on its
					// first tap. saveRecordValue maps VISIBLE to "true", GONE to "false" and
					// leaves INVISIBLE as "".
					if (chkBoxFilled.getVisibility() == View.VISIBLE) {// shown
						chkBoxFilled.setVisibility(View.GONE);
					} else {
						chkBoxFilled.setVisibility(View.VISIBLE);
					}
					if (chkBoxFilled.getVisibility() == View.VISIBLE) {
					}

					// Rules run under the rules-running guard, and the input is reported whether
					// or not they ran.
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
			// Both the box area and its label toggle the value.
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
			// URL parts use setFocusChangeListenerForEditText rather than setFieldProperties:
			// there is no max-length filter and losing focus does not call
			// checkAndCallOnUserInput.
			setFocusChangeListenerForEditText(edittextValue);
			if (recValue.getUrlValue() != null && !recValue.getUrlValue().equals("")) {
				edittextValue.setText(recValue.getUrlValue());
			}

			// Link-name and title boxes appear when the field asks for them; saveRecordValue still
			// reads all three views but stores the extra two under the same flags.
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
			// Scanner set-up mirrors the text branch, sizing the URL container and edit text the
			// same way.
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
			// Count label: 0 shows the no-records string, 1 the singular string, and 4 gives "4 "
			// plus the plural string.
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
					int size = zcField.getSubFormEntriesSize();
					((FormActivity) context).setFieldValues();
					MobileUtil.setUserObject("BASESUBFORMFIELD", zcField);
					// A maximum of zero rows blocks adding with an alert. With no entries, a new
					// entry is added and opened in FormActivity at position size - 1, which is 0
					// for the first, with RECORDLINKID -1; otherwise the entry list opens. Both
					// use request code 3.
					if (zcField.getMaximumRows() == 0) {
						MobileUtil.showAlertDialog(formActivity, getResources()
								.getString(R.string.you_have_reached_maximum_number_of_rows_you_can_not_add_further), "");
					} else if (size == 0) {
						ZCRecord subRecord = zcField.addAndGetNewSubFormEntry();
						int position = zcField.getSubFormEntriesSize() - 1;
						zcField.setSubFormEntryPosition(position);
						ZOHOCreator.setCurrentSubForm(zcField.getSubForm(subRecord));
						Intent intent = new Intent(getContext(), FormActivity.class);
						intent.putExtra("recordposition", position);
						intent.putExtra("RECORDLINKID", -1l);
						formActivity.startActivityForResult(intent, 3);
					} else {
						Intent intent = new Intent(getContext(), SUBFormRecordListingActivity.class);
						formActivity.startActivityForResult(intent, 3);
					}
				}
			});
			
			
			this.addView(fieldLinearlayout, idleLinearlayoutParams());
			// Disabled when the field is disabled, or when it has no entries and adding is hidden;
			// the view was added just before, since setFieldEnabled reads getChildAt(0).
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

		// Hidden fields become GONE so they take no room in the form.
		if (zcField.isHidden()) {
			this.setVisibility(View.GONE);
		} else {
			this.setVisibility(View.VISIBLE);
		}

		// Final enable pass from isDisabled, skipped for sub-forms (set above), formulas (disabled
		// above) and scanner rows with manual entry off. Types with no branch in setFieldEnabled
		// are unaffected.
		if (zcField.getType() != FieldType.SUB_FORM) {

			if (!isManualEntryEnabled && zcField.getType() != FieldType.FORMULA) {
				if (zcField.isDisabled()) {
					setFieldEnabled(false);
				} else {
					setFieldEnabled(true);
				}
			}
		}

		// Marks the field as built, clearing its rebuild flag.
		zcField.setRebuildRequired(false);
	}
	
	protected void createDatePickerDialog(ProximaNovaEditText editText,String time)
	{
		String myFormat="";
		final Dialog dialog=new Dialog(getContext());
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.custom_dialog_for_date);
		final DatePicker datePicker=(DatePicker)dialog.findViewById(R.id.datePickeralone);
		Button set=(Button) dialog.findViewById(R.id.set_date);
		set.setBackgroundDrawable(getResources().getDrawable(R.drawable.datetime_btn));
		Button cancel=(Button) dialog.findViewById(R.id.reset_date);
		cancel.setBackgroundDrawable(getResources().getDrawable(R.drawable.datetime_btn));
		final ProximaNovaEditText textEditor=editText;
		// The pattern is the current form's date format with the US locale, so month names are
		// read and written in English whatever the device language.
		myFormat=ZOHOCreator.getCurrentForm().getDateFormat();
		final SimpleDateFormat sdf=new SimpleDateFormat(myFormat,Locale.US);
		if(time!=null)
		{
			Date date=null;
			try 
			{
				// A parse failure is logged and the picker keeps its default date.
				date=sdf.parse(time);
				Calendar calendar=Calendar.getInstance();
				calendar.setTime(date);
				int year=calendar.get(calendar.YEAR);
				int month=calendar.get(calendar.MONTH);
				int day=calendar.get(calendar.DAY_OF_MONTH);
				datePicker.updateDate(year, month, day);
			} 
			catch (ParseException e) 
			{
				e.printStackTrace();
			}
		}
			// Listeners are attached after show; clicks are delivered later on the same thread, so
			// none can be missed.
			dialog.show();
			set.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Calendar c=Calendar.getInstance();
					c.set(datePicker.getYear(), datePicker.getMonth(), datePicker.getDayOfMonth());
					// Formats the picked day with the same pattern, so the text parses back when
					// the dialog reopens; then reports the input.
					textEditor.setText(sdf.format(c.getTime()));
					dialog.dismiss();
					formActivity.checkAndCallOnUserInput(zcField);	
				}
			});
			cancel.setOnClickListener(new OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					// Reset clears the text and reports it only when there was text; the dialog
					// closes either way.
					if(!textEditor.getText().toString().isEmpty())
					{
						  textEditor.setText("");
					      formActivity.checkAndCallOnUserInput(zcField);
					}
						dialog.dismiss();
					}
			});
		}

	private void createDateAndTimePickerDialog(ProximaNovaEditText editText,String time)
	{
	 String myFormat="";
	  final Dialog dialog=new Dialog(getContext());
	   dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
	   dialog.setContentView(R.layout.custom_dialog);

	   final CustomDatePicker datepicker=(CustomDatePicker) dialog.findViewById(R.id.datePicker1);
	   final TimePicker timepicker=(TimePicker) dialog.findViewById(R.id.timePicker1);

	   Button set=(Button) dialog.findViewById(R.id.set);
	   set.setBackgroundDrawable(getResources().getDrawable(R.drawable.datetime_btn));
	   Button cancel=(Button) dialog.findViewById(R.id.cancel);
	   cancel.setBackgroundDrawable(getResources().getDrawable(R.drawable.datetime_btn));

	   final ProximaNovaEditText textEditor=editText;
	   // Same as the date dialog but with a custom date picker plus a time picker, and the pattern
	   // gains " HH:mm:ss" so hours use the 24-hour clock.
	   myFormat=ZOHOCreator.getCurrentForm().getDateFormat()+" "+"HH:mm:ss";
	   final SimpleDateFormat sdf=new SimpleDateFormat(myFormat,Locale.US);
		if(time!=null)
		{
			Date date=null;
			try 
			{
				date=sdf.parse(time);
				Calendar calendar=Calendar.getInstance();
				calendar.setTime(date);
				int year=calendar.get(calendar.YEAR);
				int month=calendar.get(calendar.MONTH);
				int day=calendar.get(calendar.DAY_OF_MONTH);
				int currenthour=calendar.get(Calendar.HOUR_OF_DAY);
			    int min=calendar.get(Calendar.MINUTE);	
				datepicker.updateDate(year, month, day);
				// setCurrentHour takes 0 to 23, the same range as HOUR_OF_DAY read above.
				timepicker.setCurrentHour(currenthour);
				timepicker.setCurrentMinute(min);	
			} 
			catch (ParseException e) 
			{
				e.printStackTrace();
			}
		}
			dialog.show();
			set.setOnClickListener(new OnClickListener() 
			{
				@Override
				public void onClick(View v) 
				{
					Calendar c=Calendar.getInstance();
					c.set(datepicker.getYear(), datepicker.getMonth(), datepicker.getDayOfMonth(),timepicker.getCurrentHour(), timepicker.getCurrentMinute());
					textEditor.setText(sdf.format(c.getTime()));
					dialog.dismiss();
					formActivity.checkAndCallOnUserInput(zcField);
				}
				
			});
			cancel.setOnClickListener(new OnClickListener()
			{
				@Override
				public void onClick(View v) 
				{
					if(!textEditor.getText().toString().isEmpty())
					{
				      	textEditor.setText("");
				      	formActivity.checkAndCallOnUserInput(zcField);
					}
						dialog.dismiss();
				}
			});
		}
	
	private void setFieldProperties(final ProximaNovaEditText editText)
	{
		// Length limit from the field's max char; see setMaxChar.
		editText.setFilters(setMaxChar(zcField.getMaxChar()));
        editText.setOnFocusChangeListener(new OnFocusChangeListener()
		{
			@Override
			public void onFocusChange(View v, boolean hasFocus)
			{
				// Unless back was just pressed, focus moving to a view that is not a
				// ProximaNovaEditText hides the keyboard and the activity's extra view.
				if(!formActivity.isBackButtonPressed())
				{
					View key = formActivity.getCurrentFocus();
					if(!(key instanceof ProximaNovaEditText))
					{
					   if(formActivity.getExtraView()!=null)
					   {
						   formActivity.getExtraView().setVisibility(View.GONE);
					   
					   }
						InputMethodManager imm = (InputMethodManager) formActivity.getApplication().getSystemService(Context.INPUT_METHOD_SERVICE);
						imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
					}
				}
				formActivity.setBackButtonPressed(false);
				if(((FormActivity)context).isbuttonClickDone())
				 {
				  ((FormActivity)context).setOnUserInputRunning(true);
				 } 
				// Losing focus, outside a layout removal, reports the value through
				// checkAndCallOnUserInput; gaining focus scrolls the field above the keyboard
				// instead. The on-user-input flag raised above is lowered only on the scroll path.
				if(!hasFocus&&!formActivity.isRemoveLayoutDone())
				 	{
					 formActivity.checkAndCallOnUserInput(zcField);
					}
				else{
						final ScrollView scroll = (ScrollView)formActivity.findViewById(R.id.scrollview);					
						if(formActivity.getExtraView()!=null)
						{
							formActivity.getExtraView().setVisibility(View.VISIBLE);	
						}
						final int[] location = new int[2];
						   
						v.getLocationOnScreen(location);
					    Rect r = new Rect();
						v.getWindowVisibleDisplayFrame(r);
										
						final int deviceHeight = v.getRootView().getHeight();
						final float px = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,45,formActivity.getResources().getDisplayMetrics());
						// Number fields measure against the number-pad keyboard height and others
						// against the normal one; both scroll 200 ms later by keyboard height
						// minus the space below the field plus 45 dp.
						if(FieldType.isNumberField(zcField.getType()))
						 {					
							if(MobileUtil.getKeyboardHeightForNumberPad(formActivity)!=0)	
							 {	
								if(deviceHeight - location[1] < MobileUtil.getKeyboardHeightForNumberPad(formActivity))//for numberpad
								{						
									new Handler().postDelayed(new Runnable()
									{
										public void run() 
										{
											scroll.scrollBy(0,MobileUtil.getKeyboardHeightForNumberPad(formActivity)-(deviceHeight-location[1] ) + (int)px);
										}
									}, 200 );
								}
							 }
							 
							else
							{
								// With no known number-pad height, resize mode is used and the
								// activity records the field and its screen y.
								formActivity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
								formActivity.setFocusedField(zcField);
								formActivity.setfocusedFieldLocation(location[1]);
							}
															
					    	}
						else
						{
							if(MobileUtil.getKeyboardHeight(formActivity)!=0)			
							{
								
								if(deviceHeight - location[1] < MobileUtil.getKeyboardHeight(formActivity))
								{						
									new Handler().postDelayed(new Runnable()
									{
										public void run() 
										{
											scroll.scrollBy(0,MobileUtil.getKeyboardHeight(formActivity)-(deviceHeight-location[1]) + (int)px);
										}
									} , 200);
								}
							}
								else
								{
									formActivity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
									formActivity.setFocusedField(zcField);
									formActivity.setfocusedFieldLocation(location[1]);
								}
								
						}
						((FormActivity)context).setOnUserInputRunning(false);
				
					}
			}
		});
        editText.setOnEditorActionListener( new TextView.OnEditorActionListener(){
        	@Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) 
        	{
                if ( actionId == EditorInfo.IME_ACTION_DONE )
                {
                	// Done moves focus to this row, firing the focus-lost path; false lets default
                	// Done handling continue.
                	requestFocus();
                }
                return false;
        	}
        });
	
	}
	
	private InputFilter[] setMaxChar(int maxchar)
	{
		// One LengthFilter of the given size: with 255, text typed or pasted past 255 characters
		// is cut off, and 0 blocks all input. setFilters replaces any filter the view had before.
		InputFilter[] FilterArray = new InputFilter[1];
		FilterArray[0] = new InputFilter.LengthFilter(maxchar);
		return FilterArray;
		}


	// Reads the values entered in the field's view hierarchy and writes them back into the field's record value.
	public void saveRecordValue()
	{
		FieldType fieldType = zcField.getType();
		ZCRecordValue recValue = zcField.getRecordValue();
		List<ZCChoice> fieldChoices = recValue.getChoices();
		// Defaults: a listed text type whose branch reads nothing stores "", an unpicked single
		// choice stores null, and a multi choice with nothing read stores an empty list.
		String valueToSet = "";
		ZCChoice choiceValueToSet = null;
		List<ZCChoice> selectedChoicesToSet = new ArrayList<ZCChoice>();
		String otherChoiceValue = "";

		if(fieldType.equals(FieldType.SINGLE_LINE) || fieldType.equals(FieldType.DECIMAL) || fieldType.equals(FieldType.NUMBER) || fieldType.equals(FieldType.EMAIL) || fieldType.equals(FieldType.FORMULA) || fieldType.equals(FieldType.DATE) || fieldType.equals(FieldType.DATE_TIME) || fieldType.equals(FieldType.CURRENCY) || fieldType.equals(FieldType.PERCENTAGE) || fieldType.equals(FieldType.EXTERNAL_LINK))
		{
			// Path: the row's child 0, then child 0 three times to the value container, whose
			// child 1 is the edit text and child 0 the extra-icon area; the layout must keep this
			// order.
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
			// Name parts sit in two rows: prefix box and first name, then last name and suffix.
			LinearLayout linLayoutNameField1 = (LinearLayout) containerForeditTextFieldValue.getChildAt(0);
			LinearLayout linLayoutNameField2 = (LinearLayout) containerForeditTextFieldValue.getChildAt(1);
			RelativeLayout relLayoutforPrefix = (RelativeLayout) linLayoutNameField1.getChildAt(0);
			ProximaNovaEditText editTextFieldValueFirst = (ProximaNovaEditText) linLayoutNameField1.getChildAt(1);
			ProximaNovaEditText editTextFieldValueLast = (ProximaNovaEditText) linLayoutNameField2.getChildAt(0);
			ProximaNovaEditText editTextFieldValueSuffix = (ProximaNovaEditText) linLayoutNameField2.getChildAt(1);
			ProximaNovaTextView textViewFieldValuePrefix = (ProximaNovaTextView) relLayoutforPrefix.getChildAt(0);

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
			// An empty number stays "", so a dial code is never saved on its own.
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
			// City and state share one row, postal code and country another.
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
			// On a feedback form, two newlines and MobileUtil's device details are appended to the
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
			// Spans are turned back into HTML, the inverse of the fromHtml prefill.
			valueToSet = Html.toHtml(zcEditText.getText());
		}
		
		else if(FieldType.isChoiceField(fieldType))
		{
			// Choice rows are walked the same way in every mode, so each view on this path must
			// exist even when hidden.
			LinearLayout linearLayout = (LinearLayout) this.getChildAt(0);
			RelativeLayout relativeLayoutForChoiceField = (RelativeLayout) linearLayout.getChildAt(0);
			RelativeLayout rlContainerForFieldValue = (RelativeLayout) relativeLayoutForChoiceField.getChildAt(0);
			RelativeLayout rlContainerForTextView = (RelativeLayout) rlContainerForFieldValue.getChildAt(0);
			RelativeLayout rlContainerForChoiceListView = (RelativeLayout) rlContainerForFieldValue.getChildAt(2);
			ListView choiceListView = (ListView) rlContainerForChoiceListView.getChildAt(0);
			RelativeLayout allowOtherChoiceLayout = (RelativeLayout) relativeLayoutForChoiceField.getChildAt(3);
			ProximaNovaEditText editTextotherChoiceValue = (ProximaNovaEditText) allowOtherChoiceLayout.getChildAt(0);
			TextView spinnerTextView = (TextView) rlContainerForTextView.getChildAt(0);
			
			// When new entries are allowed, the value comes from the record value, which picker
			// results fill, not from the views; this check runs before the choice-count check.
			if(zcField.isNewEntriesAllowed())
			{
				if(FieldType.isSingleChoiceField(fieldType))
				{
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
				// Picker-mode fields also take the record value; a single choice is kept when the
				// label is not the placeholder, and the other text is read when the other choice
				// is picked.
				if(FieldType.isMultiChoiceField(fieldType))
				{
					selectedChoicesToSet = recValue.getChoiceValues();
				}
				else if(FieldType.isSingleChoiceField(fieldType))
				{
					if(formActivity.getIntent().getBooleanExtra("IS_FEEDBACK_FORM", false)){
						if(!spinnerTextView.getText().toString().equals("Select an application"))
						{
							choiceValueToSet = recValue.getChoiceValue();
						}
					}else{
						if(!spinnerTextView.getText().toString().equals("Select"))
						{
							choiceValueToSet = recValue.getChoiceValue();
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
				// Inline mode reads the adapter's checked items; with no choices nothing is read,
				// so the defaults above are stored.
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
			
			// An INVISIBLE box matches neither branch and stores "".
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
			
			// Link name and title are stored under their flags; the URL itself is always stored.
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
			// Type 2 just makes sure a file helper exists; its bitmap is already in the record
			// value.
			if(zcField.getImageType() == 2){
				LinearLayout fieldLayout = (LinearLayout)this.getChildAt(0);
				RelativeLayout rlLayoutForImageAndFileUpload = (RelativeLayout)fieldLayout.getChildAt(0);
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
				// Type 3 with a file value copies nothing from the views; without one, the link
				// text is used when its box is open, else the current value is kept.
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
					if(containerForImageLinkLayouts.getVisibility() == View.VISIBLE){
						valueToSet = zcEditText.getText().toString();
					}
					else{
						valueToSet = recValue.getValue();
					}
				}
			}
		}
		
		// These types store valueToSet; the name, address, phone and URL branches wrote their
		// parts directly above.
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
			// null clears the choice; the other text is stored when the choice is the other key.
			recValue.setChoiceValue(choiceValueToSet);
			if(choiceValueToSet!=null)
			{
			if(choiceValueToSet.getKey().equals(ZCRecordValue.allowOtherChoiceKey))
			{
				recValue.setOtherChoiceValue(otherChoiceValue);
			}
			}
		}
		else if(FieldType.IMAGE.equals(fieldType))
		{
			if(zcField.getImageType() == 1 || zcField.getImageType() == 3){
				recValue.setValue(valueToSet);
			}
		}
		else if(FieldType.FILE_UPLOAD.equals(fieldType) || FieldType.SIGNATURE.equals(fieldType))
		{
			// File and signature values are set by listeners and activity results, so saving here
			// just makes sure a file helper exists.
			if( ZOHOCreator.getFileHelper() == null ){
				ZOHOCreator.setFileHelper(new FileHelperImpl());
			}
		}
	}	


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

		FieldType fieldType = zcField.getType();

		// border false keeps the normal field background; true uses the empty-state drawable.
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

			LinearLayout fieldLayout = (LinearLayout) this.getChildAt(0);
			RelativeLayout rlLayoutForSingleLine = (RelativeLayout) fieldLayout.getChildAt(0);
			RelativeLayout conainerLayout = (RelativeLayout) rlLayoutForSingleLine.getChildAt(0);
			RelativeLayout rlContainerForEditText = (RelativeLayout) conainerLayout.getChildAt(0);
			int pL = rlContainerForEditText.getPaddingLeft();
			int pR = rlContainerForEditText.getPaddingRight();
			int pT = rlContainerForEditText.getPaddingTop();
			int pB = rlContainerForEditText.getPaddingBottom();
			// Setting a background can replace padding with the drawable's, so each branch saves
			// padding first and restores it afterwards; the signature branch does not.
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

		} else if (FieldType.isChoiceField(fieldType) || fieldType.equals(FieldType.EXTERNAL_FIELD)) {

			ZCRecordValue recValue = zcField.getRecordValue();
			// More than five choices, a lookup or an external field is drawn as a single text
			// container at child 0. Other fields are drawn as a list whose container is child 2 of
			// the same parent.
			if (recValue.getChoices().size() > 5 || zcField.isLookup() || fieldType.equals(FieldType.EXTERNAL_FIELD)) {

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
			// then. When only one flag is set, only that flag's container is restyled.
			if (zcField.isUrlLinkNameReq() || zcField.isUrlTitleReq()) {
				RelativeLayout rlContainerForRequiredValue = zcField.isUrlLinkNameReq() ? rlContainerForSecondValue
						: rlContainerForThirdValue;
				int pLeft = rlContainerForRequiredValue.getPaddingLeft();
				int pRight = rlContainerForRequiredValue.getPaddingRight();
				int pTop = rlContainerForRequiredValue.getPaddingTop();
				int pBtm = rlContainerForRequiredValue.getPaddingBottom();
				rlContainerForRequiredValue.setBackgroundDrawable(backgroundDrawable);
				rlContainerForRequiredValue.setPadding(pLeft, pTop, pRight, pBtm);
			}

		} else if (fieldType.equals(FieldType.IMAGE)) {

			// Image type 1 rows are left as they are.
			if (zcField.getImageType() != 1) {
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
			// Signature rows restyle the second child of the inner layout, the area under the
			// label.
			RelativeLayout relLay = (RelativeLayout) ((LinearLayout) getChildAt(0)).getChildAt(0);
			LinearLayout linLay = (LinearLayout) relLay.getChildAt(1);
			linLay.setBackgroundDrawable(backgroundDrawable);
		} else if (fieldType == FieldType.PHONE_NUMBER) {

			LinearLayout fieldLayout = (LinearLayout) this.getChildAt(0);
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
			// "Address.City" gives "City", compared in turn with each part's display name, and the
			// first match is restyled. With no ".", indexOf is -1 and the whole message is
			// compared.
			String errorField = errorMsg.substring(errorMsg.indexOf(".") + 1);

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
			// Same parsing as the address branch, against prefix, first, last and suffix display
			// names.
			String errorField = errorMsg.substring(errorMsg.indexOf(".") + 1);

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

	/**
	 * Dims and enables one row's input views by type; types matched by no branch, such as NAME and
	 * ADDRESS, are left as they are. Each call builds its own zero-length dimming animation, like
	 * the shared field.
	 */
	@SuppressLint("NewApi")
	public void setFieldEnabled(boolean setFieldEnable) {
		FieldType fieldType=zcField.getType();
		AlphaAnimation alpha = new AlphaAnimation(1.0F, 0.2F);
		alpha.setDuration(0); // Make animation instant
		alpha.setFillAfter(true); // Tell it to persist after the animation ends
		ZCRecordValue recValue = zcField.getRecordValue();
		// Dims the outer container, but enables or disables only the edit text, the extra-icon
		// area and the scan button found by id.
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
				layoutForSingleLine.startAnimation(alpha);

			}else{
				//If the field is enable then clear the alpha animation
				layoutForSingleLine.clearAnimation();
			}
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
			// Inline lists enable the list alone; picker mode enables the text, the icon area and,
			// when new entries are allowed, the plus button.
			if ((fieldChoices.size() <= 5) && !zcField.isLookup()  && !zcField.getType().equals(FieldType.EXTERNAL_FIELD)) {
				choiceListView.setEnabled(setFieldEnable);
			} else {
				spinnerTextView.setEnabled(setFieldEnable);
				rlContainerForExtraIcons.setEnabled(setFieldEnable);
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
			// The box area, the check view and the label all change, since both the area and the
			// label carry the toggle listener.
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
			// All three URL boxes change whether shown or not.
			urlEditText.setEnabled(setFieldEnable);
			urlLinkNameEditText.setEnabled(setFieldEnable);
			urlTitleEditText.setEnabled(setFieldEnable);
			rlScanIconLayout.setEnabled(setFieldEnable);

		}else if(fieldType.equals(FieldType.IMAGE)){
			// Type 1 changes just the edit text of the single-line layout.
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
				// Other image types are found by id, so their nesting may change without breaking
				// this branch.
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
			// Every view under the inner layout is set, recursively.
			setViewGroupEnebled(frstLin,setFieldEnable);
		}else if(fieldType.equals(FieldType.FILE_UPLOAD)){
			LinearLayout fieldLayout = (LinearLayout)getChildAt(0);
			RelativeLayout layoutForImageAndFileUpload=(RelativeLayout)fieldLayout.getChildAt(0);
			LinearLayout containerForFieldValue=(LinearLayout)layoutForImageAndFileUpload.getChildAt(0);
			LinearLayout containerForFileUploadFields=(LinearLayout)containerForFieldValue.getChildAt(0);
			LinearLayout containerForAfterFileUploadFields=(LinearLayout)containerForFieldValue.getChildAt(1);
			// File upload takes children 0 and 2 of both containers, the option before upload and
			// after it.
			RelativeLayout galleryLayout=(RelativeLayout)containerForFileUploadFields.getChildAt(0);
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
		// Fresh MATCH_PARENT params on each call, so each type's container fills the row.
		LayoutParams linearLayoutParams = new LinearLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		return linearLayoutParams;
	}
	public static void setViewGroupEnebled(ViewGroup view,boolean enabled) {
		// Depth-first: each descendant is set, then the group itself; a nested group is set twice,
		// inside its recursion and again by the loop, with the same value.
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
	
	
	void setFocusChangeListenerForEditText(ProximaNovaEditText editText) { 
		// Like the handler in setFieldProperties, but without a report on focus loss or the
		// on-user-input flag, and number fields scroll at once instead of after 200 ms.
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
								if(deviceHeight-location[1]<MobileUtil.getKeyboardHeightForNumberPad(formActivity)){
									scroll.scrollBy(0, MobileUtil.getKeyboardHeightForNumberPad(formActivity)-(deviceHeight-location[1]) + (int)px);							
								}
							}
							else{
								formActivity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
								formActivity.setFocusedField(zcField);
								formActivity.setfocusedFieldLocation(location[1]);
							}
						}
						else{
							if(MobileUtil.getKeyboardHeight(formActivity)!=0){
								if(deviceHeight-location[1]<MobileUtil.getKeyboardHeight(formActivity)){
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
				// The intent's class name is set with this app's package, so the scan screen it
				// names opens; it returns with request code 22, the record value having been
				// stored under the field name.
				Intent intent = new Intent("com.google.zxing.client.android.SCAN");
				intent.setClassName(formActivity,"com.google.zxing.client.android.CaptureActivity");
				intent.putExtra("COMPONENT_DISP_NAME", fieldObject.getDisplayName());
				intent.putExtra("IS_CAMEAR_SWITCHING_ALLOWED", zcUserInput.isCameraSwitchAllowed());
				intent.putExtra("IS_IMG_FROM_GALLERY_ALLOWED", zcUserInput.isImageFromGalleryAllowed());
				intent.putExtra("DEFAULT_CAMERA", zcUserInput.getDefaultCamera());
				intent.putExtra("TestMsg", "This is from ZMCreater");
				intent.putExtra("FIELD_ID", fieldObject.getFieldName());
				
				// A mode is sent when just one of bar code and QR code is on; with both on, no
				// SCAN_MODE extra is sent.
				if((zcUserInput.isBarCode() == true) && (zcUserInput.isQRCode() == false)){
					intent.putExtra("SCAN_MODE", "BAR_CODE_MODE");
				} else if((zcUserInput.isQRCode() == true) && (zcUserInput.isBarCode() == false)) {
					intent.putExtra("SCAN_MODE", "QR_CODE_MODE");
				}
				MobileUtil.setUserObject(fieldObject.getFieldName(), fieldObject.getRecordValue());
				formActivity.startActivityForResult(intent, 22);
			}
		});
		
		scanInputBtn.setOnTouchListener(new OnTouchListener() {
			
			@SuppressLint("NewApi")
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Press feedback: 0.4 opacity on down and full on up; returning false lets the
				// click listener still fire.
				if (event.getAction() == MotionEvent.ACTION_DOWN){
					scanInputBtn.setAlpha(0.4f);
				}
				if (event.getAction() == MotionEvent.ACTION_UP){
					scanInputBtn.setAlpha(1.0f);
				}
				return false;
			}
		});
	}

	/**
	 * No default gives the first allowed code, or the device locale's country when none are
	 * allowed; a default in the allowed list, or with no list, is used; a default outside the list
	 * gives the first allowed. Default "IN" with allowed ["US","GB"] yields US.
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
				// The loop keeps scanning after a match; duplicate codes resolve to the same
				// country.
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

	/**
	 * Case-insensitive linear search of ZCCountries.COUNTRIES returning the first match, so "us"
	 * and "US" find the same entry; null when nothing matches.
	 */
	private Country getCountryFromCode(String countryCode) {
		for (Country country : ZCCountries.COUNTRIES) {
			if(countryCode.equalsIgnoreCase(country.getCode())) {
				return country;
			}
		}
		return null;
	}

	/**
	 * Fetches a bitmap for an image, signature or file row off the UI thread and shows it in the
	 * given views; the outer row's isImageObtained stays false while it runs.
	 */
	class BitmapDownloaderTask extends AsyncTask<Object, Object, Object> {
		ImageView imageView;
		ProgressBar progressBar;
		String value;
		ZCRecordValue recValue;
		ZCField zcField;
		/**
		 * The inflated layout, searched by id in onPostExecute for the containers to update.
		 */
		View view;
		/**
		 * Set when the value is fetched as a direct URL; that bitmap is shown but not stored as
		 * file value, so saving keeps the link text.
		 */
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
			// Runs on the UI thread before the background work, showing the spinner.
			progressBar.setVisibility(View.VISIBLE);
			isImageObtained = false;
			super.onPreExecute();
		}

		/**
		 * Sources in order: a value containing "/data/data" is read as bytes from the record DB
		 * helper; otherwise an existing Bitmap file value is returned; otherwise a URL is built
		 * and fetched. Failures are logged and give null.
		 */
		@SuppressLint("NewApi") 
		@Override
		protected Object doInBackground(Object... params) {
			URL url = null;
			Bitmap bmp = null;
			try {
				if(zcField.getRecordValue().getFileValue() != null){
					bmp = (Bitmap) zcField.getRecordValue().getFileValue();
				}
			} catch (ClassCastException e1) {
				e1.printStackTrace();
			}
			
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
					// A leading "/" takes the last path segment, so "/x/y/photo.jpg" gives
					// "photo.jpg", which becomes a file URL with the current view's owner, app and
					// component link names. This check comes first, so such paths are not fetched
					// as links.
					if(value.startsWith("/") && ZOHOCreator.getCurrentView() != null){
						String[] tokens = zcField.getRecordValue().getDisplayValue().split("/");
						url = new URL(ZOHOCreator.getFileUploadURL(tokens[tokens.length-1],ZOHOCreator.getCurrentView().getAppOwner(), ZOHOCreator.getCurrentView().getAppLinkName(), ZOHOCreator.getCurrentView().getComponentLinkName(), true));
					}else if(value.length() == 0){
						;//do nothing
					}else if(FieldType.SIGNATURE.equals(zcField.getType()) && ZOHOCreator.getCurrentView() != null){
						url = new URL(ZOHOCreator.getFileUploadURL(zcField.getRecordValue().getDisplayValue(), ZOHOCreator.getCurrentView().getAppOwner(),ZOHOCreator.getCurrentView().getAppLinkName(), ZOHOCreator.getCurrentView().getComponentLinkName(), true));
					}else if(value.startsWith("https://") || value.startsWith("http://") || value.contains("/")){
							isImageLink = true;
							url = new URL(value);
					}
					else if(ZOHOCreator.getCurrentView() != null) {
						url = new URL(ZOHOCreator.getFileUploadURL(value, ZOHOCreator.getCurrentView().getAppOwner(), ZOHOCreator.getCurrentView().getAppLinkName(), ZOHOCreator.getCurrentView().getComponentLinkName(), true));						
					}
				} catch (MalformedURLException e) {
					e.printStackTrace();
				} 
				if(url != null)
				try {
					InputStream inputStream = url.openConnection().getInputStream();
					try {
						// Signatures are decoded at full size, others scaled by MobileUtil; the
						// stream is closed in every case.
						if(zcField.getType() == FieldType.SIGNATURE) {
							bmp = BitmapFactory.decodeStream(inputStream);
						} else {
							bmp = MobileUtil.scaleAndDecodeBitmapStream(inputStream,false);
						}
					} finally {
						inputStream.close();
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
			// On the UI thread: a bitmap is shown according to the row type. On failure a file row
			// gets a name instead: "/x/y/report.pdf" gives "report.pdf", a bare value is used as
			// is, and an empty one gives null.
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
					// Signature containers are found by id in the inflated layout, then swapped so
					// the image shows.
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
			// The spinner is hidden and the flag restored on every path, so the row's tap handlers
			// work again.
			progressBar.setVisibility(View.GONE);
			isImageObtained = true;
		}
	}
	
	
}
