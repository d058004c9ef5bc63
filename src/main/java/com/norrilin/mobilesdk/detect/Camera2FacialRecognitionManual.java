/*
 * Runs a full-screen front-camera preview that checks each frame for a live face and hands the
 * chosen face image to the SDK's facial listener. onResume opens the camera and starts a
 * countdown, and surfaceCreated and configurePreview set the display orientation, a rotation index
 * and a preview size. Each onPreviewFrame passes the frame to ZFaceLiveCapture, draws the detected
 * region on FaceCaptureView and records the left and right eye values. A worker thread keeps the
 * best-scoring frame as a bitmap and, once either eye's recorded values have crossed both
 * thresholds, reports completion and finishes the activity. Otherwise the timer reports a timeout,
 * optionally after a dialog, a back press reports a cancel, and onStop releases the camera, timer
 * and capture.
 */
package com.norrilin.mobilesdk.detect;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Point;
import android.hardware.Camera;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.WindowManager.LayoutParams;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.norrilin.mobilesdk.NorrilinAndroidMobileSDKController;
import com.norrilin.mobilesdk.AppContext;
import com.norrilin.mobilesdk.util.Utils;
import com.android.zcardcapture.FaceCaptureView;
import com.velmeno.R;

import zallenix.zfacelive.ZFaceInfo;
import zallenix.zfacelive.ZFaceLiveCapture;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

/**
 * Fields are read and written from the main thread, the preview callback, the countdown timer and
 * per-frame worker threads, so a change to how one field is used must be checked against all of
 * these paths.
 */
public class Camera2FacialRecognitionManual extends Activity implements Camera.PreviewCallback, SurfaceHolder.Callback {
	public static final String LOGTAG = "FACIAL";
    private SurfaceView cameraView;
	private SurfaceHolder surfaceHolder;
	private Camera camera;
	private boolean facialCompleted;
	private Point displaySize, previewSize;
	/**
	 * previewBuffer is the callback buffer sized in configurePreview and then replaced by each
	 * delivered frame; rawFrame keeps the last frame so that a timeout can still build an image
	 * from it.
	 */
	private byte[] previewBuffer, rawFrame;
	/**
	 * Size of the last frame, read from the camera parameters on every preview callback and passed
	 * to ImageProcessing.decodeFrame.
	 */
	private int frameHeight, frameWidth;
	private ZFaceLiveCapture liveCapture;
	/**
	 * faceBitmap holds the frame with the highest sum of eye values so far, already rotated by
	 * rotationIndex; bestFaceScore is that sum and starts at zero.
	 */
	private Bitmap faceBitmap;
	private float bestFaceScore;
	private Context applicationContext;

	Camera.Parameters cameraParameters;
	boolean previewRunning = false;
	/**
	 * Ranges from 0 to 3 and is set by configurePreview. It drives setRotateMode, the bitmap
	 * rotation (1 turns 270 degrees, 2 turns 90, 3 turns 180, 0 none) and the branch taken in
	 * convertDisplayRegion.
	 */
	private int rotationIndex = 0;

	/**
	 * onResume replaces this value with the controller's timeout when a controller instance
	 * exists.
	 */
	private int timeoutSeconds = 20;
	private CountDownTimer timeoutTimer = null;
	private boolean showingErrorDialog = false;

	/**
	 * Cap on the number of entries in each score list; once the cap is reached, recordScores drops
	 * one entry for every new score.
	 */
	private int maxScoreCount = 100;
	/**
	 * primaryScores holds leftEyeValue and secondaryScores holds rightEyeValue, one entry per
	 * frame with a detected face; recordScores creates both lists on first use.
	 */
	private ArrayList<Float> primaryScores;
	private ArrayList<Float> secondaryScores;
	private float lowThreshold;
	private float highThreshold;
	/**
	 * Once true, onPreviewFrame ignores frames and no second completion starts; onResume and
	 * onPause clear it.
	 */
	private boolean captureLocked = false;
	private boolean processingFrame = false;
	private int frameCount = 0;
	private int orientationMode;
	private FaceCaptureView faceCaptureView;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);


		// requestWindowFeature has to come before setContentView, otherwise the framework throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(LayoutParams.FLAG_FULLSCREEN,
				LayoutParams.FLAG_FULLSCREEN);
        // Orientation is fixed to portrait, yet configurePreview still handles every display
        // rotation.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        
		setContentView(R.layout.norrilin__face_capture);
		cameraView = (SurfaceView) findViewById(R.id.CameraView);
		faceCaptureView = (FaceCaptureView) findViewById(R.id.faceCapture_view);
		faceCaptureView.setVisibility(View.VISIBLE);
		Animation fadeInAnimation = AnimationUtils.loadAnimation(this.getApplicationContext(),R.anim.norrilin__fade_in);
        faceCaptureView.startAnimation(fadeInAnimation);

		// The frame size for this capture object is set later, in configurePreview.
		liveCapture = new ZFaceLiveCapture();
		applicationContext = this.getApplication();
		surfaceHolder = cameraView.getHolder();
		// The surface callbacks drive camera setup: surfaceCreated attaches the preview and calls
		// configurePreview.
		surfaceHolder.addCallback(this);
		surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);

		// Thresholds are set before any frame can arrive, because the score checks compare against
		// them.
		resetThresholds();
		addWatermark();
	}

	@Override
	public void onResume() {
		super.onResume();
		// Clears the per-session flags so that a resumed activity can capture again after a dialog
		// or a completed lock.
		showingErrorDialog = false;
		captureLocked = false;
		processingFrame = false;
		AppContext.getInstance().setBusy(false);
		this.facialCompleted = false;
		// A face capture released at stop is made again; configurePreview sets its frame size.
		if (liveCapture == null) {
			liveCapture = new ZFaceLiveCapture();
		}
		// The loop stops at the first front-facing camera whether opening it succeeds or throws,
		// and a camera that is already open is kept.
		if (Build.VERSION.SDK_INT >= 9) {

			Camera.CameraInfo cameraInfo = new Camera.CameraInfo();
			for (int i = 0; i < Camera.getNumberOfCameras(); i++) {
				Camera.getCameraInfo(i, cameraInfo);
				if (cameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
					try
					{
						if (camera == null) {
							Log.d(LOGTAG, "Trying to open camera :" + i);
							camera = Camera.open(i);
						}
						break;
					}catch (RuntimeException e){
						Log.d(LOGTAG, e.getMessage());
						e.printStackTrace();
						break;
					}
				}
			}
		}
		// When no front camera was opened, Camera.open() with no index opens the first back-facing
		// camera; a failure is only logged and camera stays null.
		if (camera == null) {
			try{
				camera = Camera.open();
			}catch (RuntimeException e){
				Log.d(LOGTAG, "Second Attempt :" + e.getMessage());
				e.printStackTrace();
			}
		}
		 if(camera!=null){
			camera.setPreviewCallback(this);
			camera.startPreview();
		}
		// previewRunning is set even when no camera could be opened.
		previewRunning = true;
		if(NorrilinAndroidMobileSDKController.getInstance()!=null) {
			timeoutSeconds = NorrilinAndroidMobileSDKController.getInstance().getFacialRecognitionTimeoutInSeconds();
		}else {
			timeoutSeconds = 20;
		}
		// Starting the timer here gives each resume a full timeout period.
		startTimeoutTimer();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	protected void onStop() {
		super.onStop();
		releaseCamera();
	}


	/**
	 * Undoes the setup done by onResume and configurePreview: stops and releases the camera,
	 * cancels the timer, drops the buffer and releases the face capture. An exception is logged
	 * and skips the remaining steps.
	 */
	private void releaseCamera()
	{
		try{
			if(camera!=null) {
				camera.lock();
				camera.stopPreview();
				// Clearing the callback before release stops further frames from reaching
				// onPreviewFrame.
				camera.setPreviewCallback(null);
				camera.release();
				previewRunning = false;
				camera = null;
			}
			if(timeoutTimer!=null){
				timeoutTimer.cancel();
				timeoutTimer = null;
			}
			previewBuffer = null;
			if(liveCapture!=null) {
				liveCapture.release();
				liveCapture = null;
			}

		}catch (Exception e){
			Log.d(LOGTAG, e.getMessage());
		}
	}

	/**
	 * Does nothing without a controller instance or watermark text. Otherwise it adds a white
	 * TextView at the bottom-right of mainView, with the controller's margins applied in left,
	 * top, right, bottom order.
	 */
	public void addWatermark(){
		
		if(NorrilinAndroidMobileSDKController.getInstance()==null){
			return;
		}
		
		String watermarkText =  NorrilinAndroidMobileSDKController.getInstance().getWatermarkText();
		if(watermarkText!=null){
	
			RelativeLayout relativeLayout = (RelativeLayout) findViewById(R.id.mainView);
			TextView myTextView = new TextView(relativeLayout.getContext());
			myTextView.setTextColor(Color.WHITE);
			myTextView.setText(watermarkText);
			RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
			params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
			params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
			params.setMargins(
					NorrilinAndroidMobileSDKController.getInstance().getWatermarkMarginLeft(),
					NorrilinAndroidMobileSDKController.getInstance().getWatermarkMarginTop(),
					NorrilinAndroidMobileSDKController.getInstance().getWatermarkMarginRight(),
					NorrilinAndroidMobileSDKController.getInstance().getWatermarkMarginBottom());
			myTextView.setLayoutParams(params);
			relativeLayout.addView(myTextView);
		}
	}

	/**
	 * An earlier timer is cancelled first, so only one countdown can fire. With the default 20
	 * seconds the timer runs 20000 ms and ticks every 100 ms, about 200 ticks.
	 */
	private void startTimeoutTimer(){
		if(timeoutTimer!=null){
			timeoutTimer.cancel();
			timeoutTimer = null;
		}
		timeoutTimer = new CountDownTimer(timeoutSeconds * 1000, 100) {
			// Each tick stops the countdown once a face has been accepted, so that onFinish cannot
			// report a timeout after completion.
			public void onTick(long millisUntilFinished) {
				if(facialCompleted){
					timeoutTimer.cancel();
					timeoutTimer = null;
				}
			}

			public void onFinish() {

				// facialCompleted is checked again in case completion happened after the last
				// tick.
				if(!facialCompleted){
					facialRecognitionTimedOut();
				}
			}
		}.start();

	}

	/**
	 * Reports a timeout to the facial listener, either directly or after the user answers a
	 * dialog; nothing happens without a controller instance.
	 */
	protected void facialRecognitionTimedOut(){

		if(NorrilinAndroidMobileSDKController.getInstance()==null){
			return;
		}

		if(NorrilinAndroidMobileSDKController.getInstance().getShowFacialTimeoutErrorDialog()) {
			showingErrorDialog = true;
			this.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					if (!isFinishing()) {
						// The dialog cannot be cancelled, so one of its two buttons has to be
						// pressed; isFinishing keeps it off an activity that is already closing.
						new AlertDialog.Builder(Camera2FacialRecognitionManual.this)
								.setMessage("Could not recognize live face.")

								.setCancelable(false)
								.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog, int which) {
										showingErrorDialog = false;
										dialog.dismiss();
										// The bitmap is built and the listener is called on a
										// separate thread, while the UI thread stops the preview
										// and finishes straight away.
										new Thread(new Runnable() {
											@Override
											public void run() {
												// If no best frame was kept, the last raw frame is
												// decoded and rotated with the same rotationIndex
												// mapping as onPreviewFrame. With no frame at all,
												// the listener receives null.
												if (faceBitmap == null && rawFrame != null && rawFrame.length>0) {
													if (faceBitmap == null) {
														faceBitmap = ImageProcessing.decodeFrame(rawFrame, frameWidth, frameHeight);
														if (rotationIndex == 1) {
															faceBitmap = ImageProcessing.rotateBitmap(faceBitmap, 270);
														} else if (rotationIndex == 2) {
															faceBitmap = ImageProcessing.rotateBitmap(faceBitmap, 90);
														} else if(rotationIndex == 3){
															faceBitmap = ImageProcessing.rotateBitmap(faceBitmap, 180);
														}
													}
												}
												if (NorrilinAndroidMobileSDKController.getInstance() != null && NorrilinAndroidMobileSDKController.getInstance().getFacialListener() != null && !facialCompleted) {
													AppContext.getInstance().setBusy(false);
													NorrilinAndroidMobileSDKController.getInstance().getFacialListener().onFacialRecognitionTimedOut(faceBitmap);
												}
											}
										}).start();

										camera.stopPreview();
										finish();
									}
								})
								.setNegativeButton("Try Again", new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog, int id) {
										dialog.dismiss();
										showingErrorDialog = false;
										// Try Again starts a fresh full countdown; the camera and
										// the score lists stay as they are.
										startTimeoutTimer();
									}
								})
								.show();
					}
				}
			});
		}else{
			// Without the dialog, the fallback bitmap is built on the calling thread. The listener
			// call, camera release and finish then run on the UI thread, and only when
			// facialCompleted is still false.
			if (faceBitmap == null && rawFrame != null && rawFrame.length>0) {
				if (faceBitmap == null) {
					faceBitmap = ImageProcessing.decodeFrame(rawFrame, frameWidth, frameHeight);
					if (rotationIndex == 1) {
						faceBitmap = ImageProcessing.rotateBitmap(faceBitmap, 270);
					} else if (rotationIndex == 2) {
						faceBitmap = ImageProcessing.rotateBitmap(faceBitmap, 90);
					} else if(rotationIndex == 3){
						faceBitmap = ImageProcessing.rotateBitmap(faceBitmap, 180);
					}
				}
			}
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					if (NorrilinAndroidMobileSDKController.getInstance() != null && NorrilinAndroidMobileSDKController.getInstance().getFacialListener() != null && !facialCompleted) {
						AppContext.getInstance().setBusy(false);
						NorrilinAndroidMobileSDKController.getInstance().getFacialListener().onFacialRecognitionTimedOut(faceBitmap);
						releaseCamera();
						finish();
					}
				}
			});
		}
	}

	@Override
	public void onBackPressed() {
			// The timer is cancelled first, so that no timeout report can follow the cancel
			// report.
			if(timeoutTimer!=null){
				timeoutTimer.cancel();
				timeoutTimer = null;
			}
			setResult(RESULT_CANCELED, null);
			if (NorrilinAndroidMobileSDKController.getInstance() != null && NorrilinAndroidMobileSDKController.getInstance().getFacialListener() != null) {
				AppContext.getInstance().setBusy(false);
				NorrilinAndroidMobileSDKController.getInstance().getFacialListener().onFacialRecognitionCanceled();

			}
			finish();

	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		// Relies on the camera opened in onResume and reads the parameters that configurePreview
		// edits and writes back. Without an open camera the failure is only logged.
		try {

			camera.setPreviewDisplay(holder);
			cameraParameters = camera.getParameters();
			camera.startPreview();
			previewRunning = true;
			configurePreview();
		} catch (IOException | RuntimeException e) {
			Utils.log(LOGTAG, e.getMessage());
		}

	}

	/**
	 * Tests the size bits of the given context's screenLayout, so LARGE and XLARGE both give true.
	 * This is separate from the pixel-based isLargeScreen test used by configurePreview.
	 */
	public static boolean isTabletDevice(Context activityContext) {
		// Large or extra large screens count as tablets
		boolean largeScreen = ((activityContext.getResources()
				.getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE);

		return (largeScreen);
	}

	private boolean isLargeScreen(){

		Display display = getWindowManager().getDefaultDisplay();
		DisplayMetrics metrics = new DisplayMetrics();
		display.getMetrics(metrics);
		// Integer division gives whole inches, truncated on each side before the diagonal is
		// taken. For example, 1600x2560 at 240 dpi gives 6 and 10, a diagonal of about 11.7, so
		// true; 1080x1920 at 480 dpi gives 2 and 4, about 4.5, so false.
		int widthDpi = metrics.widthPixels / metrics.densityDpi;
		int heightDpi = metrics.heightPixels / metrics.densityDpi;

		double diagonalDpi = Math.sqrt(
				Math.pow(widthDpi, 2) + Math.pow(heightDpi, 2));
		return diagonalDpi>=8;
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int w, int h) {
		// Every change to the surface reruns the full orientation and preview setup.
		configurePreview();
	}

	/**
	 * Chooses the display orientation, rotationIndex and displaySize from one of three rotation
	 * tables: devices flagged by Utils.isProblematicDevice, screens of at least 8 whole inches,
	 * and all others. It then picks a preview size, applies the parameters, allocates the frame
	 * buffer and restarts the preview. cameraParameters has to be set first, as surfaceCreated
	 * does.
	 */
	private void configurePreview(){
		// The preview is stopped first because the preview size is changed below.
		if (previewRunning) {
			camera.stopPreview();
		}
		Display display = getWindowManager().getDefaultDisplay();
		int rotation = display.getRotation();
		boolean largeScreen = isLargeScreen();
		if(Utils.isProblematicDevice()){
			// In every table, a case that does not assign displaySize leaves its earlier value in
			// place.
			switch (rotation) {
				case Surface.ROTATION_270:
					this.orientationMode = 0;
					camera.setDisplayOrientation(0);
					rotationIndex = 2;
					displaySize = new Point(display.getWidth(), display.getHeight());
					break;
				case Surface.ROTATION_180:
					this.orientationMode = 0;
					camera.setDisplayOrientation(270);
					displaySize = new Point(display.getHeight(), display.getWidth());
					rotationIndex = 2;
					break;
				case Surface.ROTATION_90:
					this.orientationMode = 1;
					camera.setDisplayOrientation(180);
					rotationIndex = 0;
					displaySize = new Point(display.getWidth(), display.getHeight());
					break;
				case Surface.ROTATION_0:
					this.orientationMode = 0;
					camera.setDisplayOrientation(90);
					rotationIndex = 1;
					displaySize = new Point(display.getHeight(), display.getWidth());
					break;
				default:
					camera.setDisplayOrientation(90);
					rotationIndex = 1;

			}

		}



		else if(largeScreen){
			switch (rotation) {
				case Surface.ROTATION_270:
					this.orientationMode = 0;
					camera.setDisplayOrientation(90);
					displaySize = new Point(display.getWidth(), display.getHeight());
					rotationIndex = 2;
					break;
				case Surface.ROTATION_180:
				// ROTATION_180 and any unlisted value only reset rotationIndex to 0, keeping the
				// current display orientation and displaySize.
				default:
					rotationIndex = 0;
					break;
				case Surface.ROTATION_90:
					this.orientationMode = 0;
					camera.setDisplayOrientation(270);
					displaySize = new Point(display.getHeight(), display.getWidth());
					rotationIndex = 1;
					break;
				case Surface.ROTATION_0:
					this.orientationMode = 1;
					camera.setDisplayOrientation(0);
					displaySize = new Point(display.getWidth(), display.getHeight());
					rotationIndex = 3;
					break;

			}

		}
		else {
			switch (rotation) {
				case Surface.ROTATION_270:
					this.orientationMode = 2;

					// In the phone table, a legacy back camera flips each choice by 180 degrees.
					// At ROTATION_270, for example, the orientation is 360 with index 3 instead of
					// 180 with index 0.
					if(Utils.hasLegacyBackCamera(this)) {
						camera.setDisplayOrientation(360);
						rotationIndex = 3;
					}else{
						camera.setDisplayOrientation(180);
						rotationIndex = 0;
					}
					displaySize = new Point(display.getWidth(), display.getHeight());
					break;
				case Surface.ROTATION_180:

					if(Utils.hasLegacyBackCamera(this)) {
						camera.setDisplayOrientation(180);
						rotationIndex = 1;
					}else{
						camera.setDisplayOrientation(0);
						rotationIndex = 2;
					}
					break;
				case Surface.ROTATION_90:
					this.orientationMode = 1;

					if(Utils.hasLegacyBackCamera(this)) {
						camera.setDisplayOrientation(180);
						rotationIndex = 0;
					}else{
						camera.setDisplayOrientation(0);
						rotationIndex = 3;
					}

					displaySize = new Point(display.getWidth(), display.getHeight());
					break;
				case Surface.ROTATION_0:
					this.orientationMode = 0;

					// ROTATION_0 also takes the flipped values when the second Utils device check
					// matches.
					if(Utils.hasLegacyBackCamera(this) || Utils.isMotorolaShamu()) {
						camera.setDisplayOrientation(270);
						rotationIndex = 2;
					}else{
						camera.setDisplayOrientation(90);
						rotationIndex = 1;
					}
					displaySize = new Point(display.getHeight(), display.getWidth());
					break;

			}

		}


		// choosePreviewSize and setFrameSize run before the try block, so their exceptions are not
		// caught here.
		previewSize = choosePreviewSize(cameraParameters, displaySize);

		liveCapture.setFrameSize(previewSize.x, previewSize.y);
		try {
			cameraParameters.setPreviewSize(previewSize.x, previewSize.y);
			// Continuous video focus is used only when the camera lists it; otherwise the default
			// mode stays.
			List<String> focusModes = cameraParameters.getSupportedFocusModes();
			if (focusModes != null && focusModes.contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO)) {
				cameraParameters.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO);
			}

			if(cameraParameters!=null && cameraParameters.isAutoExposureLockSupported())
			{
				cameraParameters.setAutoExposureLock(false);
			}
			camera.setParameters(cameraParameters);
			camera.setPreviewDisplay(surfaceHolder);
			cameraParameters.getPreviewSize();
			// The size is read back after setParameters and allocated at three bytes per pixel;
			// for example, 640x480 gives 921600 bytes.
			previewBuffer = new byte[this.cameraParameters.getPreviewSize().width * this.cameraParameters.getPreviewSize().height * 3];
			camera.addCallbackBuffer(previewBuffer);

			camera.setPreviewCallbackWithBuffer(this);

			previewRunning = true;
			camera.setPreviewCallback(this);
			camera.startPreview();
		} catch (Exception e) {

		}
	}
	
	/**
	 * Maps a face region from preview-frame coordinates to overlay coordinates, and an all-zero
	 * region gives an empty Rect. Each term multiplies before it divides, so integer precision is
	 * kept until the last step.
	 */
	public android.graphics.Rect convertDisplayRegion(zallenix.base.Rect rect)
	{
		android.graphics.Rect rectOut = new android.graphics.Rect();
		try {
			if(rect.x==0 && rect.y==0 && rect.width== 0 && rect.height== 0)
				return rectOut;

			// Index 1, like the final else, scales both axes by displaySize.y / previewSize.y and
			// mirrors horizontally. With displaySize 1920x1080, a 1280x720 preview and a region at
			// x 100, width 200, y 50, height 100, the scale is 1.5, giving left 630, right 930,
			// top 75 and bottom 225.
			if (this.rotationIndex == 1) {
				rectOut.left = displaySize.y - (rect.x +rect.width) * displaySize.y / previewSize.y;
				rectOut.right = displaySize.y -( rect.x) * displaySize.y / previewSize.y;
				rectOut.top = (rect.y) * displaySize.y / previewSize.y;
				rectOut.bottom = (rect.y +rect.height) * displaySize.y / previewSize.y;
			} else if (this.rotationIndex == 0) {
				rectOut.left = rect.x * displaySize.x / previewSize.x;
				rectOut.right = (rect.x +rect.width) * displaySize.x / previewSize.x;
				rectOut.bottom =  displaySize.y - rect.y * displaySize.y / previewSize.y;
				rectOut.top = displaySize.y -(rect.y +rect.height) * displaySize.y / previewSize.y;
			}

			else if(this.rotationIndex == 3){

				rectOut.left = rect.x * displaySize.x / previewSize.x;
				rectOut.right = (rect.x +rect.width) * displaySize.x / previewSize.x;
				rectOut.bottom =  (rect.y +rect.height) * displaySize.y / previewSize.y;
				rectOut.top = rect.y * displaySize.y / previewSize.y;
			}
			else {
				rectOut.left = displaySize.y - (rect.x +rect.width) * displaySize.y / previewSize.y;
				rectOut.right = displaySize.y -( rect.x) * displaySize.y / previewSize.y;
				rectOut.top = (rect.y) * displaySize.y / previewSize.y;
				rectOut.bottom = (rect.y +rect.height) * displaySize.y / previewSize.y;
			}

		}catch (Exception e){
			Utils.log(LOGTAG, e.getMessage());
		}
		return rectOut;
	}




	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);

	
		WindowManager windowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);		
		int rotation = windowManager.getDefaultDisplay().getRotation();
		
		
		switch(rotation) {
	        case Surface.ROTATION_0:          
	        	Toast.makeText(this, "Rotation 0", Toast.LENGTH_SHORT).show();
	            break;
	                    
	        case Surface.ROTATION_90:           
	        	Toast.makeText(this, "Rotation 90", Toast.LENGTH_SHORT).show();
	            break;
	                     
	        case Surface.ROTATION_180:            
	        	Toast.makeText(this, "Rotation 180", Toast.LENGTH_SHORT).show();
	            break;
	            
	        case Surface.ROTATION_270:
	        	Toast.makeText(this, "Rotation 270", Toast.LENGTH_SHORT).show();
	            break;
	    } 
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {

	}

	private static Point choosePreviewSize(Camera.Parameters parameters, Point screenResolution) {

		// Builds a comma list of WxH sizes from the raw "preview-size-values" parameter, then
		// "preview-size-value", then the supported preview sizes; for example, "1280x720,640x480".
		String previewSizeValueString = parameters.get("preview-size-values");
		if (previewSizeValueString == null) {
			previewSizeValueString = parameters.get("preview-size-value");
		}

		if(previewSizeValueString==null|| previewSizeValueString.trim().equalsIgnoreCase("")){
			List<Camera.Size> sizes = parameters.getSupportedPreviewSizes();
			if(sizes!=null && sizes.size()>0){
				for(int i=0;i<sizes.size();i++){
					Camera.Size size = sizes.get(i);
					String sizeString =  size.width + "x" + size.height;
					// The string may still be blank here, so the first entry replaces it rather
					// than being appended.
					if(i==0||previewSizeValueString==null){
						previewSizeValueString = sizeString;
					}
					else{
						previewSizeValueString = previewSizeValueString + "," + sizeString;
					}
				}
			}
		}

		Point cameraResolution = null;
		if (previewSizeValueString != null) {

			// The size is first chosen from the supported preview sizes. The list is parsed only
			// when chooseClosestSize returns null, which happens for a zero target height or a
			// null size list.
			List<Camera.Size> sizes = parameters.getSupportedPreviewSizes();
			cameraResolution = chooseClosestSize(sizes, screenResolution.x, screenResolution.y ); 
			if(cameraResolution==null){
				cameraResolution = parsePreviewSize(previewSizeValueString, screenResolution);
			}
			
		}
		

		if (cameraResolution == null) {

			// As a last resort, the screen size is rounded down to a multiple of 8; for example,
			// 1083x1920 becomes 1080x1920.
			cameraResolution = new Point(screenResolution.x >> 3 << 3, screenResolution.y >> 3 << 3);
		}
		return cameraResolution;
	}

	private static final Pattern commaPattern = Pattern.compile(",");

	/**
	 * Picks the entry with the smallest sum of width and height differences from the screen and
	 * stops at an exact match; malformed entries are logged and skipped. For a 1920x1080 screen,
	 * "1280x720" scores 1000 and "1920x1088" scores 8, so the latter wins. On a tie the earlier
	 * entry is kept.
	 */
	private static Point parsePreviewSize(CharSequence previewSizeValueString, Point screenResolution) {
		Point bestSize = null;
		int diff = Integer.MAX_VALUE;
		for (String previewSize : commaPattern.split(previewSizeValueString)) {
			previewSize = previewSize.trim();
			int dimPosition = previewSize.indexOf('x');
			if (dimPosition < 0) {
				Log.w(LOGTAG, "Bad preview-size: " + previewSize);
			} else {
				int newX, newY;
				try {
					newX = Integer.parseInt(previewSize.substring(0, dimPosition));
					newY = Integer.parseInt(previewSize.substring(dimPosition + 1));
				} catch (NumberFormatException nfe) {
					Log.w(LOGTAG, "Bad preview-size: " + previewSize);
					continue;
				}

				int newZ = Math.abs(newX - screenResolution.x) + Math.abs(newY - screenResolution.y);
				if (newZ == 0) {
					bestSize = new Point(newX, newY);
					break;
				} else if (newZ < diff) {
					bestSize = new Point(newX, newY);
					diff = newZ;
				}
			}
		}

		// Returns null when nothing was parsed or a side is not positive, so the caller falls back
		// further.
		if (bestSize != null && bestSize.x > 0 && bestSize.y > 0) {
			return bestSize;
		}
		return null;
	}


	
	private static  Point chooseClosestSize(List<Camera.Size> sizes, int targetWidth, int targetHeight) {
		if(targetHeight==0) return null;
		float targetRatio = ((float) targetWidth)/targetHeight;
		float smallestRatio = 100;
		// The result starts as the target itself, so the target is returned unchanged when no
		// listed size qualifies.
		Point  targetSize = new Point(targetWidth,targetHeight);
		if(sizes==null) {
			return null;
		}
		else
		{	
			for (Camera.Size size : sizes)
			{
				// A size qualifies when both sides are below the target, it is at least 600x400,
				// its ratio gap is no larger than the best so far, and its area is smaller than
				// the current pick. For a 1920x1080 target with 1280x720 listed before 960x540,
				// both have a ratio gap of zero, so 960x540 replaces 1280x720 because its area is
				// smaller.
				if(size.width< targetWidth && size.height< targetHeight) {
					float ratio = Math.abs(targetRatio - ((float) size.width) / size.height);
					if(ratio <= smallestRatio) {

						if(size.width * size.height < targetSize.x * targetSize.y && size.width>= 600 && size.height>= 400){
							targetSize = new Point(size.width,size.height);
							smallestRatio = ratio;

						}

					}
				}
			}
		}

		return targetSize;

	}

	@Override
	public void onPause() {
		// Only flags are cleared here; the camera keeps running until onStop.
		super.onPause();
		previewRunning = false;
		captureLocked = false;

	}
	
	private void resetThresholds(){
		// Keeps 100 scores per eye; values between 0.17 and 0.22 count as neither low nor high.
		this.maxScoreCount = 100;
		lowThreshold = 0.17f;
		highThreshold = 0.22f;
	}
	
	/**
	 * Either eye's history can pass on its own.
	 */
	private boolean isLivenessPassed(){
		boolean livenessPassed = false;
		
		if(primaryScoresPassed() || secondaryScoresPassed())
		{
			livenessPassed = true;
		}
		return livenessPassed;
	}
	
	// Passes once the recorded scores went both below the low and above the high threshold
	private boolean primaryScoresPassed(){
		// Needs at least two values, and values between the thresholds are ignored. For example,
		// 0.15, 0.20 and 0.25 pass, while 0.18 and 0.21 never do.
		if(primaryScores==null)
			return false;
		if(primaryScores.size()<=1)
			return false;
		int lowValue = 0;
		int highValue = 0;
		for(int i=0;i<primaryScores.size();i++){
			if(primaryScores.get(i)<lowThreshold)
				lowValue = 1;
			else if(primaryScores.get(i)>highThreshold)
				highValue = 1;
		}
		
		return lowValue!=0 && highValue!=0;
		
	}
	
	/**
	 * Runs the same test as primaryScoresPassed on the right-eye values.
	 */
	private boolean secondaryScoresPassed(){
		if(secondaryScores==null)
			return false;
		if(secondaryScores.size()<=1)
			return false;
		
		int lowValue = 0;
		int highValue = 0;
		for(int i=0;i<secondaryScores.size();i++){
			if(secondaryScores.get(i)<lowThreshold)
				lowValue = 1;
			else if(secondaryScores.get(i)>highThreshold)
				highValue = 1;
		}
		
		return lowValue!=0 && highValue!=0;
		
	}
	
	/**
	 * Appends while a list is below maxScoreCount. Once the list is full, the new value goes to
	 * the front and the last entry is dropped. The pass checks look only at which values are
	 * present, not their order.
	 */
	private void recordScores(final ZFaceInfo info){
		if(primaryScores==null)
			primaryScores = new ArrayList<Float>();
		if(primaryScores.size()<this.maxScoreCount){
			primaryScores.add(info.leftEyeValue);
		}else{
			primaryScores.add(0, info.leftEyeValue);
			primaryScores.remove(primaryScores.size() - 1);
		}
		
		if(secondaryScores==null)
			secondaryScores = new ArrayList<Float>();
		if(secondaryScores.size()<this.maxScoreCount){
			secondaryScores.add(info.rightEyeValue);
		}else{
			secondaryScores.add(0, info.rightEyeValue);
			secondaryScores.remove(secondaryScores.size() - 1);
		}
	}

	@Override
	public void onPreviewFrame(final byte[] rawFrame, final Camera camera) {

		// Once completion has been claimed, every later frame returns here.
		if(captureLocked)
			return;

		processingFrame = true;
		try {
			this.previewBuffer = rawFrame;
			// The frame size is read from the current parameters on every frame, so the worker's
			// decode uses the size in effect now.
			this.frameHeight =  camera.getParameters().getPreviewSize().height;
			this.frameWidth =  camera.getParameters().getPreviewSize().width;
			this.rawFrame = rawFrame;

			liveCapture.setRotateMode(rotationIndex);
			final ZFaceInfo info = liveCapture.getFaceInfo(rawFrame, 17);
			android.graphics.Rect rect = convertDisplayRegion(info.region);
			if (info.detectedFace) {
				recordScores(info);
				// One worker is started per frame with a face. It decodes the rawFrame field,
				// which may already hold a newer frame by the time it runs.
				Thread th = new Thread(new Runnable() {
					public void run() {

						try {
							// The stored image is replaced only when the eye-value sum beats the
							// best so far, so the listener gets the highest-scoring frame.
							if (info.leftEyeValue + info.rightEyeValue > bestFaceScore)  {
								bestFaceScore = info.leftEyeValue + info.rightEyeValue;
								faceBitmap = ImageProcessing.decodeFrame(Camera2FacialRecognitionManual.this.rawFrame, frameWidth, frameHeight);
								if (rotationIndex == 1) {
									faceBitmap = ImageProcessing.rotateBitmap(faceBitmap, 270);
								} else if (rotationIndex == 2) {
									faceBitmap = ImageProcessing.rotateBitmap(faceBitmap, 90);
								}else if(rotationIndex == 3){
									faceBitmap = ImageProcessing.rotateBitmap(faceBitmap, 180);
								}
							}

							// captureLocked is set before reporting, so later frames and workers
							// skip the completion path.
							if (isLivenessPassed() && !captureLocked) {
								captureLocked = true;
								liveCapture.init();
								try {
									if (NorrilinAndroidMobileSDKController.getInstance() != null && NorrilinAndroidMobileSDKController.getInstance().getFacialListener() != null) {
										AppContext.getInstance().setBusy(true);
										// Setting facialCompleted and cancelling the timer stop
										// the countdown from reporting a timeout after this
										// success.
										facialCompleted = true;

										if (timeoutTimer != null) {
											timeoutTimer.cancel();
											timeoutTimer = null;
										}

										NorrilinAndroidMobileSDKController.getInstance().getFacialListener().onFacialRecognitionCompleted(faceBitmap);
									}
								} catch (Exception e) {
									Utils.log(LOGTAG, e.getMessage());
								} finally {
									// The preview is stopped and the activity finished even when
									// no listener is set or the listener throws.
									Camera2FacialRecognitionManual.this.camera.stopPreview();
									processingFrame = false;
									finish();
								}
							}
						} catch (Exception e) {
							Utils.log(LOGTAG, e.getMessage());
						}
					}
				});

				th.setPriority(Thread.MAX_PRIORITY);
				th.start();

				// The overlay is updated on the callback thread straight after the worker starts,
				// without waiting for it.
				faceCaptureView.setFrame(rect);
				faceCaptureView.refresh();
			} else {
				android.graphics.Rect rectOut = new android.graphics.Rect(0, 0, 0, 0);
				faceCaptureView.setFrame(rectOut);
				faceCaptureView.refresh();
			}
		}catch (Exception e){
			Utils.log(LOGTAG, e.getMessage());

		}
	}


}
