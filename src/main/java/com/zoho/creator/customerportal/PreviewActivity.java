/*
 * Previews a captured photo or a scanned value for a form field before it is applied, then returns
 * the user's choice to the calling activity as a result. The field comes from a ZCRecordValue that
 * MobileUtil looks up by the FIELD_ID extra. A photo's bitmap is looked up under "CapturedImage"
 * plus the field name. A non-zero PREVIEW_DURATION starts a countdown that accepts the value on
 * its own. The menu lets the user accept now, or retake or rescan. Back presses are ignored, so
 * the user leaves through the menu or the timer.
 */
package com.zoho.creator.customerportal;

import android.content.Intent;
import android.graphics.Bitmap;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.zoho.creator.jframework.FieldType;
import com.zoho.creator.jframework.ZCField;
import com.zoho.creator.jframework.ZCRecordValue;
import com.zoho.creator.jframework.ZCUserInput;

public class PreviewActivity extends ZCActionBarActivity {
	private String scanResult;
	private String fieldId;
	private int preViewDuration;
	private ProximaNovaTextView fieldValue;
	private LinearLayout preViewImageViewContainer;
	private RelativeLayout preViewTextViewContainer;
	private ImageView preViewImageView;
	private ProximaNovaTextView secondaryTitle;
	private ZCField zcField;
	private ZCUserInput zcUserInput;
	private Bitmap bitMap;
	private ProximaNovaTextView titleTextView;
	private LinearLayout secondaryTitleLayout;
	private boolean isOnloadPreview = false;
	private String secondaryTitleString = "";
	private CountDownTimer previewTimer;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_preview);
		getSupportActionBar().setDisplayHomeAsUpEnabled(false);
		getSupportActionBar().setDisplayShowHomeEnabled(false);
		getSupportActionBar().setDisplayShowCustomEnabled(true);
		getSupportActionBar().setDisplayShowTitleEnabled(false);
		getSupportActionBar().setDisplayUseLogoEnabled(false);
		getSupportActionBar().setDisplayShowHomeEnabled(false);
		View v = getLayoutInflater().inflate(R.layout.actionbar_layout_reportslisting, null);
		titleTextView = (ProximaNovaTextView) v.findViewById(R.id.actionBarTitleReportListing);
		getSupportActionBar().setCustomView(v);
		Intent intent = getIntent();
		if (intent.hasExtra("SCAN_RESULT")) {
			scanResult = getIntent().getExtras().getString("SCAN_RESULT");
		}
		if (intent.hasExtra("FIELD_ID")) {
			fieldId = getIntent().getExtras().getString("FIELD_ID");
		}
		if (intent.hasExtra("PREVIEW_DURATION")) {
			// A missing extra leaves the duration at 0, which turns the countdown off further
			// down.
			preViewDuration = getIntent().getIntExtra("PREVIEW_DURATION", 0);
		}
		// Every result intent echoes this key back with exactly this spelling, so the caller must
		// read it under the same key.
		isOnloadPreview = getIntent().getBooleanExtra("IS_ONLOAD_PERVIEW", false);
		fieldValue = (ProximaNovaTextView) findViewById(R.id.fieldVaue);
		preViewImageViewContainer = (LinearLayout) findViewById(R.id.preViewImageViewContainer);
		preViewTextViewContainer = (RelativeLayout) findViewById(R.id.preViewTextViewContainer);
		preViewImageView = (ImageView) findViewById(R.id.preViewImageView);
		secondaryTitle = (ProximaNovaTextView) findViewById(R.id.secondaryTitle);
		secondaryTitleLayout = (LinearLayout) findViewById(R.id.secondaryTitleLayout);
		// If nothing was stored under fieldId, zcField stays null. The preview then stays empty,
		// and "set now" does nothing.
		ZCRecordValue recVal = (ZCRecordValue) MobileUtil.getUserObject(fieldId);
		if (recVal != null) {
			zcField = recVal.getField();
			// Placeholder text. The timer's first tick overwrites it when a duration is set, and
			// the whole layout is hidden when no duration is set.
			secondaryTitle.setText("Scanned value will be set in 10 seconds");
			titleTextView.setText(zcField.getDisplayName());
			if (FieldType.isPhotoField(zcField.getType())) {
				preViewImageViewContainer.setVisibility(View.VISIBLE);
				preViewTextViewContainer.setVisibility(View.GONE);
				// Reads a bitmap that must already be stored under "CapturedImage" plus the field
				// name. No copy is made here.
				bitMap = (Bitmap) MobileUtil.getUserObject("CapturedImage" + zcField.getFieldName());
				secondaryTitleString = "Captured image will be set in ";
				preViewImageView.setImageBitmap(bitMap);
			} else {
				preViewImageViewContainer.setVisibility(View.GONE);
				preViewTextViewContainer.setVisibility(View.VISIBLE);
				secondaryTitleString = "Scanned value will be set in ";
				// If no SCAN_RESULT extra was passed, this shows the word null inside the quotes.
				fieldValue.setText("\" " + scanResult + " \"");
			}
		}
		if (preViewDuration == 0 ) {
			secondaryTitleLayout.setVisibility(View.GONE);
		} else {
			secondaryTitleLayout.setVisibility(View.VISIBLE);
			// With a duration of 10, the timer spans 12000 ms and ticks every second. A tick with
			// about 11990 ms left shows 11 - 1 = 10 seconds. The tick that lands between 1000 and
			// 1999 ms left shows 0, and it accepts the value, which leaves onFinish with nothing
			// to do.
			previewTimer = new CountDownTimer((preViewDuration + 2) * 1000, 1000L) {
				@Override
				public void onTick(long millisUntilFinished) {
					secondaryTitle.setText(secondaryTitleString + String.valueOf((millisUntilFinished / 1000L) - 1)+ " seconds");
					if ((millisUntilFinished / 1000L) == 1) {
						Intent intent = new Intent();
						// The automatic accept always sends SCAN_RESULT, even for photo fields,
						// where it may be null.
						intent.putExtra("SCAN_RESULT", scanResult);
						intent.putExtra("FIELD_ID", fieldId);
						intent.putExtra("IS_ONLOAD_PERVIEW", isOnloadPreview);
						setResult(RESULT_OK, intent);
						finish();
					}
				}
				@Override
				public void onFinish() {

				}
			}.start();
		}
		// While this screen is shown, the volume keys adjust the music stream.
		setVolumeControlStream(AudioManager.STREAM_MUSIC);
	}
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.preview, menu);
		MenuItem reTakeItem = menu.findItem(R.id.preview_retake);
		// Photo fields keep the menu's own retake title, and so does the case where no field was
		// found.
		if (zcField != null && !FieldType.isPhotoField(zcField.getType())) {
			reTakeItem.setTitle("Scan again");
		}
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();
		if (id == R.id.preview_retake) {
			Intent intent = new Intent();
			intent.putExtra("FIELD_ID", fieldId);
			// IS_RETAKE marks the result as a request to capture again. No SCAN_RESULT is sent.
			intent.putExtra("IS_RETAKE", true);
			intent.putExtra("IS_ONLOAD_PERVIEW", isOnloadPreview);
			setResult(RESULT_OK,intent);
			finish();
		} else if (id == R.id.preview_set_now) {
			if (zcField != null) {	
				// A photo result carries only the field id and the preview flag, and no scanned
				// value.
				if (FieldType.isPhotoField(zcField.getType())) {
					Intent intent = new Intent();
					intent.putExtra("FIELD_ID", fieldId);
					intent.putExtra("IS_ONLOAD_PERVIEW", isOnloadPreview);
					setResult(RESULT_OK,intent);
					finish();
				} else {
					Intent intent = new Intent();
					intent.putExtra("SCAN_RESULT", scanResult);
					intent.putExtra("FIELD_ID", fieldId);
					intent.putExtra("IS_ONLOAD_PERVIEW", isOnloadPreview);
					setResult(RESULT_OK, intent);
					finish();
				}
			}
		}
		// super is still called after finish(), and its return value is passed on.
		return super.onOptionsItemSelected(item);
	}

	/**
	 * Left empty so that back cannot close the preview without a result.
	 */
	@Override
	public void onBackPressed() {
	}

	@Override
	protected void onDestroy() {
		// Stops pending ticks so that setResult and finish cannot run after destroy. The timer is
		// null when the duration was 0.
		if (previewTimer != null) {
			previewTimer.cancel();
		}
		super.onDestroy();
	}
}
