/*
 * Base activity for steps that photograph a document. A captured Bitmap is saved at full quality,
 * read back, shrunk to fit a 1024-pixel box and saved again as a compressed JPEG. Both Uris are
 * kept as an ImageFileSet in imgFiles, which survives recreation through the saved-state Bundle.
 * canTakePhotos must pass before capturing. getEncodedImageString turns a set's full image into
 * Base64 and deletes the set, and the cleanup methods remove prefixed files from the app's
 * external Pictures folder.
 */
package com.dravivia.idowner.step;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;

import com.dravivia.idowner.R;
import com.dravivia.idowner.model.ImageFileSet;
import com.dravivia.idowner.model.InputAttr;
import com.dravivia.idowner.utils.Base64Utils;
import com.dravivia.idowner.utils.BitmapUtils;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

/**
 * Base class for steps that need to interact with the camera.
 */
public class BaseScanningStep extends InputStepBaseActivity {

    private static final String TAG = BaseScanningStep.class.getSimpleName();

    protected InputAttr stepAttr;

    /**
     * Quality 100 is used for the full-size original and 85 for the compressed copy.
     */
    public static final int JPEG_QUALITY_DEFAULT = 85;
    public static final int JPEG_QUALITY_CAPTURE = 100;
    /**
     * Must match the authority of a FileProvider declared for the app, or getUriForFile throws.
     */
    protected static final String CAPTURE_FILE_PROVIDER = "com.dravivia.idowner.fileprovider";
    /**
     * Any file whose name starts with either prefix is treated as belonging to this class and is
     * deleted by the cleanup methods.
     */
    protected static final String CAPTURE_PHOTO_PREFIX = "Evident_capture_";
    protected static final String FINAL_PHOTO_PREFIX = "Evident_image_";
    protected static final int THUMBNAIL_SIZE = 1024;

    public static final String PHOTO_EXTENSION = ".jpg";

    protected static final int CAPTURE_REQUEST = 12;
    protected static final int PERMISSION_REQUEST = 41;

    // Input images pool.
    protected ArrayList<ImageFileSet> imgFiles = new ArrayList<>();

    // Bundle key for the ImageFileSets
    protected static final String BUNDLE_PHOTOSET_KEY = "evident_image_uris";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Delete leftover image files, unless restored image sets still refer to them.
        if (savedInstanceState == null) {
            cleanupFiles();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            // Saving the pool lets sets created before a rotation or process death be found again
            // after recreation.
            savedInstanceState.putParcelableArrayList(BUNDLE_PHOTOSET_KEY, imgFiles);
        }
        super.onSaveInstanceState(savedInstanceState);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        if (savedInstanceState.containsKey(BUNDLE_PHOTOSET_KEY)) {
            imgFiles = savedInstanceState.getParcelableArrayList(BUNDLE_PHOTOSET_KEY);
        }
        super.onRestoreInstanceState(savedInstanceState);
    }

    /**
     * Save the original bitmap our camera captured and a compressed copy of it.
     * @param originalBitmap
     */
    protected void saveOriginalAndGenerateCompressedImage(Bitmap originalBitmap) {
        ImageFileSet imgSet = null;
        try {
            // Create the final destination file.
            imgSet = createImageSetFiles();

            // Get the dimensions of the bitmap
            BitmapFactory.Options bmOptions = new BitmapFactory.Options();
            int photoW = originalBitmap.getWidth();
            int photoH = originalBitmap.getHeight();

            // The original is written before any scaling, so the full-size file keeps every pixel
            // of the capture.
            BitmapUtils.saveToJpegUri(this, originalBitmap, JPEG_QUALITY_CAPTURE, imgSet.full);

            // Read the saved original back and compute the target dimensions
            InputStream rawStream = getContentResolver().openInputStream(imgSet.full);
            // The smaller ratio is used so both sides fit in the box and the aspect ratio is kept.
            // Example: 4000x3000 gives min(0.256, 0.341) = 0.256, so the target is 1024x768;
            // 800x600 gives 1.28, which also yields a 1024x768 target.
            float scaleFactor = Math.min((float) THUMBNAIL_SIZE / photoW, (float) THUMBNAIL_SIZE / photoH);
            int targetW = Math.round(photoW * scaleFactor);
            int targetH = Math.round(photoH * scaleFactor);

            // Determine how much to scale down the image
            // Decode the image file into a Bitmap sized to fill the view
            bmOptions.inSampleSize = BitmapUtils.calculateDecodeOptionsInSampleSize(photoW, photoH, targetW, targetH);
            bmOptions.inTempStorage = new byte[16 * 1024];

            // Render the image into the smaller bitmap.
            Bitmap bitmap = BitmapFactory.decodeStream(rawStream, null, bmOptions);
            rawStream.close();

            // Scale the image down to the final target size.
            bitmap = BitmapUtils.scale(bitmap, THUMBNAIL_SIZE);

            // Write out the final
            BitmapUtils.saveToJpegUri(this, bitmap, JPEG_QUALITY_DEFAULT, imgSet.compressed);

        } catch (IOException ex) {
            // An IO failure is printed and the method returns normally. A set whose files were
            // not fully written is removed from imgFiles.
            ex.printStackTrace();
            if (imgSet != null) {
                imgFiles.remove(imgSet);
            }
        }
    }

    /**
     * Create a deleteable, unique name for a photo based on the time.
     * @return fully qualified Uri.
     */
    private ImageFileSet createImageSetFiles() throws IOException {
        long timeStamp = System.currentTimeMillis();
        // createTempFile adds random digits after the dash, so sets made in the same millisecond
        // still get distinct names, such as Evident_image_<millis>-<digits>.jpg and the matching
        // .small.jpg file.
        File full = File.createTempFile(FINAL_PHOTO_PREFIX + timeStamp + "-", PHOTO_EXTENSION, getExternalFilesDir(Environment.DIRECTORY_PICTURES));
        File compressed = File.createTempFile(FINAL_PHOTO_PREFIX + timeStamp + "-", ".small" + PHOTO_EXTENSION, getExternalFilesDir(Environment.DIRECTORY_PICTURES));

        Uri fullUri = FileProvider.getUriForFile(this, CAPTURE_FILE_PROVIDER, full);
        Uri compressedUri = FileProvider.getUriForFile(this, CAPTURE_FILE_PROVIDER, compressed);

        // Keep it in the pool to remember it.
        ImageFileSet set = new ImageFileSet(fullUri, compressedUri);
        // Because the set is added here, every created set is saved in the instance state, even if
        // writing its images fails later.
        imgFiles.add(set);

        Log.i(TAG, "Created final files with Full size URI " + fullUri + " and compressed URI " + compressedUri);

        return set;
    }

    /**
     * Delete all files we have written.
     */
    public static void cleanupAllFiles(Context context) {
        File picturesDir = context.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        // The external directory can be unavailable, and in that case there is nothing to clean.
        if (picturesDir == null) {
            return;
        }

        for (File f : picturesDir.listFiles()) {
            String name = f.getName();
            // Matching is by prefix alone, so any file in this folder that starts with either
            // prefix is removed, not only those listed in imgFiles.
            if (name.startsWith(CAPTURE_PHOTO_PREFIX) || name.startsWith(FINAL_PHOTO_PREFIX)) {
                Log.i(TAG, "Cleaning up file " + f.getName() + " of size " + f.length());
                // A failed delete is logged, and the loop moves on to the next file.
                if (!f.delete()) {
                    Log.d(TAG, "Failed to delete: " + name);
                }
            }
        }
    }

    /**
     * Delete all files we have written.
     */
    protected void cleanupFiles() {
        File picturesDir = getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        if (picturesDir == null) {
            return;
        }
        for (File f : picturesDir.listFiles()) {
            if (f.getName().startsWith(CAPTURE_PHOTO_PREFIX) || f.getName().startsWith(FINAL_PHOTO_PREFIX)) {
                f.delete();
            }
        }
    }

    /**
     * Check if this device can take photos, requesting the permissions if needed.
     */
    public boolean canTakePhotos() {

        // A device without a camera gets a toast and false, with no permission prompt.
        if (!getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA)) {
            Toast.makeText(this, getString(R.string.step_docscan_error_nocamera), Toast.LENGTH_LONG).show();
            return false;
        }

        // check for camera permissions (storage only before Android 10; from Android 13 on it can no longer be granted).
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED ||
                (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q && ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED)) {

            // Both permissions are requested together even when only one is missing. false is
            // returned at once, and the answer arrives later under PERMISSION_REQUEST, so the
            // caller must check again after the user responds.
            ActivityCompat.requestPermissions(this, new String[] { Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE}, PERMISSION_REQUEST);
            return false;
        }

        return true;
    }

    /**
     *
     * @param imgFileSet file set to encode
     * @return base64 encoded string from the full-size file.
     * @throws IOException
     */
    protected String getEncodedImageString(ImageFileSet imgFileSet) throws IOException {
        // Encode the full-size image, then delete the set.
        Uri inputUri = imgFileSet.full;
        InputStream stream = getContentResolver().openInputStream(inputUri);
        String encodedImage;
        try {
            encodedImage = Base64Utils.encodeInputStream(stream);
        } finally {
            stream.close();
        }
        // The set is deleted only after encoding succeeds; if opening or reading the file throws,
        // the files stay.
        imgFileSet.delete(this);
        return encodedImage;
    }

}
