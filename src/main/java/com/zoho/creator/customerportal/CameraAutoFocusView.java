package com.zoho.creator.customerportal;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

/**
 * Drawn over the camera preview: the square where the camera is focusing, while there is one.
 */
public class CameraAutoFocusView extends View {

	private boolean haveTouch = false;
	private Rect touchArea = new Rect();
	private Paint paint;

	public CameraAutoFocusView(Context context, AttributeSet attrs) {
		super(context, attrs);
		paint = new Paint();
		paint.setColor(Color.WHITE);
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(2 * getResources().getDisplayMetrics().density);
	}

	public void setHaveTouch(boolean haveTouch, Rect touchArea) {
		this.haveTouch = haveTouch;
		this.touchArea = touchArea;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if (haveTouch) {
			canvas.drawRect(touchArea, paint);
		}
	}
}
