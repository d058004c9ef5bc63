/*
 * Acts as a process-wide singleton that holds license state, camera display settings and listener
 * references, and routes an identity-card capture and processing workflow through them. A
 * getInstance overload stores the host activity and, when it is given new credentials, starts an
 * asynchronous license or subscription check whose handler fills licenseDetails. The camera,
 * facial and PDF417 screens are launched only after canProcessCard accepts those details. Capture
 * screens report back through the internal cropping and PDF417 listeners, which forward to the
 * client's listeners, while callProcessImageServices or its connect variant posts the images and
 * hands the parsed result to the web service listeners. Task progress is kept in the AppContext
 * task states, and optional location tracking feeds geocoded device address fields into per-card
 * location checks.
 */
package com.norrilin.mobilesdk;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Align;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.nfc.NfcAdapter;
import android.nfc.Tag;
import android.nfc.tech.IsoDep;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import androidx.core.content.ContextCompat;

import com.norrilin.mobilesdk.detect.Camera2CardDetectManual;
import com.norrilin.mobilesdk.detect.Camera2FacialRecognitionManual;
import com.norrilin.mobilesdk.detect.FinalDescriptor;
import com.norrilin.mobilesdk.detect.InitialDescriptor;
import com.norrilin.mobilesdk.detect.PDF417.CameraPDF417;
import com.norrilin.mobilesdk.task.NdefReaderTask;
import com.norrilin.mobilesdk.util.HttpDeleteInstanceConnectRequest;
import com.norrilin.mobilesdk.util.HttpProcessImageConnectRequestTask;
import com.norrilin.mobilesdk.util.HttpProcessImageRequestTask;
import com.norrilin.mobilesdk.util.HttpValidateConnectSubscriptionRequestTask;
import com.norrilin.mobilesdk.util.HttpValidateLicenseRequestTask;
import com.norrilin.mobilesdk.util.NetworkListener;
import com.norrilin.mobilesdk.util.Utils;
import com.microblink.recognizers.blinkbarcode.pdf417.Pdf417RecognizerSettings;
import com.microblink.recognizers.settings.RecognizerSettings;

import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements LocationListener so that the singleton itself receives the location fixes registered
 * in startLocationUpdates and removed again in cleanup.
 */
public class NorrilinAndroidMobileSDKController implements LocationListener {
    private static final String logTag = NorrilinAndroidMobileSDKController.class.getName();

    /**
     * The only instance. Every static getInstance overload that takes an activity creates it
     * lazily, and cleanup sets it back to null, after which the no-argument getInstance returns
     * null.
     */
    private static NorrilinAndroidMobileSDKController instance;

    /**
     * Compared with the intent type in readNFCTag; NDEF intents are read only when their type
     * equals this value.
     */
    public final String MIME_TEXT_PLAIN = "text/plain";

    /**
     * Last key sent for validation. New keys are compared against it, trimmed and ignoring case,
     * so that the same key is not validated twice.
     */
    private String licenseKey = "";
    /**
     * Set true once any validation response arrives with a success code, and never reset by this
     * class. This lets canProcessCard tell "never validated" apart from "validated but rejected".
     */
    private boolean sdkValidated = false;
    private String assureIdUsername="";
    private String assureIdPassword="";
    private String assureIdSubscriptionId="";
    /**
     * True once the credential overload of getInstance accepts new credentials; canProcessCard
     * then reports credential errors instead of license-key errors.
     */
    private boolean assureIdWs =false;
    /**
     * Host or base URL used to build request URLs. Each request method substitutes its own default
     * when this is null.
     */
    private String cloudUrl = "webservices.example";
    /**
     * Shared between request and response: the result handlers read this field when the response
     * arrives, so a new call that changes it before an earlier response returns changes how that
     * earlier response is parsed.
     */
    private int cardType = 0;
    private boolean isBackSide = false;
    private boolean canShowBrackets = false;
    /**
     * Host activity from the latest getInstance call. It is used for the PDF417 intent, the
     * network check, geocoding, and posting onCardImageCaptured to the UI thread.
     */
    private Activity context;
    private Activity cameraActivity;
    private WebServiceListener webServiceListener=null;
    private ConnectWebserviceListener connectWebServiceListener=null;
    private CardCroppingListener cardCroppingListener=null;
    private NorrilinErrorListener norrilinErrorListener = null;
    /**
     * Holds the quoted NA marker until onPDF417Finish stores a result type. validateResponseCodes
     * skips the state codes only when this differs from the marker and the region is 0 or 1.
     */
    private String pdf417Result = "\"NA\"";
    /**
     * Set from the PDF417 result callback. The pause, resume and finish methods dereference it, so
     * they need a result to have arrived first.
     */
    private CameraPDF417 barcodeCamera = null;
    private FacialRecognitionListener facialListener = null;
    /**
     * Filled by the validation handlers and cleared to null at the start of each handling, so it
     * is null after any failed validation.
     */
    private LicenseDetails licenseDetails;
    private boolean gpsEnabled = false;
    private boolean locationAuthEnabled = false;
    private boolean locationListening = false;
    private boolean networkEnabled = false;
    private LocationManager locationManager;
    private Location lastLocation;
    private double lastLatitude;
    private double lastLongitude;
    private boolean locationUpdatesActive = false;
    private Geocoder geocoder;
    private Address deviceAddress;
    private final long pollIntervalMillis = 1000;
    private final long locationIntervalMillis = 300000; // 5 minutes.

    private NorrilinTagReadingListener tagReadingListener = null;
    private NfcAdapter nfcAdapter = null;
    private Activity nfcActivity = null;

    /**
     * Default of 20 seconds; setFacialRecognitionTimeoutInSeconds ignores values below 5.
     */
    private int facialTimeoutSeconds = 20;
    private boolean showFacialTimeoutErrorDialog = true;

    /**
     * Pairs an error code with its message for the norrilinErrorListener callbacks. In the connect
     * handler a code of 200 stands for no error.
     */
    private static class CodeMessageValue{
        public String message="";
        public int code=0;
        public CodeMessageValue(){}

        public CodeMessageValue(String message, int code) {
            this.message = message;
            this.code = code;
        }
    }

    /**
     * Goes through the static instance field, so it needs the singleton to exist and not to have
     * been cleared by cleanup.
     */
    public void setFacialListener(FacialRecognitionListener facialListener) {
        this.instance.facialListener = facialListener;
    }

    public FacialRecognitionListener getFacialListener() {

        return this.instance.facialListener;
    }

    /**
     * False until a validation succeeds, because licenseDetails is null before then and after any
     * failed validation.
     */
    public boolean isAssureIDAllowed() {
        if (licenseDetails != null) {
            return licenseDetails.isAssureIDAllowed();
        }
        return false;
    }

    public void setPdf417BarcodeImageDrawable(Drawable drawable) {
        // Handed to the PDF417 camera through the first drawable slot of Utils when that camera is
        // opened.
        pdf417ImageDrawable = drawable;
    }
    private Drawable pdf417ImageDrawable;

    private Drawable flashlightOnDrawable;
    private Drawable flashlightOffDrawable;

    public void setFlashlightImageDrawable(Drawable flashlightOnDrawable, Drawable flashlightOffDrawable) {
        // Both drawables are handed to every camera screen through the second and third drawable
        // slots of Utils at launch time.
        this.flashlightOnDrawable = flashlightOnDrawable;
        this.flashlightOffDrawable = flashlightOffDrawable;
    }

    /**
     * creates the singleton
     *
     * @return - singleton instance of class
     */
    synchronized public static NorrilinAndroidMobileSDKController getInstance(Activity context, String cloudURL_value,
            String licenseKey) {
        // Creates the singleton on first use; later calls reuse it and only replace the host
        // activity and the cloud URL.
        if (instance == null) {
            instance = new NorrilinAndroidMobileSDKController();
        }
        instance.setContext(context);
        // Overwrites the URL unconditionally, even with null; the request methods then fall back
        // to their defaults.
        instance.cloudUrl = cloudURL_value;
        // Validation starts only for a non-blank key that differs, trimmed and ignoring case, from
        // the stored one. With "ABC" stored, " abc " trims to "abc", matches, and is skipped; the
        // listener then gets a copy of the current details instead.
        if (licenseKey != null && !licenseKey.trim().equalsIgnoreCase("")
                && !licenseKey.trim().equalsIgnoreCase(instance.licenseKey)) {
            instance.licenseKey = licenseKey;
            instance.callValidateLicenseKeyService(licenseKey);
        } else if (instance.webServiceListener != null) {
            // No new license key to validate. Notify listener with the current details
            instance.webServiceListener.validateLicenseKeyCompleted(LicenseDetails.Factory.copy(instance.licenseDetails));
        }
        return instance;
    }

    /**
     * creates the singleton
     *
     * @return - singleton instance of class
     */
    synchronized public static NorrilinAndroidMobileSDKController getInstance(Activity context, String licenseKey) {

        // Same flow as the three-argument overload, but it keeps the current cloudUrl.
        if (instance == null) {
            instance = new NorrilinAndroidMobileSDKController();
        }
        instance.setContext(context);
        if (licenseKey != null && !licenseKey.trim().equalsIgnoreCase("")
                && !licenseKey.trim().equalsIgnoreCase(instance.licenseKey)) {
            instance.licenseKey = licenseKey;
            instance.callValidateLicenseKeyService(licenseKey);
        } else if (instance.webServiceListener != null) {
            // No new license key to validate. Notify listener with the current details
            instance.webServiceListener.validateLicenseKeyCompleted(LicenseDetails.Factory.copy(instance.licenseDetails));
        }
        return instance;
    }

    synchronized public static NorrilinAndroidMobileSDKController getInstance(Activity context,
            String assureIDUsername, String assureIDPassword,String assureIDSubscriptionUID, String cloudURL_value){

        if (instance == null) {
            instance = new NorrilinAndroidMobileSDKController();
        }
        instance.setContext(context);

        // Validation is skipped if the username or password is missing or unchanged, or if the URL
        // is blank. Because the conditions are joined with OR, a new password with the same
        // username is also skipped and only the listener is notified.
        if(assureIDUsername==null|| assureIDUsername.trim().equalsIgnoreCase("") || assureIDUsername.trim().equalsIgnoreCase(instance.assureIdUsername)
                || assureIDPassword==null|| assureIDPassword.trim().equalsIgnoreCase("")|| assureIDPassword.trim().equalsIgnoreCase(instance.assureIdPassword)
                || cloudURL_value==null|| cloudURL_value.trim().equalsIgnoreCase("")) {
            // No new credentials to validate. Notify listener with the current details
            if (instance.webServiceListener != null) {
                instance.webServiceListener.validateLicenseKeyCompleted(LicenseDetails.Factory.copy(instance.licenseDetails));
            }
        } else {
            // New credentials, subscription id and URL are stored before validation, so the
            // subscription handler and later connect requests read them from the instance.
            instance.assureIdPassword = assureIDPassword;
            instance.assureIdUsername = assureIDUsername;
            instance.assureIdSubscriptionId = assureIDSubscriptionUID;
            instance.cloudUrl = cloudURL_value;
            // Marks credential mode; canProcessCard then uses the credential error message.
            instance.assureIdWs = true;
            instance.startSubscriptionValidation(assureIDUsername,assureIDPassword,assureIDSubscriptionUID);
        }
        return instance;

    }

    synchronized public boolean isAssureIDWS(){
        // Reads the static instance's flag, which becomes true only after new credentials passed
        // the checks in the credential overload.
        return (instance.assureIdWs);
    }


    /**
     * creates the singleton
     *
     * @return - singleton instance of class
     */
    synchronized public static NorrilinAndroidMobileSDKController getInstance(Activity context) {

        if (instance == null) {
            instance = new NorrilinAndroidMobileSDKController();
        }
        instance.setContext(context);
        return instance;
    }

    /**
     * creates the singleton
     *
     * @return - singleton instance of class
     */
    synchronized public static NorrilinAndroidMobileSDKController getInstance() {
        // Returns null before any other overload has run, or after cleanup.
        return instance;
    }

    synchronized public static NorrilinAndroidMobileSDKController getInstanceAndShowCameraInterface(Activity context,
            String licenseKey, Activity cameraActivity, int cardType,int region, boolean isBackSide ) {

        if (instance == null) {
            instance = new NorrilinAndroidMobileSDKController();
        }
        instance.setContext(context);
        // Unlike the other overloads, an unchanged key does not notify the web service listener
        // here.
        if (licenseKey != null && !licenseKey.trim().equalsIgnoreCase("")
                && !licenseKey.trim().equalsIgnoreCase(instance.licenseKey)) {
            instance.licenseKey = licenseKey;
            instance.callValidateLicenseKeyService(licenseKey);
        }

        instance.region = region;
        instance.cardType = cardType;
        instance.cameraActivity = cameraActivity;
        instance.isBackSide = isBackSide;
        // The camera is not opened here. The validation handlers open it through
        // showCameraInterface after a successful response, so if the key was unchanged and no
        // validation runs, the camera waits for a later validation.
        instance.pendingCameraShow = true;
        return instance;

    }

    /**
     * Consumed and cleared by whichever validation handler succeeds first.
     */
    private boolean pendingCameraShow = false;

    public static Context getSdkContext() {
        // Returns null when the singleton is gone or has no activity, so callers must check the
        // result.
        if (instance != null && instance.getContext() != null) {
            return instance.getContext();
        }
        return null;
    }

    synchronized public static void cleanup() {
        if(instance!=null) {
            instance.context = null;
            instance.cameraActivity = null;
            // Location updates are removed before the manager is dropped, because the instance
            // itself is the registered listener.
            if(instance.locationManager != null) {
                instance.locationManager.removeUpdates(instance);
                instance.locationManager = null;
            }
            instance.norrilinErrorListener = null;
            instance.tagReadingListener = null;
            instance.nfcAdapter = null;
            instance.nfcActivity = null;
            instance.webServiceListener = null;
            instance.connectWebServiceListener = null;
            instance.cardCroppingListener = null;
            instance.norrilinErrorListener = null;
            instance.barcodeCamera = null;
            instance.facialListener = null;
            // After this, getInstance() returns null, and the next getInstance with an activity
            // builds a fresh object with default settings and no license details.
            instance = null;
            Log.d(logTag, "cleanup");
        }
        // Runs even when no instance exists, so the shared camera is released on every call.
        AppContext.getInstance().releaseCamera();
    }

    /**
     * If set, the SDK will use the cloudURL when communicating with the server.
     * 
     * @param cloudUrl_value
     */
    public void setCloudUrl(String cloudUrl_value) {

        this.cloudUrl = cloudUrl_value;
    }

    private boolean showStatusBar = false;
    private boolean showActionBar = false;
    private boolean showWatermark = true;
    private boolean showInitialMessage = false;
    private boolean stopCaptureOnInitialMessage = false;

    /* Optional Setters */
    /**
     * * Optional - in case you need to show the status bar on top of the camera
     * interface. * If not used the the SDK will be default hide the status bar *
     *
     * @param booleanValue (Boolean)
     */
    public void setShowStatusBar(boolean booleanValue) {
        showStatusBar = booleanValue;
    }

    /**
     * * Optional - in case you need to show the action bar on top of the camera
     * interface. * If not used the the SDK will be default hide the action bar *
     *
     * @param booleanValue (Boolean)
     */
    public void setShowActionBar(boolean booleanValue) {
        showActionBar = booleanValue;
    }

    /**
     * * Optional - in case you need to hide the watermark on top of the camera
     * interface. * If not used the SDK will show the watermark by default *
     *
     * @param booleanValue (Boolean)
     */
    public void setShowWatermark(boolean booleanValue) {
        showWatermark = booleanValue;
    }

    /**
     * * Optional - in case you need to show default message on top of the camera * If not used the the SDK will be default hide the message *
     *
     * @param booleanValue (Boolean)
     */
    public void setShowInitialMessage(boolean booleanValue) {
        showInitialMessage = booleanValue;
        // Pairs with setShowInitialMessageAndStopCapture: whichever of the two was called last
        // decides the stopScanning extra of the PDF417 camera.
        stopCaptureOnInitialMessage = false;
    }

    /**
     * * Optional - in case you need to show default message on top of the camera * If not used the the SDK will be default hide the message * If used then the SDK will stop further capture of barcodes *
     *
     * @param booleanValue (Boolean)
     */
    public void setShowInitialMessageAndStopCapture(boolean booleanValue) {
        showInitialMessage = booleanValue;
        stopCaptureOnInitialMessage = true;
    }

    /**
     * Optional - in case you want to show a watermark on top of the camera, example :
     * "Powered by 'Company Name'".
     * 
     * @param watermarkString_value  (String)
     * @param marginLeft_value       (int)
     * @param marginTop_value        (int)
     * @param marginRight_value      (int)
     * @param marginBottom_value     (int)
     * 
     */
    private String watermarkText = "Powered By Example";

    public void setWatermarkText(String watermarkString_value, int marginLeft_value, int marginTop_value,
            int marginRight_value, int marginBottom_value) {

        watermarkText = watermarkString_value;
        watermarkMarginLeft = marginLeft_value;
        watermarkMarginTop = marginTop_value;
        watermarkMarginRight = marginRight_value;
        watermarkMarginBottom = marginBottom_value;
        // Setting the text also forces showWatermark to true, overriding an earlier
        // setShowWatermark(false).
        showWatermark = true;
    };

    private String instructionText = "Blink";
    private String subInstructionText = "Analyzing";
    private Paint instructionPaint = null;
    private Paint subInstructionPaint = null;

    /**
     * Optional - in case you want to show a instructions on the initial camera view.
     *
     * @param instructionText_value  (String)
     * @param marginLeft_value       (int)
     * @param marginTop_value        (int)
     * @param instructionPaint       paint object for instruction text
     *              
     */
    public void setInstructionText(String instructionText_value, int marginLeft_value, int marginTop_value, Paint instructionPaint) {

        instructionText = instructionText_value;
        instructionMarginLeft = marginLeft_value;
        instructionMarginTop = marginTop_value;
        // A null paint gets a default: anti-aliased, dithered, white, bold, text size 50 and
        // centered alignment.
        if (instructionPaint == null) {
            Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.DITHER_FLAG);
            Typeface boldFont = Typeface.create(paint.getTypeface(), Typeface.BOLD);
            paint.setColor(Color.WHITE);
            paint.setTextSize(50);
            paint.setTextAlign(Align.CENTER);
            paint.setTypeface(boldFont);
            this.instructionPaint = paint;
        } else
            this.instructionPaint = instructionPaint;
    }

    /**
     * Optional - in case you want to show a instructions on the initial camera view.
     *
     * @param subInstructionText_value  (String)
     * @param marginLeft_value       (int)
     * @param marginTop_value        (int)
     * @param subInstructionPaint paint object for instruction text
     *
     */
    public void setSubInstructionText(String subInstructionText_value, int marginLeft_value, int marginTop_value, Paint subInstructionPaint) {

        subInstructionText = subInstructionText_value;
        subInstructionMarginLeft = marginLeft_value;
        subInstructionMarginTop = marginTop_value;
        // A null paint gets the same default as the instruction paint, but with text size 30.
        if (subInstructionPaint == null) {
            Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.DITHER_FLAG);
            Typeface boldFont = Typeface.create(paint.getTypeface(), Typeface.BOLD);
            paint.setColor(Color.WHITE);
            paint.setTextSize(30);
            paint.setTextAlign(Align.CENTER);
            paint.setTypeface(boldFont);
            this.subInstructionPaint = paint;
        } else
            this.subInstructionPaint = subInstructionPaint;
    }

    private boolean flashlightEnabled = false;

    /**
     * Optional - in case you want to show a flashlight icon on top of the camera
     * 
     * @param enabled_value (Boolean)
     * 
     */
    public void setFlashlight(boolean enabled_value) {
        flashlightEnabled = enabled_value;
    }

    /**
     * Optional - come with four margins using for drawing flashlight on
     * top of the camera at that point;
     * 
     * @param marginleft_value   (int)
     * @param marginTop_value    (int)
     * @param marginRight_value  (int)
     * @param marginBottom_value (int)
     * 
     */
    public void setFlashlight(int marginleft_value, int marginTop_value, int marginRight_value, int marginBottom_value) {

        flashlightMarginLeft = marginleft_value;
        flashlightMarginTop = marginTop_value;
        flashlightMarginRight = marginRight_value;
        flashlightMarginBottom = marginBottom_value;
        // Setting the margins also turns the flashlight on.
        flashlightEnabled = true;
    }

    private boolean cropBarcode = false;

    /**
     * Optional - in case you want to crop the back of the card to contain just the
     * barcode
     * 
     * @param enabled_value (Boolean)
     * 
     */
    public void setCropBarcode(boolean enabled_value) {
        // Sent to the PDF417 camera as the canCropBarcode extra.
        cropBarcode = enabled_value;
    }

    private boolean captureOriginalImage = false;

    /**
     * Optional - in case you want to capture orginal image instead of captured image
     * 
     * @param enabled_value (Boolean)
     * 
     */
    public void setCaptureOriginalCapture(boolean enabled_value) {

        captureOriginalImage = enabled_value;
    }

    public boolean canCaptureOriginalImage() {
        return captureOriginalImage;
    }

    private boolean cropBarcodeOnCancel = false;

    /**
     * Optional - whether the barcode camera crops the barcode when scanning is cancelled.
     * 
     * @param enabled_value (Boolean)
     */
    public void setCropBarcodeOnCancel(boolean enabled_value) {
        // Sent to the PDF417 camera as the canCropBarcodeOnCancel extra.
        cropBarcodeOnCancel = enabled_value;
    }

    /**
     * This call is needed in order to use the card processing functionality.
     * 
     * @param licenseKey_value
     */
    public void setLicensekey(String licenseKey_value) {

        // Blank or null keys are ignored and keep the current validation state.
        if (licenseKey_value == null || licenseKey_value.trim().equalsIgnoreCase(""))
            return;

        // Compares through the static instance, so the singleton must exist. A key equal to the
        // stored one, trimmed and ignoring case, does not trigger validation again.
        if (licenseKey_value.trim().equalsIgnoreCase(instance.licenseKey))
            return;

        this.licenseKey = licenseKey_value;
        callValidateLicenseKeyService(licenseKey_value);
    }

    /**
     * Optional - in case you want to get client *WebServiceListener* for the
     * *validateLicenseKey* and *callImageProcess* callback.
     * 
     * @param webServiceListener_value (WebServiceListener)
     * 
     */
    public void setWebServiceListener(WebServiceListener webServiceListener_value) {

        webServiceListener = webServiceListener_value;
    }

    /**
     * Optional - in case you want to get client *ConnectWebserviceListener* for the
     * connect image processing and instance deletion callbacks.
     * 
     * @param webServiceListener_value (ConnectWebserviceListener)
     * 
     */
    public void setConnectWebServiceListener(ConnectWebserviceListener webServiceListener_value) {
        connectWebServiceListener = webServiceListener_value;

    }

    /**
     * Optional - in case you want to show brackets and instructions on camera
     * interface in tablets.
     * 
     * @param canShowBrackets_value (Boolean)
     */
    public void setCanShowBracketsOnTablet(boolean canShowBrackets_value) {
        // Sent only to the manual card camera, as the canShowBrackets extra.
        canShowBrackets = canShowBrackets_value;
    }

    private int displayWidth = 0;
    private int displayHeight = 0;

    public void setWidth(int width_value) {
        displayWidth = width_value;
    };

    public CardCroppingListener getCardCroppingListener() {
        // Returns the internal forwarder, not the client listener. Capture screens can therefore
        // call it even when no client listener is set, because each forwarding method checks for
        // one first.
        return internalCroppingListener;
    }

    public NorrilinErrorListener getNorrilinErrorListener() {
        return norrilinErrorListener;
    }

    public void setCardCroppingListener(CardCroppingListener cardCroppingListener_value) {
        this.cardCroppingListener = cardCroppingListener_value;
    }

    public void setNorrilinErrorListener(NorrilinErrorListener norrilinErrorListener_value) {
        this.norrilinErrorListener = norrilinErrorListener_value;
    }

    /**
     * Returns our barcodeListener
     * 
     * @return
     */
    public PDF417Listener getPDF417Listener() {
        return pdf417Listener;
    }

    public Context getBarcodeCameraContext() {
        // The barcode camera is the returned Context; it is null until a PDF417 result has arrived
        // and again after finishScanningBarcodeCamera.
        return barcodeCamera;
    }

    /**
     * Pause PDF417 scanning
     */
    public void pauseScanningBarcodeCamera() {
        // Needs barcodeCamera to have been set by an earlier onPdf417Result.
        barcodeCamera.pauseScanning();
    }

    /**
     * Resume PDF417 scanning
     */
    public void resumeScanningBarcodeCamera() {
        barcodeCamera.resumeScanning();
    }

    /**
     * Finishes barcode camera
     */
    public void finishScanningBarcodeCamera() {
        barcodeCamera.finish();
        // The reference is dropped after finishing, so a later pause or resume needs a new barcode
        // result first.
        barcodeCamera = null;
    }

    public TaskState getValidationState() {
        // Returns the capture state, which the license and subscription validation calls set to
        // RUNNING and their handlers set to FINISHED.
        return AppContext.getInstance().getCaptureState();
    }

    public TaskState getActivationState() {
        // Returns the crop state; within this class only reinitTaskStates changes it.
        return AppContext.getInstance().getCropState();
    }

    public TaskState getCroppingState() {
        // Returns the barcode state, which is set to RUNNING when the manual card camera or the
        // facial camera is launched.
        return AppContext.getInstance().getBarcodeState();
    }

    public TaskState getCardProcessingState() {
        // Returns the auth state, which the process and delete calls set to RUNNING and the
        // process result handlers set to FINISHED.
        return AppContext.getInstance().getAuthState();
    }

    public synchronized void reinitTaskStates() {
        // Puts all four states back to NEVER_STARTED. The RUNNING checks elsewhere only log, so
        // calling this is not needed to allow a new call.
        AppContext.getInstance().setCaptureState(TaskState.NEVER_STARTED);
        AppContext.getInstance().setCropState(TaskState.NEVER_STARTED);
        AppContext.getInstance().setBarcodeState(TaskState.NEVER_STARTED);
        AppContext.getInstance().setAuthState(TaskState.NEVER_STARTED);
    }

    /* Set initial message description with message string index */
    public void setInitialMessageDescriptor(Integer messageStringIndex_value) {
        // Replaces the descriptor on each call. The color variant writes to a separate map, so
        // both forms can be set at once.
        initialDescriptor = new InitialDescriptor();
        initialDescriptor.setIndex(messageStringIndex_value);
    }

    /* Set initial message description with color components */
    public void setInitialMessageDescriptor(String message_value, int r_value, int g_value, int b_value,int a_value) {
        // Repeated calls overwrite the same five keys; getInitialMessage returns this map itself.
        this.initialMessageMap.put("initialMessage", message_value);
        this.initialMessageMap.put("backgroundColorRed", r_value);
        this.initialMessageMap.put("backgroundColorGreen", g_value);
        this.initialMessageMap.put("backgroundColorBlue", b_value);
        this.initialMessageMap.put("backgroundColorAlpha", a_value);
    }

    /* Set final message description with message string index */
    public void setFinalMessageDescriptor(Integer messageStringIndex_value) {
        finalDescriptor = new FinalDescriptor();
        finalDescriptor.setIndex(messageStringIndex_value);
    }

    /* Set final message description with color components */
    public void setFinalMessageDescriptor(String message_value, int r_value, int g_value, int b_value,int a_value) {
        // Same five-key layout as the initial message map, under a "finalMessage" text key.
        this.finalMessageMap.put("finalMessage", message_value);
        this.finalMessageMap.put("backgroundColorRed", r_value);
        this.finalMessageMap.put("backgroundColorGreen", g_value);
        this.finalMessageMap.put("backgroundColorBlue", b_value);
        this.finalMessageMap.put("backgroundColorAlpha", a_value);
    }

    private int lastCardIndex = -1;
    private int lastSide = -1;
    private InitialDescriptor initialDescriptor = null;
    private FinalDescriptor finalDescriptor = null;
    private Map<String, Object> initialMessageMap = new HashMap<String, Object>();
    private Map<String, Object> finalMessageMap = new HashMap<String, Object>();

    public InitialDescriptor getInitialDescriptor() {
        return initialDescriptor;
    }

    public Map getInitialMessage() {
        // Returns the map itself, so callers see later updates and can change its contents.
        return initialMessageMap;
    }

    public FinalDescriptor getFinalDescriptor() {
        return finalDescriptor;
    }

    public Map getFinalMessage() {
        return finalMessageMap;
    }

    /**
     * ReturnsTrue is SDK is properly activated and validated, and false otherwise
     * 
     * @return
     */
    synchronized public boolean isSDKValidated() {
        // True after the first successful validation response. A later failure does not clear it,
        // so on its own it does not mean the license is currently usable.
        return sdkValidated;
    }

    /**
     * 
     * Calls processImage services
     * 
     * @param frontImage         is front of the card
     * @param backImage          is back of the card
     * @param barcodeString      is the barcodeString string in case of Driver's
     *                           License card.
     * @param activity           is the context of the application
     * @param ProcessImageRequestOptions is an object for Process image request options
     */
    synchronized public void callProcessImageServices(final Bitmap frontImage, final Bitmap backImage,
            final String barcodeString, final Activity activity, ProcessImageRequestOptions ProcessImageRequestOptions) {
        // Card type 3 needs both images. Without one, the listener gets a FacialData with no
        // match, no confidence rating and a liveness flag taken from AppContext.isBusy, and no
        // request is sent.
        if(ProcessImageRequestOptions.norrilinCardType == 3 && (frontImage==null||backImage==null)){
            FacialData facialData = new FacialData();
            facialData.facialMatch = false;
            facialData.faceLivelinessDetection = AppContext.getInstance().isBusy();
            facialData.facialMatchConfidenceRating = null;
            webServiceListener.processImageServiceCompleted(facialData);
            return;
        }

        // A request already in progress is only logged; the new one proceeds, and each handler
        // later sets the state to FINISHED.
        if (TaskState.RUNNING.equals(AppContext.getInstance().getAuthState())) {
            Utils.log("Alert", "You already have a processing call in progress.");
        }
        AppContext.getInstance().setAuthState(TaskState.RUNNING);

        // The card type is taken from the request options
        boolean isSingle =false;
        // Stored on the instance because handleProcessImageResult reads cardType when the response
        // arrives.
        cardType = ProcessImageRequestOptions.norrilinCardType;
        String urlString ="";

        if(cloudUrl==null){
            cloudUrl = "webservices.example";
        }

        CodeMessageValue cmv = new CodeMessageValue("",200);
        // A missing front image is reported as code 2, but the request is still built and sent.
        if(frontImage==null){
            cmv.code = 2;
            cmv.message = "Failed to process card because a front image was not provided.";
            if (norrilinErrorListener != null) {
                norrilinErrorListener.didFailWithError(cmv.code, cmv.message);
            }
        }
        // Each card type selects an endpoint and appends the option values as slash-separated path
        // segments, in a fixed order per endpoint.
        switch (cardType){
            case 0 : {
                // Region is updated only for driver licenses; other types keep the region of an
                // earlier call.
                region = ProcessImageRequestOptions.iRegion;
                // A front image with no back image and a null barcode string selects the
                // single-sided endpoint, and the task gets singleSided as true.
                if ( frontImage!=null && backImage==null && barcodeString == null) {
                    isSingle = true;
                    urlString = "https://" + cloudUrl + "/CSSNService/CardProcessor/ProcessDriversLicense/" +
                            ProcessImageRequestOptions.iRegion+"/"+ ProcessImageRequestOptions.autoDetectState+"/"+ProcessImageRequestOptions.stateID
                            +"/"+ProcessImageRequestOptions.faceDetec
                            +"/"+ ProcessImageRequestOptions.signDetec+"/"+ ProcessImageRequestOptions.reformatImage
                            +"/"+ProcessImageRequestOptions.reformatImageColor
                            +"/"+ ProcessImageRequestOptions.DPI+"/"+ ProcessImageRequestOptions.cropImage
                            +"/"+ ProcessImageRequestOptions.getImageSource()+"/true"
                            +"/"+ ProcessImageRequestOptions.logTransaction+"/"+ ProcessImageRequestOptions.imageSettings;

                } else if (frontImage!=null && backImage!=null && (barcodeString==null || barcodeString.length()<=2)){
                    // Both images with no barcode string, or one of at most two characters, select
                    // the duplex endpoint. For example, a back image with barcode "" goes here,
                    // while a longer barcode string, or a front image with any barcode string,
                    // falls through to the ProcessDLDuplexBS endpoint.
                    urlString = "https://" + cloudUrl + "/CSSNService/CardProcessor/ProcessDLDuplex/" + ProcessImageRequestOptions.iRegion + "/"+
                            ProcessImageRequestOptions.autoDetectState+"/"+ProcessImageRequestOptions.stateID
                            +"/"+ ProcessImageRequestOptions.faceDetec+"/" + ProcessImageRequestOptions.signDetec +
                            "/" + ProcessImageRequestOptions.reformatImage + "/"+ ProcessImageRequestOptions.reformatImageColor +
                            "/" +ProcessImageRequestOptions.DPI + "/"+ ProcessImageRequestOptions.getImageSource()+"/"+ ProcessImageRequestOptions.cropImage
                            +"/true/" + ProcessImageRequestOptions.logTransaction ;
                } else {
                    urlString = "https://" + cloudUrl + "/CSSNService/CardProcessor/ProcessDLDuplexBS/" + ProcessImageRequestOptions.iRegion + "/"+
                            ProcessImageRequestOptions.autoDetectState+"/"+ProcessImageRequestOptions.stateID
                            +"/"+ ProcessImageRequestOptions.faceDetec+"/" + ProcessImageRequestOptions.signDetec +
                            "/" + ProcessImageRequestOptions.reformatImage + "/"+ ProcessImageRequestOptions.reformatImageColor +
                            "/" +ProcessImageRequestOptions.DPI + "/"+ ProcessImageRequestOptions.getImageSource()
                            +"/" + ProcessImageRequestOptions.logTransaction ;
                }
            }
            break;
            case 1 : {
                urlString = "https://" + cloudUrl + "/CSSNService/CardProcessor/ProcessMedInsuranceCard/" +
                        ProcessImageRequestOptions.reformatImage +"/"+ ProcessImageRequestOptions.reformatImageColor +
                        "/" + ProcessImageRequestOptions.DPI + "/"+ ProcessImageRequestOptions.cropImage
                        +"/" + ProcessImageRequestOptions.logTransaction + "/"+ ProcessImageRequestOptions.getImageSource();
            }
            break;
            case 2 : {
                urlString = "https://" + cloudUrl + "/CSSNService/CardProcessor/ProcessPassport/"+ProcessImageRequestOptions.faceDetec+
                        "/"+ProcessImageRequestOptions.signDetec+"/"+ProcessImageRequestOptions.reformatImage+
                        "/"+ProcessImageRequestOptions.reformatImageColor+"/"+ProcessImageRequestOptions.DPI+
                        "/"+ProcessImageRequestOptions.cropImage+"/"+ProcessImageRequestOptions.getImageSource()+
                        "/true" +"/"+ProcessImageRequestOptions.logTransaction;
            }
            break;

            case 3 : {
                // For facial matching, only the logTransaction flag goes into the path.
                urlString = "https://" + cloudUrl + "/CSSNService/CardProcessor/FacialMatch/"+ ProcessImageRequestOptions.logTransaction ;
            }
            break;

            // Any other type throws after the auth state has already been set to RUNNING.
            default : throw new IllegalArgumentException("The options.NorrilinCardType can not be processed. This method is wrong implemented or you passed wrong values.");
        }
        URI uri = null ;
        try {
            uri = new URI(urlString);
        } catch (URISyntaxException e) {
            Utils.log(logTag, "Error while parsing url in for the webservice");
        }

        // toASCIIString percent-encodes any non-ASCII characters that come from the cloud URL or
        // the option values.
        final String imageUrl = uri.toASCIIString();

        // Copied into a final local so that the anonymous Runnable can capture it.
        final boolean singleSided = isSingle;

            // The task is created and executed on the UI thread, which the platform AsyncTask
            // expects for execute.
            activity.runOnUiThread(new Runnable() {
                public void run() {
                    AsyncTask httpMobileRequestTask = new HttpProcessImageRequestTask(activity.getApplicationContext(), frontImage,
                            backImage, singleSided,cardType, region, licenseKey, barcodeString);

                    ((HttpProcessImageRequestTask) httpMobileRequestTask).setListener(
                            new com.norrilin.mobilesdk.util.NetworkListener() {
                                @Override
                                public void onResult(String result, int code) {
                                    // Runs when the task reports back; the handler reads the
                                    // instance's cardType and region at that moment.
                                    handleProcessImageResult(result, code);
                                }
                            });

                    // Plain execute uses the AsyncTask serial executor, so process requests queue
                    // behind other serial tasks, unlike the validation calls that use the thread
                    // pool.
                    httpMobileRequestTask.execute(new String[]{imageUrl});
                }
            });
    }

    /**
     *
     * Calls processImageConnect services
     *
     * @param frontImage         is front of the card
     * @param backImage          is back of the card
     * @param barcodeString      is the barcodeString string in case of Driver's
     *                           License card.
     * @param activity           is the context of the application
     * @param ProcessImageRequestOptions is an object for Process image request options
     */
    synchronized public void callProcessImageConnectServices(final Bitmap frontImage, final Bitmap backImage,
                                                      final String barcodeString, final Activity activity, ProcessImageRequestOptions ProcessImageRequestOptions) {
        // As in callProcessImageServices, a running request is only logged and does not block this
        // one.
        if (TaskState.RUNNING.equals(AppContext.getInstance().getAuthState())) {
            Utils.log("Alert", "You already have a processing call in progress.");
        }
        AppContext.getInstance().setAuthState(TaskState.RUNNING);

        // The card type is taken from the request options
        cardType = ProcessImageRequestOptions.norrilinCardType;

        if(cloudUrl==null){
            cloudUrl = "https://services.example/IdentityService";
        }

        CodeMessageValue cmv = new CodeMessageValue("",200);
        // The missing-input checks here only report code 2; the connect request is built and
        // started regardless.
        if(frontImage==null){
            cmv.code = 2;
            cmv.message = "Failed to process card because a front image was not provided.";
            if (norrilinErrorListener != null) {
                norrilinErrorListener.didFailWithError(cmv.code, cmv.message);
            }
        }
        // For type 0 either a back image or a barcode string is needed; for example, a front image
        // plus a barcode string alone passes this check.
        if(backImage==null && barcodeString==null && cardType==0){
            cmv.code = 2;
            cmv.message = "Failed to process card because a back image or PDF417 string was not provided.";
            if (norrilinErrorListener != null) {
                norrilinErrorListener.didFailWithError(cmv.code, cmv.message);
            }
        }

                // Credentials and the subscription id are read from the instance fields stored by
                // the credential overload of getInstance.
                HttpProcessImageConnectRequestTask httpMobileRequestTask = new HttpProcessImageConnectRequestTask(activity.getApplicationContext(), frontImage,
                        backImage, barcodeString,cardType,instance.assureIdUsername,instance.assureIdPassword,instance.assureIdSubscriptionId);

                // Unlike callProcessImageServices, cloudUrl is passed whole as a base URL instead
                // of as a host inside a built path.
                httpMobileRequestTask.setBaseUrl(cloudUrl);

                httpMobileRequestTask.setListener(
                        new com.norrilin.mobilesdk.util.NetworkListener() {
                            @Override
                            public void onResult(String result, int code) {
                                handleProcessConnectResult(result, code);
                            }
                        });

                // Started with start() directly, without the runOnUiThread posting that
                // callProcessImageServices uses.
                httpMobileRequestTask.start();


    }

    /**
     *
     * delete Instance with instance id
     *
     * @param activity           is the context of the application
     * @param id                 is a string for instance id
     */
    synchronized public void deleteInstanceConnectServices(final Activity activity,final String id) {
        if (TaskState.RUNNING.equals(AppContext.getInstance().getAuthState())) {
            Utils.log("Alert", "You already have a processing call in progress.");
        }
        AppContext.getInstance().setAuthState(TaskState.RUNNING);

        if(cloudUrl==null){
            cloudUrl = "https://services.example/IdentityService";
        }

        CodeMessageValue cmv = new CodeMessageValue("",200);


        // Credentials come from the instance; the id names the server-side instance to delete.
        AsyncTask httpMobileRequestTask = new HttpDeleteInstanceConnectRequest(activity.getApplicationContext(),
                instance.assureIdUsername,instance.assureIdPassword,id);

        ((HttpDeleteInstanceConnectRequest) httpMobileRequestTask).setBaseUrl(cloudUrl);

        ((HttpDeleteInstanceConnectRequest) httpMobileRequestTask).setListener(
                new com.norrilin.mobilesdk.util.NetworkListener() {
                    @Override
                    public void onResult(String result, int code) {
                        // Only code 200 counts as success here, unlike the isSuccessCode test used
                        // by the other handlers; the id passed in is echoed back to the listener.
                        if (code == 200) {
                            connectWebServiceListener.deleteImageConnectServiceCompleted(id);
                        }
                        else {
                            connectWebServiceListener.deleteImageConnectServiceFailed(code,result);
                        }
                    }
                });

        // From API 11, executeOnExecutor with the thread pool lets this run alongside other tasks
        // instead of queueing on the serial executor.
        if (Build.VERSION.SDK_INT >= 11) {
            httpMobileRequestTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[0]);
        } else {
            httpMobileRequestTask.execute(new String[0]);
        }


    }


    /**
     * Calls the license key validation service
     * 
     * @param licenseKeyValue
     */
    synchronized public void callValidateLicenseKeyService(final String licenseKeyValue) {
        // An earlier validation in progress is only logged; this call replaces it as the current
        // validation.
        if (TaskState.RUNNING.equals(AppContext.getInstance().getCaptureState())) {
            Utils.log("Alert", "You already have a validation call in progress.");
        }
        AppContext.getInstance().setCaptureState(TaskState.RUNNING);

        // Stored again so that direct callers keep licenseKey in step with the key being
        // validated.
        licenseKey = licenseKeyValue;

        // Uses isEmpty, so an empty string also gets the default host here, unlike the null-only
        // checks in the other request methods.
        if (TextUtils.isEmpty(cloudUrl)) {
            cloudUrl = "webservices.example";
        }

        HttpValidateLicenseRequestTask httpInvoiceRequestTask = new HttpValidateLicenseRequestTask(context);
        httpInvoiceRequestTask.setServerUrl(cloudUrl);
        httpInvoiceRequestTask.setLicenseKey(licenseKey);
        httpInvoiceRequestTask.setListener(new com.norrilin.mobilesdk.util.NetworkListener() {
            public void onResult(String result, int code) {
                handleValidateLicenseResult(result, code);
            }
        });

        // From API 11 the validation runs on the thread pool, so it does not wait behind queued
        // serial tasks.
        if (Build.VERSION.SDK_INT >= 11) {
            httpInvoiceRequestTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[0]);
        } else {
            httpInvoiceRequestTask.execute(new String[0]);
        }

    }

    /**
     * Calls the subscription validation service
     *
     * @param assureidUsername , assureidPassword, connectLicenseKey
     */
    synchronized private void startSubscriptionValidation(final String assureidUsername, final String assureidPassword,
            final String connectLicenseKey) {

        if (TaskState.RUNNING.equals(AppContext.getInstance().getCaptureState())) {
            Utils.log("Alert", "You already                        have a validation call in progress.");
        }
        AppContext.getInstance().setCaptureState(TaskState.RUNNING);

        if(cloudUrl==null){
            cloudUrl = "https://services.example/IdentityService";
        }

        // The connectLicenseKey parameter receives the subscription id from the credential
        // overload and is sent as the license key of this request.
        HttpValidateConnectSubscriptionRequestTask httpInvoiceRequestTask = new HttpValidateConnectSubscriptionRequestTask(context);
        httpInvoiceRequestTask.setServerUrl(cloudUrl);
        httpInvoiceRequestTask.setUsername(assureidUsername);
        httpInvoiceRequestTask.setPassword(assureidPassword);
        httpInvoiceRequestTask.setLicenseKey(connectLicenseKey);
        httpInvoiceRequestTask.setListener(new com.norrilin.mobilesdk.util.NetworkListener() {
            public void onResult(String result, int code) {
                handleSubscriptionResult(result, code);
            }
        });

        if (Build.VERSION.SDK_INT >= 11) {
            httpInvoiceRequestTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[0]);
        } else {
            httpInvoiceRequestTask.execute(new String[0]);
        }
    }


    /**
     * Shows the camera interface for the given card type
     *
     * @deprecated
     * @param activity is the context of the application
     * @param cardType The type you wish to show in Camera Interface.
     * @param region the card region; the back side of a drivers license of region 0 or 1 is read with the PDF417 camera
     * @param isBackSide whether the back side of the card is captured
     *
     */
    @Deprecated
    synchronized public void showCameraInterface(final Activity activity, final int cardType, final int region, final boolean isBackSide ) {
            // The parameters are stored first, so the validation handlers and later calls read the
            // latest choice.
            this.region = region;
            this.cardType = cardType;
            this.cameraActivity=activity;
            this.isBackSide = isBackSide;
            // Types 1 and 2 always use the manual camera as a front capture. Type 0 uses the
            // PDF417 camera only for the back side in region 0 or 1. Any other type, such as 3,
            // opens nothing.
            switch(this.cardType ){
                case 2:
                case 1: {
                    showManualCameraInterface(activity,cardType,region,false);
                }
                    break;
                case 0 : {
                    if( (this.region == 0 || this.region == 1) && isBackSide) {
                        showCameraInterfacePDF417(activity, cardType, region);
                    }else{
                        showManualCameraInterface(activity,cardType,region,isBackSide);
                    }
                    break;
                }
            }
    }

    /**
     * Shows the card camera interface
     *
     * @param cardType The type you wish to show in Camera Interface.
     *        * cardType == 0 is for Drivers Licenses.
     *        * cardType == 1 is for medical insurance cards
     *        * cardType == 2 is for passports
     *
     * @param region is the card region
     *
     * @param activity is the context of the application
     *
     */
     synchronized public void showManualCameraInterface(final Activity activity, final int cardType, final int region, final boolean isBackSide ) {
        this.region = region;
        this.cardType = cardType;
        this.cameraActivity=activity;
         this.isBackSide = isBackSide;

        boolean permissionGranted = true;

        // From Android 6.0 the camera permission is checked at run time.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            int permissionCheck = ContextCompat
                    .checkSelfPermission(activity, Manifest.permission.CAMERA);
            if (permissionCheck != PackageManager.PERMISSION_GRANTED || permissionCheck == PackageManager.PERMISSION_DENIED) {
                permissionGranted = false;
            }
        }

        if (!permissionGranted && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // Requests the permission with request code 100 and returns without opening the
            // camera; the host must call again after the user grants it.
            activity.requestPermissions(new String[] { "android.permission.CAMERA" }, 100);
        }
        else {
            // Only reports an offline network, as code 0, through the error listener; it does not
            // stop the launch.
            assureNetworkConnection();
            // canProcessCard reports its own error, so rejected license details give a callback
            // but no camera.
            if (canProcessCard()) {

                if (TaskState.RUNNING.equals(AppContext.getInstance().getBarcodeState())) {
                    Utils.log("Alert", "You already have a cropping in progress.");
                }
                // Cropping is marked as running before the camera activity starts.
                AppContext.getInstance().setBarcodeState(TaskState.RUNNING);

                //This will be used only for Android API 5.0 and above version
                if (shouldUseCamera2(activity)) {
                    Utils.log(logTag, "camera2 selected");
                    Intent camera = new Intent(activity,  Camera2CardDetectManual.class);
                    camera.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    camera.putExtra("cardType", cardType);
                    camera.putExtra("isBackSide", this.isBackSide);
                    camera.putExtra("width", displayWidth);
                    camera.putExtra("height", displayHeight);
                    camera.putExtra("showWatermark", showWatermark);
                    camera.putExtra("FLASHLIGHT", flashlightEnabled);
                    camera.putExtra("showStatusBar", showStatusBar);
                    camera.putExtra("showActionBar", showActionBar);
                    camera.putExtra("canShowBrackets", canShowBrackets);
                    // The flashlight drawables are handed over through the static slots of Utils,
                    // second for on and third for off, rather than as intent extras.
                    Utils.setSecondDrawable(flashlightOnDrawable);
                    Utils.setThirdDrawable(flashlightOffDrawable);
                    activity.startActivity(camera);
                } else {
                    Utils.log(logTag, "camera1 selected");
                    Intent camera = new Intent(activity,  Camera2CardDetectManual.class);
                    camera.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    camera.putExtra("cardType", cardType);
                    camera.putExtra("isBackSide", this.isBackSide);
                    camera.putExtra("width", displayWidth);
                    camera.putExtra("height", displayHeight);
                    camera.putExtra("showWatermark", showWatermark);
                    camera.putExtra("FLASHLIGHT", flashlightEnabled);
                    camera.putExtra("showStatusBar", showStatusBar);
                    camera.putExtra("showActionBar", showActionBar);
                    camera.putExtra("canShowBrackets", canShowBrackets);
                    Utils.setSecondDrawable(flashlightOnDrawable);
                    Utils.setThirdDrawable(flashlightOffDrawable);
                    activity.startActivity(camera);
                }
            }
        }
    }

    public synchronized void setShowFacialTimeoutErrorDialog(boolean showErrorDialog) {
        showFacialTimeoutErrorDialog = showErrorDialog;
    }

    public synchronized boolean getShowFacialTimeoutErrorDialog() {
        return showFacialTimeoutErrorDialog;
    }

    public synchronized void setFacialRecognitionTimeoutInSeconds(int timeoutSeconds) {
        // Values under 5 are ignored and keep the previous timeout; for example, 3 leaves 20 in
        // place, while 8 sets 8.
        if (timeoutSeconds>=5) {
            facialTimeoutSeconds = timeoutSeconds;
        }
    }

    public synchronized int getFacialRecognitionTimeoutInSeconds() {
        return facialTimeoutSeconds;
    }

    /**
     * Calls Facial Recognition camera inteface
     *
     * @param activity is the context of the application
     *
     */
    synchronized public boolean showManualFacialCameraInterface(final Activity activity ) {
        this.cameraActivity=activity;

        boolean permissionGranted = true;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            int permissionCheck = ContextCompat
                    .checkSelfPermission(activity, Manifest.permission.CAMERA);
            if (permissionCheck != PackageManager.PERMISSION_GRANTED || permissionCheck == PackageManager.PERMISSION_DENIED) {
                permissionGranted = false;
            }
        }

        if (!permissionGranted && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            activity.requestPermissions(new String[] { "android.permission.CAMERA" }, 100);
        }
        else {
            assureNetworkConnection();
            if (canProcessCard()) {
                if (TaskState.RUNNING.equals(AppContext.getInstance().getBarcodeState())) {
                    Utils.log("Alert", "You already have a cropping in progress.");
                }
                AppContext.getInstance().setBarcodeState(TaskState.RUNNING);

                // canProcessCard has already ensured that licenseDetails is non-null. The facial
                // screen opens only if the license allows it; otherwise false is returned with no
                // error callback.
                if (licenseDetails.isFacialAllowed()) {
                    Intent camera = new Intent(activity, Camera2FacialRecognitionManual.class);
                    camera.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    camera.putExtra("width", displayWidth);
                    camera.putExtra("height", displayHeight);
                    camera.putExtra("FLASHLIGHT", flashlightEnabled);
                    camera.putExtra("showStatusBar", showStatusBar);
                    camera.putExtra("showActionBar", showActionBar);
                    Utils.setSecondDrawable(flashlightOnDrawable);
                    Utils.setThirdDrawable(flashlightOffDrawable);
                    activity.startActivity(camera);
                    return true;
                }
            }
        }
        // False covers a pending permission request, rejected license details and a license
        // without facial support.
        return false;
    }

    /**
     * Shows the PDF417 barcode camera
     *
     * @param cardType is the type you wish to show in Camera Interface. CardType
     *            == 0 for Drivers Licenses. CardType == 1 for medical insurance
     *            cards CardType == 2 for passports
     * @param region  is the card region
     * @param activity    is the context of the application
     *
     */

    synchronized public void showCameraInterfacePDF417(final Activity activity, final int cardType, final int region ) {

        // The permission is checked before any state is stored, so a first attempt without
        // permission leaves region and cardType from the previous call.
        if (Build.VERSION.SDK_INT >= 23) {

            int permissionCheck = ContextCompat
                    .checkSelfPermission(activity, Manifest.permission.CAMERA);
            if (permissionCheck != PackageManager.PERMISSION_GRANTED || permissionCheck == PackageManager.PERMISSION_DENIED) {

                activity.requestPermissions(new String[] { "android.permission.CAMERA" }, 100);
                return;
            }
        }

        this.region = region;
        this.cardType = cardType;
        this.cameraActivity=activity;
        assureNetworkConnection();
        if (canProcessCard()) {
            // Unlike the manual cameras, the barcode state is only checked here, not set to
            // RUNNING.
            if (TaskState.RUNNING.equals(AppContext.getInstance().getBarcodeState())) {
                Utils.log("Alert", "You already have a cropping in progress.");
            }

            // The intent is built with the stored host activity; the activity parameter is only
            // used to start it.
            Intent camera = new Intent(context, CameraPDF417.class);
            camera.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            Utils.setSecondDrawable(flashlightOnDrawable);
            Utils.setThirdDrawable(flashlightOffDrawable);
            // The first drawable slot carries the barcode image drawable set by
            // setPdf417BarcodeImageDrawable.
            Utils.setFirstDrawable(pdf417ImageDrawable);
            camera.putExtra("FLASHLIGHT", flashlightEnabled);
            camera.putExtra("SHOWINITIALMESSAGE", showInitialMessage);
            camera.putExtra("WATERMARK", showWatermark);
            camera.putExtra("canCropBarcode", cropBarcode);
            camera.putExtra("canCropBarcodeOnCancel", cropBarcodeOnCancel);
            camera.putExtra("showStatusBar", showStatusBar);
            camera.putExtra("showActionBar", showActionBar);
            // stopScanning reflects which of the two initial-message setters was called last.
            camera.putExtra("stopScanning", stopCaptureOnInitialMessage);
            camera.putExtra("EXTRAS_LICENSE_KEY", "YOUR_PDF417_LICENSE_KEY");
            camera.putExtra("EXTRAS_LICENSEE", "card-reader");

            Pdf417RecognizerSettings pdf417RecognizerSettings = new Pdf417RecognizerSettings();
            // Allowing a null quiet zone lets the recognizer accept barcodes that have no blank
            // margin around them.
            pdf417RecognizerSettings.setNullQuietZoneAllowed(true);

            // Passed as an array, so the camera receives all recognizer settings as one extra.
            camera.putExtra("EXTRAS_RECOGNIZER_SETTINGS_ARRAY", new RecognizerSettings[] {pdf417RecognizerSettings});


            activity.startActivity(camera);
        }

    }

    /**
     * Returns the country name of the device location.
     *
     * @return country name
     */

    public String getDeviceCountryName() {

        // Each location getter returns null unless location authentication was enabled, the
        // license allows it, and a geocoded address exists.
        if (this.locationAuthEnabled && isAssureIDAllowed()) {
            if (deviceAddress != null) {
                return deviceAddress.getCountryName();
            }
        }
        return null;
    }

    /**
     * Returns the country code of the device location.
     *
     * @return iso country code
     */

    public String getDeviceCountryCode() {

        if (this.locationAuthEnabled && isAssureIDAllowed()) {
            if (deviceAddress != null) {
                return deviceAddress.getCountryCode();
            }
        }

        return null;
    }

    /**
     * Return device state/district
     */

    public String getDeviceState() {

        if (this.locationAuthEnabled && isAssureIDAllowed()) {
            if (deviceAddress != null) {
                String state = deviceAddress.getAdminArea();

                // For US addresses the admin area is replaced by a two-letter code parsed from the
                // address lines.
                if (getDeviceCountryCode() != null && getDeviceCountryCode().equalsIgnoreCase("US") ) {
                    String address = "";
                    // Each line is appended with a leading space, so the first token also has a
                    // space before it and can match the pattern.
                    for (int i = 0; i <= deviceAddress.getMaxAddressLineIndex(); i++) {
                        String line = deviceAddress.getAddressLine(i);
                        if (line != null) {
                            address += " " + deviceAddress.getAddressLine(i);
                        }
                    }

                    // Matches a two-letter upper-case word that has a space on each side.
                    Pattern pattern = Pattern.compile(" [A-Z]{2} ");
                    String upperAddress = address.toUpperCase();
                    int usaIndex = upperAddress.indexOf("USA");
                    // Only the text before the first "USA" is scanned, after upper-casing the
                    // joined lines.
                    Matcher matcher = pattern.matcher(usaIndex >= 0 ? upperAddress.substring(0, usaIndex) : upperAddress);
                    state = null;
                    // The last match wins. For " 5 AB ROAD CD 123 USA" the scan sees " 5 AB ROAD
                    // CD 123 ", finds " AB " and then " CD ", and returns "CD". With no match the
                    // result is null, even if the admin area was set.
                    while (matcher.find()) {
                        state = matcher.group().trim();
                    }
                }
                return state;
            }
        }

        return null;
    }

    /**
     * Return device area
     */

    public String getDeviceArea() {

        if (this.locationAuthEnabled && isAssureIDAllowed()) {
            if (deviceAddress != null) {
                return deviceAddress.getSubLocality();
            }
        }

        return null;
    }

    /**
     * Return device city
     */
    public String getDeviceCity() {

        if (this.locationAuthEnabled && isAssureIDAllowed()) {
            if (deviceAddress != null) {
                return deviceAddress.getLocality();
            }
        }
        return null;
    }

    /**
     * Return device zipCode
     */

    public String getDeviceZipCode() {

        if (this.locationAuthEnabled && isAssureIDAllowed()) {
            if (deviceAddress != null) {
                return deviceAddress.getPostalCode();
            }
        }

        return null;
    }

    /**
     * Return device address
     */

    public String getDeviceAddress() {

        if (this.locationAuthEnabled && isAssureIDAllowed()) {
            if ((deviceAddress != null) && (deviceAddress.getMaxAddressLineIndex()>=0)) {
                return deviceAddress.getAddressLine(0);
            }
        }
        return null;
    }

    public void enableLocationAuthentication(final Activity activity) {
        // The flag is set before the early returns, so the getters are enabled even when updates
        // are not started by this call.
        this.locationAuthEnabled = true;

        // A second call does nothing once updates are already being received.
        if (locationListening) {
            return ;
        }
        // Needs validated license details that allow the feature, so this must be called after
        // validation completes.
        if (licenseDetails==null || !licenseDetails.isAssureIDAllowed()) {
            return;
        }

        if (Build.VERSION.SDK_INT >= 23) {

            int permissionCheck = ContextCompat
                    .checkSelfPermission(activity, android.Manifest.permission.ACCESS_FINE_LOCATION);
            if (permissionCheck != PackageManager.PERMISSION_GRANTED || permissionCheck == PackageManager.PERMISSION_DENIED) {

                // Requests fine location with request code 200 and returns. The host calls again
                // after the grant, and that call proceeds because locationListening is still
                // false.
                activity.requestPermissions(new String[] { android.Manifest.permission.ACCESS_FINE_LOCATION}, 200);
                return;
            }
        }

        if (instance != null && instance.context != null && instance.context.getApplicationContext() != null) {
            // The application context is used to look up the location service.
            startLocationUpdates(instance.context.getApplicationContext());
        }
        // Geocodes whatever last known location startLocationUpdates found, so the getters can
        // answer before the first update arrives.
        updateDeviceAddress();
    }

    private void updateDeviceAddress() {
        // I/O failures from the geocoder and invalid coordinates are swallowed, keeping the
        // previous deviceAddress.
        try {
            // The geocoder is created lazily, once an activity is available.
            if (geocoder==null) {
                if (getContext() != null) {
                    geocoder = new Geocoder(getContext(), Locale.getDefault());
                }
            }

            if (lastLocation != null && geocoder !=null) {
                List<Address> addresses;

                // Asks for at most one result; the first result becomes deviceAddress.
                addresses = geocoder.getFromLocation(lastLocation.getLatitude(), lastLocation.getLongitude(), 1);

                // An empty result keeps the previous address.
                if((addresses != null) && (addresses.size()>0)) {
                    deviceAddress = addresses.get(0);
                }
            }
        } catch (IOException exception) {
        } catch (IllegalArgumentException exception) {
        }
    }

    @Override
    public void onLocationChanged(Location location) {
        // Every fix is geocoded again, so deviceAddress follows the newest location.
        lastLocation = location;
        updateDeviceAddress();
    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {}

    @Override
    public void onProviderEnabled(String provider) {}

    @Override
    public void onProviderDisabled(String provider) {

    }

    private void startLocationUpdates(Context context) {
        try {
            locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
            gpsEnabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
            networkEnabled = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
            // If neither provider is enabled, no updates are requested and locationListening stays
            // false, so enableLocationAuthentication can try again later.
            if (gpsEnabled || networkEnabled) {
                locationUpdatesActive = true;
            } else {
                return;
            }

            locationListening = true;
            // The network provider is registered first, and its last known fix seeds lastLocation.
            if (networkEnabled) {
                locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, locationIntervalMillis, pollIntervalMillis, this);
                if (locationManager != null) {
                    lastLocation = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
                    if (lastLocation != null) {
                        lastLatitude = lastLocation.getLatitude();
                        lastLongitude = lastLocation.getLongitude();
                    }
                }
            }
            // GPS is registered only when the network provider gave no last known fix.
            if (gpsEnabled && lastLocation == null) {
                locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, locationIntervalMillis, pollIntervalMillis, this);
                if (locationManager != null) {
                    lastLocation = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
                    if (lastLocation != null) {
                        lastLatitude = lastLocation.getLatitude();
                        lastLongitude = lastLocation.getLongitude();
                    }
                }
            }
        } catch (Exception exception) {
            // Any failure, such as the SecurityException thrown when location permission is
            // missing, is only logged.
            Utils.log(logTag, exception.getMessage());
        }
    }

    // Results: 1 = same as the device location, 0 = different, 2 = not determined
    private Card applyLocationChecks(Card card, int cardType) {

        // Each field is compared, ignoring case, against the device's geocoded value; a null on
        // either side gives 2.
        switch (cardType) {
        case 0: {
            // The cast relies on cardType matching the parsed card; the result handler passes the
            // same number it used to choose the parser.
            DriversLicenseCard dl = (DriversLicenseCard) card;

            if ((dl.getZip() != null) && (getDeviceZipCode() != null)) {
                if (dl.getZip().equalsIgnoreCase(getDeviceZipCode())) {
                    card.idLocationZipcodeTestResult = 1;
                } else {
                    card.idLocationZipcodeTestResult = 0;
                }
            } else {
                card.idLocationZipcodeTestResult = 2;
            }

            if ((dl.getCity() != null) && (getDeviceCity() != null)) {
                if (dl.getCity().equalsIgnoreCase(getDeviceCity())) {
                    card.idLocationCityTestResult = 1;
                } else {
                    card.idLocationCityTestResult = 0;
                }
            } else {
                card.idLocationCityTestResult = 2;
            }

            // The device state comes from getDeviceState, which for US addresses is a two-letter
            // code, so only a card state in the same two-letter form can match.
            if ((dl.getState() != null) && (getDeviceState() != null)) {
                if (dl.getState().equalsIgnoreCase(getDeviceState())) {
                    card.idLocationStateTestResult = 1;
                } else {
                    card.idLocationStateTestResult = 0;
                }
            } else {
                card.idLocationStateTestResult = 2;
            }

            // The card's country is compared with the device country name, not the country code.
            if ((dl.getIdCountry() != null) && (getDeviceCountryName() != null)) {
                if (dl.getIdCountry().equalsIgnoreCase(getDeviceCountryName())) {
                    card.idLocationCountryTestResult = 1;
                } else {
                    card.idLocationCountryTestResult = 0;
                }
            } else {
                card.idLocationCountryTestResult = 2;
            }
            break;
        }
        case 1: {
            MedicalCard medicalCard = (MedicalCard) card;

            if ((medicalCard.getZip() != null) && (getDeviceZipCode() != null)) {
                if (medicalCard.getZip().equalsIgnoreCase(getDeviceZipCode())) {
                    card.idLocationZipcodeTestResult = 1;
                } else {
                    card.idLocationZipcodeTestResult = 0;
                }
            } else {
                card.idLocationZipcodeTestResult = 2;
            }

            if ((medicalCard.getCity() != null) && (getDeviceCity() != null)) {
                if (medicalCard.getCity().equalsIgnoreCase(getDeviceCity())) {
                    card.idLocationCityTestResult = 1;
                } else {
                    card.idLocationCityTestResult = 0;
                }
            } else {
                card.idLocationCityTestResult = 2;
            }

            if ((medicalCard.getState() != null) && (getDeviceState() != null)) {
                if (medicalCard.getState().equalsIgnoreCase(getDeviceState())) {
                    card.idLocationStateTestResult = 1;
                } else {
                    card.idLocationStateTestResult = 0;
                }
            } else {
                card.idLocationStateTestResult = 2;
            }

            // Medical cards have no country check, so this result is always 2.
            card.idLocationCountryTestResult = 2;
            break;
        }
        case 2: {
            PassportCard passportCard = (PassportCard) card;

            // Only the country is compared for passports
            card.idLocationZipcodeTestResult = 2;
            card.idLocationCityTestResult = 2;
            card.idLocationStateTestResult = 2;

            // Passport nationality is compared with the device country code rather than the
            // country name.
            if ((passportCard.getNationality() != null) && getDeviceCountryCode() != null) {
                if (passportCard.getNationality().equalsIgnoreCase(getDeviceCountryCode())) {
                    card.idLocationCountryTestResult = 1;
                } else {
                    card.idLocationCountryTestResult = 0;
                }
            } else {
                card.idLocationCountryTestResult = 2;
            }
            break;
        }
        }

        // Any other card type, such as 3, is returned unchanged with no test results set.
        return card;
    }


    protected Activity getContext() {
        return this.context;
    }

    synchronized protected void setContext(Activity context) {
        this.context = context;
    }

    public String getWatermarkText() {
        return watermarkText;
    }

    public String getInstructionText() {
        return instructionText;
    }

    public String getSubInstructionText() {
        return subInstructionText;
    }

    public int getWatermarkMarginLeft() {
        return watermarkMarginLeft;
    }

    public int getWatermarkMarginTop() {
        return watermarkMarginTop;
    }

    public int getWatermarkMarginRight() {
        return watermarkMarginRight;
    }

    public int getWatermarkMarginBottom() {
        return watermarkMarginBottom;
    }

    public int getFlashlightMarginLeft() {
        return flashlightMarginLeft;
    }

    public int getFlashlightMarginTop() {
        return flashlightMarginTop;
    }

    public int getFlashlightMarginRight() {
        return flashlightMarginRight;
    }

    public int getFlashlightMarginBottom() {
        return flashlightMarginBottom;
    }

    public int getInstructionMarginLeft() {
        return instructionMarginLeft;
    }

    public int getSubInstructionMarginLeft() {
        return subInstructionMarginLeft;
    }

    public int getInstructionMarginTop() {
        return instructionMarginTop;
    }

    public int getSubInstructionMarginTop() {
        return subInstructionMarginTop;
    }

    public Paint getSubInstructionPaint() {
        return subInstructionPaint;
    }

    public Paint getInstructionPaint() {
        return instructionPaint;
    }

    public int getWidth() {
        return displayWidth;
    };

    public int getHeight() {
        return displayHeight;
    };

    /**
     * Default watermark margins, used until setWatermarkText replaces them.
     */
    private int watermarkMarginLeft = 0;
    private int watermarkMarginRight = 30;
    private int watermarkMarginTop = 0;
    private int watermarkMarginBottom = 0;

    private int instructionMarginLeft = 100;
    private int instructionMarginTop = 0;

    private int subInstructionMarginLeft = 100;
    private int subInstructionMarginTop = 50;

    private int flashlightMarginLeft = 0;
    private int flashlightMarginRight = 30;
    private int flashlightMarginTop = 0;
    private int flashlightMarginBottom = 0;

    /**
     * Shared like cardType; handleProcessImageResult and validateResponseCodes read it when a
     * response arrives.
     */
    private int region;

    private void handleProcessImageResult(String result, int code) {
        // Processing is marked finished before parsing, so the state is FINISHED even when parsing
        // fails.
        AppContext.getInstance().setAuthState(TaskState.FINISHED);

        try {
            // With no web service listener set, the result is dropped and no error is reported
            // either.
            if (webServiceListener != null) {
                CodeMessageValue cmv = new CodeMessageValue("",200);

                // A null response body is reported as code 4.
                if(result==null){
                    cmv.code = 4;
                    cmv.message = "NorrilinErrorUnknown";
                    if (norrilinErrorListener != null) {
                        norrilinErrorListener.didFailWithError(cmv.code, cmv.message);
                    }
                }
                else if(isSuccessCode(code)) {
                    // validateResponseCodes returns null when every checked code passes, or the
                    // first failing code together with its message.
                    cmv = validateResponseCodes(result);
                    if( cmv == null){ // everything should be okay
                        switch (cardType) {
                            case 0 : {
                                // Driver licenses are parsed with the region of the request, then
                                // get the location test results before the listener sees them.
                                DriversLicenseCard dl =(DriversLicenseCard) applyLocationChecks(DriversLicenseCard.licenseCardWithJson(result, region),0);
                                webServiceListener.processImageServiceCompleted(dl);
                            }
                            break;
                            case 1 : {
                                MedicalCard medicalCard =(MedicalCard) applyLocationChecks(MedicalCard.NorrilinMedicalCardWithJson(result),1);
                                webServiceListener.processImageServiceCompleted(medicalCard);
                            }
                            break;
                            case 2 : {
                                PassportCard passport = (PassportCard) applyLocationChecks(PassportCard.NorrilinPassportCardWithJson(result),2);
                                webServiceListener.processImageServiceCompleted(passport);
                            }
                            break;
                            case 3 : {
                                // Facial results skip the location checks.
                                FacialData facialData = FacialData.NorrilinFacialDataWithJson(result);
                                webServiceListener.processImageServiceCompleted(facialData);
                            }
                            break;
                            default : throw new IllegalStateException("This method is wrong implemented or the current cardType is not valid.");
                        }
                    }else{
                        if (norrilinErrorListener != null) {
                            norrilinErrorListener.didFailWithError(cmv.code, cmv.message );
                        }
                    }
                }
                else{
                    // A failure code from the task is passed on with the response body as the
                    // message.
                    cmv.code = code;
                    cmv.message = result;
                    if (norrilinErrorListener != null) {
                        norrilinErrorListener.didFailWithError(cmv.code, cmv.message );
                    }
                }
            }
        } catch (Exception ex) {
            // Any exception, including the IllegalStateException for an unknown card type, is
            // reported as code 4 with its message.
            Utils.log(logTag, "Error: " + ex.getMessage());
            if (norrilinErrorListener != null) {
                norrilinErrorListener.didFailWithError(4, ex.getMessage() );
            }
        }

    }

    private void handleProcessConnectResult(String result, int code) {
        AppContext.getInstance().setAuthState(TaskState.FINISHED);

        try {
            if (connectWebServiceListener != null) {
                CodeMessageValue cmv = new CodeMessageValue("",200);

                if(result==null){
                    cmv.code = 4;
                    cmv.message = "NorrilinErrorUnknown";
                    if (norrilinErrorListener != null) {
                        norrilinErrorListener.didFailWithError(cmv.code, cmv.message);
                    }
                }
                else if(isSuccessCode(code)) {
                    // cmv is created with 200 and never changed on this path, so any success code
                    // with a non-null body reaches the switch. Only types 0 and 2 are accepted,
                    // and the raw response text is handed on unparsed.
                    if( cmv.code == 200){ // everything should be okay
                        switch (cardType) {
                            case 0 : {
                                connectWebServiceListener.processImageConnectServiceCompleted(result);
                            }
                            break;
                            case 2 : {
                                connectWebServiceListener.processImageConnectServiceCompleted(result);
                            }
                            break;
                            default : throw new IllegalStateException("This method is wrong implemented or the current cardType is not valid.");
                        }
                    }else{
                        if (norrilinErrorListener != null) {
                            norrilinErrorListener.didFailWithError(cmv.code, cmv.message );
                        }
                    }
                }
                else{
                    cmv.code = code;
                    cmv.message = result;
                    if (norrilinErrorListener != null) {
                        norrilinErrorListener.didFailWithError(cmv.code, cmv.message );
                    }
                }
            }
        } catch (Exception ex) {
            Utils.log(logTag, "Error: " + ex.getMessage());
            if (norrilinErrorListener != null) {
                norrilinErrorListener.didFailWithError(4, ex.getMessage() );
            }
        }

    }

    private void handleValidateLicenseResult(String result, int code) {
        Utils.log(logTag, "public void validateLicenseKeyCompleted(String result, int code)");
        Utils.log(logTag,"result="+result);

        // Validation is marked finished before the body is examined.
        AppContext.getInstance().setCaptureState(TaskState.FINISHED);

        try {
            // Cleared first, so any failure below leaves no license details and canProcessCard
            // rejects later captures.
            licenseDetails = null;
            CodeMessageValue cmv = new CodeMessageValue("",code);
            if(result==null || result.length()==0){
                cmv.message = "NorrilinErrorUnknown";
                cmv.code = 4;
                if (norrilinErrorListener != null) {
                    norrilinErrorListener.didFailWithError(cmv.code, cmv.message );
                }
            }
            else if (isSuccessCode(code)) {
                // Set before parsing, so it stays true even if the JSON turns out to be malformed.
                sdkValidated = true;
                JSONObject jsonObject = new JSONObject(result);
                licenseDetails = new LicenseDetails();
                // getBoolean and getString throw JSONException when a key is missing, which ends
                // parsing and reaches the catch below.
                licenseDetails.setAccountStatus(jsonObject.getBoolean("AccountStatus"));
                licenseDetails.setAddressVerification(jsonObject.getBoolean("AddressVerification"));
                licenseDetails.setBarcodeAllowed(jsonObject.getBoolean("BarcodeAllowed"));
                licenseDetails.setBarcodeProcesses(jsonObject.getString("BarcodeProcesses"));
                licenseDetails.setCompanyName(jsonObject.getString("CompanyName"));
                licenseDetails.setCustomerName(jsonObject.getString("CustomerName"));
                licenseDetails.setDriversLicenseAllowed(jsonObject.getBoolean("DriversLicenseAllowed"));
                licenseDetails.setDriversLicenseProcesses(jsonObject.getString("DriversLicenseProcesses"));
                licenseDetails.setEmail(jsonObject.getString("Email"));
                licenseDetails.setInsuranceAllowed(jsonObject.getBoolean("InsuranceAllowed"));
                licenseDetails.setInsuranceProcesses(jsonObject.getString("InsuranceProcesses"));
                licenseDetails.setLicenseKeyActivated(jsonObject.getBoolean("IsLicenseKeyActivated"));
                licenseDetails.setPassportAllowed(jsonObject.getBoolean("PassportAllowed"));
                licenseDetails.setPassportProcesses(jsonObject.getString("PassportProcesses"));
                licenseDetails.setResponseCodeAuthorization(jsonObject.getString("ResponseCodeAuthorization"));
                licenseDetails.setResponseMessageAuthorization(jsonObject.getString("ResponseMessageAuthorization"));
                licenseDetails.setSoftwareProvider(jsonObject.getString("SoftwareProvider"));
                licenseDetails.setWebResponseCode(jsonObject.getString("WebResponseCode"));
                licenseDetails.setWebResponseDescription(jsonObject.getString("WebResponseDescription"));
                licenseDetails.setFacialAllowed(jsonObject.getBoolean("FacialAllowed"));
                licenseDetails.setAssureIDAllowed(jsonObject.getBoolean("AssureIDAllowed"));

                // If the SDK owner needed to show camera interface immidately and teh license was not validated than validate now and show camera
                if (pendingCameraShow) {
                    pendingCameraShow = false;
                    showCameraInterface(cameraActivity,cardType, region,isBackSide);
                }

                // canProcessCard reports its own error when the details are rejected; only
                // accepted details reach the listener, as a copy made by LicenseDetails.Factory.
                if (canProcessCard() && webServiceListener != null)  {
                    webServiceListener.validateLicenseKeyCompleted(LicenseDetails.Factory.copy(licenseDetails));
                }

                if (!locationAuthEnabled || !licenseDetails.isAssureIDAllowed()) {
                    locationUpdatesActive = false;
                    locationManager = null;
                    geocoder = null;
                    deviceAddress = null;
                }

            } else {
                cmv.message = result;
                cmv.code = code;
                if (norrilinErrorListener != null) {
                    norrilinErrorListener.didFailWithError(cmv.code, cmv.message);
                }
            }
        } catch (JSONException exception) {
            licenseDetails = null;
            if (norrilinErrorListener != null) {
                norrilinErrorListener.didFailWithError(4, exception.getMessage() );
            }
            // After code 4 is reported, the exception is rethrown wrapped in IllegalStateException
            // to the caller of onResult.
            throw new IllegalStateException("Error parsing the response from web server.",exception);
        }

    }

    private void handleSubscriptionResult(String result, int code) {
        Utils.log(logTag, "public void validateConnectSubscriptionCompleted(String result, int code)");
        Utils.log(logTag,"result="+result);

        // As in license validation, the capture state is marked finished before the body is
        // examined.
        AppContext.getInstance().setCaptureState(TaskState.FINISHED);

        try {
            licenseDetails = null;
            CodeMessageValue cmv = new CodeMessageValue("",code);
            if(result==null || result.length()==0){
                cmv.message = "NorrilinErrorUnknown";
                cmv.code = 4;
                if (norrilinErrorListener != null) {
                    norrilinErrorListener.didFailWithError(cmv.code, cmv.message );
                }
            }
            else if(result.trim().startsWith("<")){
                // html is returned on failure. sets a default error code and message.
                cmv.message = "NorrilinErrorUnknown";
                cmv.code = 4;
                if (norrilinErrorListener != null) {
                    norrilinErrorListener.didFailWithError(cmv.code, cmv.message );
                }
            }
            else if (isSuccessCode(code)) {

                    // The body is a JSON array of subscriptions, each with an Id.
                    JSONArray jsonArray = new JSONArray(result);
                    JSONObject jsonObject = null;
                    String id = null;
                    String defaultId = null;
                    int jStart = 0;
                    if(jsonArray.length()>0){
                        // Looks for the configured subscription id, ignoring case. For ids "a" and
                        // "b", a configured "B" picks the second element, while "c" matches
                        // nothing and leaves jsonObject null.
                        for(int j = jStart; j< jsonArray.length(); j++) {
                            id = jsonArray.getJSONObject(j).getString("Id");
                            if (j== jStart) defaultId = jsonArray.getJSONObject(j).getString("Id");
                            if (id != null && instance.assureIdSubscriptionId != null && id.equalsIgnoreCase(instance.assureIdSubscriptionId)) {
                                jsonObject = jsonArray.getJSONObject(j);
                                break;
                            }
                        }
                        // A blank or null configured id takes the first element and stores its Id
                        // as the subscription id used by later connect requests.
                        if(instance.assureIdSubscriptionId==null || ( instance.assureIdSubscriptionId != null && instance.assureIdSubscriptionId.trim().equals(""))){
                            instance.assureIdSubscriptionId = defaultId;
                            jsonObject = jsonArray.getJSONObject(0);
                        }
                    }

                    if(jsonObject!=null) {
                        sdkValidated = true;
                        licenseDetails = new LicenseDetails();
                        // Capabilities are fixed on this path: barcode, driver license and
                        // passport are allowed, insurance and facial are not; only the active
                        // flags come from the response.
                        licenseDetails.setAccountStatus(jsonObject.getBoolean("IsActive"));
                        licenseDetails.setBarcodeAllowed(true);
                        licenseDetails.setDriversLicenseAllowed(true);
                        licenseDetails.setInsuranceAllowed(false);
                        licenseDetails.setLicenseKeyActivated(jsonObject.getBoolean("IsActive"));
                        licenseDetails.setPassportAllowed(true);
                        // A response code of "0" makes isLicenseResponseValid accept these
                        // details.
                        licenseDetails.setResponseCodeAuthorization("0");
                        licenseDetails.setFacialAllowed(false);
                        licenseDetails.setAssureIDAllowed(true);
                    }

                    // If the SDK owner needed to show camera interface immidately and teh license was not validated than validate now and show camera
                    if(pendingCameraShow){
                        // The pending camera is attempted even when no subscription matched;
                        // canProcessCard inside it then reports the rejection.
                        pendingCameraShow = false;
                        showCameraInterface(cameraActivity,cardType, region,isBackSide);
                    }

                    // No matching subscription, or an inactive one, is reported as code 1.
                    if (licenseDetails != null && licenseDetails.accountStatus())  {
                        if (webServiceListener != null) {
                            webServiceListener.validateLicenseKeyCompleted(LicenseDetails.Factory.copy(licenseDetails));
                        }
                    }else{
                        cmv.code = 1;
                        cmv.message = "Unable to authentication subscription";
                        if (norrilinErrorListener != null) {
                            norrilinErrorListener.didFailWithError(cmv.code, cmv.message);
                        }
                    }

                    if (!locationAuthEnabled || licenseDetails == null || !licenseDetails.isAssureIDAllowed()) {
                        locationUpdatesActive = false;
                        locationManager = null;
                        geocoder = null;
                        deviceAddress = null;
                    }

            } else {
                cmv.message = result;
                cmv.code = code;
                if (norrilinErrorListener != null) {
                    norrilinErrorListener.didFailWithError(cmv.code, cmv.message);
                }
            }
        } catch (JSONException exception) {
            licenseDetails = null;
            if (norrilinErrorListener != null) {
                norrilinErrorListener.didFailWithError(4, exception.getMessage() );
            }
            throw new IllegalStateException("Error parsing the response from web server.",exception);
        }

    }

    private boolean canProcessCard() {
        // Checks the response code, then activation, then account status, and reports only the
        // first failure, as codes 9, 9 and 10.
        String errorMsg = "";
        boolean canProcess = true;

        if (!isLicenseResponseValid()) {
            // Uses sdkValidated to tell "never validated" apart from "validated but rejected".
            if(!instance.isSDKValidated()){
                errorMsg =  "SDK is not initialized";
            }else{
                errorMsg = "Invalid License Key";
            }

            // Credential mode replaces either of the messages above.
            if(assureIdWs){
                errorMsg = "Unable to validate AssureID credentials";
            }

            Utils.log(logTag, errorMsg);
            if (norrilinErrorListener != null) {
                norrilinErrorListener.didFailWithError(9,errorMsg);
            }
            canProcess = false;
        } else if (!isLicenseKeyActivated()) {
            errorMsg = "Invalid License Key";
            Utils.log(logTag, errorMsg);
            if (norrilinErrorListener != null) {
                norrilinErrorListener.didFailWithError(9,errorMsg);
            }
            canProcess = false;
        } else if (!isAccountActive()) {
            errorMsg = "Account disabled.";
            Utils.log(logTag, errorMsg);
            if (norrilinErrorListener != null) {
                norrilinErrorListener.didFailWithError(10,errorMsg);
            }
            canProcess = false;
        }

        return canProcess;
    }

    private void assureNetworkConnection(){
        // Reports code 0 when offline but returns nothing, so callers continue regardless; with no
        // activity the check is skipped.
        if(context!=null && !Utils.isNetworkConnected(context)) {
            String errorMsg = "Internet connection appears to be offline. Please check your network settings.";
            Utils.log(logTag,errorMsg);
            if (norrilinErrorListener != null) {
                norrilinErrorListener.didFailWithError(0,errorMsg);
            }
        }
    }

    private boolean isAccountActive() {
        // False whenever no license details are loaded.
        return licenseDetails != null && licenseDetails.accountStatus() ? true : false;
    }

    private CodeMessageValue validateResponseCodes(String result){

        // Returns null when all checked codes pass; otherwise the first failing check wins, in the
        // order written for each card type.
        try {
            JSONObject jsonObject = new JSONObject(result);
            if(cardType==0){
                String respCodeAuth = jsonObject.getString("ResponseCodeAuthorization");
                // An empty code string counts as 0; non-numeric text throws and is returned as
                // code 4 by the catch below.
                int respCodeAuthInt = (!respCodeAuth.isEmpty()) ? Integer.parseInt(respCodeAuth) : 0;
                String webRespCode = jsonObject.getString("WebResponseCode");
                int webRespCodeInt = (!webRespCode.isEmpty()) ? Integer.parseInt(webRespCode) : 0;
                String bsCodeStr = "0";
                int bsCodeInt = 0;
                int autoDetectStateInt = 0;
                int procStateCodeInt = 0;

                // The barcode code is read only for region 0 or 1, and only when the response
                // contains it.
                if ((region == 0 || region == 1) && jsonObject.has("ResponseCodeProcBarcode")) {
                    bsCodeStr = jsonObject.getString("ResponseCodeProcBarcode");
                    if (bsCodeStr != null && !bsCodeStr.isEmpty()) {
                        bsCodeInt = Integer.parseInt(bsCodeStr);
                    }
                }

                // The state codes are checked unless a barcode result is used for region 0 or 1
                boolean includeBS = !pdf417Result.equalsIgnoreCase("\"NA\"") && (region == 0 || region == 1);
                // While pdf417Result still holds the NA marker, or the region is not 0 or 1, the
                // auto-detect and state codes are read and checked.
                if (!includeBS) {
                    bsCodeStr = jsonObject.getString("ResponseCodeAutoDetectState");
                    autoDetectStateInt = (!bsCodeStr.isEmpty()) ? Integer.parseInt(bsCodeStr) : 0;
                    bsCodeStr = jsonObject.getString("ResponseCodeProcState");
                    procStateCodeInt = (!bsCodeStr.isEmpty()) ? Integer.parseInt(bsCodeStr) : 0;
                }

                // Example: region 2 with ResponseCodeAutoDetectState "-1" returns code 6 with
                // ResponseCodeAutoDetectStateDesc. If every code is 0 except a WebResponseCode of
                // "0", the last check returns code 7, because a web code must be at least 1.
                if(!includeBS && autoDetectStateInt < 0){
                    return new CodeMessageValue(jsonObject.getString("ResponseCodeAutoDetectStateDesc"), 6);
                } else if(!includeBS && procStateCodeInt < 0) {
                    return new CodeMessageValue(jsonObject.getString("ResponseCodeProcStateDesc"),2);
                } else if (bsCodeInt < 0){
                    // A barcode failure returns the code string itself as the message.
                    return new CodeMessageValue(jsonObject.getString("ResponseCodeProcBarcode"),2);
                } else  if (respCodeAuthInt < 0){
                    return new CodeMessageValue(jsonObject.getString("ResponseMessageAuthorization"),1);
                }else if (webRespCodeInt < 1){
                    return new CodeMessageValue(jsonObject.getString("WebResponseDescription"),7);
                }
            }else if(cardType==1){

                String respCodeAuth = jsonObject.getString("ResponseCodeAuthorization");
                int respCodeAuthInt = (!respCodeAuth.isEmpty()) ? Integer.parseInt(respCodeAuth) : 0;
                String procMedCard = jsonObject.getString("ResponseCodeProcMedicalCard");
                int procMedCardInt = (!procMedCard.isEmpty()) ? Integer.parseInt(procMedCard) : 0;
                String webRespCode = jsonObject.getString("WebResponseCode");
                int webRespCodeInt = (!webRespCode.isEmpty()) ? Integer.parseInt(webRespCode) : 0;

                // Medical cards check authorization, then card processing, then the web response
                // code, returning codes 1, 2 and 7.
                if ((respCodeAuthInt<0)) {
                    return new CodeMessageValue(jsonObject.getString("ResponseMessageAuthorization"),1);
                }else if (procMedCardInt<0){
                    return new CodeMessageValue(jsonObject.getString("ResponseCodeProcMedicalCardDesc"),2);
                }else if (webRespCodeInt<1){
                    return new CodeMessageValue(jsonObject.getString("WebResponseDescription"),7);
                }
            }
            else if(cardType==2){
                // Passports follow the same three checks as medical cards, using the passport
                // processing code.
                String respCodeAuth = jsonObject.getString("ResponseCodeAuthorization");
                int respCodeAuthInt = (!respCodeAuth.isEmpty()) ? Integer.parseInt(respCodeAuth) : 0;
                String procMedCard = jsonObject.getString("ResponseCodeProcPassport");
                int procMedCardInt = (!procMedCard.isEmpty()) ? Integer.parseInt(procMedCard) : 0;
                String webRespCode = jsonObject.getString("WebResponseCode");
                int webRespCodeInt = (!webRespCode.isEmpty()) ? Integer.parseInt(webRespCode) : 0;

                if ((respCodeAuthInt<0)) {
                    return new CodeMessageValue(jsonObject.getString("ResponseMessageAuthorization"),1);
                }else if (procMedCardInt<0){
                    return new CodeMessageValue(jsonObject.getString("ResponseCodeProcPassportDesc"),2);
                }else if (webRespCodeInt<1){
                    return new CodeMessageValue(jsonObject.getString("WebResponseDescription"),7);
                }
            }
        } catch (Exception exception) {
            Utils.log(logTag, exception.getMessage());
            // Missing keys or parse errors become code 4 with the exception message, which
            // handleProcessImageResult then reports.
            return new CodeMessageValue(exception.getMessage(),4);
        }
        // Type 3, and any type without a failing code, reaches this line and returns null.
        return null;
    }

    private boolean isLicenseResponseValid() {

        boolean licenseResponseValid = false;
        try {
            if (licenseDetails != null) {
                // Parsed as a float, so "0" or "1.0" both work; a negative value or unparsable
                // text means the response is invalid.
                float respCodeAuth = Float.parseFloat(licenseDetails.getResponseCodeAuthorization());
                if (respCodeAuth >= 0) {
                    licenseResponseValid = true;
                }
            }
        } catch (NumberFormatException e) {

        }

        return licenseResponseValid;
    }

    private boolean isLicenseKeyActivated() {
        return licenseDetails != null && licenseDetails.isLicenseKeyActivated() ? true : false;
    }

    private Boolean shouldUseCamera2(Activity activity) {
        Boolean useCamera2 = false;
        // Camera2 is considered only from API 21.
        if (android.os.Build.VERSION.SDK_INT >= 21) {
            // Nexus 9 is excluded from camera2
            if (android.os.Build.MODEL.equals("Nexus 9")) {
                useCamera2 = false;
            } else {
                // The choice then depends on whether a suitable back camera exists.
                useCamera2 = hasCamera2Hardware(activity);
            }
        }
        return useCamera2;
    }

    @TargetApi(21)
    private boolean hasCamera2Hardware(Activity activity) {
        boolean mUseCamera2 = false;
        if (android.os.Build.VERSION.SDK_INT >= 21) {
            // Any camera access error leaves the answer false.
            try {
                CameraManager mCameraManager = (CameraManager) activity.getSystemService(Context.CAMERA_SERVICE);
                String[] cameraList = mCameraManager.getCameraIdList();
                for (String camera : cameraList) {
                    CameraCharacteristics camChar = mCameraManager.getCameraCharacteristics(camera);
                    int lensFacing = camChar.get(CameraCharacteristics.LENS_FACING);
                    boolean cameraFlag = camChar.get(CameraCharacteristics.INFO_SUPPORTED_HARDWARE_LEVEL) == 1;
                    boolean maxLatency = camChar.get(CameraCharacteristics.SYNC_MAX_LATENCY) == 0;
                    // Stops at the first back-facing camera (LENS_FACING value 1) whose hardware
                    // level is FULL (value 1) or whose sync latency is per-frame control (value
                    // 0).
                    if (lensFacing == 1) {
                        if (cameraFlag || maxLatency) {
                            mUseCamera2 = true;
                            break;
                        }
                    }
                }
            } catch (Exception e) {

            }
        }
        return mUseCamera2;
    }


    /* *******NFC READING********** */

    public void setNorrilinTagReadingListener(NorrilinTagReadingListener listener){
        this.tagReadingListener = listener;
    }

    public NorrilinTagReadingListener getNorrilinTagReadingListener(){
        return this.tagReadingListener;
    }

    //Standard for enabling NFC Reader
    public void listenNFC(Activity activity, NfcAdapter adapter) {
        nfcAdapter = adapter;
        nfcActivity = activity;
        // Foreground dispatch is enabled only when the adapter exists and is turned on; the
        // activity and adapter are stored either way.
        if (nfcAdapter != null && adapter.isEnabled()) {
            // The pending intent brings the same activity back on top, so a discovered tag arrives
            // as a new intent to pass to readNFCTag.
            PendingIntent pendingIntent = PendingIntent.getActivity(
                    activity, 0, activity.getIntent().addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP
                            | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED), PendingIntent.FLAG_MUTABLE);
            // Dispatch is filtered to tag discovery for IsoDep tags.
            adapter.enableForegroundDispatch(activity, pendingIntent, new IntentFilter[]{
                            new IntentFilter(NfcAdapter.ACTION_TAG_DISCOVERED)},
                    new String[][]{new String[]{IsoDep.class.getName()}});
        }
    }

    //Standard for reading NFC
    public void readNFCTag(Intent intent, String documentNumber, String dob, String expirationDate) {
        // Requires validated license details that allow the feature; otherwise the tag listener
        // gets the "Not Authorized" message.
        if(isAssureIDAllowed()) {
            // The document number must be non-blank and both dates exactly six characters long;
            // for example, a seven-character date sends the wrong-format message instead.
            if (documentNumber != null && !documentNumber.trim().equals("") &&
                    dob != null && dob.length() == 6 && expirationDate != null && expirationDate.length() == 6) {
                String action = intent.getAction();
                if (NfcAdapter.ACTION_NDEF_DISCOVERED.equals(action)) {
                    String type = intent.getType();
                    // NDEF intents are read only when their MIME type is plain text.
                    if (MIME_TEXT_PLAIN.equals(type)) {

                        Tag tag = intent.getParcelableExtra(NfcAdapter.EXTRA_TAG);
                        // The reader task runs with the activity stored by listenNFC, not the
                        // intent's sender.
                        new NdefReaderTask(nfcActivity, documentNumber, dob, expirationDate).execute(tag);

                    }
                } else if (NfcAdapter.ACTION_TECH_DISCOVERED.equals(action)) {

                    Tag tag = intent.getParcelableExtra(NfcAdapter.EXTRA_TAG);
                    // Tech intents are read only when the tag lists IsoDep, and the reader task
                    // starts once, at the first match.
                    String[] techList = tag.getTechList();
                    String searchedTech = IsoDep.class.getName();

                    for (String tech : techList) {
                        if (searchedTech.equals(tech)) {
                            new NdefReaderTask(nfcActivity, documentNumber, dob, expirationDate).execute(tag);
                            break;
                        }
                    }
                }
            } else if (tagReadingListener != null) {
                tagReadingListener.tagReadFailed("Either document number(" + documentNumber + "),date of birth(" + dob + ") or date of expiry(" + expirationDate + ") is in wrong format.\n" +
                        "Please contact us with details of this error message.");
            }
        }else{
            if (tagReadingListener != null) {
                tagReadingListener.tagReadFailed("Not Authorized to read eChips");
            }
        }
    }


    /**
     * Receives barcode camera results and remembers that camera for pause, resume and finish, then
     * forwards the result as a barcode time-out to the internal cropping listener.
     */
    private PDF417Listener pdf417Listener = new PDF417Listener() {

        @Override
        public void onPdf417Result(CameraPDF417 cameraPDF417, Bitmap originalBitmap, HashMap<String, Object> result, Bitmap croppedImage) {
            barcodeCamera = cameraPDF417;
            if (internalCroppingListener != null) {
                internalCroppingListener.onBarcodeTimeOut(originalBitmap, result, croppedImage);
            }
        }
    };


    /**
     * Forwards each capture event to the client listener set by setCardCroppingListener and skips
     * it when none is set, so capture screens never deal with a null listener.
     */
    private CardCroppingListener internalCroppingListener = new CardCroppingListener() {

        @Override
        public void onOriginalCapture(Bitmap bitmap) {
            if (cardCroppingListener != null) {
                cardCroppingListener.onOriginalCapture(bitmap);
            }
        }

        @Override
        public void onCancelCapture(Bitmap originalBitmap, HashMap<String, Object> result, Bitmap cropbarcodeResult) {
            if (cardCroppingListener != null) {
                cardCroppingListener.onCancelCapture(originalBitmap, result, cropbarcodeResult);
            }
        }

        @Override
        public void onBarcodeTimeOut(Bitmap originalBitmap, HashMap<String, Object> result, Bitmap cropbarcodeResult) {
            if (cardCroppingListener != null) {
                cardCroppingListener.onBarcodeTimeOut(originalBitmap, result, cropbarcodeResult);
            }
        }

        @Override
        public void onCardCroppingFinish(Bitmap bitmap, int path, HashMap<String, Object> result) {
            if (cardCroppingListener != null) {
                cardCroppingListener.onCardCroppingFinish(bitmap, path, result);
            }
        }

        @Override
        public void onPDF417Finish(String ResultType) {
            if (cardCroppingListener != null) {
                // The result type is recorded only when a client listener is set;
                // validateResponseCodes reads it later to decide whether the state codes are
                // checked.
                pdf417Result = ResultType;
                cardCroppingListener.onPDF417Finish(ResultType);
            }
        }

        @Override
        public void onCardCroppingFinish(Bitmap bitmap, boolean frontOrBack, int path, HashMap<String, Object> result) {
            if (cardCroppingListener != null) {
                cardCroppingListener.onCardCroppingFinish(bitmap, frontOrBack, path, result);
            }
        }

        @Override
        public void onCardImageCaptured() {
            if(cardCroppingListener != null){
                // Posted to the UI thread of the host activity, which requires context to still be
                // set.
                context.runOnUiThread(new Runnable() {
                    public void run() {
                        cardCroppingListener.onCardImageCaptured();
                    }
                });

            }
        }

        @Override
        public void onCardCroppingStart(Activity activity) {
            if (cardCroppingListener != null) {
                cardCroppingListener.onCardCroppingStart(activity);
            }
        }
    };

    private boolean isSuccessCode(int code){
        // Codes 0, 3, 4 and 5 are failures reported by the tasks; any other value, such as 200,
        // counts as success.
        return code != 0 && code != 3 && code != 4 && code != 5;
    }
}
