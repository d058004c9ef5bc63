/*
 * Holds a weak reference to the host activity, builds a capture SDK UI configuration from the
 * activity's string resources, and starts the SDK's root activity for a single front or back
 * document capture. initIdScanner must run before showCameraInterface, because the config bundle
 * is generated from the uiConfig it sets; the subclass constructor makes that call. When the
 * activity has been collected, both steps do nothing. The capture result returns to the host
 * activity through startActivityForResult, not through this class.
 */
package com.dravivia.idowner.idscanner;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import androidx.appcompat.app.AppCompatActivity;

import com.dravivia.android.capturesdk.CaptureSdkConfigBundleGenerator;
import com.dravivia.android.capturesdk.CaptureSdkRootActivity;
import com.dravivia.android.capturesdk.CaptureSdkUiConfiguration;
import com.dravivia.assuresdk.basesdk.EvidentError;
import com.dravivia.assuresdk.basesdk.api.model.IdDocumentType;
import com.dravivia.idowner.R;

import java.lang.ref.WeakReference;

/**
 * Scanner provider that captures document images by launching the capture SDK activity.
 */
public class DraviViaScannerProvider extends IdScannerProvider {

    private static final String TAG = "DraviViaScannerProvide";


    // ****************************************************************************
    // ************************    [ Fields ]    **********************************
    // ****************************************************************************

    private CaptureSdkUiConfiguration uiConfig;
    /**
     * Weak, so the provider does not keep a finished activity alive; each method re-reads it and
     * skips its work when get() returns null. Package-private so subclasses read the same
     * reference.
     */
    WeakReference<AppCompatActivity> activityWeakReference;


    // ****************************************************************************
    // *******************    [ CONSTRUCTOR : pkg.private ]    *******************
    // ****************************************************************************

    DraviViaScannerProvider(final AppCompatActivity activity) {
        activityWeakReference = new WeakReference<>(activity);
    }


    // ****************************************************************************
    // *******************    [ INNER FUNCTIONS : pkg.private ]    *****************
    // ****************************************************************************

    void initIdScanner() {
        final Activity containingActivity = activityWeakReference.get();
        if (containingActivity != null) {
            // Built only while the activity is alive; otherwise uiConfig keeps its previous value.
            // The SDK constructor's parameters are positional, so reordering these strings would
            // change which text the SDK shows in each case.
            uiConfig = new CaptureSdkUiConfiguration(
                    containingActivity.getString(R.string.capture_error_title),
                    containingActivity.getString(R.string.capture_error_message_api),
                    containingActivity.getString(R.string.capture_error_message_capture),
                    containingActivity.getString(R.string.capture_error_message_configuration),
                    containingActivity.getString(R.string.capture_error_message_preview),
                    containingActivity.getString(R.string.capture_error_message_permission),
                    "#aaffffff",
                    containingActivity.getString(R.string.capture_action_capture_disabled_initial),
                    "#2AB698",
                    containingActivity.getString(R.string.capture_action_capture_enabled),
                    "#f65b48",
                    containingActivity.getString(R.string.capture_action_capture_disabled_error),
                    containingActivity.getString(R.string.capture_action_selectroi_help_android),
                    containingActivity.getString(R.string.common_done)

            );
        }
    }

    void showCameraInterface(final IdDocumentType documentType, final ImageType imageType) {
        Log.e(TAG, "showCameraInterface");

        final Activity containingActivity = activityWeakReference.get();
        if (containingActivity != null) {
            // Any image type other than DOCUMENT_FRONT, FACE included, selects the Back side.
            final IdDocumentType.DocumentSide side = ((imageType == ImageType.DOCUMENT_FRONT) ?
                    IdDocumentType.DocumentSide.Front :
                    IdDocumentType.DocumentSide.Back);
            try {
                // The generator throws ParameterError when it rejects its inputs; the catch only
                // prints the trace, so no activity starts and the caller gets no signal.
                final Bundle config = CaptureSdkConfigBundleGenerator.generateBundleForSingleCapture(documentType, side, uiConfig);
                final Intent intent = new Intent(containingActivity, CaptureSdkRootActivity.class);
                intent.putExtras(config);
                // The capture result goes to the host activity's onActivityResult under request
                // code 836, so the host must check that code to pick it up.
                containingActivity.startActivityForResult(intent, 836);

            } catch (EvidentError.ParameterError parameterError) {
                parameterError.printStackTrace();
            }
        }
    }

    /**
     * Only logs and starts no capture; the subclass overrides this to route each image type to a
     * camera interface.
     */
    @Override
    public void captureImage(final IdDocumentType expectedDocumentType, final ImageType imageType) {
        Log.e(TAG, "captureImage");
    }

    /**
     * Holds nothing to release; subclasses call super.cleanup() before their own cleanup.
     */
    @Override
    public void cleanup() {
    }

    @Override
    public void setImplementationBasedDocumentType(final IdDocumentType documentType) {
    }

}
