/*
 * Launches the camera or the in-app QR scanner for a result and turns the returned data into
 * strings. Each launch stores the caller's IntentAction in the supplied map under the same request
 * code passed to startActivityForResult. The photo path reads the bitmap at the capture Uri,
 * scales it to fit 1080 by 720, compresses it as JPEG and Base64-encodes it.
 */
package com.dravivia.idowner.ui;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Base64;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Map;

public class Intents {
	public interface IntentAction {
		void perform(final Intent data);
	}


	/**
	 * Shared by all launches; it starts at 500 and advances only after an activity is actually
	 * started.
	 */
	private static Short intentId = 500;

	public static void takePicture(Activity context, Map<Short, IntentAction> orders,
								   final Uri mCapturedImageURI, final IntentAction action) {
		Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, mCapturedImageURI);
		// If no activity can handle the intent, no action is stored and no request is made.
		if (takePictureIntent.resolveActivity(context.getPackageManager()) != null) {
			orders.put(intentId, action);
			context.startActivityForResult(takePictureIntent, intentId++);
		}
	}

	public static void getQRCode(Activity context, Map<Short, IntentAction> orders,
									   final IntentAction action) {
		Intent intent = new Intent(context, QRCodeScannerActivity.class);
		if (intent.resolveActivity(context.getPackageManager()) != null) {
			orders.put(intentId, action);
			context.startActivityForResult(intent, intentId++);
		}
	}

	public static String obtainQRCodeData(Intent data) {
		Bundle extras = data.getExtras();
		// Returns null when the extras carry no "data" string.
		return extras.getString("data");
	}

	public static String obtainBase64EncodedBitmapOnResult(final ContentResolver contentResolver,
														   final Uri mCapturedImageURI) throws IOException {
		return base64EncodeBitmap(obtainBitmapOnResult(contentResolver, mCapturedImageURI));
	}

	private static Bitmap obtainBitmapOnResult(ContentResolver contentResolver, final Uri mCapturedImageURI)
													throws IOException {
		final Bitmap thumbnail = MediaStore.Images.Media.getBitmap(
				contentResolver, mCapturedImageURI);

		return thumbnail;
	}

	private static String base64EncodeBitmap(Bitmap bm) {
		ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();

		bm = resize(bm, 1080, 720);
		// Quality 100 is the highest JPEG quality setting; Base64.DEFAULT output includes line
		// breaks.
		bm.compress(Bitmap.CompressFormat.JPEG, 100, byteArrayOutputStream);
		byte[] byteArray = byteArrayOutputStream.toByteArray();

		String encoded = Base64.encodeToString(byteArray, Base64.DEFAULT);

		return encoded;
	}

	private static Bitmap resize(
			Bitmap image,
			int maxWidth,
			int maxHeight) {
		// Scales only when the image exceeds either bound. The branch depends on which bound is
		// larger, not on the image: with 1080 by 720 the height is fixed at 720. A 4000 by 3000
		// photo (ratio 1.333) becomes 960 by 720, and a 3000 by 4000 photo (ratio 0.75) becomes
		// 540 by 720.
		if(maxHeight > 0 && maxWidth > 0) {
			if(maxHeight < image.getHeight() || maxWidth < image.getWidth()) {
				float ratioBitmap = (float) image.getWidth() / (float) image.getHeight();
				if(maxWidth > maxHeight) {//If width > height
					maxWidth = (int) (maxHeight * ratioBitmap);
				} else {
					maxHeight = (int) (maxWidth / ratioBitmap);
				}

				image = Bitmap.createScaledBitmap(image, maxWidth, maxHeight, true);
			}
		}
		return image;
	}


}
