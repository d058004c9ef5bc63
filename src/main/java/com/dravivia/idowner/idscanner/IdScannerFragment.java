/*
 * Runs a capture screen for an identity document: it captures the front, the back for two-sided
 * types and a selfie when one is required, and shows a review step after each capture. onAttach
 * takes the listener, the information provider and the optional reviewer from the host activity,
 * and the fragment arguments set the document type, country and attributes to collect. Scanner
 * callbacks are re-posted with runOnUiThread, store the captured file paths and drive one state
 * machine. Each state change refreshes the image, the texts and the buttons together. Button
 * clicks move to the next state, retry a capture or exit, and the final step turns the stored
 * paths into an AttrData list that goes to the host.
 */
package com.dravivia.idowner.idscanner;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.dravivia.assuresdk.basesdk.api.model.IdDocumentType;
import com.dravivia.idowner.R;
import com.dravivia.idowner.model.AttrData;
import com.dravivia.idowner.model.CountryInformation;
import com.dravivia.idowner.model.IdDocumentType_ExtensionKt;
import com.dravivia.idowner.model.InputAttrSpecific;
import com.dravivia.idowner.service.ApiService;
import com.dravivia.idowner.step.IdScanningStep;
import com.dravivia.idowner.utils.BitmapUtils;
import com.dravivia.idowner.utils.LocaleUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Implements ScanningResultConsumer so the scanner provider can report authentication, captured
 * files, cancellations and errors back here, and can ask this fragment to save bitmaps to storage.
 */
public class IdScannerFragment extends Fragment implements IdScannerProvider.ScanningResultConsumer {
    /**
     * Non-cancelable dialog shown while the scanner initializes. It is dismissed by auth success,
     * by any scanner error or by an API key failure, and its reference is cleared only when it was
     * actually showing.
     */
    private ProgressDialog idScanningInitializingProgress = null;

    private static final String TAG = "IdScannerFragment";
    /**
     * Decides both which side the next capture targets and which texts and buttons are shown.
     * Every change goes through updateCurrentStateAndUi, either directly or by way of
     * updateUiForError.
     */
    private ScanningStates currentState = ScanningStates.REQUEST_FRONT_IMAGE;
    /**
     * Protected so a subclass can supply it. captureImage and postPermissionGrantAction
     * dereference it directly, while cleanupIdScannerProvider tolerates null.
     */
    protected IdScannerProvider idScannerProvider;
    private ScanningResultsListener scanningResultsListener;
    /**
     * Stays null when the host does not implement the interface; the next-step action then calls
     * submitAllData directly instead of handing the paths to the host.
     */
    private CapturedImagesReviewer capturedImagesReviewer;
    private InformationProvider informationProvider;
    /**
     * Picks the first state entered in getApiKeySuccess. It keeps SCAN_FRONT unless the
     * "idScanningRetryImage" argument is present.
     */
    private RetryStartStates retryCaptureStartState = RetryStartStates.SCAN_FRONT;

    @BindView(R.id.id_scanner_instructions) TextView scanningInstructions;
    @BindView(R.id.id_scanner_tips) TextView scanningTips;
    @BindView(R.id.id_scanner_image_holder) ImageView imageHolder;
    @BindView(R.id.id_scanner_action_next_step) Button actionNextStep;
    @BindView(R.id.id_scanner_action_try_again) Button actionTryAgain;
    @BindView(R.id.id_scanner_action_do_it_later) Button actionDoItLater;

    /**
     * Copied from the scan configuration in onActivityCreated; shouldTakeBackImage and the
     * passport text branches compare against it.
     */
    private IdDocumentType selectedDocType;
    private String selectedCountryCode;
    /**
     * Attribute keys requested by the caller. onActivityCreated exits the activity when this is
     * null, so shouldTakeSelfie can call contains on it.
     */
    private ArrayList<String> attrsToCollect;

    /**
     * These three fields hold absolute file paths of captured images, not pixel data. Each is null
     * until its side is captured, and captureImage sets it back to null when that side is
     * recaptured.
     */
    private String frontImageData;
    private String backImageData;
    private String selfieImageData;

    /**
     * Remembered so postPermissionGrantAction can repeat the same request once the host has
     * obtained camera permission.
     */
    private IdScannerProvider.ImageType requestedImageType;
    private InternationalDocScanConfigDetails internationalDocScanConfigDetails;

    /**
     * When true, submitAllData leaves out the document images and sends only the selfie, if any.
     * It is read with getBoolean and a false default, so it is never null when unboxed.
     */
    private Boolean preFlightSuccessful = false;

    // ==============================================================================================
    // Inner types.
    // ==============================================================================================

    private enum ScanningStates {
        /**
         * REQUEST states wait for a capture and REVIEW states show the captured image.
         * SCANNING_ERROR disables the next-step button until a new capture completes.
         */
        REQUEST_FRONT_IMAGE, REVIEW_FRONT_IMAGE, REQUEST_BACK_IMAGE, REVIEW_BACK_IMAGE, REQUEST_SELFIE_IMAGE, REVIEW_SELFIE_IMAGE, SCANNING_ERROR
    }

    /**
     * Public and Serializable, as every Java enum is, so a host can pass one in the
     * "idScanningRetryImage" argument to resume at a given step.
     */
    public enum RetryStartStates {
        SCAN_FRONT, SCAN_BACK, CAPTURE_SELFIE, ACCEPT_REVIEWED_IMAGES
    }

    /**
     * Required from the host; onAttach throws if the host activity does not implement it.
     */
    public interface ScanningResultsListener {
        void sendIdScannerData(List<AttrData> scannedData);

        void showErrorMessage(String title, String errorMsg);

        void exitActivity();
    }

    /**
     * Optional. It receives the front and back paths instead of an immediate submission, and the
     * back path is null for single-sided documents.
     */
    public interface CapturedImagesReviewer {
        void reviewCapturedImages(String frontImageData, String backImageData);
    }

    /**
     * Required from the host; supplies the API service and the camera permission check used before
     * each capture.
     */
    public interface InformationProvider {
        ApiService getApiService();

        boolean hasCaptureImagePermission();
    }

    // ==============================================================================================
    // Public Methods (Life Cycle Methods)
    // ==============================================================================================

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        try {
            // A failed cast is rethrown with a message naming the missing interface, so a wrongly
            // wired host fails at attach time rather than on the first callback.
            scanningResultsListener = (ScanningResultsListener) context;
        } catch (ClassCastException e) {
            throw new ClassCastException(getActivity().getClass().getSimpleName() + " must implement " +
                    ScanningResultsListener.class.getSimpleName() + " in order to receive results of Id scanning.");
        }

        try {
            informationProvider = (InformationProvider) context;
        } catch (ClassCastException e) {
            throw new ClassCastException(getActivity().getClass().getSimpleName() + " must implement " +
                    InformationProvider.class.getSimpleName() + " to provide data required by " + IdScannerFragment.class.getSimpleName());
        }

        try {
            // Unlike the two interfaces above, a missing reviewer is only logged and the field
            // stays null.
            capturedImagesReviewer = (CapturedImagesReviewer) context;
        } catch (ClassCastException e) {
            Log.w(TAG, "Fragment host activity does not implement " + CapturedImagesReviewer.class.getSimpleName() +
                    ". Implement this interface to get raw image data for the captured images.");
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager inserts the returned view into the
        // container itself.
        View layout = inflater.inflate(R.layout.id_scanner_fragment, container, false);
        // Fills the @BindView fields and wires actionPostCapture; those views are null until this
        // call.
        ButterKnife.bind(this, layout);

        return layout;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Expected keys are "idScanningPreFlightSuccess", "idScanningConfiguration",
        // "attributesToCollect" and an optional "idScanningRetryImage". Without the bundle, the
        // attribute list or the configuration, the host is asked to exit and the scanner is never
        // initialized.
        Bundle params = getArguments();
        if (params != null) {
            preFlightSuccessful = params.getBoolean("idScanningPreFlightSuccess", false);
            internationalDocScanConfigDetails = (InternationalDocScanConfigDetails) params.getParcelable("idScanningConfiguration");
            attrsToCollect = params.getStringArrayList("attributesToCollect");
            if (attrsToCollect != null && internationalDocScanConfigDetails != null) {
                if (params.containsKey("idScanningRetryImage"))
                    retryCaptureStartState = (RetryStartStates) params.getSerializable("idScanningRetryImage");
                selectedDocType = internationalDocScanConfigDetails.getDocumentType();
                selectedCountryCode = internationalDocScanConfigDetails.getCountryCode();
            } else {
                scanningResultsListener.exitActivity();
                return;
            }
            // Reached only when both required arguments are present, so later code may dereference
            // the configuration and the attribute list.
            getIdScannerLicenseKeyAndInitializeIdScanner();
        } else {
            scanningResultsListener.exitActivity();
        }
    }

    // ==============================================================================================
    // Public Methods (IdScannerProvider.ScanningResultConsumer Implementation)
    // ==============================================================================================

    @Override
    public void idScannerProviderAuthSuccessful() {
        // Provider callbacks may arrive off the main thread, and dialogs and views may only be
        // touched on it.
        getContainerActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                dismissProgressDialog();
            }
        });
    }

    @Override
    public void imageCaptureComplete(final String capturedImageFilePath,
                                     final IdScannerProvider.ImageType imageType) {
        getContainerActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The state is set before the image is drawn because setImageAndAdjustImageView
                // picks its padding from currentState. A selfie therefore gets the smaller review
                // padding, and it would get the request padding if the order were swapped.
                setPostCaptureState(imageType);
                compressAndDisplayCapturedImage(capturedImageFilePath, imageType);
            }
        });
    }

    @Override
    public void idScannerError(final IdScannerProvider.IdScannerError idScannerError) {
        getContainerActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                dismissProgressDialog();
                // The title and message resource ids may be null; the matching text then stays
                // empty.
                String titleText = "";
                String messageText = "";

                if (idScannerError.getErrorTitle() != null) {
                    titleText = getResources().getString(idScannerError.getErrorTitle());
                }
                if (idScannerError.getErrorMessage() != null) {
                    messageText = getResources().getString(idScannerError.getErrorMessage());
                }

                // Only these two errors stay on screen: updateUiForError enters SCANNING_ERROR,
                // which disables next step and shows try again.
                if (idScannerError == IdScannerProvider.IdScannerError.SCAN_FAILED ||
                    idScannerError == IdScannerProvider.IdScannerError.TIMEOUT ) {
                    // If it is scan failed or it's a timeout error, show it inline.
                    // That means don't put up the Alert dialog, just put the commentary about
                    // scanning where it belongs and update the actions appropriately.
                    updateUiForError(titleText, messageText);
                } else {
                    // Put up an alert to notify the user, after a short delay.
                    final String alertTitle = titleText;
                    final String alertMessage = messageText;
                    // The Handler is created inside the main-thread runnable, so it posts the
                    // alert to the main looper 300 ms later.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            showErrorAlert(alertTitle, alertMessage);
                        }
                    }, 300L);
                }
            }
        });
    }

    @Override
    public void imageCaptureCanceled() {
        getContainerActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Update the current state to go back to requesting state without remaining in the review state.
                switch (currentState) {
                    case REVIEW_FRONT_IMAGE:
                        currentState = ScanningStates.REQUEST_FRONT_IMAGE;
                        break;
                    case REVIEW_BACK_IMAGE:
                        currentState = ScanningStates.REQUEST_BACK_IMAGE;
                        break;
                    case REVIEW_SELFIE_IMAGE:
                        currentState = ScanningStates.REQUEST_SELFIE_IMAGE;
                        break;
                }
                updateCurrentStateAndUi(currentState);
            }
        });
    }

    // ==============================================================================================
    // Public Methods
    // ==============================================================================================

    @Override
    public String saveCapturedImage(Bitmap finalBitmap, String namePrefix, String namePostfix) {
        // Writes a JPEG at quality 80 into the app's private files directory as prefix + current
        // millis + postfix, for example "scan_" + millis + ".jpg", and returns its absolute path.
        // It returns null when the fragment is detached or the write fails. A path containing
        // "selfie" is later shown without landscape rotation.
        String imagePath = null;

        Activity containerActivity = getActivity();
        if (containerActivity != null) {
            String fileName = namePrefix + System.currentTimeMillis() + namePostfix;

            File file = new File(containerActivity.getFilesDir(), fileName);
            // Try-with-resources closes the stream, and a failure while closing also lands in the
            // catch and yields null.
            try (FileOutputStream out = new FileOutputStream(file)) {
                finalBitmap.compress(Bitmap.CompressFormat.JPEG, 80, out);
            } catch (IOException e) {
                e.printStackTrace();
                return null;
            }
            imagePath = file.getAbsolutePath();
        }

        return imagePath;
    }

    /**
     * Does nothing when no provider has been set.
     */
    public void cleanupIdScannerProvider() {
        if (idScannerProvider != null) {
            idScannerProvider.cleanup();
        }
    }

    // ==============================================================================================
    // UI Actions
    // ==============================================================================================

    @SuppressWarnings("unused")
    @OnClick({R.id.id_scanner_action_next_step, R.id.id_scanner_action_try_again,
            R.id.id_scanner_action_do_it_later})
    public void actionPostCapture(View v) {
        // Next step works by state: in a REVIEW state it advances or submits, and in a REQUEST
        // state it starts a capture. SCANNING_ERROR has no case, and the button is disabled in
        // that state anyway.
        if (v == actionNextStep) {
            switch (currentState) {
                case REVIEW_FRONT_IMAGE:
                    // Driver's licenses and ID cards go on to request the back; other types finish
                    // with the front alone.
                    if (shouldTakeBackImage()) {
                        updateCurrentStateAndUi(ScanningStates.REQUEST_BACK_IMAGE);
                    } else if (TextUtils.isEmpty(frontImageData)) {
                        showErrorAlert(getString(R.string.id_scanner_title_error_missing_images),
                                getString(R.string.id_scanner_message_error_missing_images));
                    } else if (capturedImagesReviewer != null) {
                        // If control goes here, then there is no back capture and host app is implementing CapturedImageReviewer
                        capturedImagesReviewer.reviewCapturedImages(frontImageData, backImageData);
                    } else {
                        submitAllData();
                    }
                    break;
                case REVIEW_BACK_IMAGE:
                    // Both sides must be present here, because only two-sided documents reach
                    // REVIEW_BACK_IMAGE.
                    if (TextUtils.isEmpty(frontImageData) || TextUtils.isEmpty(backImageData)) {
                        showErrorAlert(getString(R.string.id_scanner_title_error_missing_images),
                            getString(R.string.id_scanner_message_error_missing_images));
                    } else if (capturedImagesReviewer != null) {
                            capturedImagesReviewer.reviewCapturedImages(frontImageData, backImageData);
                    } else {
                        submitAllData();
                    }
                    break;
                case REVIEW_SELFIE_IMAGE:
                    // Missing-image checks for this step happen inside submitAllData and its
                    // helpers.
                    submitAllData();
                    break;
                case REQUEST_FRONT_IMAGE:
                case REQUEST_BACK_IMAGE:
                case REQUEST_SELFIE_IMAGE:
                    // In REQUEST states the next-step button starts the capture for the side
                    // chosen by currentState.
                    captureImage();
                    break;
            }
        } else if (v == actionTryAgain) {
            // Recaptures the side chosen by currentState. In SCANNING_ERROR the switch in
            // captureImage matches nothing, so the previous requestedImageType is used again and
            // its stored path is not cleared.
            captureImage();
        } else if (v == actionDoItLater) {
            scanningResultsListener.exitActivity();
        }
    }

    // ==============================================================================================
    // Protected Methods
    // ==============================================================================================

    protected void getIdScannerLicenseKeyAndInitializeIdScanner() {
        // Show a progress dialog while the id scanner is being initialized.
        idScanningInitializingProgress = ProgressDialog.show(getContainerActivity(),
                getString(R.string.id_scanner_license_key_validating_title),
                getString(R.string.id_scanner_progress_dialog_message), true, false);
    }

    // ==============================================================================================
    // Private Methods (Post Capture Data Submission)
    // ==============================================================================================

    private void submitAllData() {
        // Worked cases: with preFlightSuccessful true and a captured selfie required, the list
        // holds one selfie item. With it false, no selfie required and both sides present, it
        // holds only the document items.
        List<AttrData> data = new ArrayList<>();
        AttrData selfieData = getSelfieImageAttrValue();
        // getSelfieImageAttrValue has already shown an alert, and returning here keeps document
        // data from being sent without the required selfie.
        if (selfieData == null && shouldTakeSelfie())
            return;

        if (!preFlightSuccessful) {
            // A null result means an alert was already shown; a valid selfie is still added and
            // sent on its own.
            List<AttrData> scannedImageData = getIdImagesAttrValues();
            if (scannedImageData != null)
                data.addAll(scannedImageData);
        }
        if (selfieData != null)
            data.add(selfieData);

        // Nothing is sent for an empty list, for example when preFlightSuccessful is true and no
        // selfie is required.
        if (!data.isEmpty())
            scanningResultsListener.sendIdScannerData(data);
    }

    /**
     * Returns null both when no selfie is required and when it is required but missing or
     * unconvertible. Callers tell these apart with shouldTakeSelfie, and only the second case
     * shows an alert.
     */
    private AttrData getSelfieImageAttrValue() {
        AttrData retVal = null;

        if (shouldTakeSelfie()) {
            if (selfieImageData == null) {
                showErrorAlert(getString(R.string.id_scanner_title_error_missing_images),
                        getString(R.string.id_scanner_message_error_missing_selfie_image));
                return null;
            }

            // Make an AttrData value from the captured selfie image.
            try {
                retVal = AttrData.Companion.makeSelfieImageAttrData(selfieImageData);
            } catch (IOException e) {
                // The exception is swallowed, but retVal stays null, so the alert below still
                // reports the failure.
                e.printStackTrace();
            }
            if (retVal == null) {
                showErrorAlert(getString(R.string.id_scanner_title_error_image_data),
                        getString(R.string.id_scanner_message_error_image_data));
            }
        }

        return retVal;
    }

    private List<AttrData> getIdImagesAttrValues() {
        // The front image is always required, and the back only for driver's licenses and ID
        // cards. For a passport, backImageData is passed through and may be null.
        if (frontImageData == null) {
            showErrorAlert(getString(R.string.id_scanner_title_error_missing_images),
                    getString(R.string.id_scanner_message_error_missing_images));
            return null;
        } else if (shouldTakeBackImage()) {
            if (backImageData == null) {
                showErrorAlert(getString(R.string.id_scanner_title_error_missing_images),
                        getString(R.string.id_scanner_message_error_missing_images));
                return null;
            }
        }

        List<AttrData> retVal = AttrData.Companion.makeIdScanAttrData(internationalDocScanConfigDetails, selectedDocType, false, frontImageData, backImageData);
        // A null list from the factory is reported as unusable image data.
        if (retVal == null)
            showErrorAlert(getString(R.string.id_scanner_title_error_image_data),
                    getString(R.string.id_scanner_message_error_image_data));

        return retVal;
    }

    // ==============================================================================================
    // Private Methods (Scanning and Result Handling)
    // ==============================================================================================

    private void captureImage() {
        // Clearing the old path for the target side before the new capture means a failed or
        // canceled capture cannot leave an earlier image to be submitted.
        switch (currentState) {
            case REVIEW_FRONT_IMAGE:
            case REQUEST_FRONT_IMAGE:
                frontImageData = null;
                requestedImageType = IdScannerProvider.ImageType.DOCUMENT_FRONT;
                break;
            case REVIEW_BACK_IMAGE:
            case REQUEST_BACK_IMAGE:
                backImageData = null;
                requestedImageType = IdScannerProvider.ImageType.DOCUMENT_BACK;
                break;
            case REVIEW_SELFIE_IMAGE:
            case REQUEST_SELFIE_IMAGE:
                selfieImageData = null;
                requestedImageType = IdScannerProvider.ImageType.FACE;
                break;
        }

        // Without permission no capture starts here; the stored requestedImageType lets
        // postPermissionGrantAction run it later.
        if (informationProvider.hasCaptureImagePermission())
            idScannerProvider.captureImage(selectedDocType, requestedImageType);

    }

    private void compressAndDisplayCapturedImage(final String capturedImageFilePath,
                                                 final IdScannerProvider.ImageType imageType) {
        // An empty path counts as a failed scan: the review state just set by setPostCaptureState
        // is replaced by SCANNING_ERROR.
        if (!TextUtils.isEmpty(capturedImageFilePath)) {
            switch (imageType) {
                case DOCUMENT_FRONT:
                    frontImageData = capturedImageFilePath;
                    displayCompressedImage(capturedImageFilePath);
                    break;
                case DOCUMENT_BACK:
                    backImageData = capturedImageFilePath;
                    displayCompressedImage(capturedImageFilePath);
                    break;
                case FACE:
                    selfieImageData = capturedImageFilePath;
                    displayCompressedImage(capturedImageFilePath);
                    break;
            }
        } else {
            updateUiForError(getString(IdScannerProvider.IdScannerError.SCAN_FAILED.getErrorTitle()),
                    getString(IdScannerProvider.IdScannerError.SCAN_FAILED.getErrorMessage()));
        }

    }

    /**
     * Portrait document images are rotated to landscape, so a 1080x1920 front image goes through
     * ensureLandscape. Selfies are recognized by "selfie" in the path, and bitmaps that fail to
     * decode are left as they are.
     */
    private void displayCompressedImage(String capturedImageFilePath) {
        if (!TextUtils.isEmpty(capturedImageFilePath)) {
            Bitmap bitmap = BitmapFactory.decodeFile(capturedImageFilePath);
            Bitmap bitmapImage = bitmap;
            if (bitmap != null && !capturedImageFilePath.contains("selfie")) {
                if ((bitmap.getHeight()) > bitmap.getWidth()) {
                    bitmapImage = BitmapUtils.ensureLandscape(bitmap);
                }
            }
            setImageAndAdjustImageView(new BitmapDrawable(getResources(), bitmapImage));
        }
    }

    private void setPostCaptureState(final IdScannerProvider.ImageType imageType) {
        // The review cases in updateActions never touch the enabled flag, so without this reset a
        // capture made after an error would leave next step disabled.
        resetErrorActions();
        switch (imageType) {
            case DOCUMENT_FRONT:
                updateCurrentStateAndUi(ScanningStates.REVIEW_FRONT_IMAGE);
                break;
            case DOCUMENT_BACK:
                updateCurrentStateAndUi(ScanningStates.REVIEW_BACK_IMAGE);
                break;
            case FACE:
                updateCurrentStateAndUi(ScanningStates.REVIEW_SELFIE_IMAGE);
                break;
        }
    }

    // ==============================================================================================
    // Private Methods (UI Handling and Updates)
    // ==============================================================================================

    private void updateCurrentStateAndUi(ScanningStates state) {
        // The single place that applies a state to the screen: image holder, then texts, then
        // buttons.
        currentState = state;
        updateImageHolder();
        updateInstructionsTexts();
        updateActions();
    }

    private void updateUiForError(String errorTitle, String errorMessage) {
        // updateInstructionsTexts returns early in SCANNING_ERROR, and the two setText calls below
        // then put the error title and message in place.
        currentState = ScanningStates.SCANNING_ERROR;
        updateCurrentStateAndUi(currentState);
        scanningInstructions.setText(errorTitle);
        scanningTips.setText(errorMessage);
    }

    private void resetErrorActions() {
        // Override after error.
        actionNextStep.setEnabled(true);
        // updateActions disables next step only in its SCANNING_ERROR case, and this is the only
        // place that enables it again.
        actionDoItLater.setVisibility(View.VISIBLE);
        actionTryAgain.setVisibility(View.GONE);
    }

    private void updateInstructionsTexts() {
        String countryName = "";
        // An unknown country code yields an empty name, and the format still succeeds.
        CountryInformation selectedCountryInfo = CountryInformation.getCountryByISO(getContainerActivity(), internationalDocScanConfigDetails.getCountryCode());
        if (selectedCountryInfo != null)
            countryName = selectedCountryInfo.getName();

        String scanInstructions = "";
        String scanTips = "";
        switch (currentState) {
            case REQUEST_FRONT_IMAGE:
                // The request title takes three arguments: side, country name and document type.
                // Passports use their own side string instead of "front".
                if (selectedDocType == IdDocumentType.Passport) {
                    scanInstructions = String.format(
                            LocaleUtils.getCurrentLocale(getContainerActivity()),
                            getString(R.string.idscan_scan_help_title),
                            getString(R.string.idscan_document_side_passport),
                            countryName,
                            getDocumentTypeString());
                } else {
                    scanInstructions = String.format(
                            LocaleUtils.getCurrentLocale(getContainerActivity()),
                            getString(R.string.idscan_scan_help_title),
                            getString(R.string.idscan_document_side_front),
                            countryName,
                            getDocumentTypeString());
                }

                scanTips = getString(R.string.idscan_scan_help_subtitle);
                break;
            case REVIEW_FRONT_IMAGE:
                if (selectedDocType == IdDocumentType.Passport) {
                    scanInstructions = String.format(
                            LocaleUtils.getCurrentLocale(getContainerActivity()),
                            getString(R.string.idscan_scan_verify_title),
                            getString(R.string.idscan_document_side_passport_verify));
                } else {
                    scanInstructions = String.format(
                            LocaleUtils.getCurrentLocale(getContainerActivity()),
                            getString(R.string.idscan_scan_verify_title),
                            getString(R.string.idscan_document_side_front));
                }

                // Review texts take a single argument that names the side the user should check.
                scanTips = String.format(
                        LocaleUtils.getCurrentLocale(getContainerActivity()),
                        getString(R.string.idscan_scan_verify_subtitle),
                        getString(R.string.idscan_scan_verify_subtitle_visibleitem_front));
                break;
            case REQUEST_BACK_IMAGE:
                scanInstructions = String.format(
                        LocaleUtils.getCurrentLocale(getContainerActivity()),
                        getString(R.string.idscan_scan_help_title),
                        getString(R.string.idscan_document_side_back),
                        countryName,
                        getDocumentTypeString());
                scanTips = getString(R.string.idscan_scan_help_subtitle);
                break;
            case REVIEW_BACK_IMAGE:
                scanInstructions = String.format(
                        LocaleUtils.getCurrentLocale(getContainerActivity()),
                        getString(R.string.idscan_scan_verify_title),
                        getString(R.string.idscan_document_side_back));
                scanTips = String.format(
                        LocaleUtils.getCurrentLocale(getContainerActivity()),
                        getString(R.string.idscan_scan_verify_subtitle),
                        getString(R.string.idscan_scan_verify_subtitle_visibleitem_back));
                break;
            case REQUEST_SELFIE_IMAGE:
                scanInstructions = getString(R.string.idscan_verificationimage_help_title);
                scanTips = getString(R.string.idscan_verificationimage_help_subtitle);
                break;
            case REVIEW_SELFIE_IMAGE:
                scanInstructions = getString(R.string.idscan_verificationimage_verify_title);
                scanTips = getString(R.string.idscan_verificationimage_verify_subtitle);
                break;
            case SCANNING_ERROR:
                // The error title and message are written by updateUiForError, so this method must
                // not overwrite them.
                return;
        }
        scanningInstructions.setText(scanInstructions);
        scanningTips.setText(scanTips);
    }

    private void updateImageHolder() {

        // REVIEW states are not handled here: the captured image is drawn separately by
        // displayCompressedImage. SCANNING_ERROR clears the image.
        switch (currentState) {
            case REQUEST_FRONT_IMAGE:
                setImageAndAdjustImageView(getContainerActivity().getDrawable(R.drawable.icon_scan_front));
                break;
            case REQUEST_BACK_IMAGE:
                setImageAndAdjustImageView(getContainerActivity().getDrawable(R.drawable.icon_scan_back));
                break;
            case REQUEST_SELFIE_IMAGE:
                setImageAndAdjustImageView(getContainerActivity().getDrawable(R.drawable.icon_selfie));
                break;
            case SCANNING_ERROR:
                setImageAndAdjustImageView(null);
                break;
        }
    }

    private void setImageAndAdjustImageView(Drawable image) {
        // Reset padding to 0
        imageHolder.setPadding( 0, 0, 0, 0);

        // Calculate width of screen
        Display display = getContainerActivity().getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        float ratioPaddingOverDisplayWidth = 0.28f;
        float ratioPaddingOverCaptureRectWidth = 0.70f;

        // Calculate padding (x axis only)
        int xAxisPadding = (int) (size.x * ratioPaddingOverDisplayWidth);

        switch (currentState) {
            case REVIEW_SELFIE_IMAGE:
                // If review & selfie, make sure captures size is the same.
                xAxisPadding = (int) (xAxisPadding * ratioPaddingOverCaptureRectWidth);
                imageHolder.setPadding( xAxisPadding, 0, xAxisPadding, 0);
                break;
            case REQUEST_SELFIE_IMAGE:
                imageHolder.setPadding( xAxisPadding, 0, xAxisPadding, 0);
                break;
        }

        // Set the image
        imageHolder.setImageDrawable(image);
    }

    private void updateActions() {
        // Next step's enabled flag is changed only in the error case; resetErrorActions turns it
        // back on.
        switch (currentState) {
            case REQUEST_FRONT_IMAGE:
            case REQUEST_BACK_IMAGE:
                actionDoItLater.setVisibility(View.VISIBLE);
                actionTryAgain.setVisibility(View.GONE);
                break;
            case REQUEST_SELFIE_IMAGE:
                actionDoItLater.setVisibility(View.VISIBLE);
                actionTryAgain.setVisibility(View.GONE);
                break;
            case REVIEW_FRONT_IMAGE:
            case REVIEW_BACK_IMAGE:
            case REVIEW_SELFIE_IMAGE:
                actionDoItLater.setVisibility(View.GONE);
                actionTryAgain.setVisibility(View.VISIBLE);
                break;
            case SCANNING_ERROR:
                actionNextStep.setEnabled(false);
                actionDoItLater.setVisibility(View.GONE);
                actionTryAgain.setVisibility(View.VISIBLE);
                break;
        }
    }

    // ==============================================================================================
    // Private Methods
    // ==============================================================================================


    public void postPermissionGrantAction() {
        // Repeats the last request. captureImage must have run first so that requestedImageType is
        // set.
        idScannerProvider.captureImage(selectedDocType, requestedImageType);
    }

    private boolean shouldTakeBackImage() {
        // Only these two types have a back side; passports and any other type are treated as
        // single-sided.
        return (selectedDocType == IdDocumentType.DriversLicense || selectedDocType == IdDocumentType.IdCard);
    }

    private boolean shouldTakeSelfie() {
        // A selfie is required exactly when the caller listed the verification image attribute
        // key.
        return attrsToCollect.contains(InputAttrSpecific.IdentityDocumentVerificationImage.getAttributeKey());
    }

    private void dismissProgressDialog() {
        if (idScanningInitializingProgress != null) {
            // A dialog that is not showing is left alone and keeps its reference.
            if (idScanningInitializingProgress.isShowing()) {
                idScanningInitializingProgress.dismiss();
                idScanningInitializingProgress = null;
            }
        }
    }

    private void showErrorAlert(String title, String errorMsg) {
        // Every alert is shown by the host through the required listener.
        scanningResultsListener.showErrorMessage(title, errorMsg);
    }

    // ==============================================================================================
    // Protected Methods
    // ==============================================================================================

    protected IdScanningStep getContainerActivity() {
        // The host activity must be an IdScanningStep, or this cast throws. It returns null when
        // the fragment is detached.
        return (IdScanningStep) getActivity();
    }

    private String getDocumentTypeString() {
        // Used as the document-type argument in the request titles.
        return IdDocumentType_ExtensionKt.getDisplayString(
                internationalDocScanConfigDetails.getDocumentType(),
                getContainerActivity());
    }

    protected void getApiKeySuccess() {
        // ACCEPT_REVIEWED_IMAGES skips the document captures entirely: it resumes at the selfie
        // request when one is required and otherwise submits at once.
        switch (retryCaptureStartState) {
            case SCAN_FRONT:
                updateCurrentStateAndUi(ScanningStates.REQUEST_FRONT_IMAGE);
                break;
            case ACCEPT_REVIEWED_IMAGES:
                if (shouldTakeSelfie()) {
                    updateCurrentStateAndUi(ScanningStates.REQUEST_SELFIE_IMAGE);
                } else {
                    submitAllData();
                }
                break;
            case SCAN_BACK:
                updateCurrentStateAndUi(ScanningStates.REQUEST_BACK_IMAGE);
                break;
            case CAPTURE_SELFIE:
                updateCurrentStateAndUi(ScanningStates.REQUEST_SELFIE_IMAGE);
                break;
            default:
                updateCurrentStateAndUi(ScanningStates.REQUEST_FRONT_IMAGE);
                break;
        }
    }

    protected void getApiKeyFailure() {
        // Dismisses the initialization dialog before showing the service-unavailable alert through
        // the host.
        dismissProgressDialog();
        showErrorAlert(getString(R.string.err_service_unavailable_title), getString(R.string.err_service_unavailable_msg));
    }

    protected ApiService getApiService() {
        // Lets subclasses reach the host's API service without knowing the host type.
        return informationProvider.getApiService();
    }

    protected IdDocumentType getSelectedDocType() {
        return selectedDocType;
    }
}
