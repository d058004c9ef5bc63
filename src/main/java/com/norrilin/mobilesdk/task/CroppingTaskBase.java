/*
 * Base for the background card-cropping tasks. It holds the per-task image buffers, bitmaps,
 * expected document type and sharpness and glare results, which subclasses fill during
 * doInBackground and read back in onPostExecute. Its static helpers report progress to the
 * controller's listeners on the UI thread. notifyCroppingStarted raises the cropping-in-progress
 * flag. notifyOriginalCaptured and notifyCardCropped each mark the task FINISHED, finish the
 * activity, deliver their result and clear the flag again. Each listener call is skipped when the
 * controller has no listener of that kind set.
 */
package com.norrilin.mobilesdk.task;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.AsyncTask;

import com.norrilin.mobilesdk.NorrilinAndroidMobileSDKController;
import com.norrilin.mobilesdk.AppContext;
import com.norrilin.mobilesdk.TaskState;

import java.util.HashMap;

public abstract class CroppingTaskBase
extends AsyncTask<String, Void, Void>{



	protected Activity activity = null;
	protected byte[] sourceBytes = null;
	protected byte[] imageBytes = null;
	protected Bitmap originalBitmap = null;
	protected int targetWidth = 0;
	protected Bitmap croppedBitmap = null;
	protected int documentType;
	protected boolean isFront;

	/**
	 * Subclasses write these grades after cropping and derive the two boolean flags from them
	 * using the thresholds below.
	 */
	protected float sharpnessGrade = 0;
	protected boolean isSharp = false;
	protected float glareGrade = 0;
	protected boolean hasGlare = false;
	/**
	 * An image counts as sharp when its sharpness grade is at least 0.30; glare is flagged when
	 * the glare grade is below 0.88.
	 */
	protected float sharpnessThreshold = 0.30f;
	protected float glareThreshold = 0.88f;
	/**
	 * Filled with the SHARPNESS_GRADE, IS_SHARP, GLARE_GRADE and HAS_GLARE keys, then handed
	 * unchanged to the listeners.
	 */
	protected HashMap<String,Object> results = new HashMap<>();

	protected static void notifyCardCropped(final Activity activity, final Bitmap bitmap,
	                                        final Boolean front, final int documentType, final int detectedDocType,
	                                        final HashMap<String, Object> results) {

		// Everything runs in one posted runnable: finish state and activity first, then the crop
		// check, the type check, and delivery. Each path ends by clearing the cropping flag.
		activity.runOnUiThread(
				new Runnable() {
					@Override
					public void run() {
						AppContext.getInstance().setTaskState(TaskState.FINISHED);
						activity.finish();
						// A null bitmap skips this check and still reaches delivery, so listeners
						// may receive null.
						if (bitmap != null && !isValidCrop(bitmap.getWidth(), bitmap.getHeight(), detectedDocType)) {
							if (NorrilinAndroidMobileSDKController.getInstance().getNorrilinErrorListener() != null) {
								NorrilinAndroidMobileSDKController.getInstance().getNorrilinErrorListener()
										.didFailWithError(8, "Unable to crop document.");
							}
							AppContext.getInstance().setCroppingInProgress(false);
							return;
						}
						// A mismatch is reported only outside AssureID mode, when types differ,
						// the expected type is not 4 (any), and it is not expected 1 with detected
						// 0. For example, expected 2 with detected 0 fails with code 16 and the
						// passport-expected message.
						if (!NorrilinAndroidMobileSDKController.getInstance().isAssureIDWS() &&
								documentType != detectedDocType &&
								documentType != 4 &&
								!(documentType == 1 && detectedDocType == 0)
								) {
							if (NorrilinAndroidMobileSDKController.getInstance().getNorrilinErrorListener() != null) {
								NorrilinAndroidMobileSDKController.getInstance().getNorrilinErrorListener()
										.didFailWithError(16,
												(documentType == 2 && detectedDocType == 0) ?
														"Incorrect document type scanned. Passport was expected," +
																"but ID was scanned." :
												(documentType == 0 && detectedDocType == 2) ?
														"Incorrect document type scanned. ID was expected, " +
																"but Passport was scanned." :
												(documentType == 1 && detectedDocType == 2) ?
														"Incorrect document type scanned. Medical Card was expected," +
																"but Passport was scanned." :
														"Incorrect document type scanned."
										);
							}
							AppContext.getInstance().setCroppingInProgress(false);
							return;
						}
						if(NorrilinAndroidMobileSDKController.getInstance().getCardCroppingListener() != null) {
							// Only expected type 0 uses the overload that carries the front/back
							// flag.
							if (documentType == 0) {
								NorrilinAndroidMobileSDKController.getInstance()
										.getCardCroppingListener()
										.onCardCroppingFinish(bitmap, front, detectedDocType, results);
							} else {
								NorrilinAndroidMobileSDKController.getInstance()
										.getCardCroppingListener()
										.onCardCroppingFinish(bitmap, detectedDocType, results);
							}
						}
						AppContext.getInstance().setCroppingInProgress(false);
					}
				}
		);
	}

	/**
	 * Posts the original image to the listener, which may be null when original capture is
	 * disabled.
	 */
	protected static void notifyOriginalCaptured(final Activity activity, final Bitmap bitmap) {
		activity.runOnUiThread(
				new Runnable() {
					@Override
					public void run() {
						AppContext.getInstance().setTaskState(TaskState.FINISHED);
						activity.finish();
						if(NorrilinAndroidMobileSDKController.getInstance().getCardCroppingListener() != null){
							NorrilinAndroidMobileSDKController.getInstance().getCardCroppingListener()
									.onOriginalCapture(bitmap);
						}
						AppContext.getInstance().setCroppingInProgress(false);
					}
				}
		);
	}

	// Every crop is currently accepted.
	protected static boolean isValidCrop(float bitmapWidth,float bitmapHeight, int docType){
		return true;
	}

	protected static void notifyCroppingStarted(final Activity activity) {
		// The flag is set on the calling thread before the callback is posted, so it is already
		// true when the task's background work begins.
		AppContext.getInstance().setCroppingInProgress(true);
		activity.runOnUiThread(
				new Runnable() {
					public void run() {
						if( NorrilinAndroidMobileSDKController.getInstance().getCardCroppingListener() != null ) {
							NorrilinAndroidMobileSDKController.getInstance().getCardCroppingListener().onCardCroppingStart(activity);
						}
					}
				}
		);
	}

}
