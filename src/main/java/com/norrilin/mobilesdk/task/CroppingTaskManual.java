/*
 * Crops a card from one JPEG byte array. In the background it decodes the image, detects and crops
 * the card with ZCard, scales the crop to the target width and grades its sharpness and glare.
 * Back on the UI thread it rotates the result to suit the device and display orientation and
 * reports the original and cropped images through the base helpers. The caller's expected document
 * type can be replaced by the detected kind when AssureID mode is on or the type is 4. Fields
 * written in doInBackground are read in onPostExecute, which AsyncTask runs afterwards.
 */
package com.norrilin.mobilesdk.task;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.os.Build;
import android.util.Log;
import android.view.Display;
import android.view.Surface;
import android.view.WindowManager;

import com.norrilin.mobilesdk.NorrilinAndroidMobileSDKController;
import com.norrilin.mobilesdk.detect.ImageProcessing;
import com.norrilin.mobilesdk.util.Utils;

import zallenix.imagemetrics.ImageMetrics;
import zallenix.zcard.ZCard;

public class CroppingTaskManual
extends CroppingTaskBase{


	private static final String logTag = CroppingTaskManual.class.getName();

	/**
	 * Starts equal to the expected type, so a failed detection leaves the two equal and raises no
	 * type-mismatch error.
	 */
	private int detectedDocType = 0;
	private int sourceWidth ;
	private int sourceHeight;
	private int scanFlags = 17;
	private boolean isAssureIdMode = false;

	@Override protected Void doInBackground(String... params) {
		return cropInBackground(params);
	}
	@Override protected void onPostExecute(Void result) {
		finishCropping(result);
	}

	/**
	 *
	 * @param targetWidth -- card image resolution
	 * @param sourceWidth -- source image resolution
	 * @param sourceHeight -- source image resolution
	 * @param documentType -- expected document type if 4 then any
	 */
	public CroppingTaskManual(Activity activity,
							  byte[] imageBytes,
							  int targetWidth,
	                          int sourceWidth,
	                          int sourceHeight,
							  int documentType,
							  boolean isFront,
	                          int flags) {
		this.activity   = activity;
		this.imageBytes = imageBytes;
		this.targetWidth = targetWidth;
		this.documentType = documentType;
		detectedDocType = documentType;
		this.isFront = isFront;
		this.sourceWidth = sourceWidth;
		this.sourceHeight = sourceHeight;
		this.scanFlags = flags;
		// The AssureID setting is read once here and held for the life of the task.
		this.isAssureIdMode = NorrilinAndroidMobileSDKController.getInstance().isAssureIDWS();
	}

	@Override
	protected void onPreExecute() {
		if (Utils.getMemoryInfo(activity).lowMemory){
			Log.d("Memory", "low memory to process the image");
		}
		notifyCroppingStarted(activity);
	}

	protected Void cropInBackground(String... params) {
		// Raises the worker thread's priority for the crop.
		Thread.currentThread().setPriority(Thread.MAX_PRIORITY);
		detectAndCrop(targetWidth);
		return null;
	}


	protected void finishCropping(Void result){
		super.onPostExecute(result);

		// With original capture disabled, the original is dropped so the listener gets null.
		if(!NorrilinAndroidMobileSDKController.getInstance().canCaptureOriginalImage()) {
			if(originalBitmap!=null) {
				originalBitmap.recycle();
				originalBitmap = null;
			}
		}


		// On Nexus 5X, when an original is kept, both images are turned 180 degrees; passport
		// crops (type 2) are left as they are.
		if (originalBitmap!= null && Build.MODEL.equalsIgnoreCase("Nexus 5X")){
			Matrix matrix = new Matrix();
			matrix.postRotate(180);
			if(croppedBitmap!=null && documentType != 2)
				croppedBitmap = Bitmap.createBitmap(croppedBitmap, 0, 0, croppedBitmap.getWidth(), croppedBitmap.getHeight(), matrix, true);
			if(originalBitmap!=null)
				originalBitmap = Bitmap.createBitmap(originalBitmap, 0, 0, originalBitmap.getWidth(), originalBitmap.getHeight(), matrix, true);
		}

		if (croppedBitmap!= null ){
			// On Nexus 5X, non-passport crops are turned by display rotation: 0 gives 180, 90
			// gives 270, 180 gives 0, anything else gives 90.
			if (Build.MODEL.equalsIgnoreCase("Nexus 5X") && documentType != 2) {
				WindowManager wm = (WindowManager) activity.getSystemService(Context.WINDOW_SERVICE);
				Display display = wm.getDefaultDisplay();
				int rotation = display.getRotation();
				int degrees = 0;
				switch (rotation) {
					case Surface.ROTATION_0:
						degrees = 180;
						break;
					case Surface.ROTATION_90:
						degrees = 270;
						break;
					case Surface.ROTATION_180:
						degrees = 0;
						break;
					default:
						degrees = 90;
						break;
				}
				Matrix matrix = new Matrix();
				matrix.postRotate(degrees);
				croppedBitmap = Bitmap.createBitmap(croppedBitmap, 0, 0, croppedBitmap.getWidth(), croppedBitmap.getHeight(), matrix, true);
			}else{
				// On other devices only portrait crops are turned: 0 gives 270, 90 gives 180, 180
				// gives 90, 270 gives 0. For example, a 600x950 crop at ROTATION_0 turns 270
				// degrees and becomes 950x600.
				if(croppedBitmap.getHeight()>croppedBitmap.getWidth()){
					WindowManager wm = (WindowManager) activity.getSystemService(Context.WINDOW_SERVICE);
					Display display = wm.getDefaultDisplay();
					int rotation = display.getRotation();
					int degrees = 0;
					switch (rotation) {
						case Surface.ROTATION_0:
							degrees = 270;
							break;
						case Surface.ROTATION_90:
							degrees = 180;
							break;
						case Surface.ROTATION_180:
							degrees = 90;
							break;
						case Surface.ROTATION_270:
							degrees = 0;
							break;
						default:
							degrees = 180;
							break;
					}
					Matrix matrix = new Matrix();
					matrix.postRotate(degrees);
					croppedBitmap = Bitmap.createBitmap(croppedBitmap, 0, 0, croppedBitmap.getWidth(), croppedBitmap.getHeight(), matrix, true);
				}
			}
		}

		// The original is posted before the crop; both runnables finish the activity, and the
		// later one clears the cropping flag last.
		notifyOriginalCaptured(activity, originalBitmap);
		notifyCardCropped(activity, croppedBitmap, isFront,documentType,detectedDocType,results);

		// Only the references are dropped, not recycled, because the posted runnables still hand
		// these bitmaps to listeners.
		if(croppedBitmap!=null) {
			croppedBitmap = null;
		}
		if(originalBitmap!=null) {
			originalBitmap = null;
		}
		if(imageBytes!=null) {
			imageBytes = null;
		}
		if(sourceBytes!=null) {
			sourceBytes = null;
		}
	}

	private void detectAndCrop(int outputWidth) {

		croppedBitmap = null;
		ZCard cardScan = null;

		try {
			 cardScan = new ZCard();
			 cardScan.create();

			 // The byte array is released right after decoding, so only the bitmap and pixel copy
			 // remain.
			 originalBitmap = BitmapFactory.decodeByteArray(imageBytes, 0, imageBytes.length);
			 imageBytes = null;
			 int w = originalBitmap.getWidth();
			 int h = originalBitmap.getHeight();
			 // One int per ARGB pixel; a 1920x1080 image needs 2,073,600 ints, about 8 MB.
			 int[] mSrc = new int[w * h];
			 originalBitmap.getPixels(mSrc, 0, w, 0, 0, w, h);

			// The pixels are already copied into mSrc, so the original can be recycled before
			// detection when it will not be reported.
			if(!NorrilinAndroidMobileSDKController.getInstance().canCaptureOriginalImage()) {
				if(originalBitmap!=null) {
					originalBitmap.recycle();
					originalBitmap = null;
				}
			}

			int status = cardScan.detectBuffer(mSrc, w, h);
			// Only status 1 leads to cropping; any other status falls through to cleanup with no
			// crop.
			if (status == 1) {
				if(cardScan.getCardType() == ZCard.CardType.passport)
					detectedDocType = 2; //passport
				else
					detectedDocType = 0; // ID

				// In AssureID mode or for "any" type, the output width is set by the detected kind
				// (1478 for a passport, 2024 otherwise), and documentType is replaced so the later
				// type check and rotation treat it as that kind.
				if(isAssureIdMode || documentType == 4){
					if(cardScan.getCardType() == ZCard.CardType.passport){
						outputWidth = 1478;
						documentType = 2;
					}else{
						outputWidth = 2024;
						documentType = 0;
					}
				}

				 int[] mCropped = cardScan.crop(outputWidth);
				 int cardWidth = cardScan.getCropWidth();
				 int cardHeight = cardScan.getCropHeight();
				 if (mCropped != null && cardWidth != 0 && cardHeight != 0) {
					 croppedBitmap =
							 Bitmap
									 .createBitmap(cardWidth, cardHeight,
											 Bitmap.Config.ARGB_8888);
					 croppedBitmap.setPixels(mCropped, 0, cardWidth, 0, 0,
							 cardWidth, cardHeight);
				 }

				 if (outputWidth != 0 && croppedBitmap != null) {
					 // Keeps the crop's aspect ratio: a 1000x630 crop at width 2024 gives 2024 /
					 // 1.5873 = 1275 rows. A width of 0 keeps the native crop size.
					 int height = (int) (outputWidth / ((float) cardWidth / (float) cardHeight));
					 if (height > 0) {
						 croppedBitmap = Bitmap.createScaledBitmap(croppedBitmap,outputWidth,height,false);
					 }
				 }

				if(croppedBitmap != null) {
					ImageMetrics im = new ImageMetrics();
					sharpnessGrade = im.getSharpness(croppedBitmap);
					glareGrade = im.getGlare(croppedBitmap);

					if(sharpnessGrade>=sharpnessThreshold)
						isSharp = true;
					else
						isSharp = false;
					// As compared here, a glare grade below the threshold sets hasGlare.
					if(glareGrade < glareThreshold)
						hasGlare = true;
					else
						hasGlare = false;
					results.put("SHARPNESS_GRADE",sharpnessGrade);
					results.put("IS_SHARP",isSharp);
					results.put("GLARE_GRADE",glareGrade);
					results.put("HAS_GLARE",hasGlare);

				}

				if(croppedBitmap != null){
					// The density step uses documentType, which may have been replaced above.
					croppedBitmap = ImageProcessing.setJpegDensity(croppedBitmap,documentType);
				}

			 } else {

				// On failed detection, buffers are dropped and the original is recycled if it will
				// not be reported; detectedDocType keeps the expected value.
				if(croppedBitmap!= null)
				{

					croppedBitmap.recycle();
					croppedBitmap = null;
				}
					if(!NorrilinAndroidMobileSDKController.getInstance().canCaptureOriginalImage()) {
						if(originalBitmap!=null) {
							originalBitmap.recycle();
							originalBitmap = null;
						}
					}
				if(imageBytes!=null) {
					imageBytes = null;
				}
				if(sourceBytes!=null) {
					sourceBytes = null;
				}
			}
		}  catch (OutOfMemoryError e) {
			if (NorrilinAndroidMobileSDKController.getInstance().getNorrilinErrorListener() != null) {
				NorrilinAndroidMobileSDKController.getInstance().getNorrilinErrorListener().didFailWithError(8, e.getLocalizedMessage());
			}
		} catch (Exception e) {
			Utils.log(logTag, e.getMessage());
		}
		finally {
			if (cardScan != null){
				// The native ZCard instance is released on every path, success or failure.
				cardScan.release();
			}
		}
	}
}
