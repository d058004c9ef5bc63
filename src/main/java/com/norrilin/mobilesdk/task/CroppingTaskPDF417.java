/*
 * Crops a card for the barcode flow through a temporary file. The bytes are written to a private
 * temp JPEG and also decoded as the original image; detectAndCrop then reads the file back,
 * detects and crops with ZCard, grades sharpness and glare, and deletes the file. In standalone
 * mode (first constructor) results go through the base helpers with document types 0 and 0. In
 * barcode-side mode the start notice is skipped and the crop and metrics go to a
 * BarcodeCroppingListener. savePhoto must succeed first, because detection reads only the file.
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
import com.norrilin.mobilesdk.detect.PDF417.BarcodeCroppingListener;
import com.norrilin.mobilesdk.util.Utils;

import zallenix.imagemetrics.ImageMetrics;
import zallenix.zcard.ZCard;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class CroppingTaskPDF417
extends CroppingTaskBase {

	private static final String logTag = CroppingTaskPDF417.class.getName();


	/**
	 * When true, results go to barcodeListener instead of the base notify helpers.
	 */
	private boolean isBarcodeSide = false;
	private BarcodeCroppingListener barcodeListener = null;

	@Override protected Void doInBackground(String... params) {
		return cropInBackground(params);
	}
	@Override protected void onPostExecute(Void result) {
		finishCropping(result);
	}

	/**
	 * Standalone mode: there is no barcode listener, and the start and finish notices go through
	 * the base helpers.
	 */
	public CroppingTaskPDF417(Activity activity,
							  byte[] imageBytes,
							  int targetWidth) {
		this.activity   = activity;
		isBarcodeSide   = false;
		this.sourceBytes = imageBytes;
		this.targetWidth = targetWidth;
		barcodeListener  = null;
	}

	public CroppingTaskPDF417(BarcodeCroppingListener barcodeListener,
							  Activity activity,
	                          boolean isBarcodeSide,
	                          byte[] imageBytes,
	                          int targetWidth) {
		this.sourceBytes = imageBytes;
		this.activity = activity;
		this.isBarcodeSide    = isBarcodeSide;
		this.targetWidth = targetWidth;
		this.barcodeListener  = barcodeListener;
	}

	@Override
	protected void onPreExecute() {
		if (Utils.getMemoryInfo(activity).lowMemory){
			Log.d("Memory", "low memory to process the image");
		}
		// Barcode-side runs skip the start notice, so this task never raises the
		// cropping-in-progress flag.
		if (!isBarcodeSide) {
			notifyCroppingStarted(activity);
		}
	}

	protected Void cropInBackground(String... params) {

		Thread.currentThread().setPriority(Thread.MAX_PRIORITY);

		// The original is decoded from the bytes whether or not the save worked.
		boolean saved = savePhoto(sourceBytes);
		if(sourceBytes!=null) {
			originalBitmap = BitmapFactory.decodeByteArray(sourceBytes, 0, sourceBytes.length);
		}
		sourceBytes = null;
		// Without a saved file there is nothing to detect; finishCropping still runs and reports a
		// null crop.
		if(!saved){
			if (croppedBitmap != null) {
				croppedBitmap.recycle();
			}
			croppedBitmap = null;
			return null;
		}

		detectAndCrop(targetWidth);

		return null;
	}

	protected void finishCropping(Void result) {
		super.onPostExecute(result);

		// documentType is never assigned in this class and stays 0, so this rotation applies to
		// any crop on Nexus 5X, using the same mapping as the manual task.
		if (croppedBitmap != null && Build.MODEL.equalsIgnoreCase("Nexus 5X") && documentType != 2){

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

		}

		if (!isBarcodeSide) {
			if(!NorrilinAndroidMobileSDKController.getInstance().canCaptureOriginalImage()) {
				if(originalBitmap!=null) {
					originalBitmap.recycle();
					originalBitmap = null;
				}
			}

			// Passing 0 for both types means the type-mismatch check always passes. Unlike the
			// manual task, the crop is posted before the original.
			notifyCardCropped(activity, croppedBitmap, isFront,0,0,results);
			notifyOriginalCaptured(activity, originalBitmap);
			originalBitmap = null;
		} else {
			// The barcode listener is called directly on the UI thread, and the activity is not
			// finished here.
			if (barcodeListener != null)
				barcodeListener.onCroppingBarcodeSideFinished(croppedBitmap, results);
		}
		croppedBitmap = null;
	}
	/**
	 * Replaces any earlier temp file at the fixed path and returns true only once every byte has
	 * been written.
	 */
	protected boolean savePhoto(byte[] imageBytes){
		long startSave = System.currentTimeMillis();

		// Create imageDir for temp photo
		boolean ok = false;
		File dir = activity.getDir("NorrilinMobileSDK", Context.MODE_PRIVATE);
		File photo = new File(dir, "NorrilinTempPhoto" + ".jpg");

		if (photo.exists()) {
			photo.delete();
		}
		FileOutputStream fos = null;
		try {

			fos = new FileOutputStream(photo);
			fos.write(imageBytes);
			ok = true;

		} catch (IOException e) {
			Utils.log(logTag,"Exception while saving the photo ..");

		} finally {
			// Errors while closing are ignored; a completed write still returns true.
			if (fos != null) {
				try {
					fos.close();
					fos.flush();

				} catch (IOException e) {
				}
			}
		}
		return ok;
	}
	private void detectAndCrop(int outputWidth) {
		long startOverall = System.currentTimeMillis();
		// Asks for a collection before the large decode and pixel buffers are allocated.
		System.gc();
		croppedBitmap = null;
		ZCard cardScan = null;
		FileInputStream fis = null;
		try {
			cardScan = new ZCard();
			cardScan.create();

			File dir = activity.getDir("NorrilinMobileSDK", Context.MODE_PRIVATE);
			File photo = new File(dir, "NorrilinTempPhoto" + ".jpg");
			// A missing file is ignored here, leaving fis null.
			try {
				fis = new FileInputStream(photo);
			} catch (FileNotFoundException e) {
			}
			Bitmap original = BitmapFactory.decodeStream(fis);
			int w = original.getWidth();
			int h = original.getHeight();
			int[] mSrc = new int[w * h];
			original.getPixels(mSrc, 0, w, 0, 0, w, h);

			int status = cardScan.detectBuffer(mSrc, w, h);

			if (status == 1) {
				// Crops at the caller's width; unlike the manual task, there is no per-kind width
				// override.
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
					// Same aspect-preserving scale as the manual task: height = width × cardHeight
					// / cardWidth.
					int height = (int) (outputWidth / ((float) cardWidth / (float) cardHeight));
					if (height > 0) {
						croppedBitmap = Bitmap.createScaledBitmap(croppedBitmap, outputWidth, height, false);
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
					if(glareGrade < glareThreshold)
						hasGlare = true;
					else
						hasGlare = false;

					results.put("SHARPNESS_GRADE",sharpnessGrade);
					results.put("IS_SHARP",isSharp);
					results.put("GLARE_GRADE",glareGrade);
					results.put("HAS_GLARE",hasGlare);

				}
			}
		} catch (OutOfMemoryError e) {
			if (NorrilinAndroidMobileSDKController.getInstance().getNorrilinErrorListener() != null) {
				NorrilinAndroidMobileSDKController.getInstance().getNorrilinErrorListener().didFailWithError(8, e.getLocalizedMessage());
			}

		} catch (Exception e) {
			Utils.log(logTag, e.getMessage());
		}
		finally {
			// The temp file is deleted on every path before the stream is closed.
			try {

				File dir = activity.getDir("NorrilinMobileSDK", Context.MODE_PRIVATE);
				File photo = new File(dir, "NorrilinTempPhoto" + ".jpg");
				photo.delete();

				if (fis != null) {
					fis.close();
				}
			} catch (IOException e) {
			}
		}
		// ZCard is released after the finally block, once the temp file has been removed.
		if (cardScan != null) {
			cardScan.release();
		}
	}
}
