package com.zoho.creator.customerportal;

import android.content.Context;
import android.graphics.Rect;
import android.hardware.Camera;
import android.os.Handler;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * The live camera picture of CameraActivity. A tap focuses on the tapped area and marks it on the
 * drawing view; isFocused tells whether that focus succeeded, so the shutter need not focus again.
 */
public class CameraPreview extends SurfaceView implements SurfaceHolder.Callback {

	private Camera camera;
	private CameraAutoFocusView drawingView;
	private boolean focused = false;

	public CameraPreview(Context context, Camera camera) {
		super(context);
		this.camera = camera;
		getHolder().addCallback(this);
	}

	public void setDrawingView(CameraAutoFocusView drawingView) {
		this.drawingView = drawingView;
	}

	/**
	 * Shows the picture of another (or reopened) camera.
	 */
	public void refreshCamera(Camera camera) {
		if (this.camera != null) {
			try {
				this.camera.stopPreview();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		this.camera = camera;
		focused = false;
		startPreview();
	}

	private void startPreview() {
		if (camera == null || getHolder().getSurface() == null || !getHolder().getSurface().isValid()) {
			return;
		}
		try {
			camera.setPreviewDisplay(getHolder());
			camera.startPreview();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	public boolean isFocused() {
		return focused;
	}

	/**
	 * True when the camera has a fixed or infinity focus, which needs no focusing.
	 */
	public boolean isFocusInfinity() {
		if (camera == null) {
			return false;
		}
		String mode = camera.getParameters().getFocusMode();
		return Camera.Parameters.FOCUS_MODE_INFINITY.equals(mode) || Camera.Parameters.FOCUS_MODE_FIXED.equals(mode);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (event.getActionMasked() != MotionEvent.ACTION_UP || camera == null) {
			return true;
		}
		int x = (int) event.getX();
		int y = (int) event.getY();
		final Rect touchRect = new Rect(x - 100, y - 100, x + 100, y + 100);
		// Camera focus areas run from -1000 to 1000 across the preview.
		Rect focusRect = new Rect(Math.max(-1000, touchRect.left * 2000 / getWidth() - 1000), Math.max(-1000, touchRect.top * 2000 / getHeight() - 1000),
				Math.min(1000, touchRect.right * 2000 / getWidth() - 1000), Math.min(1000, touchRect.bottom * 2000 / getHeight() - 1000));
		try {
			Camera.Parameters parameters = camera.getParameters();
			if (parameters.getMaxNumFocusAreas() > 0) {
				List<Camera.Area> areas = new ArrayList<Camera.Area>();
				areas.add(new Camera.Area(focusRect, 1000));
				parameters.setFocusAreas(areas);
				camera.setParameters(parameters);
			}
			focused = false;
			camera.autoFocus(new Camera.AutoFocusCallback() {
				@Override
				public void onAutoFocus(boolean success, Camera camera) {
					focused = success;
				}
			});
		} catch (RuntimeException e) {
			e.printStackTrace();
		}
		if (drawingView != null) {
			drawingView.setHaveTouch(true, touchRect);
			drawingView.invalidate();
			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					drawingView.setHaveTouch(false, new Rect(0, 0, 0, 0));
					drawingView.invalidate();
				}
			}, 1000);
		}
		return true;
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		startPreview();
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
		if (camera == null) {
			return;
		}
		try {
			camera.stopPreview();
		} catch (Exception e) {
			e.printStackTrace();
		}
		startPreview();
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
	}
}
