/*
 * Runs a document-capture step: the user photographs one or more pages with the device camera,
 * each shot appears as a thumbnail, and Continue submits them all as one document attribute. A
 * capture starts in onClick, goes through takePhoto and createCaptureFile, which give the camera
 * app a FileProvider URI to write into, and comes back through onActivityResult to
 * processCapturedImage and then displayCapturedImage. Those methods share capturedImageURI and the
 * inherited imgFiles list, which grows by one entry per capture and is emptied when values are
 * submitted. updateEnabled ties the Continue and Skip buttons to whether any image exists.
 */
package com.dravivia.idowner.step;

import static android.view.ViewGroup.LayoutParams.MATCH_PARENT;
import static android.view.ViewGroup.LayoutParams.WRAP_CONTENT;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import com.dravivia.idowner.IdOwnerGlobal;
import com.dravivia.idowner.R;
import com.dravivia.idowner.model.AttrData;
import com.dravivia.idowner.model.DependentAttr;
import com.dravivia.idowner.model.ImageFileSet;
import com.dravivia.idowner.model.RPAgreement;
import com.dravivia.idowner.task.ReportErrorAction;
import com.dravivia.idowner.ui.IdOwnerBaseButton;
import com.dravivia.idowner.ui.Label;
import com.dravivia.idowner.ui.RqstDetailTemplate;
import com.dravivia.idowner.ui.StepContentTemplate;
import com.dravivia.idowner.ui.UI;
import com.dravivia.idowner.ui.UI.FontSize;
import com.dravivia.idowner.ui.UI.Layout;
import com.dravivia.idowner.ui.UI.Margin;
import com.dravivia.idowner.utils.BitmapUtils;
import com.dravivia.logging.SecureLogger;
import com.google.android.flexbox.FlexWrap;
import com.google.android.flexbox.FlexboxLayout;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.inject.Inject;

public class DocScanningStep extends BaseScanningStep implements View.OnClickListener {

    private static final String TAG = "DocScanningStep";

    /**
     * Value ContentResolver.delete is expected to return for the single capture file, since delete
     * reports how many rows or files it removed.
     */
    private static final int SUCCESSFUL_DELETION_CODE = 1;

    //instance vars
    private Button skipButton;
    private Button captureButton;
    private Button continueButton;
    private FlexboxLayout photoGrid;
    /**
     * Set by createCaptureFile just before the camera is launched and cleared once
     * processCapturedImage has deleted the file; null means no capture file is pending.
     */
    private Uri capturedImageURI = null;
    @Inject
    SecureLogger logger;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        IdOwnerGlobal.getInstance().makeLogInjector(getClass()).inject(this);
        if (savedInstanceState != null) {
            capturedImageURI = savedInstanceState.getParcelable("capturedImageURI");
        }

        // This step handles only the first attribute the plan asks to collect.
        String collectAttr = plan.getStep().getAttrsToCollect().get(0);

        String description = null;
        String title = null;
        // The first agreement with a dependent attribute matching collectAttr supplies stepAttr,
        // the description and the title. If none matches, stepAttr keeps its inherited value and
        // both texts fall back to string resources below.
        for (RPAgreement agreement : rqst.getAgreements()) {
            DependentAttr attr = agreement.getFirstMatchingDependentAttribute(collectAttr);
            if (attr != null) {
                stepAttr = attr.getAttributeType();
                description = attr.getDescription();
                title = attr.getTitle();
                break;
            }
        }

        if (description == null || description.length() <=0) {
            description = getResources().getString(R.string.rqst_detail_doccapture_info);
        }

        LinearLayout content = Layout.linearLayout(this, LinearLayout.VERTICAL, MATCH_PARENT, WRAP_CONTENT);
        Label info = new Label(this, description, R.color.textMedium, FontSize.MS, false);
        content.addView(info, Layout.linearParams(MATCH_PARENT, WRAP_CONTENT, Gravity.NO_GRAVITY, Margin.M, 0, 0));

        // Skip and Capture sit side by side, aligned to the end; updateEnabled removes Skip from
        // the layout once a photo exists.
        skipButton = new IdOwnerBaseButton(this, getString(R.string.common_skip));
        skipButton.setOnClickListener(this);
        captureButton = new IdOwnerBaseButton(this, getResources().getString(R.string.rqst_detail_doccapture_photobtn));
        captureButton.setOnClickListener(this);

        LinearLayout buttons = Layout.linearLayout(this, LinearLayout.HORIZONTAL, MATCH_PARENT, WRAP_CONTENT);
        buttons.addView(skipButton, Layout.linearParams(WRAP_CONTENT, WRAP_CONTENT, Margin.XS, Margin.XS, Margin.XS, Margin.XS));
        buttons.addView(captureButton, Layout.linearParams(WRAP_CONTENT, WRAP_CONTENT, Margin.XS, Margin.XS, Margin.XS, Margin.XS));
        content.addView(buttons, Layout.linearParams(WRAP_CONTENT, WRAP_CONTENT, Gravity.NO_GRAVITY, Margin.M, 0, 0, Gravity.END, 1));

        // displayCapturedImage appends thumbnails to this grid, and they wrap onto a new row when
        // a row is full.
        photoGrid = new FlexboxLayout(this);
        photoGrid.setFlexWrap(FlexWrap.WRAP);
        content.addView(photoGrid, Layout.linearParams(MATCH_PARENT, WRAP_CONTENT, Gravity.NO_GRAVITY, Margin.M, 0, 0));

        continueButton = new IdOwnerBaseButton(this, getResources().getString(R.string.rqst_detail_continue));
        // Stays disabled until at least one image is in imgFiles; see updateEnabled.
        continueButton.setEnabled(false);
        continueButton.setOnClickListener(this);

        if (title == null || title.length()<=0) {
            title =  getString(R.string.rqst_detail_doccapture_title);
        }

        StepContentTemplate stepContent = new StepContentTemplate(this, title, plan, content);
        setContentView(new RqstDetailTemplate(this, rqst.getRp(), stepContent, new Button[]{continueButton}));

        logger.d(SecureLogger.Message.StepAction.CREATE);

        // Applies the button rule to the current imgFiles, so with an empty list Skip shows and
        // Continue stays disabled.
        updateEnabled();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putParcelable("capturedImageURI", capturedImageURI);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // 41: camera and storage permission request
        if (requestCode == 41) {
            // Only the first grant result is checked, so the first permission in the request
            // decides whether the camera opens.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                takePhoto();
            } else {
                Toast.makeText(this, "Camera and storage permissions required", Toast.LENGTH_SHORT).show();
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // 12: image capture request
        if (requestCode == 12 && resultCode == RESULT_OK) {
            // With RESULT_OK the camera app has written the full-size photo to capturedImageURI;
            // cancelled captures fall through to super only.
            Log.d(TAG, "image capture success");
            int countBefore = imgFiles.size();
            processCapturedImage();
            if (imgFiles.size() > countBefore) {
                displayCapturedImage();
            }
        }
        // super still runs for every request code, this one included.
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onClick(View v) {
        // Skip is visible only while imgFiles is empty, so pressing it submits a document
        // attribute with an empty image list; Continue submits every captured image.
        if (v == continueButton || v == skipButton) {
            submitDataAndContinue(logger, getAttrValues());

        } else if (v == captureButton) {
            // canTakePhotos comes from the base class; when it returns false, no camera intent is
            // started here.
            if (canTakePhotos()) {
                takePhoto();
            }
        }

    }

    /**
     * Encodes each captured image set to a string in capture order, clears imgFiles so the same
     * images are not sent twice, and wraps the strings in one document AttrData for stepAttr. If
     * encoding throws, the error is reported and an empty list is returned, and imgFiles keeps its
     * images because the reset comes after the loop.
     */
    private List<AttrData> getAttrValues() {
        try {
            List<String> strings = new ArrayList<>();
            for (ImageFileSet file : imgFiles) {
                strings.add(getEncodedImageString(file));
            }
            imgFiles = new ArrayList<>();

            return Collections.singletonList(AttrData.Companion.makeDocument(stepAttr, strings));

        } catch (IOException e) {
            e.printStackTrace();
            ReportErrorAction.fromServiceThrowable(e, app).execute();
            return new ArrayList<>();
        }
    }

    //support methods
    private void updateEnabled() {
        // Example: after the first capture the size is 1, so Continue is enabled and Skip is set
        // to GONE, which also removes its space from the row.
        boolean enabled = imgFiles.size() > 0;
        continueButton.setEnabled(enabled);
        skipButton.setVisibility(enabled ? View.GONE : View.VISIBLE);
    }

    private void takePhoto() {
        // Checks that some app can handle the capture intent before creating a file, so no temp
        // file is made when no camera app exists. The camera app writes to the URI given as
        // EXTRA_OUTPUT, and the result returns to onActivityResult with request code 12.
        Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        if (takePictureIntent.resolveActivity(getPackageManager()) != null) {
            createCaptureFile();
            if (capturedImageURI != null) {
                takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, capturedImageURI);
                startActivityForResult(takePictureIntent, 12);
            } else {
                Log.e(TAG, "Unable to create photo file");
            }
        } else {
            Log.e(TAG, "No activity supports image capture");
        }
    }

    private void createCaptureFile() {
        // Cleared first so that a failed creation leaves it null, which takePhoto checks before it
        // launches the camera. A file left by an earlier cancelled or failed capture is removed first.
        if (capturedImageURI != null) {
            try {
                getContentResolver().delete(capturedImageURI, null, null);
            } catch (SecurityException e) {
                Log.w(TAG, "Unable to delete previous capture file", e);
            }
        }
        capturedImageURI = null;
        long currentTime = System.currentTimeMillis();
        try {
            // createTempFile inserts a unique part between the prefix and .jpg, so two captures in
            // the same millisecond still get separate files in the app's external Pictures
            // directory.
            File captureFile = File.createTempFile("Evident_capture_" + currentTime + "-",".jpg",getExternalFilesDir(Environment.DIRECTORY_PICTURES));
            // The authority must match a FileProvider declared in the app manifest, or
            // getUriForFile throws; the content URI lets the camera app write into this app's
            // file.
            capturedImageURI = FileProvider.getUriForFile(this, "com.dravivia.idowner.fileprovider", captureFile);
            Log.i(TAG, "Created capture file with URI " + capturedImageURI);

        } catch (IOException e) {
            Log.e(TAG, "Unable to create photo file");
            e.printStackTrace();
        }
    }

    /**
     * Reads the photo the camera wrote, stores it through the inherited
     * saveOriginalAndGenerateCompressedImage, then deletes the temporary capture file. Any
     * IOException, including one rethrown from a SecurityException during the delete, is caught at
     * the end and only printed.
     */
    private void processCapturedImage() {
        try {
            InputStream inputStream = getContentResolver().openInputStream(capturedImageURI);
            if (inputStream != null) {
                BitmapFactory.Options options = new BitmapFactory.Options();
                // Decodes the whole bitmap, not just its dimensions.
                options.inJustDecodeBounds = false;
                Bitmap bitmap = BitmapFactory.decodeStream(inputStream, null, options);
                inputStream.close();
                if (bitmap == null) {
                    throw new IOException("Unable to decode captured image.");
                }
                // Images wider than tall go through BitmapUtils.ensurePortrait; square or portrait
                // images are kept as they are.
                if (bitmap.getWidth() > bitmap.getHeight())
                    bitmap = BitmapUtils.ensurePortrait(bitmap);

                saveOriginalAndGenerateCompressedImage(bitmap);

                try {
                    // delete returns the count of rows removed, so any count other than 1 is only
                    // logged as a warning and processing goes on.
                    int deleteCode = getContentResolver().delete(capturedImageURI,null,null);
                    if (deleteCode != SUCCESSFUL_DELETION_CODE) {
                        Log.w(TAG,"File not deleted: " + capturedImageURI);
                    }
                    // Cleared only after a delete that did not throw; a SecurityException leaves
                    // the URI set and becomes an IOException for the outer catch.
                    capturedImageURI = null;
                } catch (SecurityException e) {
                    Log.e(TAG,"Error delete capture file",e);
                    throw new IOException("Error delete capture file",e);
                }
            } else {
                throw new IOException("Unable to create input stream from capture Uri.");
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    private void displayCapturedImage() {
        Bitmap bitmap;
        try {
            // Shows the newest entry of imgFiles, so it expects processCapturedImage to have
            // appended the image just captured at the end of the list.
            Uri compressedUri = imgFiles.get(imgFiles.size()-1).compressed;
            bitmap = MediaStore.Images.Media.getBitmap(this.getContentResolver(), compressedUri);
            ImageView imageView = new ImageView(this);
            imageView.setImageBitmap(bitmap);

            // scale the thumbnail to a fixed height of 90
            float scaleFactor = bitmap.getHeight() / 90.0F;

            LinearLayout imageWrapper = Layout.linearLayout(this, LinearLayout.HORIZONTAL, WRAP_CONTENT, WRAP_CONTENT);

            LinearLayout.LayoutParams imageParams = Layout.linearParams(WRAP_CONTENT, WRAP_CONTENT, Margin.XS, Margin.XS, Margin.XS, Margin.XS);
            imageWrapper.addView(imageView, imageParams);

            // Width is the bitmap width divided by scaleFactor, which keeps the aspect ratio at
            // height 90. Example: for a 1200x1600 image, 1600 / 90 gives about 17.8,
            // so the thumbnail is about 1200 / 17.8 = 67.5 dp wide and 90 dp high.
            FlexboxLayout.LayoutParams imageLayoutParams = new FlexboxLayout.LayoutParams(UI.dpToPx(bitmap.getWidth() / scaleFactor), UI.dpToPx(90.0F));
            photoGrid.addView(imageWrapper, imageLayoutParams);
            photoGrid.invalidate();

            // Re-evaluates the buttons now that imgFiles has grown.
            updateEnabled();

        } catch (IOException e) {
            e.printStackTrace();
        }
    }

}
