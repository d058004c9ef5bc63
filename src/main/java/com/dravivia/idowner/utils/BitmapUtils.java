package com.dravivia.idowner.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

import org.apache.commons.io.FileUtils;

/**
 * Utilities for handling Bitmaps.
 */
public class BitmapUtils {

  private final static String TAG = BitmapUtils.class.getSimpleName();

  public static final float ROTATE_CW = 90f;
  public static final float ROTATE_CCW = 270f;

  /**
   * Scale a bitmap down to a maximum size in both x and y.
   *
   * @param bitmap           Bitmap to be scaled
   * @param maxWidthOrHeight Maximum size in both x and y
   * @return Scaled bitmap, or original if no scaling done
   */
  public static Bitmap scale(Bitmap bitmap, float maxWidthOrHeight) throws IllegalArgumentException {
    if (maxWidthOrHeight <= 0) {
      throw new IllegalArgumentException("maxWidthOrHeight must be > 0");
    }

    int srcWidth = bitmap.getWidth();
    int srcHeight = bitmap.getHeight();

    // Calculate width and height scaling to achieve max size requested
    float scaleWidth = maxWidthOrHeight / srcWidth;
    float scaleHeight = maxWidthOrHeight / srcHeight;

    // Choose between the maximum scale required between the two dimensions
    float scale = Math.min(scaleWidth, scaleHeight);

    // Now scale both x and y by that amount
    return Bitmap.createScaledBitmap(bitmap, Math.round(scale * srcWidth), Math.round(scale * srcHeight), true);
  }


  /**
   * Scale a Bitmap from a file down to a maximum size in both x and y.
   * Read the file image size and calculate the required
   * inSampleSize, and then decode the resized image.
   * @param path             Path to bitmap files.
   * @param maxWidthOrHeight Maximum size in both x and y
   * @return Scaled bitmap, or original if no scaling done
   */
  public static Bitmap scaleFromFile(String path, float maxWidthOrHeight) throws IllegalArgumentException {
    File f = new File(path);

    // Verify that the file exists and is actually a file
    if (maxWidthOrHeight <= 0) {
      throw new IllegalArgumentException("maxWidthOrHeight must be > 0");
    }
    if (!f.exists()) {
      throw new IllegalArgumentException("File " + path + "does not exist");
    }
    if (!f.isFile()) {
      throw new IllegalArgumentException(path + " is not a file");
    }

    // First decode the file dimensions without creating the bitmap
    BitmapFactory.Options bo = new BitmapFactory.Options();

    // Just want the size, not the whole image, so do not open it.
    bo.inJustDecodeBounds = true;
    BitmapFactory.decodeFile(path, bo);
    int srcWidth = bo.outWidth;
    int srcHeight = bo.outHeight;
    Log.d(TAG, "scaleFromFile: Actual image size: " + srcWidth + "x" + srcHeight);

    // Calculate inSampleSize from the larger dimension
    int inSampleSize;
    if (srcWidth > srcHeight) {
      inSampleSize = (int) Math.ceil(srcWidth / maxWidthOrHeight);
    } else {
      inSampleSize = (int) Math.ceil(srcHeight / maxWidthOrHeight);
    }
    Log.d(TAG, "scaleFromFile: inSampleSize: " + inSampleSize);

    // Decode bitmap with inSampleSize set (will decode a sub sampled portion of the file)
    bo.inSampleSize = inSampleSize;
    bo.inJustDecodeBounds = false;
    Bitmap bitmap = BitmapFactory.decodeFile(path, bo);
    Log.d(TAG, "scaleFromFile scaled Bitmap size: " + bitmap.getWidth() + "x" + bitmap.getHeight());

    return bitmap;
  }


  /**
   * Scale a bitmap such that the target height is achieved.
   *
   * @param bitmap       Input bitmap
   * @param targetHeight Target height
   * @return Bitmap resized to targetHeight and aspect ratio preserved
   * @throws IllegalArgumentException Raised if targetHeight is <= 0
   */
  public static Bitmap scaleForHeight(Bitmap bitmap, int targetHeight) throws IllegalArgumentException {
    if (targetHeight <= 0) {
      throw new IllegalArgumentException("targetHeight must be > 0");
    }

    float aspectRatio = (float) bitmap.getWidth() / (float) bitmap.getHeight();
    int dstWidth = Math.round(aspectRatio * targetHeight);
    int dstHeight = targetHeight;

    return Bitmap.createScaledBitmap(bitmap, dstWidth, dstHeight, true);
  }

  /**
   * Rotate a bitmap.
   *
   * @param bitmap Bitmap to be rotated
   * @param angle  Angle of rotation in degrees
   * @return Rotated bitmap
   */
  public static Bitmap rotate(Bitmap bitmap, float angle) {
    Matrix matrix = new Matrix();
    matrix.postRotate(angle);
    return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
  }

  /**
   * Ensure dimension is portrait, rotating 90 if needed.
   *
   * @param bitmap Bitmap to be checked for orientation
   * @return Bitmap that will be in portrait mode
   */
  public static Bitmap ensurePortrait(Bitmap bitmap) {
    int width = bitmap.getWidth();
    int height = bitmap.getHeight();

    if (width > height) {
      return BitmapUtils.rotate(bitmap, BitmapUtils.ROTATE_CCW);
    }

    return bitmap;
  }

  /**
   * Ensure dimension is landscape, rotating 90 if needed.
   *
   * @param bitmap Bitmap to be checked for orientation
   * @return Bitmap that will be in landscape mode
   */
  public static Bitmap ensureLandscape(Bitmap bitmap) {
    int width = bitmap.getWidth();
    int height = bitmap.getHeight();

    if (height > width) {
      return BitmapUtils.rotate(bitmap, BitmapUtils.ROTATE_CCW);
    }

    return bitmap;
  }


  /**
   * Save to JPEG, with optional, quality specified.
   *
   * @param appContext Android Application Context
   * @param bitmap     Bitmap to be saved
   * @param quality    JPEG Quality
   * @param uri        Output Uri
   * @throws IOException Thrown if file open fails
   */
  public static void saveToJpegUri(Context appContext, Bitmap bitmap, int quality, Uri uri) throws IOException {
    OutputStream stream = appContext.getContentResolver().openOutputStream(uri);
    bitmap.compress(Bitmap.CompressFormat.JPEG, quality, stream);
    stream.close();
  }

  /**
   * Save to JPEG, with compression quality specified<p>
   * But also preserves the EXIF data present on the file if given
   *
   * @param bitmap                    Bitmap to be saved
   * @param quality                   JPEG Quality
   * @param pathAndFileNameOfOrigImg  Original image to read the EXIF data - while the compressed bitmap doesnt retain it per default
   * @throws IOException Thrown if file open fails
   */
  public static void saveToJpegFileWithExifData(Bitmap bitmap, int quality, String pathAndFileNameOfOrigImg) throws IOException {
    // copy original EXIF data to temp file which will get deleted at the end
    final String exifHolderFileName = "exifHolder.jpg";
    File tempFile = new File(FileUtils.getTempDirectory(), exifHolderFileName);
    File originalImg = new File(pathAndFileNameOfOrigImg);
    FileUtilities.Companion.copy(originalImg, tempFile);
    FileUtilities.Companion.copyExif(pathAndFileNameOfOrigImg, tempFile.getAbsolutePath());

    // write bitmap to the original file
    try (FileOutputStream fos = new FileOutputStream(pathAndFileNameOfOrigImg)) {
      bitmap.compress(Bitmap.CompressFormat.JPEG, quality, fos);
    }

    // copy the original EXIF data to the output file and delete the temp file
    FileUtilities.Companion.copyExif(tempFile.getAbsolutePath(), pathAndFileNameOfOrigImg);
    tempFile.delete();
  }

  /**
   * Calculate an inSampleSize for use in a {@link BitmapFactory.Options} object when decoding
   * bitmaps using the decode* methods from {@link BitmapFactory}.
   * <p>
   * The sample size is increased until the decoded pixel count is no more than twice the
   * screen's pixel count.
   *
   * @param previewHeight Height of the source image
   * @param previewWidth  Width of the source image
   * @param screenWidth   Width of the screen
   * @param screenHeight  Height of the screen
   * @return The value to be used for inSampleSize
   */
  public static int calculateDecodeOptionsInSampleSize(int previewHeight, int previewWidth, int screenWidth,
                                                       int screenHeight) {
    // Raw height and width of image
    final int imageWidth = previewWidth;
    final int imageHeight = previewHeight;
    final int DesirefilesizemulitpliesofsmallerdirectionofScreen = 2;
    int inSampleSize = 1;
    if (imageWidth > screenHeight || imageHeight > screenWidth) {

      // Use the smaller of the two ratios between image and screen dimensions
      inSampleSize = Math.round((float) imageWidth / screenHeight);
      int heightRatio = Math.round((float) imageHeight / screenWidth);
      if (inSampleSize >= heightRatio) {
        inSampleSize = heightRatio;
      }
    }
    float n = previewHeight * previewWidth;
    float desiremaxsize = screenHeight * screenWidth * DesirefilesizemulitpliesofsmallerdirectionofScreen;
    while (n / (inSampleSize * inSampleSize) > desiremaxsize) {
      inSampleSize++;
    }

    return inSampleSize;
  }

  /**
   * Handles the orientation issue when reading a bitmap from file before processing Android adds
   * the correct EXIF data to the bitmap in view and save but not when reading into memory.
   *
   * @param tempPath Path to file to be read into Bitmap.
   * @return Bitmap in correct orientation.
   */
  public static Bitmap fixBitmapOrientation(String tempPath) {
    Bitmap original = BitmapFactory.decodeFile(tempPath);
    try {
      int orientation = new ExifInterface(tempPath).getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_UNDEFINED);
      switch (orientation) {
        case ExifInterface.ORIENTATION_ROTATE_90:
          original = BitmapUtils.rotate(original, 90.0f);
          break;
        case ExifInterface.ORIENTATION_ROTATE_180:
          original = BitmapUtils.rotate(original, 180.0f);
          break;
        case ExifInterface.ORIENTATION_ROTATE_270:
          original = BitmapUtils.rotate(original, 270.0f);
          break;
      }
    } catch (IOException e) {
      e.printStackTrace();
    }

    return original;
  }

}
