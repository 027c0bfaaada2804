/*
 * Runs a full-screen camera screen that hands the launching activity a saved photo path, or the
 * path of an image picked from the gallery, through setResult and then finishes. onCreate reads
 * the intent extras and builds the preview and controls in initialize. onResume opens the back or
 * front camera according to DEFAULT_CAMERA and passes it to CameraPreview, and onPause releases it
 * again. A shutter tap may autofocus first, then either shoots at once or starts a countdown that
 * shoots. The picture callback writes the JPEG and returns it together with the orientation that
 * the orientation sensor keeps updating. The find*Camera methods also set the shared
 * isCameraFacingFront and cameraFacing fields, so the order of those calls decides their final
 * values.
 */
package com.zoho.creator.customerportal;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Rect;
import android.hardware.Camera;
import android.hardware.Camera.AutoFocusCallback;
import android.hardware.Camera.CameraInfo;
import android.hardware.Camera.Parameters;
import android.hardware.Camera.PictureCallback;
import android.hardware.Camera.ShutterCallback;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Environment;
import android.os.Handler;
import android.view.Display;
import android.view.Surface;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Implements SensorEventListener so that orientation events reach onSensorChanged, but only while
 * the listener is registered between onResume and onPause.
 */
public class CameraActivity extends Activity implements SensorEventListener {

	/**
	 * Codes that onSensorChanged stores in cameraOrientation and that are returned under
	 * CAMERA_ORIENTATION.
	 */
	public static final int ORIENTATION_PORTRAIT = 100;
	public static final int ORIENTATION_LANDSCAP_LEFT = 101;
	public static final int ORIENTATION_LANDSCAP_RIGHT = 102;

	public static final String IMAGE_FILE_PATH = "CAPTURED_IMAGE_FILE_PATH";
	public static final String CAMERA_FACING = "CAMERA_FACING";
	public static final String CAMERA_ORIENTATION = "CAMERA_ORIENTATION";
	public static final String IS_FROM_CAMERA = "IS_FROM_CAMERA";
	/**
	 * Compared with the DEFAULT_CAMERA extra: PRIMARY tries the back camera first, SECONDARY tries
	 * the front camera first.
	 */
	public static final int PRIMARY_CAMERA = 0;
	public static final int SECONDARY_CAMERA = 1;
	/**
	 * Request code for the gallery pick; onActivityResult acts only on this code.
	 */
	public static final int SELECTED_PICTURE = 1;

	private LinearLayout cameraPreview;
	private RelativeLayout flashIconLayout;

	private Camera mCamera;
	private CameraPreview mPreview;

	/**
	 * Set as a side effect by findFrontFacingCamera and findBackFacingCamera; chooseCamera reads
	 * it to decide which facing to switch to.
	 */
	private boolean isCameraFacingFront = false;
	private RelativeLayout switchCamera;
	private Context myContext;
	private FrameLayout mainLayout;
	/**
	 * Static, so the value outlives this instance; it is set from defaultCamer when a camera
	 * opens, to 0 or 1 on a switch, and read through getCurrentCameraFacing.
	 */
	private static int currentCameraFacing = -1;
	/**
	 * Blocks repeated shutter taps while a capture is in progress; only onResume sets it back to
	 * false.
	 */
	private boolean isCapturing = false;

	private String fieldId;
	private RelativeLayout gallery;
	private View capture;

	private RelativeLayout footerlLayout;
	private RelativeLayout titleLayout;

	private CameraAutoFocusView drawingView;

	private CountDownTimer countDownTimer;
	private boolean isTimerEnabled;

	/**
	 * Self-timer length in seconds, 3 when enabled and 0 otherwise; it must be set before
	 * initialize builds countDownTimer, whose duration depends on it.
	 */
	private static int timer = 0;
	private ProximaNovaTextView timerTextView;
	private ProximaNovaTextView titleTextView;
	private View borderView;
	private View timerView;
	private AlphaAnimation blinkanimation;
	
	/**
	 * Holds the CameraInfo.facing value of the camera last found by a search; it is returned under
	 * CAMERA_FACING.
	 */
	private static int cameraFacing = 0;
	
	private SensorManager sensorManager;
	private Sensor mySensor;
	/**
	 * Defaults to 0 (PRIMARY_CAMERA) when the intent has no DEFAULT_CAMERA extra.
	 */
	private int defaultCamer = 0;
	private boolean isOnLoadCall = false;
	private String compDisplayName;
	private boolean isFlashOn = false;
	
	private boolean isCameraSwitchEnabled;
	private boolean isImageFromGalleryEnabled;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_camera);

		// save the context
		myContext = this;
		// Keeps the display awake while the preview is showing.
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

		sensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);
		mySensor = sensorManager.getDefaultSensor(Sensor.TYPE_ORIENTATION);
		// Must run after setContentView, because initialize looks up views from that layout.
		initialize();
	}

	public boolean isCameraFacingFront() {
		return isCameraFacingFront;
	}

	/**
	 * Checks camera ids in ascending order and returns the first front-facing id, or -1. On a
	 * match it sets isCameraFacingFront to true and records cameraFacing; with no match both
	 * fields keep their old values.
	 */
	private int findFrontFacingCamera() {
		int cameraId = -1;
		// Search for the front facing camera
		int numberOfCameras = Camera.getNumberOfCameras();
		for (int i = 0; i < numberOfCameras; i++) {
			CameraInfo info = new CameraInfo();
			Camera.getCameraInfo(i, info);
			if (info.facing == CameraInfo.CAMERA_FACING_FRONT) {
				cameraId = i;
				isCameraFacingFront = true;
				cameraFacing = info.facing;
				break;
			}
		}
		return cameraId;
	}

	/**
	 * Mirror of findFrontFacingCamera for the back camera; on a match isCameraFacingFront becomes
	 * false.
	 */
	private int findBackFacingCamera() {
		int cameraId = -1;
		// Search for the back facing camera
		// get the number of cameras
		int numberOfCameras = Camera.getNumberOfCameras();
		// for every camera check
		for (int i = 0; i < numberOfCameras; i++) {
			CameraInfo info = new CameraInfo();
			Camera.getCameraInfo(i, info);
			if (info.facing == CameraInfo.CAMERA_FACING_BACK) {
				cameraId = i;
				isCameraFacingFront = false;
				cameraFacing = info.facing;
				break;
			}
		}
		return cameraId;
	}

	public void onResume() {
		super.onResume();
		// Clears the capture guard so the shutter works again after the user returns to this
		// screen.
		isCapturing = false;
		if (sensorManager != null) {
			sensorManager.registerListener(this, mySensor, SensorManager.SENSOR_DELAY_NORMAL);
		}
		// With zero cameras the activity shows a toast and finishes; the return skips Camera.open,
		// which would otherwise be called with id -1.
		if (!hasCamera(myContext)) {
			Toast toast = Toast.makeText(myContext, "Sorry, your phone does not have a camera!", Toast.LENGTH_LONG);
			toast.show();
			finish();
			return;
		}
		// onPause releases the camera and nulls mCamera, so every resume that follows reopens it
		// here.
		if (mCamera == null) {
			// if the front facing camera does not exist
			if (findFrontFacingCamera() < 0) {
				Toast.makeText(this, "No front facing camera found.",
						Toast.LENGTH_LONG).show();
				switchCamera.setVisibility(View.GONE);
			}
			int cameraId = -1;
			// Example: defaultCamer 0 on a device that has only a front camera. The back search
			// returns -1, the front search returns its id, and isCameraFacingFront ends as true.
			if(defaultCamer == CameraActivity.PRIMARY_CAMERA){
				cameraId = findBackFacingCamera();
				if(cameraId == -1){
					cameraId = findFrontFacingCamera();
				}
			}else if(defaultCamer == CameraActivity.SECONDARY_CAMERA){
				cameraId = findFrontFacingCamera();
				if(cameraId == -1){
					Toast.makeText(this, "No front facing camera found.",
							Toast.LENGTH_LONG).show();
					cameraId = findBackFacingCamera();
				}
			}
			// Records the requested default, not the facing that was actually opened.
			currentCameraFacing = defaultCamer;

			mCamera = Camera.open(cameraId);
			// The callbacks are created again for each opened camera; they read fields such as
			// mCamera and cameraOrientation when they run.
			mPicture = getPictureCallback();
			mShutterCallBack = getShutterCallBack();
			mPreview.refreshCamera(mCamera);
		}

	}

	/**
	 * Reads each optional extra, keeping the field defaults when an extra is missing, then wires
	 * up views and listeners. mCamera is still null at this point.
	 */
	public void initialize() {
		mainLayout = (FrameLayout) findViewById(R.id.mainLayout);
		// Get the data from the previous intent
		Intent intent = getIntent();
		if (intent.hasExtra("FIELD_ID")) {
			fieldId = intent.getExtras().getString("FIELD_ID");
		}

		if(intent.hasExtra("DEFAULT_CAMERA")){
			defaultCamer = intent.getIntExtra("DEFAULT_CAMERA",0);
		}
		if (intent.hasExtra("IS_CAMEAR_SWITCHING_ALLOWED")) {
			isCameraSwitchEnabled = intent.getBooleanExtra("IS_CAMEAR_SWITCHING_ALLOWED",false);
		}
		if (intent.hasExtra("IS_IMG_FROM_GALLERY_ALLOWED")) {
			isImageFromGalleryEnabled = intent.getBooleanExtra("IS_IMG_FROM_GALLERY_ALLOWED",false);
		}
		if(intent.hasExtra("IS_SELF_TIMER_ENABLED")){
			isTimerEnabled = intent.getBooleanExtra("IS_SELF_TIMER_ENABLED",false);
		}
		
		if (intent.hasExtra("COMPONENT_DISP_NAME")) {
			compDisplayName = intent.getExtras().getString("COMPONENT_DISP_NAME");
		}
		
		if (intent.hasExtra("IS_ONLOAD_CALL")) {
			isOnLoadCall = intent.getExtras().getBoolean("IS_ONLOAD_CALL");
		}
		
		if(isTimerEnabled){
			timer = 3;
		}else{
			timer = 0;
		}
		
		// Create our Preview view and add it to the preview layout.
		cameraPreview = (LinearLayout) findViewById(R.id.camera_preview);
		// The preview is built without a camera; the real one arrives later through refreshCamera
		// in onResume or chooseCamera.
		mPreview = new CameraPreview(myContext, mCamera);
		cameraPreview.addView(mPreview);

		titleTextView = (ProximaNovaTextView) findViewById(R.id.titleTextView);
		timerTextView = (ProximaNovaTextView) findViewById(R.id.timerTextView);
		timerView = findViewById(R.id.selfTimerView);
		
		capture = findViewById(R.id.cameraShutter);
		capture.setOnClickListener(captureListener);

		switchCamera = (RelativeLayout) findViewById(R.id.cameraSwitchIconLayout);
		switchCamera.setOnClickListener(switchCameraListener);
		
		drawingView = (CameraAutoFocusView) findViewById(R.id.drawingView);
		mPreview.setDrawingView(drawingView);
		
		borderView = findViewById(R.id.borderView);
		
		flashIconLayout = (RelativeLayout) findViewById(R.id.flashIconLayout);
		
		gallery = (RelativeLayout)findViewById(R.id.albumIconLayout);
		gallery.setOnClickListener(galleryListener);

		footerlLayout = (RelativeLayout) findViewById(R.id.footer_layout);
		titleLayout = (RelativeLayout) findViewById(R.id.title_layout);
		// Consume clicks on the header and footer so they don't reach the preview
		footerlLayout.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

			}
		});

		titleLayout.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
			}
		});

		titleTextView.setText(compDisplayName);
		
		// onResume can hide the switch button again when no front camera exists, even if this line
		// made it visible.
		if(!isCameraSwitchEnabled){
			switchCamera.setVisibility(View.GONE);
		}else{
			switchCamera.setVisibility(View.VISIBLE);
		}
		
		if(!isImageFromGalleryEnabled){
			gallery.setVisibility(View.GONE);
		}else{
			gallery.setVisibility(View.VISIBLE);
		}
		
		// The flash icon is shown only when the device reports a camera flash feature.
		boolean hasFlash = getApplicationContext().getPackageManager()
				.hasSystemFeature(PackageManager.FEATURE_CAMERA_FLASH);
		if (hasFlash) {
			flashIconLayout.setVisibility(View.VISIBLE);
		} else {
			flashIconLayout.setVisibility(View.GONE);
		}
		final ImageView flashIconImageView = (ImageView) findViewById(R.id.flashIconImageView);
		flashIconLayout.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The icon shows what the next tap will do, so turning the flash on sets the
				// ic_flash_off image.
				if (isFlashOn) {
		            isFlashOn = false;
		            turnOffFlash();
		            flashIconImageView.setImageResource(R.drawable.ic_flash_on);
		        } else {
		            isFlashOn = true;
		            turnOnFlash();
		            flashIconImageView.setImageResource(R.drawable.ic_flash_off);
		        }
			}
		});
		
		// Runs for (timer+2) seconds with one-second ticks. Each tick shows the whole seconds left
		// minus one. Example: timer 3 gives 5000 ms; a tick with 3400 ms left shows 2, and a tick
		// with 1400 ms left shows 0, hides the overlay and takes the picture.
		countDownTimer = new CountDownTimer((timer+2) * 1000, 1000) {
			@Override
			public void onTick(long millisUntilFinished) {
				timerTextView.setText(String.valueOf((millisUntilFinished/1000)-1));
				if((millisUntilFinished/1000) == 1){
					timerTextView.setVisibility(View.GONE);
					timerView.setVisibility(View.GONE);
					if (mCamera != null) {
						mCamera.takePicture(mShutterCallBack, null, mPicture);
					}
				}
			}

			@Override
			public void onFinish() {

			}
		};
	}

	/**
	 * Switches to the other facing. It expects the caller to have released mCamera already, as
	 * switchCameraListener does. If no camera of the other facing exists, nothing is opened.
	 */
	public void chooseCamera() {
		// if the camera preview is the front
		if (isCameraFacingFront) {
			int cameraId = findBackFacingCamera();
			if (cameraId >= 0) {
				// open the backFacingCamera
				currentCameraFacing = 0;
				mCamera = Camera.open(cameraId);
                mCamera.getParameters();
				mPicture = getPictureCallback();
				mShutterCallBack = getShutterCallBack();
				mPreview.refreshCamera(mCamera);
			}
		} else {
			int cameraId = findFrontFacingCamera();
			if (cameraId >= 0) {
				// open the frontFacingCamera
				currentCameraFacing = 1;
				mCamera = Camera.open(cameraId);
                mCamera.getParameters();
                
				mPicture = getPictureCallback();
				mShutterCallBack = getShutterCallBack();
				mPreview.refreshCamera(mCamera);

			}
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		if (sensorManager != null) {
			sensorManager.unregisterListener(this);
		}
		// when on Pause, release camera in order to be used from other
		// applications
		releaseCamera();
	}

	/**
	 * Returns true when the platform reports at least one camera.
	 */
	private boolean hasCamera(Context context) {
		// check if the device has camera
		int numberOfCameras = Camera.getNumberOfCameras();
		if (numberOfCameras != 0) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Rebuilt each time a camera opens; used by the shutter listener and by the countdown.
	 */
	private PictureCallback mPicture;
	/**
	 * Writes the JPEG bytes to a new file. On success it returns the path, FIELD_ID, facing, the
	 * onload flag and the orientation with RESULT_OK, then finishes. On a failed write or close it
	 * restarts the preview through refreshCamera. If no file can be created, it does nothing.
	 */
	private PictureCallback getPictureCallback() {
		PictureCallback picture = new PictureCallback() {
			@Override
			public void onPictureTaken(byte[] data, Camera camera) {
				// make a new picture file
				File pictureFile = getOutputMediaFile();
				if (pictureFile != null) {
					FileOutputStream fos = null;
					// Becomes true only after the whole write succeeds; a failed close sets it
					// back to false.
					boolean saved = false;
					try {
						fos = new FileOutputStream(pictureFile);
						fos.write(data);
						saved = true;
					} catch (FileNotFoundException e) {
					} catch (IOException e) {
					} finally {
						try {
							if (fos != null) {
								fos.close();
							}
						} catch (IOException e) {
							saved = false;
							e.printStackTrace();
						}
					}
					if (!saved) {
						mPreview.refreshCamera(mCamera);
						return;
					}
					Intent intentData = new Intent();
					intentData.putExtra(IMAGE_FILE_PATH, pictureFile.getAbsolutePath());
					intentData.putExtra("FIELD_ID", fieldId);
					intentData.putExtra(CAMERA_FACING,cameraFacing);
					intentData.putExtra("IS_ONLOAD_CALL",isOnLoadCall);
					// The latest value from onSensorChanged, or -1 if no sensor event has arrived
					// yet.
					intentData.putExtra(CAMERA_ORIENTATION, cameraOrientation);
					setResult(RESULT_OK, intentData);
					finish();
					
					
					// refresh camera to continue preview
					mPreview.refreshCamera(mCamera);
				}
			}
		};
		return picture;
	}

	/**
	 * When the preview is neither focused nor in infinity focus, it draws a focus square at the
	 * screen centre for one second and runs autofocus before shooting. Otherwise it shoots
	 * directly, or starts the countdown when timer is above 0.
	 */
	View.OnClickListener captureListener = new OnClickListener() {
		@SuppressLint("NewApi")
		@Override
		public void onClick(View v) {
			if (!isCapturing) {
				isCapturing = true;
				if (mPreview == null || (!mPreview.isFocused() && !mPreview.isFocusInfinity())) {
					WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
					Display display = wm.getDefaultDisplay();
					// Example: a 1080x1920 display gives the centre (540,960) and the rectangle
					// (440,860)-(640,1060).
					int x = display.getWidth()/2;
					int y = display.getHeight()/2;
					Rect touchRect = new Rect( x - 100, y - 100,x + 100, y + 100);
					drawingView.setHaveTouch(true, touchRect);
					drawingView.invalidate();
					Handler handler = new Handler();
					handler.postDelayed(new Runnable() {
					    public void run() {
					    	drawingView.setHaveTouch(false, new Rect(0,0,0,0));
					    	drawingView.invalidate();
					    }
					}, 1000);
					mCamera.autoFocus(new AutoFocusCallback() {
						@Override
						public void onAutoFocus(boolean success, Camera camera) {
							if (timer > 0) {
								timerTextView.setVisibility(View.VISIBLE);
								timerView.setVisibility(View.VISIBLE);
								countDownTimer.start();
							} else {
								mCamera.takePicture(mShutterCallBack, null, mPicture);
							}
						}
					});

				} else {
					if (timer > 0) {
						timerTextView.setVisibility(View.VISIBLE);
						timerView.setVisibility(View.VISIBLE);
						countDownTimer.start();
					} else {
						mCamera.takePicture(mShutterCallBack, null, mPicture);
					}
				}
			}
		}
	};
	
	/**
	 * Shows borderView as a capture flash when the shutter fires and hides it again after 150 ms.
	 */
	private Camera.ShutterCallback getShutterCallBack(){
		ShutterCallback shutterCallback = new ShutterCallback() {
			@Override
			public void onShutter() {
				borderView.setVisibility(View.VISIBLE);
				new Handler().postDelayed(new Runnable() {
					public void run() {
						borderView.setVisibility(View.GONE);
					}
				}, 150);
			}
		};
		return shutterCallback;
	}
	
	private Camera.ShutterCallback mShutterCallBack;
	
	/**
	 * Builds a path in a fixed folder under the external storage root and creates the folder if it
	 * is missing; returns null when the folder cannot be created. The file name has one-second
	 * resolution, so two shots in the same second get the same name.
	 */
	private static File getOutputMediaFile() {
		File mediaStorageDir = new File(Environment.getExternalStorageDirectory() + File.separator + 
				"Zoho Creator Portal Camera");
		if (!mediaStorageDir.exists()) {
			if (!mediaStorageDir.mkdirs()) {
				return null;
			}
		}
		String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
		File mediaFile = new File(mediaStorageDir.getPath() + File.separator + "IMG_" + timeStamp + ".jpg");
		return mediaFile;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	    //Detects request codes
	    if(requestCode==SELECTED_PICTURE && data != null) {
	    	Uri selectedImage = data.getData();
			String picturePath = MobileUtil.getPicturePath(this, selectedImage);
			if (picturePath == null) {
				return;
			}
			
			// send the data to previous intent so that it can be shown in the attachment page
			Intent intentData = new Intent();
			intentData.putExtra(IMAGE_FILE_PATH, picturePath);
			intentData.putExtra("FIELD_ID", fieldId);
			intentData.putExtra(IS_FROM_CAMERA,true);
			intentData.putExtra("IS_ONLOAD_CALL",isOnLoadCall);
			setResult(RESULT_OK, intentData);
			finish();
	    }
	}
	
	/**
	 * Calling it again does nothing. Setting mCamera to null is what lets onResume and
	 * chooseCamera open a new camera.
	 */
	private void releaseCamera() {
		if (mCamera != null) {
			// release the camera for other applications
			mCamera.release();
			mCamera = null;
		}
	}

	@Override
	public void onBackPressed() {
		if(isOnLoadCall){
			// send the data to previous intent so that it can be shown in the attachment page
			Intent intentData = new Intent();
			intentData.putExtra(IMAGE_FILE_PATH, "");
			intentData.putExtra("FIELD_ID", fieldId);
			setResult(1, intentData);
			finish();
		}
		super.onBackPressed();
	}
	
	View.OnClickListener switchCameraListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			// The old camera is released first, since the legacy Camera API allows only one open
			// handle per camera.
			if (Camera.getNumberOfCameras() > 1) {
				releaseCamera();
				chooseCamera();
			}
		}
	};
	
	View.OnClickListener galleryListener = new OnClickListener() {
		
		@Override
		public void onClick(View v) {
			// Opens the external image store for picking; the result comes back to
			// onActivityResult under SELECTED_PICTURE.
			Intent i = new Intent(Intent.ACTION_PICK,android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
			startActivityForResult(i, SELECTED_PICTURE);
		}
	};
	/**
	 * Stays -1 until the first orientation event; it is sent as CAMERA_ORIENTATION with a captured
	 * photo.
	 */
	int cameraOrientation = -1;

	/**
	 * Maps the orientation sensor's degree values into a tilt X that is adjusted for the current
	 * display rotation, then sorts X into three classes. Example: at ROTATION_0 with values[2]=60,
	 * X is 60, which is above 45, so LANDSCAP_LEFT. A value of -60 gives LANDSCAP_RIGHT. Exactly
	 * ±45 matches no branch and keeps the PORTRAIT default.
	 */
	public void onSensorChanged(SensorEvent event) {
		if (event.sensor.getType() == Sensor.TYPE_ORIENTATION) {
			int orientation = ORIENTATION_PORTRAIT;
			float[] values = event.values;
			int displayRotation = getWindowManager().getDefaultDisplay().getRotation();
			float m_CapVectorX = 0, m_CapVectorY = 0;
			switch (displayRotation)
			{
				case Surface.ROTATION_0: // (0 degrees == hold the device in portrait mode)
					m_CapVectorX = values[2];
					m_CapVectorY = values[1];
					break;

				case Surface.ROTATION_180:
					m_CapVectorX = -values[2];
					m_CapVectorY = -values[1];
					break;

				case Surface.ROTATION_270:
					m_CapVectorX = -values[1];
					m_CapVectorY = values[2];
					break;

				case Surface.ROTATION_90:
					m_CapVectorX = values[1];
					m_CapVectorY = -values[2];
					break;
				default:
					break;

			}
			
			 if (m_CapVectorX < 45 && m_CapVectorX > -45) {
				 orientation = ORIENTATION_PORTRAIT;
	        } else if (m_CapVectorX < -45) {
	        	orientation = ORIENTATION_LANDSCAP_RIGHT;
	        } else if (m_CapVectorX > 45) {
	        	orientation = ORIENTATION_LANDSCAP_LEFT;
	        }
			 
			 if(cameraOrientation != orientation) {
				cameraOrientation = orientation;
			}

		}
	}

	public void onAccuracyChanged(Sensor sensor, int accuracy) {}
	
	/**
	 * Gives other classes the facing value last stored by onResume or chooseCamera.
	 */
	public static int getCurrentCameraFacing() {
		return currentCameraFacing;
	}
	/**
     * Turning On flash
     */
    private void turnOnFlash() {
        if (mCamera != null) {
            // Torch mode keeps the light on for the whole preview, not only at capture. Nothing
            // happens when no camera is open.
            Parameters p = mCamera.getParameters();
            p.setFlashMode(Parameters.FLASH_MODE_TORCH);
            mCamera.setParameters(p);
            mCamera.startPreview();
        }
    }
    
    /**
     * Turning Off flash
     */
    private void turnOffFlash() {
        if (mCamera != null) {
            Parameters p = mCamera.getParameters();
            // Sets the flash mode to off and restarts the preview, the same way turnOnFlash does.
            p.setFlashMode(Parameters.FLASH_MODE_OFF);
            mCamera.setParameters(p);
            mCamera.startPreview();
        }
    }
}
