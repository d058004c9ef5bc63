/*
 * Runs a full-screen, portrait-locked PDF417 scanning screen on a RecognizerView. Every setting
 * comes from the launching intent's extras, and the screen is overlaid with an optional image, a
 * watermark, a torch button and an initial message. Lifecycle callbacks are forwarded to the
 * RecognizerView, while onMetadataAvailable keeps the newest camera frame in lastFrameBitmap and
 * drives the quad viewfinder. Depending on the crop flags, a decoded barcode, a back press or the
 * end of a countdown that ticks once per second compresses that frame to JPEG and starts
 * CroppingTaskPDF417, whose outcome comes back through onCroppingBarcodeSideFinished. Results and
 * cancellations go to listeners held by the SDK controller singleton, and the backPressed and
 * resultDelivered flags choose which call is made.
 */
package com.norrilin.mobilesdk.detect.PDF417;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norrilin.mobilesdk.NorrilinAndroidMobileSDKController;
import com.norrilin.mobilesdk.AppContext;
import com.norrilin.mobilesdk.detect.InitialDescriptor;
import com.norrilin.mobilesdk.task.CroppingTaskPDF417;
import com.norrilin.mobilesdk.util.Utils;
import com.microblink.detectors.DetectorResult;
import com.microblink.detectors.quad.QuadDetectorResult;
import com.microblink.hardware.SuccessCallback;
import com.microblink.hardware.camera.CameraType;
import com.microblink.metadata.DetectionMetadata;
import com.microblink.metadata.ImageMetadata;
import com.microblink.metadata.Metadata;
import com.microblink.metadata.MetadataListener;
import com.microblink.metadata.MetadataSettings;
import com.microblink.recognition.InvalidLicenceKeyException;
import com.microblink.recognizers.BaseRecognitionResult;
import com.microblink.recognizers.RecognitionResults;
import com.microblink.recognizers.blinkbarcode.pdf417.Pdf417RecognizerSettings;
import com.microblink.recognizers.blinkbarcode.pdf417.Pdf417ScanResult;
import com.microblink.recognizers.settings.RecognitionSettings;
import com.microblink.recognizers.settings.RecognizerSettings;
import com.microblink.recognizers.settings.RecognizerSettingsUtils;
import com.microblink.util.RecognizerCompatibility;
import com.microblink.view.CameraAspectMode;
import com.microblink.view.CameraEventsListener;
import com.microblink.view.recognition.RecognizerView;
import com.microblink.view.recognition.ScanResultListener;
import com.microblink.view.viewfinder.quadview.QuadViewManager;
import com.microblink.view.viewfinder.quadview.QuadViewManagerFactory;
import com.microblink.view.viewfinder.quadview.QuadViewPreset;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

public class CameraPDF417  extends Activity implements BarcodeCroppingListener,
        MetadataListener, CameraEventsListener, ScanResultListener {
    /**
     * Countdown machinery created by startTimeout; both stay null until then, which is why the
     * lifecycle methods check timeoutHandler before using it.
     */
    private Handler timeoutHandler;
    private Runnable timeoutRunnable;

    /**
     * Seconds left before the countdown forces a crop; each tick of timeoutRunnable subtracts one,
     * so starting from the duration of 10 the crop fires on the tenth tick, about ten seconds
     * after the start.
     */
    int countdownRemaining = 0;
    int countdownDuration = 10;

    public static final String EXTRAS_RECOGNIZER_SETTINGS_ARRAY = "EXTRAS_RECOGNIZER_SETTINGS_ARRAY";
    /**
     * Set to this at the end of onCreate and handed to the PDF417 listener from inner runnables
     * and callbacks.
     */
    private CameraPDF417 cameraActivity;
    /**
     * True once a frame has been captured for cropping; it stops the ImageMetadata branch of
     * onMetadataAvailable from capturing again, and onResume clears it.
     */
    public boolean wasCapturedBarcodeImage = false;
    private boolean showInitialMessage = false
            ;
    private View initialTextView;
    private boolean flashlightEnabled = true;
    public boolean showWatermark;
    private boolean canCropBarcode = false;
    private boolean canCropBarcodeOnCancel = false;
    /**
     * Set after onScanningDone hands the decoded string to the card cropping listener; finish()
     * checks it so the quoted NA string is not also sent, and onResume will not restart the
     * countdown once it is set.
     */
    private boolean resultDelivered = false;
    private boolean showStatusBar = false;
    private boolean showActionBar = false;
    /**
     * Starts true; onCreate sets it false while the initial message is shown, and until a touch
     * dismisses the message, onMetadataAvailable neither moves the quad nor takes its crop-capture
     * branch.
     */
    private boolean initialMessageDismissed = true;
    private RecognizerView recognizerView;
    /**
     * Keys of booleans read from the intent extras in onCreate; the watermark and flashlight
     * values are read with literal keys equal to these.
     */
    private final String watermarkExtra = "WATERMARK";
    private final String flashlightExtra = "FLASHLIGHT";
    private final String canCropBarcodeExtra = "canCropBarcode";
    private final String canCropBarcodeOnCancelExtra = "canCropBarcodeOnCancel";
    private final String showInitialMessageExtra = "SHOWINITIALMESSAGE";
    private final String showStatusBarExtra = "showStatusBar";
    private final String showActionBarExtra = "showActionBar";
    /**
     * Newest camera frame as a bitmap, replaced on each ImageMetadata that carries an image; every
     * cropping path compresses this frame, and the cropping callback passes it on unchanged.
     */
    private Bitmap lastFrameBitmap = null;
    /**
     * Cropped output of the most recent cropping callback.
     */
    private Bitmap croppedBarcodeBitmap = null;
    /**
     * Set by onBackPressed so that the cropping callback reports a cancellation instead of a
     * result; onResume clears it.
     */
    private boolean backPressed = false;
    /**
     * Set when onScanningDone finds a PDF417 result; onResume checks it before restarting the
     * countdown and then clears it.
     */
    private boolean barcodeFound = false;

    /**
     * Torch state as last confirmed by a successful setTorchState callback; the button icon
     * follows it.
     */
    private boolean torchOn;
    private Drawable torchOnDrawable;
    private Drawable torchOffDrawable;
    private ImageButton torchButton;
    /**
     * While this is false, onCreate builds quadViewManager; when true it stays null and
     * onMetadataAvailable skips every quad animation.
     */
    private boolean quadViewDisabled = false;
    private QuadViewManager quadViewManager = null;

    public CameraPDF417() {
        super();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Every option of the screen comes from these extras, and the booleans fall back to false
        // when a key is absent.
        Bundle extras = getIntent().getExtras();
        showStatusBar = extras.getBoolean(showStatusBarExtra,false);
        showActionBar = extras.getBoolean(showActionBarExtra, false);

        // If status bar is to be shown, change activity window flags before
        // setting content view
        if(showStatusBar) {
            // With the status bar kept, content is laid out as if the navigation bar were hidden,
            // and the action bar is shown or hidden according to the showActionBar extra.
            getWindow().getDecorView().setSystemUiVisibility(
                    View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION );
            ActionBar actionBar = getActionBar() ;
            if (showActionBar) {
                actionBar.show();
            } else {
                actionBar.hide();
            }
        } else {
            // Without the status bar, the window drops its title, overlays the action bar and
            // hides the status bar through FLAG_FULLSCREEN.
            requestWindowFeature(Window.FEATURE_NO_TITLE);
            requestWindowFeature(Window.FEATURE_ACTION_BAR_OVERLAY);
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN);

        }
        // force portrait orientation
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        // instantiate RecognizerView
        recognizerView = new RecognizerView(this);

        // proceed with SDK initialization from bundle
        if(extras != null) {
            try {
                // An invalid license ends the activity at once, and the return skips all remaining
                // view setup; finish() then sends the quoted NA string because no result was
                // delivered.
                recognizerView.setLicenseKey(extras.getString("EXTRAS_LICENSE_KEY"), extras.getString("EXTRAS_LICENSEE"));
            } catch (InvalidLicenceKeyException exc) {
                finish();
                return;
            }
            RecognitionSettings settings = new RecognitionSettings();
            RecognizerSettings[] settingsArray = createRecognizerSettings();
            if(!RecognizerCompatibility.cameraHasAutofocus(CameraType.CAMERA_BACKFACE, this)) {
                // without autofocus, drop the recognizers that need it
                settingsArray = RecognizerSettingsUtils.filterOutRecognizersThatRequireAutofocus(settingsArray);
            }
            // On devices that Utils identifies as a Galaxy S7, the legacy camera path is forced.
            if (Utils.isGalaxyS7()) {
                recognizerView.setForceUseLegacyCamera(true);
            }
            settings.setRecognizerSettingsArray(settingsArray);
            recognizerView.setRecognitionSettings(settings);
        }
        recognizerView.setScanResultListener(this);
        recognizerView.setCameraEventsListener(this);

        // Detection metadata feeds the quad viewfinder, and image metadata for both
        // successful-scan frames and every current video frame feeds lastFrameBitmap through
        // onMetadataAvailable.
        MetadataSettings metadataSettings = new MetadataSettings();
        metadataSettings.setDetectionMetadataAllowed(true);
        MetadataSettings.ImageMetadataSettings ims = new MetadataSettings.ImageMetadataSettings();
        ims.setSuccessfulScanFrameEnabled(true);
        ims.setCurrentVideoFrameEnabled(true);
        metadataSettings.setImageMetadataSettings(ims);
        recognizerView.setMetadataListener(this, metadataSettings);
        // enable rotation animation
        recognizerView.setAnimateRotation(true);
        recognizerView.setAspectMode(CameraAspectMode.ASPECT_FILL);
        // create the view; the camera is opened in onStart
        recognizerView.create();

        // finally, set RecognizerView as content view of this Activity
        setContentView(recognizerView);

        // The quad viewfinder is attached to the recognizer view after setContentView, using the
        // preset made for PDF417 scanning.
        if (!quadViewDisabled) {
            quadViewManager = QuadViewManagerFactory.createQuadViewFromPreset(recognizerView, QuadViewPreset.DEFAULT_CORNERS_FROM_PDF417_SCAN_ACTIVITY);
        }

        // One full-size overlay collects every extra view built below and is attached to the
        // recognizer view at the end of onCreate.
        RelativeLayout rl = new RelativeLayout(getApplicationContext());
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams (
                RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        rl.setLayoutParams(params);

        // An optional image from Utils is centred horizontally between 100 dp margins from top and
        // bottom; the cast requires the drawable to be a BitmapDrawable.
        Drawable cg = Utils.getFirstDrawable();
        if (cg != null) {
            Bitmap im = ((BitmapDrawable)cg).getBitmap();

            ImageView iv = new ImageView(this);
            iv.setImageBitmap(im);

            RelativeLayout.LayoutParams params2 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
                    RelativeLayout.LayoutParams.WRAP_CONTENT);
            params2.addRule(RelativeLayout.CENTER_HORIZONTAL);
            params2.addRule(RelativeLayout.ALIGN_PARENT_TOP);
            params2.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            params2.bottomMargin = params2.topMargin = dpToPx(100);
            iv.setLayoutParams(params2);

            rl.addView(iv);
        }

        // The watermark text sits at the bottom right, with margins taken from the controller
        // singleton in left, top, right, bottom order.
        showWatermark = extras.getBoolean("WATERMARK");
        if (showWatermark) {
            TextView wmTV = new TextView(recognizerView.getContext());
            wmTV.setTextColor(Color.WHITE);
            wmTV.setText(NorrilinAndroidMobileSDKController.getInstance().getWatermarkText());

            RelativeLayout.LayoutParams wmTVParams = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            wmTVParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            wmTVParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            wmTVParams.setMargins(NorrilinAndroidMobileSDKController.getInstance().getWatermarkMarginLeft(),
                    NorrilinAndroidMobileSDKController.getInstance().getWatermarkMarginTop(),
                    NorrilinAndroidMobileSDKController.getInstance().getWatermarkMarginRight(),
                    NorrilinAndroidMobileSDKController.getInstance().getWatermarkMarginBottom());
            wmTV.setLayoutParams(wmTVParams);
            rl.addView(wmTV);
        }

        flashlightEnabled = extras.getBoolean("FLASHLIGHT");
        // The torch button is added only when the extra allows it and the device reports a camera
        // flash; its click handler is attached later in onCameraPreviewStarted, once torch support
        // is known.
        if (flashlightEnabled && getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA_FLASH)) {
            torchOnDrawable = Utils.getThirdDrawable();
            torchOffDrawable = Utils.getSecondDrawable();

            torchButton = new ImageButton(recognizerView.getContext());
            // The icon starts as torchOnDrawable, matching torchOn being false.
            torchButton.setImageDrawable(torchOnDrawable);
            RelativeLayout.LayoutParams wmTVParams = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            wmTVParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            wmTVParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
            wmTVParams.setMargins(NorrilinAndroidMobileSDKController.getInstance().getFlashlightMarginLeft(),
                    NorrilinAndroidMobileSDKController.getInstance().getFlashlightMarginTop(),
                    NorrilinAndroidMobileSDKController.getInstance().getFlashlightMarginRight(),
                    NorrilinAndroidMobileSDKController.getInstance().getFlashlightMarginBottom());

            torchButton.setLayoutParams(wmTVParams);
            torchButton.bringToFront();
            // Clearing the background leaves only the icon visible.
            torchButton.setBackground(null);

            rl.addView(torchButton);
        }

        canCropBarcode = extras.getBoolean(canCropBarcodeExtra);
        canCropBarcodeOnCancel = extras.getBoolean(canCropBarcodeOnCancelExtra);
        showInitialMessage = extras.getBoolean(showInitialMessageExtra);
        // With the initial message, scanning is paused and the countdown waits for the first touch
        // on the overlay, which resumes scanning, hides the message and starts the countdown;
        // without the message the countdown starts at once.
        if (showInitialMessage) {
            rl.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    // The flag makes dismissal happen only once, while every touch, later ones
                    // included, is consumed by returning true.
                    if (!initialMessageDismissed) {
                        initialMessageDismissed = true;
                        recognizerView.resumeScanning(true);
                        initialTextView.setVisibility(View.GONE);
                        startTimeout();
                    }
                    return true;
                }
            });
            pauseScanning();
            initialMessageDismissed = false;
            initialTextView = addInitialTextView(this, rl);
        }else {
            startTimeout();
        }

        recognizerView.addChildView(rl, false);
        cameraActivity = this;
    }
    @Override
    protected void onStart() {
        super.onStart();
        // the camera is opened here
        if(recognizerView != null) {
            recognizerView.start();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Restarts a countdown that onPause stopped, from where it stopped (4 seconds left stays
        // 4), but only while time remains and no result or barcode has arrived; removing the
        // callback first keeps two ticks from being queued.
        if (timeoutHandler != null && countdownRemaining > 0 && !resultDelivered && !barcodeFound) {
            timeoutHandler.removeCallbacks(timeoutRunnable);
            timeoutHandler.postDelayed(timeoutRunnable, 1000);
        }
        // The flags are reset only after that check, so a barcode found before the pause still
        // blocks the restart.
        backPressed = false;
        barcodeFound = false;
        wasCapturedBarcodeImage = false;
        if(recognizerView != null) {
            recognizerView.resume();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Removing the tick freezes countdownRemaining while the activity is out of the
        // foreground.
        if (timeoutHandler != null) {
            timeoutHandler.removeCallbacks(timeoutRunnable);
        }
        if(recognizerView != null) {
            recognizerView.pause();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // the camera is closed here
        if(recognizerView != null) {
            recognizerView.stop();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // release the resources held by RecognizerView
        if(recognizerView != null) {
            recognizerView.destroy();
        }
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // The app-wide context is told when this window is detached.
        AppContext.getInstance().onActivityDetached();
    }

    @Override
    public void onConfigurationChanged(Configuration config) {
        super.onConfigurationChanged(config);
        if (recognizerView != null) {
            recognizerView.changeConfiguration(config);
        }
    }



    @Override
    public void onBackPressed() {
        // Set first so that any cropping callback that follows takes the cancellation path.
        backPressed = true;
        // With crop-on-cancel enabled and a frame at hand, the last frame is cropped, and the
        // activity stays open until onCroppingBarcodeSideFinished reports the cancellation and
        // finishes it.
        if (canCropBarcodeOnCancel && lastFrameBitmap != null) {
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            try {
                // The frame is encoded as JPEG at quality 100 and handed over as bytes, together
                // with the width from the controller.
                lastFrameBitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);

                // From Honeycomb on, execute() uses a serial executor, so the thread pool executor
                // is named explicitly to run the task in parallel.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                    new CroppingTaskPDF417(this,
                            this, true,
                            baos.toByteArray(),
                            NorrilinAndroidMobileSDKController.getInstance().getWidth())
                            .executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                } else {
                    new CroppingTaskPDF417(this,
                            this, true,
                            baos.toByteArray(),
                            NorrilinAndroidMobileSDKController.getInstance().getWidth())
                            .execute();
                }
            } catch (Exception e) {
                // A failure is only logged; the activity then stays open with no crop under way.
                Utils.log("Saving ALPHA image: {}",e.toString());
            } finally {
                try {
                    // Closing in finally releases the stream whether or not compression succeeded.
                    baos.close();
                } catch (IOException e) {
                    Utils.log("Saving ALPHA image: {}",e.toString());
                }
            }
        } else {
            // Without a crop, cancellation is reported with no frame, metadata or crop, the
            // countdown is stopped and the activity finishes.
            setResult(Activity.RESULT_CANCELED, null);
            NorrilinAndroidMobileSDKController.getInstance().getCardCroppingListener().onCancelCapture(null, null, null);
            if (timeoutHandler != null) {
                timeoutHandler.removeCallbacks(timeoutRunnable);
            }
            finish();
        }
    }

    @Override
    public void onCameraPreviewStarted() {
        // Torch support is known only once the preview runs, so the click handler is attached
        // here.
        if (flashlightEnabled && recognizerView.isCameraTorchSupported()) {
            torchButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Each click asks for the opposite of the confirmed state; torchOn and the
                    // icon change only when the callback reports success, so a failed request
                    // leaves both as they were.
                    recognizerView.setTorchState(!torchOn, new SuccessCallback() {
                        @Override
                        public void onOperationDone(final boolean success) {
                            // update the button on the UI thread
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    if (success) {
                                        torchOn = !torchOn;
                                        if (torchOn) {
                                            // While the torch is on the button shows
                                            // torchOffDrawable, and while it is off it shows
                                            // torchOnDrawable.
                                            torchButton.setImageDrawable(torchOffDrawable);
                                        } else {
                                            torchButton.setImageDrawable(torchOnDrawable);
                                        }
                                    }
                                }
                            });
                        }
                    });
                }
            });
        }
    }

    /**
     * The remaining camera events are not handled.
     */
    @Override
    public void onCameraPreviewStopped() {}

    @Override
    public void onAutofocusStarted(Rect[] rects) {
    }

    @Override
    public void onAutofocusStopped(Rect[] rects) {
    }

    @Override
    public void onAutofocusFailed() {
    }

    @Override
    public void onError(Throwable throwable) {

    }

    @Override
    public void onCameraPermissionDenied() {
    }

    /**
     * Converts using the screen's horizontal physical dpi over the baseline of 160; for example,
     * with an xdpi of 320, 100 dp becomes 200 px.
     */
    public int dpToPx(int dp) {
        Context applicationContext = getApplicationContext();
        return Math.round(dp*(applicationContext.getResources().getDisplayMetrics().xdpi/DisplayMetrics.DENSITY_DEFAULT));
    }

    /**
     * Stops recognition only; the countdown keeps ticking.
     */
    public final void pauseScanning() {
        recognizerView.pauseScanning();
    }

    /**
     * Restarts the full ten-second countdown before resuming recognition; timeoutHandler must
     * already exist, so startTimeout has to have run first.
     */
    public final void resumeScanning() {
        countdownRemaining = countdownDuration;
        timeoutHandler.postDelayed(timeoutRunnable, 1000);
        recognizerView.resumeScanning(true);
    }

    @Override
    public void finish() {
        // Every finish, whatever its path, stops the countdown; if onScanningDone has not
        // delivered a result, the card cropping listener receives the quoted string NA as the
        // PDF417 outcome.
        super.finish();
        setResult(RESULT_CANCELED);
        if (timeoutHandler != null) {
            timeoutHandler.removeCallbacks(timeoutRunnable);
        }
        if (!resultDelivered) {
            NorrilinAndroidMobileSDKController.getInstance().getCardCroppingListener().onPDF417Finish("\"NA\"");
        }
    }

    private void startTimeout() {
        // Resets both counters to 10; the runnable then reposts itself every 1000 ms and subtracts
        // one per tick, so the zero branch runs on the tenth tick and the runnable is not reposted
        // after it.
        countdownRemaining = countdownDuration = 10;
        timeoutRunnable = new Runnable() {
            @Override
            public void run() {
                countdownRemaining--;
                if (countdownRemaining == 0) {
                    // time is up: crop the barcode from the last frame
                    if (lastFrameBitmap != null ) {

                        // Unless back was pressed, the crop's callback delivers its result through
                        // the PDF417 listener.
                        ByteArrayOutputStream baos = new ByteArrayOutputStream();
                        try {
                            lastFrameBitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);

                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                                new CroppingTaskPDF417(CameraPDF417.this,
                                        CameraPDF417.this, true,
                                        baos.toByteArray(), NorrilinAndroidMobileSDKController.getInstance().getWidth())
                                        .executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                            } else {
                                new CroppingTaskPDF417(CameraPDF417.this,
                                        CameraPDF417.this, true,
                                        baos.toByteArray(), NorrilinAndroidMobileSDKController.getInstance().getWidth())
                                        .execute();
                            }
                        } catch (Exception e) {
                            Utils.log("Saving ALPHA image: {}",e.toString());
                        } finally {
                            try {
                                baos.close();
                            } catch (IOException e) {
                                Utils.log("Saving ALPHA image: {}",e.toString());
                            }
                        }

                    } else {
                        // With no frame captured yet, the PDF417 listener is told directly, with a
                        // null frame, null metadata and a null crop.
                        NorrilinAndroidMobileSDKController.getInstance().getPDF417Listener().onPdf417Result(cameraActivity, null, null, null);
                    }
                } else {
                    timeoutHandler.postDelayed(this, 1000);
                }
            }
        };
        // The Handler binds to the looper of the calling thread, which is the UI thread for both
        // callers here, so every tick runs there.
        timeoutHandler = new Handler();
        timeoutHandler.postDelayed(timeoutRunnable, 1000);
    }

    @Override
    public void onMetadataAvailable(Metadata metadata) {
        // Any image metadata carrying an image replaces lastFrameBitmap, so with current video
        // frames enabled it tracks the newest frame.
        if (metadata != null && metadata instanceof ImageMetadata) {
            ImageMetadata imgm = (ImageMetadata)metadata;
            if (imgm.getImage() != null) {
                lastFrameBitmap = imgm.getImage().convertToBitmap();
            }
        }

        // Detection metadata moves the quad only after the initial message is dismissed: a null
        // result sends it to its default corners, a QuadDetectorResult to the detected corners,
        // and any other result type leaves it where it is.
        if (initialMessageDismissed && quadViewManager != null && metadata instanceof DetectionMetadata) {
            // metadata is detection metadata, first check if detection is null
            DetectorResult _res = ((DetectionMetadata) metadata).getDetectionResult();
            if (_res == null) {
                // in case of null, animate to default quad position
                if (quadViewManager != null) {
                    quadViewManager.animateQuadToDefaultPosition();
                }
            } else {
                if (_res instanceof QuadDetectorResult) {

                    // in case of Quad detection result, animate to its position
                    if (quadViewManager != null) {
                        quadViewManager.animateQuadToDetectionPosition((QuadDetectorResult) _res);
                    }
                }
            }
        } else if (initialMessageDismissed && metadata instanceof ImageMetadata) {
            //save the captured barcode image if we have required the crop
            if (!wasCapturedBarcodeImage && canCropBarcode) {
                // The flag limits this capture to once, until onResume clears it; onScanningDone
                // also sets it.
                wasCapturedBarcodeImage = true;
                ImageMetadata imageMetadata = (ImageMetadata) metadata;
                Bitmap img = imageMetadata.getImage().convertToBitmap();
                lastFrameBitmap = img;
            }
        } else {
            // After dismissal, metadata of any other kind returns the quad to its default corners.
            if (initialMessageDismissed && quadViewManager != null) {
                quadViewManager.animateQuadToDefaultPosition();
            }

        }
    }

    @Override
    public void onScanningDone(RecognitionResults results) {
        // When several PDF417 results are present, the last one in the array is kept.
        BaseRecognitionResult[] dataArray = results.getRecognitionResults();
        Pdf417ScanResult pdf = null;
        for(BaseRecognitionResult data : dataArray) {
            if(data instanceof Pdf417ScanResult) {
                pdf = (Pdf417ScanResult) data;
                barcodeFound = true;
            }
        }
        // A decoded barcode stops the countdown, so the timeout crop can no longer fire, and hides
        // any initial message still shown.
        if (timeoutHandler != null) {
            timeoutHandler.removeCallbacks(timeoutRunnable);
        }
        if (initialTextView != null) {
            initialTextView.setVisibility(View.GONE);
        }



        // With cropping requested, the frame that was newest at decode time is compressed and
        // cropped; the task is built from the activity, the JPEG bytes and the width only.
        if (canCropBarcode) {
            wasCapturedBarcodeImage = true;
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            try {
                lastFrameBitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                    new CroppingTaskPDF417(this,
                            baos.toByteArray(), NorrilinAndroidMobileSDKController.getInstance().getWidth())
                            .executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                } else {
                    new CroppingTaskPDF417(this,
                            baos.toByteArray(), NorrilinAndroidMobileSDKController.getInstance().getWidth())
                            .execute();
                }
            } catch (Exception e) {
                Utils.log("Saving ALPHA image: {}", e.toString());
            } finally {
                try {
                    baos.close();
                } catch (IOException e) {
                    Utils.log("Saving ALPHA image: {}", e.toString());
                }
            }
        }


        // The decoded string goes to the card cropping listener, and resultDelivered keeps
        // finish() from also sending NA; without cropping the activity closes now, otherwise it
        // stays open for the crop.
        if (NorrilinAndroidMobileSDKController.getInstance().getCardCroppingListener() != null) {
            NorrilinAndroidMobileSDKController.getInstance().getCardCroppingListener()
                    .onPDF417Finish( pdf.getStringData());
            resultDelivered = true;
            if (!canCropBarcode) {
                finish();
            }


            // Pausing recognition keeps further results from arriving while the activity stays
            // open.
            recognizerView.pauseScanning();
        }
    }

    /**
     * This method will attach recognizers that will be used for scanning
     * @return array of recognizer settings
     */
    private RecognizerSettings[] createRecognizerSettings() {
        // Only a PDF417 recognizer is configured, which is why onScanningDone looks only for
        // Pdf417ScanResult.
        Pdf417RecognizerSettings pdf417Settings = new Pdf417RecognizerSettings();

        // disable pdf417 inverse scanning
        pdf417Settings.setInverseScanning(false);

        // enable pdf417 uncertain scanning
        pdf417Settings.setUncertainScanning(true);

        // disallow a missing quiet zone
        pdf417Settings.setNullQuietZoneAllowed(false);

        return new RecognizerSettings[]{pdf417Settings};
    }

    /**
     * Builds the initial message, adds it centred to parentView and returns it, so that the caller
     * can hide it later.
     */
    public static View addInitialTextView(Activity activity, RelativeLayout parentView) {
        InitialDescriptor alignAndTapDescriptor = NorrilinAndroidMobileSDKController.getInstance().getInitialDescriptor();

        View resultView;
        Map<String, Object> detail = NorrilinAndroidMobileSDKController.getInstance().getInitialMessage();
        // Without a descriptor, a TextView is built: the default text rotated 90 degrees when the
        // controller has no message details, otherwise the controller's text on a background
        // colour taken from its map.
        if (alignAndTapDescriptor == null) {
            resultView = new TextView(activity);
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            params.addRule(RelativeLayout.CENTER_IN_PARENT);
            if (detail == null || detail.isEmpty()) {
                TextView txtView = (TextView)resultView;
                txtView.setText("TAP TO FOCUS");
                // Text size 33 is in sp, while the padding values are raw pixels.
                txtView.setTextSize(33);
                txtView.setTextColor(Color.WHITE);
                txtView.setPadding(60, 15, 60, 15);
                txtView.setGravity(Gravity.CENTER);

                txtView.setRotation(90);
                resultView.setLayoutParams(params);

                parentView.addView(resultView, params);
            } else {
                TextView txtView = (TextView)resultView;
                txtView.setText((String) detail.get("initialMessage"));
                txtView.setTextSize(33);
                txtView.setTextColor(Color.WHITE);
                txtView.setPadding(60, 15, 60, 15);
                txtView.setGravity(Gravity.CENTER);
                resultView.setLayoutParams(params);
                parentView.addView(resultView, params);
                // Each colour entry is unboxed from Object, so it must be present as an Integer or
                // this throws; Color.argb then combines them, so alpha 128 with red, green and
                // blue 0 gives half-transparent black.
                int red = (int) detail.get("backgroundColorRed");
                int green = (int) detail.get("backgroundColorGreen");
                int blue = (int) detail.get("backgroundColorBlue");
                int alpha = (int) detail.get("backgroundColorAlpha");
                new Color();
                resultView.setBackgroundColor(Color.argb(alpha, red, green, blue));

            }

        } else {
            // A descriptor must carry a layout resource id, which is inflated without a root and
            // centred in parentView.
            if (alignAndTapDescriptor.getIndex() == null) {
                throw new IllegalArgumentException("'alignAndTapDescriptor.idLayout' can not be null.");
            }

            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            params.addRule(RelativeLayout.CENTER_IN_PARENT);
            resultView = activity.getLayoutInflater().inflate(alignAndTapDescriptor.getIndex(), null);
            parentView.addView(resultView, params);
        }

        return resultView;
    }

    @Override
    public void onCroppingBarcodeSideFinished(final Bitmap cropped, final HashMap<String, Object> metadata) {
        // The field keeps the crop for the runnables, and both branches run on the UI thread
        // through runOnUiThread.
        croppedBarcodeBitmap = cropped;
        // After a back press, the crop is reported as a cancellation together with the last frame
        // and metadata, and the activity finishes; otherwise the PDF417 listener receives the
        // activity, frame, metadata and crop, and the activity stays open.
        if (backPressed) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    setResult(Activity.RESULT_CANCELED, null);
                    NorrilinAndroidMobileSDKController.getInstance().getCardCroppingListener().onCancelCapture(lastFrameBitmap, metadata, croppedBarcodeBitmap);
                    if (timeoutHandler != null) {
                        timeoutHandler.removeCallbacks(timeoutRunnable);
                    }
                    finish();
                }
            });
        } else {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    NorrilinAndroidMobileSDKController.getInstance().getPDF417Listener().onPdf417Result(
                            cameraActivity, lastFrameBitmap, metadata, croppedBarcodeBitmap);
                }
            });
        }

    }
}
