/*
 * Extends the capture SDK provider with a third-party controller that handles selfie capture and
 * licence validation. The constructor stores the licence key and the result consumer, then runs
 * initIdScanner. That call builds the base UI config and configures the controller, with this
 * object as its web-service and error listener and with centred instruction texts. captureImage
 * sends FACE to the controller's manual facial camera and every other image type to the base
 * document capture. Controller callbacks report licence success, mapped errors, saved selfie
 * paths, cancellations and timeouts to the ScanningResultConsumer, and cleanup releases the
 * controller and deletes saved selfie files.
 */
package com.dravivia.idowner.idscanner;

import android.app.Activity;
import android.app.ProgressDialog;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;

import androidx.appcompat.app.AppCompatActivity;

import com.norrilin.mobilesdk.NorrilinAndroidMobileSDKController;
import com.norrilin.mobilesdk.NorrilinErrorListener;
import com.norrilin.mobilesdk.Card;
import com.norrilin.mobilesdk.FacialRecognitionListener;
import com.norrilin.mobilesdk.LicenseDetails;
import com.norrilin.mobilesdk.WebServiceListener;
import com.dravivia.assuresdk.basesdk.api.model.IdDocumentType;
import com.dravivia.idowner.R;
import com.dravivia.utils.LocalServer;

import java.io.File;

public class NorrilinIdScannerProvider extends DraviViaScannerProvider implements WebServiceListener, NorrilinErrorListener, FacialRecognitionListener {

    private static final String TAG = "NorrilinIdScannerProvider";
    /**
     * Passed to saveCapturedImage and matched again in cleanup; both places must use the same
     * prefix, or the saved selfies are not deleted.
     */
    private static final String SELFIE_IMAGE_PREFIX = "selfie_";


    // ****************************************************************************
    // ************************    [ Fields ]    **********************************
    // ****************************************************************************

    private NorrilinAndroidMobileSDKController norrilinController = null;
    private ProgressDialog processingIndicator;

    /**
     * Passed to the controller in initIdScanner, so it must be set before that call, as the
     * constructor does.
     */
    private String licenceKey;
    private LicenseDetails licenseDetails;    // Assigned but never read.

    /**
     * May be null; every callback checks it before reporting.
     */
    private ScanningResultConsumer scanningResultConsumer;


    // ****************************************************************************
    // *******************    [ CONSTRUCTOR : pkg.private ]    *******************
    // ****************************************************************************

    NorrilinIdScannerProvider(final AppCompatActivity activity,
                            final String licenceKey,
                            final IdDocumentType documentType,
                            final ScanningResultConsumer scanningResultConsumer) {
        super(activity);
        this.licenceKey = licenceKey;
        this.scanningResultConsumer = scanningResultConsumer;
        // Runs after both fields are assigned, because initIdScanner passes licenceKey to the
        // controller.
        initIdScanner();
    }


    // ****************************************************************************
    // *********    [ INNER FUNCTIONS : overrides - pkg.private ]    **************
    // ****************************************************************************

    @Override
    void initIdScanner() {
        // The base step builds uiConfig, which document capture through super.showCameraInterface
        // needs.
        super.initIdScanner();
        final AppCompatActivity containingActivity = activityWeakReference.get();
        if (containingActivity != null) {
            // Created with the host activity, the local server's card service URL and the licence
            // key, and held until cleanup.
            norrilinController = NorrilinAndroidMobileSDKController.getInstance(containingActivity, LocalServer.url("cardService"), licenceKey);
            norrilinController.setWebServiceListener(this);
            norrilinController.setNorrilinErrorListener(this);
            norrilinController.setShowInitialMessage(false);
            norrilinController.setCaptureOriginalCapture(false);
            // Face capture times out after 20 seconds. The SDK's own timeout dialog is turned off,
            // and the timeout reaches the consumer through onFacialRecognitionTimedOut.
            norrilinController.setFacialRecognitionTimeoutInSeconds(20);
            norrilinController.setShowFacialTimeoutErrorDialog(false);
            norrilinController.setWatermarkText(null, 0,0,0,0);
            // Runs last because it writes the instruction texts into the controller created above.
            setUpFacialScanTexts();
        }
    }

    @Override
    void showCameraInterface(final IdDocumentType documentType, final ImageType imageType) {
        final AppCompatActivity containingActivity = activityWeakReference.get();
        // Handles only FACE; for any other type this override does nothing, which is why
        // captureImage calls super.showCameraInterface for those types.
        if ((containingActivity != null) && (imageType == ImageType.FACE)) {
            // The facial listener is attached on each capture, just before the camera opens.
            norrilinController.setFacialListener(this);
            norrilinController.showManualFacialCameraInterface(containingActivity);
        }
    }


    // ****************************************************************************
    // *******************    [ INNER FUNCTIONS : private ]    ********************
    // ****************************************************************************

    private void resetProgressDialog() {
        // Clears the field only when the dialog is showing; a dialog that is not showing stays
        // referenced.
        if ((processingIndicator != null) && processingIndicator.isShowing()) {
            processingIndicator.dismiss();
            processingIndicator = null;
        }
    }

    private IdScannerError getIdScannerError(final int errorCode) {
        // Codes not listed stay UNKNOWN. Several codes share a category: 2, 6, 8 and 16 all give
        // SCAN_FAILED, and 1 and 9 through 13 all give LICENSE.
        IdScannerError retVel = IdScannerError.UNKNOWN;
        switch (errorCode) {
            case 0: retVel = IdScannerError.NETWORK; break;
            case 1: retVel = IdScannerError.LICENSE; break;
            case 2: retVel = IdScannerError.SCAN_FAILED; break;
            case 5: retVel = IdScannerError.TIMEOUT; break;
            case 6: case 16:
                retVel = IdScannerError.SCAN_FAILED; break;
            case 8: retVel = IdScannerError.SCAN_FAILED; break;
            case 9: case 10: case 11: case 12: case 13:
                retVel = IdScannerError.LICENSE; break;
            case 14: retVel = IdScannerError.CAMERA_ACCESS; break;
        }
        return retVel;
    }

    private void setUpFacialScanTexts() {

        // Returns early when the activity is gone, because every position below comes from its
        // display metrics.
        if (activityWeakReference.get() == null) return;

        final Activity containingActivity = activityWeakReference.get();
        final WindowManager wm = containingActivity.getWindowManager();
        final DisplayMetrics dm = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(dm);
        // Full display size in pixels, used to centre both texts horizontally and to place the
        // sub-instruction near the bottom.
        final int height = dm.heightPixels;
        final int width = dm.widthPixels;

        final Display display = wm.getDefaultDisplay();
        final Paint p = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.DITHER_FLAG);
        p.setColor(Color.WHITE);
        // A display narrower or shorter than 1000 pixels gets the smaller instruction size, 30
        // instead of 50.
        final int textSize = ((display.getWidth() < 1000) || (display.getHeight() < 1000)) ? 30 : 50;
        p.setTextSize(textSize);
        p.setTextAlign(Paint.Align.LEFT);
        p.setTypeface(Typeface.create(p.getTypeface(), Typeface.BOLD));

        final String text = containingActivity.getString(R.string.id_scanner_selfie_preview_instruction);
        final Paint p2 = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.DITHER_FLAG);
        p2.setColor(Color.RED);
        // The sub-instruction uses 20 on small displays and the same 50 as the instruction on
        // larger ones.
        final int textSize2 = ((display.getWidth() < 1000) || (display.getHeight() < 1000)) ? 20 : 50;
        p2.setTextSize(textSize2);
        p2.setTextAlign(Paint.Align.LEFT);
        p2.setTypeface(Typeface.create(p2.getTypeface(), Typeface.BOLD));

        final String message2 = containingActivity.getString(R.string.id_scanner_selfie_preview_subinstruction);

        final Rect bounds = new Rect();
        p.getTextBounds(text, 0, text.length(), bounds);
        // Centred from the measured text width: on a 1080-pixel-wide display, a 400-pixel text
        // gives x = 340. y is 5% of the height, which is 96 on a 1920-pixel display.
        final int xPos_Bounds = (width - bounds.width()) / 2;
        final int yPos_Bounds = (int) (height * 0.05);

        norrilinController.setInstructionText(text, xPos_Bounds, yPos_Bounds, p);

        final Rect bounds2 = new Rect();
        p2.getTextBounds(message2, 0, message2.length(), bounds2);
        final int xPos_Bounds2 = (width - bounds2.width()) / 2;
        // Placed 15 pixels above the bottom edge on small displays and 60 on large ones; a large
        // display 1920 pixels tall gives y = 1860.
        final int yPos_Bounds2 = ((display.getWidth() < 1000) || (display.getHeight() < 1000)) ? height - 15: height - 60;

        norrilinController.setSubInstructionText(message2, xPos_Bounds2, yPos_Bounds2, p2);

    }


    // ****************************************************************************
    // **********************    [ INNER CLASS METHODS ]    ***********************
    // ****************************************************************************

    /**
     * Captures an image of the given type.  Face images are taken with the Norrilin facial camera,
     * all other image types are handled by the base provider's camera interface.
     *
     * @param expectedDocumentType : The expected document type to be scanned.
     * @param imageType            : The IMAGE type (eg: DOCUMENT_FRONT, FACE, etc).
     */
    @Override
    public void captureImage(final IdDocumentType expectedDocumentType, final ImageType imageType) {
        if (imageType == ImageType.FACE) {
            showCameraInterface(expectedDocumentType, imageType);
        } else {
            super.showCameraInterface(expectedDocumentType, imageType);
        }
    }

    @Override
    public void cleanup() {
        super.cleanup();

        if (norrilinController != null) {
            // Static cleanup, called only when this provider created a controller.
            NorrilinAndroidMobileSDKController.cleanup();
        }
        final Activity containingActivity = activityWeakReference.get();
        if (containingActivity != null) {

            // Clean up after ourselves by deleting the selfie image taken.
            //
            final File filesPath = containingActivity.getFilesDir();
            if (filesPath != null) {
                // Deletes every file in the app's files directory whose name starts with the
                // selfie prefix, not only the file from the current capture.
                for (final File file : filesPath.listFiles()) {
                    if (file.getName().startsWith(SELFIE_IMAGE_PREFIX)) {
                        file.delete();
                    }
                }
            }
        }
    }


    // ****************************************************************************
    // *****************    [ NORRILIN METHOD IMPLEMENTATIONS ]    ******************
    // ****************************************************************************

    @Override   // WebServiceListener
    public void processImageServiceCompleted(final Card card) {

    }

    @Override   // WebServiceListener
    public void validateLicenseKeyCompleted(final LicenseDetails licenseDetails) {
        // Indicates success, so we record the license details we get back.
        //
        this.licenseDetails = licenseDetails;
        if (scanningResultConsumer != null)
            scanningResultConsumer.idScannerProviderAuthSuccessful();
    }

    @Override   // NorrilinErrorListener
    public void didFailWithError(final int errorCode, final String text) {
        // Something went wrong...kill any active progress indicators.
        //
        resetProgressDialog();
        // Maps the SDK's integer code through getIdScannerError; the text argument is not
        // forwarded to the consumer.
        if (scanningResultConsumer != null)
            scanningResultConsumer.idScannerError(getIdScannerError(errorCode));
    }

    @Override   // FacialRecognitionListener
    public void onFacialRecognitionCompleted(final Bitmap faceImage) {
        if ((scanningResultConsumer != null) && (faceImage != null)) {
            // The consumer writes the bitmap and returns its path; completion is reported only
            // when that path is non-null.
            final String savedImagePath = scanningResultConsumer.saveCapturedImage(faceImage, SELFIE_IMAGE_PREFIX, ".jpg");
            if (savedImagePath != null)
                scanningResultConsumer.imageCaptureComplete(savedImagePath, ImageType.FACE);
        }
    }

    @Override   // FacialRecognitionListener
    public void onFacialRecognitionCanceled() {
        if (scanningResultConsumer != null)
            scanningResultConsumer.imageCaptureCanceled();
    }

    @Override   // FacialRecognitionListener
    public void onFacialRecognitionTimedOut(final Bitmap faceImage) {
        // Reported as a TIMEOUT error, the same category that getIdScannerError gives code 5.
        if (scanningResultConsumer != null)
            scanningResultConsumer.idScannerError(IdScannerError.TIMEOUT);
    }

}
