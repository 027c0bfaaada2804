/*
 * Lets the user draw a signature for one record value and returns it through that shared object.
 * onCreate takes the value MobileUtil holds under "SIGNATURERECVALUE", titles a custom action bar
 * with the field's name and fills the container with a SignatureView. The clear item resets the
 * view's path; done turns the path into a bitmap on the record value, then finishes.
 */
package com.zoho.creator.customerportal;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import com.zoho.creator.jframework.ZCRecordValue;

/**
 * A surface to sign on. Done puts the drawing into the record value stored under
 * "SIGNATURERECVALUE" and returns RESULT_OK; ZCFieldLayout then shows it from that value.
 */
public class SignatureFieldActivity extends ZCActionBarActivity {

	private ZCRecordValue recValue;
	private SignatureView signatureView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_signature_field);
		recValue = (ZCRecordValue) MobileUtil.getUserObject("SIGNATURERECVALUE");
		// Without a value there is nothing to sign for, and returning here keeps the code below
		// from using null.
		if (recValue == null) {
			setResult(RESULT_CANCELED);
			finish();
			return;
		}
		getSupportActionBar().setDisplayShowCustomEnabled(true);
		getSupportActionBar().setDisplayShowTitleEnabled(false);
		getSupportActionBar().setDisplayShowHomeEnabled(false);
		getSupportActionBar().setElevation(0);
		View v = getLayoutInflater().inflate(R.layout.actionbar_layout_reportslisting, null);
		ProximaNovaTextView textView = (ProximaNovaTextView) v.findViewById(R.id.actionBarTitleReportListing);
		textView.setTextStyle(ProximaNovaTextStyle.SEMI_BOLD);
		textView.setText(recValue.getField().getDisplayName());
		getSupportActionBar().setCustomView(v);
		signatureView = new SignatureView(this);
		((FrameLayout) findViewById(R.id.signatureContainer)).addView(signatureView,
				new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.signature_field, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == R.id.action_clear_signature) {
			signatureView.clear();
			return true;
		} else if (item.getItemId() == R.id.action_done_signature) {
			// Nothing drawn leaves the field as it was.
			if (signatureView.isEmpty()) {
				setResult(RESULT_CANCELED);
			} else {
				// Not uploaded yet: the library sends the drawing with the entry.
				recValue.setFileValue(signatureView.getBitmap());
				// Dropping any previous file id leaves the new bitmap as the value's only file
				// content.
				recValue.setFileValueId(null);
				recValue.setFileUploaded(false);
				setResult(RESULT_OK);
			}
			finish();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	/**
	 * Draws the strokes of a finger as one path on a white ground.
	 */
	static class SignatureView extends View {

		private Path path = new Path();
		private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

		SignatureView(Context context) {
			super(context);
			paint.setColor(Color.BLACK);
			paint.setStyle(Paint.Style.STROKE);
			paint.setStrokeJoin(Paint.Join.ROUND);
			paint.setStrokeCap(Paint.Cap.ROUND);
			// Four density-independent pixels: at density 2.0 the stroke is 8 pixels wide.
			paint.setStrokeWidth(4 * context.getResources().getDisplayMetrics().density);
			setBackgroundColor(Color.WHITE);
		}

		@Override
		protected void onDraw(Canvas canvas) {
			super.onDraw(canvas);
			canvas.drawPath(path, paint);
		}

		@Override
		public boolean onTouchEvent(MotionEvent event) {
			// Each touch-down starts a new subpath, so separate strokes are not joined by a line.
			if (event.getAction() == MotionEvent.ACTION_DOWN) {
				path.moveTo(event.getX(), event.getY());
			} else if (event.getAction() == MotionEvent.ACTION_MOVE || event.getAction() == MotionEvent.ACTION_UP) {
				path.lineTo(event.getX(), event.getY());
			}
			// Returning true for every event keeps the rest of the gesture coming to this view.
			invalidate();
			return true;
		}

		void clear() {
			path.reset();
			invalidate();
		}

		boolean isEmpty() {
			return path.isEmpty();
		}

		Bitmap getBitmap() {
			// Sizes are kept at least 1 because createBitmap rejects zero, which a view not yet
			// laid out reports.
			Bitmap bitmap = Bitmap.createBitmap(Math.max(getWidth(), 1), Math.max(getHeight(), 1), Bitmap.Config.ARGB_8888);
			Canvas canvas = new Canvas(bitmap);
			// This canvas does not draw the view's background, so the white is painted into the
			// bitmap here.
			canvas.drawColor(Color.WHITE);
			canvas.drawPath(path, paint);
			return bitmap;
		}
	}
}
