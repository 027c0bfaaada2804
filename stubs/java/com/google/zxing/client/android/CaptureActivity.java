// Stand-in for the camera barcode scanner screen of the outside scanner library, which no package registry
// serves under this name. Written from this project's callers (ZCFieldLayout's scan button, FormActivity's
// request 22): no camera preview; the user picks a picture from the gallery and the barcode or QR code in it
// is decoded with com.google.zxing:core, SCAN_MODE narrowing the formats. It answers SCAN_RESULT and
// FIELD_ID, or RESULT_CANCELED when the picture holds no code or the user goes back.
package com.google.zxing.client.android;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.provider.MediaStore;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;

import java.io.InputStream;
import java.util.EnumMap;
import java.util.EnumSet;
import java.util.Map;

public class CaptureActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle(getIntent().getStringExtra("COMPONENT_DISP_NAME"));
		if (savedInstanceState == null) {
			startActivityForResult(new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI), 1);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		String text = resultCode == RESULT_OK && data != null && data.getData() != null ? decode(data) : null;
		if (text != null) {
			setResult(RESULT_OK, new Intent().putExtra("SCAN_RESULT", text).putExtra("FIELD_ID", getIntent().getStringExtra("FIELD_ID")));
		}
		finish();
	}

	/** The text of the code in the picked picture, or null when it holds none of the formats asked for. */
	private String decode(Intent data) {
		Map<DecodeHintType, Object> hints = new EnumMap<DecodeHintType, Object>(DecodeHintType.class);
		hints.put(DecodeHintType.TRY_HARDER, Boolean.TRUE);
		String mode = getIntent().getStringExtra("SCAN_MODE");
		if ("QR_CODE_MODE".equals(mode)) {
			hints.put(DecodeHintType.POSSIBLE_FORMATS, EnumSet.of(BarcodeFormat.QR_CODE));
		} else if ("BAR_CODE_MODE".equals(mode)) {
			hints.put(DecodeHintType.POSSIBLE_FORMATS, EnumSet.complementOf(EnumSet.of(BarcodeFormat.QR_CODE)));
		}
		try (InputStream stream = getContentResolver().openInputStream(data.getData())) {
			Bitmap picture = BitmapFactory.decodeStream(stream);
			int width = picture.getWidth(), height = picture.getHeight();
			int[] pixels = new int[width * height];
			picture.getPixels(pixels, 0, width, 0, 0, width, height);
			return new MultiFormatReader().decode(new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(width, height, pixels))), hints).getText();
		} catch (Exception e) {
			return null;
		}
	}
}
