/*
 * Runs a full-screen camera scanning screen. onCreate reads the launch extras into a
 * RecognizerView and stacks it under a splash view and a permission overlay in a FrameLayout.
 * Subclasses add their own controls through addChildViews and onConfigureRecognizerView. The
 * activity forwards each lifecycle call to the view and receives its callbacks: detection metadata
 * drives the quad and point overlays and the status text, autofocus events drive the focus
 * rectangle, and a finished scan plays an optional beep and returns the results to the caller. The
 * activityState field mirrors the lifecycle so dialogs appear only while the screen is visible,
 * and mFinishing lets isFinishing report true while the activity waits for overlay animations or
 * is being recreated in landscape.
 */
package com.microblink.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Rect;
import android.graphics.RectF;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.microblink.detectors.DetectorResult;
import com.microblink.detectors.points.PointsDetectorResult;
import com.microblink.detectors.quad.QuadDetectorResult;
import com.microblink.geometry.Rectangle;
import com.microblink.hardware.camera.AutoFocusRequiredButNotSupportedException;
import com.microblink.hardware.camera.CameraResolutionTooSmallException;
import com.microblink.hardware.camera.CameraType;
import com.microblink.hardware.camera.VideoResolutionPreset;
import com.microblink.hardware.orientation.Orientation;
import com.microblink.image.ImageListener;
import com.microblink.library.R;
import com.microblink.locale.LanguageUtils;
import com.microblink.metadata.DetectionMetadata;
import com.microblink.metadata.ImageMetadata;
import com.microblink.metadata.Metadata;
import com.microblink.metadata.MetadataListener;
import com.microblink.metadata.MetadataSettings;
import com.microblink.metadata.TextMetadata;
import com.microblink.recognition.FeatureNotSupportedException;
import com.microblink.recognition.InvalidLicenceKeyException;
import com.microblink.recognition.RecognizerError;
import com.microblink.recognition.ResourceProvider;
import com.microblink.recognizers.BaseRecognitionResult;
import com.microblink.recognizers.RecognitionResults;
import com.microblink.recognizers.settings.RecognitionSettings;
import com.microblink.recognizers.settings.RecognizerSettings;
import com.microblink.secured.FocusRectView;
import com.microblink.secured.LibraryName;
import com.microblink.secured.NativeLibrary;
import com.microblink.util.CameraPermissionManager;
import com.microblink.util.Log;
import com.microblink.view.CameraAspectMode;
import com.microblink.view.CameraEventsListener;
import com.microblink.view.CameraSurface;
import com.microblink.view.NonLandscapeOrientationNotSupportedException;
import com.microblink.view.NotSupportedReason;
import com.microblink.view.OnActivityFlipListener;
import com.microblink.view.OnSizeChangedListener;
import com.microblink.view.OrientationAllowedListener;
import com.microblink.view.recognition.DetectionStatus;
import com.microblink.view.recognition.RecognizerView;
import com.microblink.view.recognition.ScanResultListener;
import com.microblink.view.viewfinder.PointSetView;
import com.microblink.view.viewfinder.quadview.QuadViewManager;
import com.microblink.view.viewfinder.quadview.QuadViewManagerFactory;
import com.microblink.view.viewfinder.quadview.QuadViewPreset;

import java.util.Timer;
import java.util.TimerTask;

/**
 * The lifecycle methods are final, so subclasses change behaviour only through the two abstract
 * hooks and the protected factory and display methods. Every listener interface here is registered
 * on the single RecognizerView in onCreate, so all callbacks below come from that view.
 */
public abstract class BaseScanActivity extends Activity implements MetadataListener, CameraEventsListener, OnActivityFlipListener, OnSizeChangedListener, OrientationAllowedListener, ScanResultListener {

    /* Extras that should be passed to the ScanActivity */

    /**
     * If set to true, life preview will not be shown in the app switcher (if used) and when
     * taking a screenshot.
     */
    public static final String EXTRAS_SET_FLAG_SECURE = "EXTRAS_SET_FLAG_SECURE";

    /**
     * Used for returning Recognition Results from the ScanActivity back to initiating
     * activity.
     */
    public static final String EXTRAS_RECOGNITION_RESULTS = "EXTRAS_RECOGNITION_RESULTS";

    /**
     * Used for defining beep sound resource id that will be played when scan is done.
     * Default value is 0 which means no beep.
     */
    public static final String EXTRAS_BEEP_RESOURCE = "EXTRAS_BEEP_RESOURCE";

    /**
     * Used to pass in RecognitionSettings object to ScanActivity.
     */
    public static final String EXTRAS_RECOGNITION_SETTINGS = "EXTRAS_RECOGNITION_SETTINGS";

    /**
     * Used for defining the intent that will be launched from help button click. Default value is
     * null which means no intent. If no intent is given, button will not even be drawn.
     */
    public static final String EXTRAS_HELP_INTENT = "EXTRAS_HELP_INTENT";

    /**
     * Intent extra that defines the layout that will be used while camera is not ready yet.
     */
    public static final String EXTRAS_SPLASH_SCREEN_LAYOUT_RESOURCE = "EXTRAS_SPLASH_SCREEN_LAYOUT_RESOURCE";

    /**
     * RoI (Region of Interest - Scanning Area) bundle key.
     */
    public static final String EXTRAS_ROI = "EXTRAS_ROI";

    /**
     * RoI rotate flag bundle key.
     */
    public static final String EXTRAS_ROTATE_ROI = "EXTRAS_ROTATE_ROI";

    /**
     * Should the focus rectangle be shown.
     */
    public static final String EXTRAS_SHOW_FOCUS_RECTANGLE = "EXTRAS_SHOW_FOCUS_RECTANGLE";

    /**
     * Should the pinch to zoom be allowed.
     */
    public static final String EXTRAS_ALLOW_PINCH_TO_ZOOM = "EXTRAS_ALLOW_PINCH_TO_ZOOM";

    /**
     * Optimize the camera for near item scanning
     */
    public static final String EXTRAS_OPTIMIZE_CAMERA_FOR_NEAR_SCANNING = "EXTRAS_OPTIMIZE_CAMERA_FOR_NEAR_SCANNING";

    /**
     * Use Legacy camera API
     */
    public static final String EXTRAS_USE_LEGACY_CAMERA_API = "EXTRAS_USE_LEGACY_CAMERA_API";

    /**
     * Sets the aspect mode for camera.
     */
    public static final String EXTRAS_CAMERA_ASPECT_MODE = "EXTRAS_CAMERA_ASPECT_MODE";

    /**
     * License key
     */
    public static final String EXTRAS_LICENSE_KEY = "EXTRAS_LICENSE_KEY";

    /**
     * Licensee (if license key is licensee specific)
     */
    public static final String EXTRAS_LICENSEE = "EXTRAS_LICENSEE";

    /**
     * ImageListener that receives images from camera
     */
    public static final String EXTRAS_IMAGE_LISTENER = "EXTRAS_IMAGE_LISTENER";

    /**
     * Defines the type of camera (back or front).
     */
    public static final String EXTRAS_CAMERA_TYPE = "EXTRAS_CAMERA_TYPE";

    /**
     * Preset for the video resolution
     */
    public static final String EXTRAS_CAMERA_VIDEO_PRESET = "EXTRAS_CAMERA_VIDEO_PRESET";

    /**
     * Holds a CameraSurface parcelable that chooses the surface the camera preview is drawn on.
     * When the extra is absent, onCreate falls back to CameraSurface.SURFACE_DEFAULT.
     */
    public static final String EXTRAS_SET_REQUESTED_CAMERA_SURFACE = "EXTRAS_SET_REQUESTED_CAMERA_SURFACE";

    /**
     * Image metadata settings with which the recognition should be performed
     */
    public static final String EXTRAS_IMAGE_METADATA_SETTINGS = "EXTRAS_IMAGE_METADATA_SETTINGS";

    /**
     * Reference for recognizer view
     */
    RecognizerView recognizerView;
    /**
     * Created in onCreate before the recognizer view, because its overlay view goes into the root
     * layout and permission results are forwarded to it.
     */
    private CameraPermissionManager cameraPermissionManager;
    /**
     * Read from EXTRAS_HELP_INTENT. onResume shows the help button only when this is non-null.
     */
    protected Intent mHelpIntent;
    /**
     * The subclass layout inflated by addChildViews(RecognizerView, int). It is added to the
     * recognizer view last and also hosts the debug status label.
     */
    protected ViewGroup mLayout;
    /**
     * Created only when a positive beep resource is supplied. onDestroy releases it and sets it to
     * null, and soundNotification checks for that before playing.
     */
    private SoundPool soundPool;
    /**
     * Starts at -1, but onCreate overwrites it from the extras with 0 as the default, so only
     * values above 0 load a sound.
     */
    private int beepResourceId = -1;
    /**
     * -1 means no sound is loaded. soundNotification plays only when this is not -1, and onDestroy
     * resets it.
     */
    private int soundId = -1;
    protected Button mHelpButton = null;
    protected Button mBackButton = null;
    /**
     * Assigned in addChildViews. onSizeChanged and setHelpButtonEnabled adjust its layout, and
     * onCameraPreviewStarted decides whether it is shown.
     */
    protected Button mTorchButton = null;
    /**
     * Tracks what the torch button last requested. It is reset to false each time the preview
     * starts, because the button is then reinitialised in the off state.
     */
    boolean torchEnabled = false;
    protected TextView mStatusTextView = null;
    protected TextView mDebugStatus = null;
    /**
     * Null when createQuadView returns null. Every use checks it, and finishAndWaitForAnimation
     * polls it for running animations.
     */
    protected QuadViewManager mQuadViewManager = null;
    protected PointSetView mPointSetView = null;
    /**
     * Created with the no-argument constructor while the activity is constructed, so it is bound
     * to the main thread. UI updates from recognizer callbacks are posted through it.
     */
    protected Handler mHandler = new Handler();
    /**
     * Content view of the activity. It holds the recognizer view at the bottom, then the splash
     * view, then the permission overlay, in the order onCreate adds them.
     */
    private FrameLayout rootLayout = null;
    /**
     * Shown while the camera starts. onCameraPreviewStarted fades it out, and onResume makes it
     * visible again.
     */
    private View splashView = null;
    /**
     * Created in addChildViews only when mShowFocusRectangle is true. The autofocus callbacks
     * write their areas into it.
     */
    protected FocusRectView mRectView = null;
    /**
     * Set from EXTRAS_SHOW_FOCUS_RECTANGLE in createRecognizerView, which runs before
     * addChildViews reads it.
     */
    protected boolean mShowFocusRectangle = false;
    /**
     * createRecognizerView replaces this with the settings from the extras, or with a fresh
     * instance when none are passed. getDefaultOrientation reads the replacement.
     */
    protected RecognitionSettings mRecognitionSettings = new RecognitionSettings();
    /**
     * Set when this instance must stop being used before the framework finishes it: after
     * requesting a landscape recreate, or while finishAndWaitForAnimation waits. isFinishing ORs
     * it with the framework flag.
     */
    private boolean mFinishing = false;
    /**
     * Set from EXTRAS_IMAGE_LISTENER. onMetadataAvailable hands it every image metadata from the
     * recognizer view.
     */
    protected ImageListener mImageListener = null;
    /**
     * Shared by two steps: createRecognizerView enables detection and possibly debug metadata, and
     * onCreate adds image settings. Everything must be set before onCreate passes it to
     * setMetadataListener.
     */
    protected MetadataSettings mMetadataSettings = new MetadataSettings();

    /**
     * The values follow the Android lifecycle: onCreate and onStop set CREATED, onStart and
     * onPause set STARTED, onResume sets RESUMED and onDestroy sets DESTROYED.
     */
    enum ActivityState {
        DESTROYED,
        CREATED,
        STARTED,
        RESUMED
    }

    /**
     * Activity state used for displaying popup dialogs only while the activity is started or resumed.
     */
    private ActivityState activityState = ActivityState.DESTROYED;

    /**
     * Builds the screen in a fixed order: recognizer view from the extras, then camera and licence
     * options, splash and permission overlay, create on the view, content view, subclass children
     * and finally the beep sound. If createRecognizerView throws NullPointerException,
     * recognizerView stays null and the method returns early. This happens with a missing extras
     * bundle or unusable recognizer settings, and onResume then shows the NoRecognizers dialog.
     * The landscape exception instead requests landscape, recreates the activity and marks this
     * instance as finishing, so onResume shows no dialog for it.
     */
    @SuppressWarnings("ConstantConditions")
    @Override
    protected final void onCreate(Bundle savedInstanceState) {
        // Set first so the state is already CREATED even when an early return skips the rest of
        // the method.
        activityState = ActivityState.CREATED;
        // Applied before super.onCreate so resources loaded during creation use the configured
        // language. onResume repeats it.
        LanguageUtils.setLanguageConfiguration(getResources());
        super.onCreate(savedInstanceState);
        Log.i(this, "onCreate: {}", this);
        Log.d(this, "My instance is: {}", this.getClass().getName());

        // create root layout to add RecognizerView to
        rootLayout = new FrameLayout(this);
        rootLayout.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT));
        rootLayout.setVisibility(View.VISIBLE);

        cameraPermissionManager = new CameraPermissionManager(this);


        try {
            // getExtras returns null when the activity was started without extras.
            // createRecognizerView then throws NullPointerException on its first read, which is
            // caught below.
            recognizerView = createRecognizerView(getIntent().getExtras());
        } catch (NullPointerException ignored) {
            recognizerView = null;
            // exit activity right away!!!
            return;
        } catch (NonLandscapeOrientationNotSupportedException ignored) {
            // setting requested orientation recreates the activity, so mFinishing field is set
            // to true to notify subclass that it must not access this object anymore.
            // Setting mFinishing flag will be returned as true by method isFinishing()
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            // we must recreate activity to trigger update of screen orientation!
            recreate();
            // Makes isFinishing return true for this instance even though the framework is
            // recreating rather than finishing it, so onResume and subclasses know not to use it.
            mFinishing = true;
            recognizerView = null;

            // exit activity right away
            return;
        }

        // Read again here because createRecognizerView only received it as a parameter. When it is
        // null, every option read below is skipped and the defaults declared next stay in place.
        Bundle intentExtras = getIntent().getExtras();

        boolean useCamera2APIIfPossible = false;
        CameraType cameraType = CameraType.CAMERA_DEFAULT;
        int loadingLayoutId = 0;

        CameraAspectMode cameraAspectMode = CameraAspectMode.ASPECT_FILL;
        CameraSurface cameraSurface = CameraSurface.SURFACE_DEFAULT;

        if (intentExtras != null) {
            // FLAG_SECURE keeps the window content out of screenshots and the recent apps preview.
            if (intentExtras.getBoolean(EXTRAS_SET_FLAG_SECURE, false)) {
                final Window window = getWindow();
                window.addFlags(WindowManager.LayoutParams.FLAG_SECURE);
            }
            beepResourceId = intentExtras.getInt(EXTRAS_BEEP_RESOURCE, 0);
            mHelpIntent = (Intent) intentExtras.getParcelable(EXTRAS_HELP_INTENT);
            loadingLayoutId = intentExtras.getInt(EXTRAS_SPLASH_SCREEN_LAYOUT_RESOURCE, 0);

            // This value comes from the near-scanning extra and is what
            // setOptimizeCameraForNearScan receives below.
            useCamera2APIIfPossible = intentExtras.getBoolean(EXTRAS_OPTIMIZE_CAMERA_FOR_NEAR_SCANNING, false);

            // See if there is different camera type request
            cameraType = (CameraType) intentExtras.getParcelable(EXTRAS_CAMERA_TYPE);
            // Reading these replaces the defaults declared above. For a missing key getParcelable
            // returns null, and only cameraSurface gets a fallback after this block.
            cameraAspectMode = (CameraAspectMode) intentExtras.getParcelable(EXTRAS_CAMERA_ASPECT_MODE);

            cameraSurface = (CameraSurface) intentExtras.getParcelable(EXTRAS_SET_REQUESTED_CAMERA_SURFACE);

            VideoResolutionPreset preset = (VideoResolutionPreset) intentExtras.getParcelable(EXTRAS_CAMERA_VIDEO_PRESET);
            recognizerView.setVideoResolutionPreset(preset);

            boolean useLegacyCamera = intentExtras.getBoolean(EXTRAS_USE_LEGACY_CAMERA_API, false);
            // Forces the legacy camera path when the extra is true; false is the default when it
            // is absent.
            recognizerView.setForceUseLegacyCamera(useLegacyCamera);

            // See if rotate Roi flag was passed
            boolean rotateRoi = intentExtras.getBoolean(EXTRAS_ROTATE_ROI, false);
            // See if Roi was passed
            Rectangle roi = (Rectangle) intentExtras.getParcelable(EXTRAS_ROI);
            // The rotate flag is read first so the region and the flag reach the view in one call.
            recognizerView.setScanningRegion(roi, rotateRoi);

            boolean allowPinchToZoom = intentExtras.getBoolean(EXTRAS_ALLOW_PINCH_TO_ZOOM, false);
            recognizerView.setPinchToZoomAllowed(allowPinchToZoom);

            String licenseKey = intentExtras.getString(EXTRAS_LICENSE_KEY);
            String licensee = intentExtras.getString(EXTRAS_LICENSEE);

            // An invalid key is only logged, so onCreate goes on building the screen.
            try {
                // The two-argument setter is used only when a licensee is supplied alongside the
                // key.
                if (licensee == null) {
                    recognizerView.setLicenseKey(licenseKey);
                } else {
                    recognizerView.setLicenseKey(licenseKey, licensee);
                }
            } catch (InvalidLicenceKeyException e) {
                Log.e(this, e, "INVALID LICENCE KEY");
            }
            // set image listener
            mImageListener = (ImageListener) intentExtras.getParcelable(EXTRAS_IMAGE_LISTENER);
            // Image settings are added only when a listener exists, because onMetadataAvailable
            // hands every image metadata to this listener.
            if (mImageListener != null) {
                // first check if there are metadata settings
                MetadataSettings.ImageMetadataSettings ims = (MetadataSettings.ImageMetadataSettings) intentExtras.getParcelable(EXTRAS_IMAGE_METADATA_SETTINGS);
                // With no settings passed, the default enables the current frame, the dewarped
                // image, the successful-scan frame and every debug image.
                if (ims == null) {
                    // if there are no metadata settings, construct default settings
                    // and enable all images
                    ims = new MetadataSettings.ImageMetadataSettings();
                    ims.setCurrentVideoFrameEnabled(true);
                    ims.setDewarpedImageEnabled(true);
                    ims.setSuccessfulScanFrameEnabled(true);
                    // and enable all images on debug image settings as well
                    MetadataSettings.ImageMetadataSettings.DebugImageMetadataSettings dims = new MetadataSettings.ImageMetadataSettings.DebugImageMetadataSettings();
                    dims.setAll(true);
                    ims.setDebugImageMetadataSettings(dims);
                }
                // add image metadata settings to global metadata settings
                mMetadataSettings.setImageMetadataSettings(ims);
            }
        }
        // 0 is what the extra yields when absent, so the library's camera_splash layout is used
        // then.
        if (loadingLayoutId == 0) {
            loadingLayoutId = R.layout.camera_splash;
        }

        if (cameraSurface == null) {
            cameraSurface = CameraSurface.SURFACE_DEFAULT;
        }

        // create View that will be shown while the camera is being inizialized
        splashView = this.getLayoutInflater().inflate(loadingLayoutId, null);
        // it must initially be visible
        if (splashView != null) {
            splashView.setVisibility(View.VISIBLE);
        }

        // Set initial orientation and restrict orientation change
        recognizerView.setInitialOrientation(getDefaultOrientation());
        recognizerView.setCameraType(cameraType);
        recognizerView.setRequestedSurfaceViewForCameraDisplay(cameraSurface);
        recognizerView.setOptimizeCameraForNearScan(useCamera2APIIfPossible);
        recognizerView.setAspectMode(cameraAspectMode);
        // The activity decides which device orientations are allowed, through
        // isOrientationAllowed.
        recognizerView.setOrientationAllowedListener(this);
        // receive metadata as configured in metadata settings
        recognizerView.setMetadataListener(this, mMetadataSettings);
        recognizerView.setOnSizeChangedListener(this);
        // set this as camera events listener
        recognizerView.setCameraEventsListener(this);
        // set this as activity flip listener
        recognizerView.setOnActivityFlipListener(this);

        // add recognizer view to root layout
        rootLayout.addView(recognizerView);
        // if splash view is inflated - add it to root layout
        if (splashView != null) {
            rootLayout.addView(splashView);
        }

        // if camera permission is not granted, add overlay asking for permission to root layout
        View cameraPermissionOverlay = cameraPermissionManager.getAskPermissionOverlay();
        if (cameraPermissionOverlay != null) {
            // Added last so it covers both the preview and the splash.
            rootLayout.addView(cameraPermissionOverlay);
        }

        // create runs on the fully configured view before it becomes the content. start, resume,
        // pause, stop and destroy then follow from the lifecycle methods below.
        recognizerView.create();
        setContentView(rootLayout);

        // Runs after setContentView, so subclasses add their controls to a view that is already on
        // screen. The two-argument helper further down does the common part.
        addChildViews(recognizerView);

        // load beep sound if beep resource has been provided
        if (beepResourceId > 0) {
            //noinspection deprecation
            soundPool = new SoundPool(1, AudioManager.STREAM_MUSIC, 0);
            // load returns the id at once while the sound is decoded in the background.
            soundId = soundPool.load(this, beepResourceId, 1);
        }
    }

    /**
     * Creates a right-aligned, rounded label at the top centre of mLayout for recognizer debug
     * text. mLayout must already be inflated by addChildViews. onMetadataAvailable writes debug
     * text only after this has run.
     */
    protected void initDebugStatus() {
        mDebugStatus = new TextView(this);
        mDebugStatus.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
        mDebugStatus.setBackgroundResource(R.drawable.rounded_border);
        mDebugStatus.setPadding(6, 6, 6, 6);
        mDebugStatus.setTextColor(getResources().getColor(R.color.statusForeground));
        mDebugStatus.setTextSize(14);

        mDebugStatus.setVisibility(View.VISIBLE);

        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.gravity = Gravity.TOP | Gravity.CENTER_HORIZONTAL;
        mLayout.addView(mDebugStatus, params);
    }

    /**
     * Invoked when scan is done - call this for custom UI
     */
    protected void soundNotification() {
        // Plays only after a beep was loaded and before onDestroy releases the pool. The arguments
        // are full volume on both channels, priority 1, no loop and normal rate.
        if (soundPool != null && soundId != -1) {
            soundPool.play(soundId, 1, 1, 1, 0, 1);
        }
    }

    @Override
    protected final void onStart() {
        super.onStart();
        activityState = ActivityState.STARTED;
        Log.i(this, "onStart: {}", this);
        // Every lifecycle forward checks recognizerView, which is null when onCreate returned
        // early and after onDestroy.
        if (recognizerView != null) {
            recognizerView.start();
        }
    }

    /**
     * This method is called when asking for camera permission was completed. The result is
     * passed on to the camera permission manager.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        cameraPermissionManager.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    /**
     * Re-applies the language configuration, resumes the view and resets the visible UI. The
     * splash is shown again, the status text goes back to Align, and the help button appears only
     * with a help intent. With no recognizer view and the activity not finishing, onCreate failed,
     * so the NoRecognizers dialog gives the only way out.
     */
    @Override
    protected final void onResume() {
        LanguageUtils.setLanguageConfiguration(getResources());
        super.onResume();
        activityState = ActivityState.RESUMED;
        Log.i(this, "onResume: {}, finishing: {}", this, isFinishing());

        if (recognizerView != null) {
            // OK, resuming can begin
            recognizerView.resume();
            if (splashView != null) {
                splashView.setVisibility(View.VISIBLE);
            }
            if (mStatusTextView != null) {
                displayMessageImmediately(getString(R.string.Align));
            }

            if (mHelpButton != null) {
                // show help button only if help intent was given
                setHelpButtonEnabled(mHelpIntent != null);
            }
        } else if (!isFinishing()) {
            // recognizerView is null and this activity was not launched to immediatelly finish.
            // In this case recognition initialization failed and this ScanActivity is useless.
            // Display error dialog.
            showNotSupportedDialog(getString(R.string.NoRecognizers));
        }
    }

    @Override
    protected final void onPause() {
        super.onPause();
        // Pausing moves the state back to STARTED. Dialogs that accept STARTED can still appear,
        // but the low-resolution warning in onError cannot.
        activityState = ActivityState.STARTED;
        Log.i(this, "onPause: {}", this);
        if (recognizerView != null) {
            recognizerView.pause();
        }
    }

    @Override
    protected final void onStop() {
        super.onStop();
        // CREATED here suppresses every dialog until the activity starts again.
        activityState = ActivityState.CREATED;
        Log.i(this, "onStop: {}", this);
        if (recognizerView != null) {
            recognizerView.stop();
        }
    }

	/*
     * Override this in your ScanActivity to process configuration changes
	 */

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        Log.i(this, "onConfigurationChanged: {}", this);
        // Both overlays are realigned after the view has taken the new configuration, because they
        // read the host orientation from it.
        if (recognizerView != null) {
            // notify recognizer view of the new configuration
            recognizerView.changeConfiguration(newConfig);
            if (mQuadViewManager != null)
                mQuadViewManager.configurationChanged(recognizerView, newConfig);
            if (mPointSetView != null) {
                mPointSetView.setHostActivityOrientation(recognizerView.getHostScreenOrientation());
            }
        }
    }

    @Override
    public void onActivityFlip() {
        if (mQuadViewManager != null)
            mQuadViewManager.configurationChanged(recognizerView, getResources().getConfiguration());
        if (mPointSetView != null) {
            mPointSetView.setHostActivityOrientation(recognizerView.getHostScreenOrientation());
        }
    }

    @Override
    protected final void onDestroy() {
        // The view is destroyed and dropped first, then the sound pool is released, and the shared
        // ResourceProvider is released last.
        super.onDestroy();
        activityState = ActivityState.DESTROYED;
        Log.i(this, "onDestroy: {}", this);
        if (recognizerView != null) {
            recognizerView.destroy();
            recognizerView = null;
        }

        if (soundPool != null) {
            soundPool.release();
            soundPool = null;
            soundId = -1;
        }
        // last but not least - release resources
        ResourceProvider.INSTANCE.release();
    }

    /**
     * Create application specific QuadView such as custom implementation of QuadViewImpl
     *
     * @return provide instance of QuadView to be used within scanning UI
     */
    protected QuadViewManager createQuadView(RecognizerView recognizerView) {
        // The default uses the DEFAULT_CORNERS_FROM_SCAN_ACTIVITY preset. An override may return
        // null, which turns off quad animation and its wait in finishAndWaitForAnimation.
        return QuadViewManagerFactory.createQuadViewFromPreset(recognizerView, QuadViewPreset.DEFAULT_CORNERS_FROM_SCAN_ACTIVITY);
    }

    /**
     * Creates application specific view for displaing point recognition results
     *
     * @param recognizerView - recognition view that initiated creation of a ScanActivity
     * @return instance of PointSetView
     */
    protected PointSetView createPointSetView(RecognizerView recognizerView) {
        // Created with the host orientation so points are drawn in the matching rotation. An
        // override returning null turns off point drawing.
        return new PointSetView(this, null, recognizerView.getHostScreenOrientation());
    }

    /**
     * Abstract method that must be implemented by a specific ScanActivity. In general it should
     * add Views to RecognizerView.
     */
    protected abstract void addChildViews(RecognizerView recognizerView);

    /**
     * Shared setup for subclasses. It inflates the given layout, creates both overlays, wires the
     * back button to cancel and hides the torch button. The layout must contain defaultBackButton
     * and defaultTorchButton, because both are used without null checks. The overlays are added to
     * the view before mLayout, so the controls are added last.
     */
    protected void addChildViews(RecognizerView recognizerView, int layout) {
        // inflate layout passed as argument
        mLayout = (ViewGroup) getLayoutInflater().inflate(layout, null);

        // inflate application specific QuadView
        mQuadViewManager = createQuadView(recognizerView);

        mPointSetView = createPointSetView(recognizerView);

        // locate back button
        mBackButton = (Button) mLayout.findViewById(R.id.defaultBackButton);
        // set custom text
        mBackButton.setText(R.string.mbHome);
        // set on click listener
        mBackButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Returns a cancelled result with no data to the caller.
                setResult(Activity.RESULT_CANCELED, null);
                finish();
            }
        });

        // locate torch button
        mTorchButton = (Button) mLayout.findViewById(R.id.defaultTorchButton);
        // Stays hidden until onCameraPreviewStarted finds that the camera supports a torch.
        mTorchButton.setVisibility(View.GONE);

        if (mPointSetView != null) {
            recognizerView.addChildView(mPointSetView, false);
        }
        // Only when the extras requested it; the autofocus callbacks draw into this view.
        if (mShowFocusRectangle) {
            Log.i(this, "Enabling focus rectangle view");
            mRectView = new FocusRectView(this);
            recognizerView.addChildView(mRectView, false);
        }
        recognizerView.addChildView(mLayout, true);
    }

    /**
     * Lets callbacks update the status text without touching the view directly. The update runs
     * later on mHandler's thread.
     */
    protected void postDisplayMessage(final CharSequence message) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                displayMessageImmediately(message);
            }
        });
    }

    /**
     * Shows the message in the status text view if it differs from the current one.
     */
    protected void displayMessageImmediately(CharSequence message) {
        // Nothing happens while no status view exists or for a null message. An unchanged text is
        // not set again.
        if (mStatusTextView != null && message != null) {
            if (!mStatusTextView.getText().equals(message)) {
                mStatusTextView.setText(message);
            }
        }
    }

    /**
     * Recognition succeded, finish the Activity and return result to initiating Intent
     */
    protected void finishAndWaitForAnimation() {
        // With neither overlay there is nothing to wait for, so the activity finishes at once.
        if (mQuadViewManager == null && mPointSetView == null)
            super.finish();
        else {
            // signal that the activity is finishing
            mFinishing = true;
            // Polls every 100 ms, starting immediately, on the Timer's own thread until neither
            // overlay reports an animation, then cancels the timer and finishes. For example, an
            // animation ending 250 ms after the call is seen as finished on the poll at 300 ms.
            final Timer timer = new Timer();
            timer.scheduleAtFixedRate(new TimerTask() {
                @Override
                public void run() {
                    if ((mQuadViewManager != null && mQuadViewManager.isAnimationInProgress()) ||
                            mPointSetView != null && mPointSetView.isAnimationInProgress()) {
                        Log.v(BaseScanActivity.this, "Waiting for animations to end...");
                    } else {
                        timer.cancel();
                        // Calling super.finish goes past any finish override in a subclass.
                        BaseScanActivity.super.finish();
                    }
                }
            }, 0, 100);
        }
    }

    @Override
    public boolean isFinishing() {
        // mFinishing covers the time between requesting finish or recreate and the framework
        // setting its own flag.
        return mFinishing || super.isFinishing();
    }

    /**
     * Defines list of allowed device orientations supported by this activity. If the default
     * orientation is landscape, only landscape orientations are allowed; otherwise all
     * orientations are allowed. Override this method to specify other set of allowed orientations.
     *
     * @return boolean flag signaling if particular orientation changex is allowed or not
     */
    @Override
    public boolean isOrientationAllowed(Orientation orientation) {
        // Example: when the settings require landscape the default is LANDSCAPE_RIGHT, so
        // LANDSCAPE_LEFT and LANDSCAPE_RIGHT return true and portrait returns false. With a null
        // default, every orientation is allowed.
        Orientation defaultOrientation = getDefaultOrientation();
        if (defaultOrientation == Orientation.ORIENTATION_LANDSCAPE_LEFT ||
                defaultOrientation == Orientation.ORIENTATION_LANDSCAPE_RIGHT) {
            return orientation == Orientation.ORIENTATION_LANDSCAPE_LEFT ||
                    orientation == Orientation.ORIENTATION_LANDSCAPE_RIGHT;
        }
        return true;
    }

    /**
     * This method is invoked at activity construction to fetch the proposed intial orientation of the
     * camera. Returns LANDSCAPE_RIGHT if any of the recognizers requires landscape mode, otherwise
     * null, which means the activity default is used.
     *
     * @return proposed initial orientation of camera
     */
    protected Orientation getDefaultOrientation() {
        // When the native library is not loaded, no orientation is proposed and the activity
        // default applies.
        if (!NativeLibrary.isLoaded()) {
            Log.w(this, "It seems that lib{}.so has not been loaded!", LibraryName.names[0]);
            return null;
        }
        // iterate through all recognizer settings to see if any of
        // them needs landscape orientation
        RecognizerSettings[] settArray = mRecognitionSettings.getRecognizerSettingsArray();
        if (settArray == null) {
            // settArray is null! This configuration is not supported anymore.
            // Will set default orientation to activity default.
            Log.e(this, "Settings array is null! This configuration is not supported anymore. Will set default orientation to activity default.");
            return null;
        }
        // The first non-null setting that requires landscape decides. Null entries are skipped,
        // and with none requiring landscape the result is null.
        for (RecognizerSettings setting : settArray) {
            if (setting != null) {
                if (setting.requiresLandscapeMode()) {
                    return Orientation.ORIENTATION_LANDSCAPE_RIGHT;
                }
            }
        }
        return null;
    }

    /**
     * Creates recognizerView. Developer should override this if he wishes to create diferent views.
     *
     * @param intentExtras the Bundle of extras for the activity
     * @return intialized RecognizerView object
     */
    protected RecognizerView createRecognizerView(Bundle intentExtras) {
        // intentExtras is null when the activity is launched without extras. This call then throws
        // NullPointerException, which onCreate catches.
        mShowFocusRectangle = intentExtras.getBoolean(EXTRAS_SHOW_FOCUS_RECTANGLE, false);

        // Assigns the field as well as returning the view, so code inside
        // onConfigureRecognizerView that reads the field already sees it.
        recognizerView = new RecognizerView(this);

        // When the extra is absent getParcelable returns null and a fresh settings object is used.
        // The array check below then decides whether it can be used.
        mRecognitionSettings = (RecognitionSettings) intentExtras.getParcelable(EXTRAS_RECOGNITION_SETTINGS);

        if (mRecognitionSettings == null) {
            mRecognitionSettings = new RecognitionSettings();
        }
        // set recognition settings to recognizer view
        recognizerView.setRecognitionSettings(mRecognitionSettings);

        RecognizerSettings[] settArray = mRecognitionSettings.getRecognizerSettingsArray();

        // Both rejections are thrown as NullPointerException, which onCreate treats as the signal
        // to leave recognizerView null and show the NoRecognizers dialog in onResume.
        if (settArray == null || settArray.length == 0) {
            throw new NullPointerException("Recognizer settings array cannot be null nor empty!");
        }
        // Example: an array {null, setting} has one null out of two and passes. {null, null} has
        // two nulls, equal to its length, and is rejected.
        int numOfNullSettings = 0;
        for (RecognizerSettings setting : settArray) {
            if (setting == null) {
                numOfNullSettings++;
            }
        }
        if (numOfNullSettings == settArray.length) {
            throw new NullPointerException("At least one element in recognizer settings array must be non-null!");
        }

        // The activity receives the finished scan in onScanningDone.
        recognizerView.setScanResultListener(this);

        // Enable debug metadata for any recognition mode other than mode 0
        if (mRecognitionSettings.getRecognitionMode() != 0) {
            mMetadataSettings.setDebugMetadataAllowed(true);
        }

        // Enable detection metadata if you want to draw rectangle around scanned object
        mMetadataSettings.setDetectionMetadataAllowed(true);

        // after settings are set to recognizer, call this function
        // to configure CameraView components according to
        // recognition settings
        onConfigureRecognizerView(recognizerView, intentExtras);

        // onConfigureRecognizerView has already run, so the returned view carries both the base
        // and the subclass configuration. onCreate applies the remaining extras afterwards.
        return recognizerView;
    }

    /**
     * A points result updates the point overlay. A quad result animates the quad and clears any
     * drawn points, so only one overlay shows a detection. Other result types change nothing here,
     * not even the status text.
     */
    protected void onDetectorResultAvailable( final DetectorResult detectorResult ) {
        if (detectorResult instanceof PointsDetectorResult) {
            if (mPointSetView != null) {
                mPointSetView.setPointsDetectionResult((PointsDetectorResult) detectorResult);
            }
            displayDetectionStatus(detectorResult.getDetectionStatus());
        } else if (detectorResult instanceof QuadDetectorResult) {
            if (mQuadViewManager != null) {
                mQuadViewManager.animateQuadToDetectionPosition((QuadDetectorResult) detectorResult);
            }
            displayDetectionStatus(detectorResult.getDetectionStatus());
            if (mPointSetView != null) {
                mPointSetView.setPointsDetectionResult(null);
            }
        }
    }

    /**
     * mHelpButton must be non-null; onResume checks it before calling. Hiding uses INVISIBLE,
     * which keeps the button's space, and moves the torch button to top-right gravity. Showing
     * does not restore the torch gravity.
     */
    protected void setHelpButtonEnabled(boolean visible) {
        if (visible) {
            mHelpButton.setVisibility(View.VISIBLE);
        } else {
            mHelpButton.setVisibility(View.INVISIBLE);
            // if help button is "deleted" from layout, set torch button's layout params to compensate
            // and thus fill entire view
            FrameLayout.LayoutParams layoutParam = (FrameLayout.LayoutParams) mTorchButton.getLayoutParams();
            layoutParam.gravity = Gravity.RIGHT | Gravity.TOP;
            mTorchButton.setLayoutParams(layoutParam);
        }
    }

    /**
     * Maps each status to a message posted through mHandler. Statuses not listed leave the text
     * unchanged, and nothing happens without a status view.
     */
    protected void displayDetectionStatus(DetectionStatus detectionStatus) {
        if (mStatusTextView != null) {
            if (detectionStatus == DetectionStatus.SUCCESS) {
                postDisplayMessage(getString(R.string.Processing));
            } else if (detectionStatus == DetectionStatus.FAIL) {
                postDisplayMessage(getString(R.string.Align));
            } else if (detectionStatus == DetectionStatus.CAMERA_TOO_HIGH) {
                // These status messages only make sense for QuadDetector
                // In some other detectors they might be ignored
                postDisplayMessage(getString(R.string.CameraTooHigh));
            } else if (detectionStatus == DetectionStatus.PARTIAL_OBJECT) {
                // These status messages only make sense for QuadDetector
                // In some other detectors they might be ignored
                postDisplayMessage(getString(R.string.PartialDetected));
            } else if (detectionStatus == DetectionStatus.CAMERA_AT_ANGLE) {
                // These status messages only make sense for QuadDetector
                // In some other detectors they might be ignored
                postDisplayMessage(getString(R.string.CameraAtAngle));
            } else if (detectionStatus == DetectionStatus.CAMERA_TOO_NEAR) {
                // These status messages only make sense for QuadDetector
                // In some other detectors they might be ignored
                postDisplayMessage(getString(R.string.CameraTooNear));
            }
        }
    }

    /**
     * The beep and message come first, then scanning is paused so no more results arrive while
     * finishing. Null or empty results cancel and finish at once. Otherwise the results go back
     * under EXTRAS_RECOGNITION_RESULTS, and the finish waits for overlay animations.
     */
    @Override
    public void onScanningDone(RecognitionResults results) {
        soundNotification();

        switch (results.getRecognitionType()) {
            case SUCCESSFUL:
                displayMessageImmediately(getString(R.string.FullRecognition));
                break;
            case UNSUCCESSFUL:
                displayMessageImmediately(getString(R.string.NoRecognition));
                break;
            case PARTIAL:
                displayMessageImmediately(getString(R.string.PartialRecognition));
                break;
            default:
                break;
        }

        // Prepare the data for the previous activity
        final Intent retIntent = new Intent();
        // stop recognition in order to disable receievd of more callbacks when
        // returning to Integrating app
        recognizerView.pauseScanning();

        final BaseRecognitionResult[] rr = results.getRecognitionResults();

        // Example: a results array of length 0 returns RESULT_CANCELED with no data, even if the
        // recognition type was SUCCESSFUL.
        if (rr == null || rr.length <= 0) {
            setResult(Activity.RESULT_CANCELED);
            finish();
        } else {
            retIntent.putExtra(EXTRAS_RECOGNITION_RESULTS, results);
            setResult(Activity.RESULT_OK, retIntent);
            finishAndWaitForAnimation();
        }
    }

    /**
     * Implement this method in order to configure RecognizerView.
     *
     * @param recognizerView recognizerView
     * @param intentExtras   Bundle of extras that were passed to activity.
     */
    protected abstract void onConfigureRecognizerView(RecognizerView recognizerView, Bundle intentExtras);

    /**
     * Resets both overlays after a failed focus so stale detection shapes do not stay on screen.
     * The message is posted through mHandler.
     */
    @Override
    public void onAutofocusFailed() {
        postDisplayMessage(getString(R.string.AutofocusFail));
        if (mQuadViewManager != null)
            mQuadViewManager.animateQuadToDefaultPosition();
        if (mPointSetView != null) {
            mPointSetView.setPointsDetectionResult(null);
        }
    }

    @Override
    public void onAutofocusStopped(Rect[] focusAreas) {
        // Each area is only logged, and the focus rectangle view is cleared whatever the areas
        // were.
        if (focusAreas == null) {
            Log.i(this, "Autofocus stopped with focusing areas being null");
        } else {
            Log.i(this, "Autofocus stopped");
            for (int i = 0; i < focusAreas.length; ++i) {
                Log.d(this, "Focus area: {}", focusAreas[i]);
            }
        }
        if (mRectView != null) {
            mRectView.setRectangles(null);
        }
    }

    @Override
    public void onAutofocusStarted(Rect[] focusAreas) {
        // The areas, even null, go to the rectangle view as received; onAutofocusStopped clears
        // them again.
        if (focusAreas == null) {
            Log.i(this, "Autofocus started with focusing areas being null");
        } else {
            Log.i(this, "Autofocus started");
            for (int i = 0; i < focusAreas.length; ++i) {
                Log.d(this, "Focus area: {}", focusAreas[i]);
            }
        }
        if (mRectView != null) {
            mRectView.setRectangles(focusAreas);
        }
    }

    /**
     * Handles the three metadata kinds by type. Text updates the debug label, detection updates
     * the overlays and status, and images go to mImageListener. onCreate enables images only when
     * that listener is set.
     */
    @Override
    public void onMetadataAvailable(Metadata metadata) {
        // check what type of metadata has been received
        if (metadata instanceof TextMetadata) {
            // text metadata can only be received from recognizer directly
            final String debugStatusDataMessage = ((TextMetadata) metadata).getText();
            // debug messages (from reocgnizer) are always displayed
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    // The debug label exists only after a subclass calls initDebugStatus; until
                    // then the text is dropped.
                    if (mDebugStatus != null) {
                        if (!mDebugStatus.getText().equals(debugStatusDataMessage)) {
                            mDebugStatus.setText(debugStatusDataMessage);
                        }
                    }
                }
            });
        } else if (metadata instanceof DetectionMetadata) {
            // detection metadata is received from detector
            DetectorResult detectorResult = ((DetectionMetadata) metadata).getDetectionResult();
            // A null result means nothing was detected in this frame, so any quad or points shown
            // from an earlier frame are reset.
            if (detectorResult == null) {
                // clean up Quad if previous detection was successful
                if (mQuadViewManager != null) {
                    mQuadViewManager.animateQuadToDefaultPosition();
                }
                if (mPointSetView != null) {
                    mPointSetView.setPointsDetectionResult(null);
                }
                // detection failed so notify proper messsage to user
                displayDetectionStatus(DetectionStatus.FAIL);
            } else {
                // pass detector result to overriden onDetectorResultAvailable and to QuadViewManager
                onDetectorResultAvailable(detectorResult);
            }
        } else if (metadata instanceof ImageMetadata) {
            // this is image metadata, so pass it to listener
            mImageListener.onImageAvailable(((ImageMetadata) metadata).getImage());
        }
    }

    @Override
    public void onCameraPermissionDenied() {
        // this method will be called if camera permission has been denied, so ask the user
        // for camera permission
        cameraPermissionManager.askForCameraPermission();
    }

    /**
     * Margins are 7% of each dimension, truncated, and swapped in landscape. Example: a 1080 by
     * 1920 portrait view gives right 75 and top 134. A 1920 by 1080 landscape view computes right
     * 134 and top 75, then swaps them to right 75 and top 134.
     */
    @Override
    public void onSizeChanged(int width, int height) {
        Log.d(this, "[onSizeChanged] Width:{}, Height:{}", width, height);
        int rightmargin = (int) (width * 0.07);
        int topmargin = (int) (height * 0.07);
        // Swap the values if view is in landscape mode
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            int temp = rightmargin;
            rightmargin = topmargin;
            topmargin = temp;
        }

        // Set the new margin for the help button
        if (mHelpButton != null) {
            FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) mHelpButton.getLayoutParams();
            // Each control is relaid only when the compared margin differs, which avoids a layout
            // request on every size change. All four margins are then set from the horizontal and
            // vertical values.
            if (lp.rightMargin != rightmargin || lp.topMargin != topmargin) {
                lp.setMargins(rightmargin, topmargin, rightmargin, topmargin);
                mHelpButton.setLayoutParams(lp);
            }
        }
        // Set the new margin for the back button
        if (mBackButton != null) {
            FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) mBackButton.getLayoutParams();
            if (lp.leftMargin != rightmargin || lp.topMargin != topmargin) {
                lp.setMargins(rightmargin, topmargin, rightmargin, topmargin);
                mBackButton.setLayoutParams(lp);
            }
        }
        // Set the new margin for the torch button
        if (mTorchButton != null) {
            FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) mTorchButton.getLayoutParams();
            if (lp.leftMargin != rightmargin || lp.topMargin != topmargin) {
                lp.setMargins(rightmargin, topmargin, rightmargin, topmargin);
                mTorchButton.setLayoutParams(lp);
            }
        }
        if (mStatusTextView != null) {
            FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) mStatusTextView.getLayoutParams();
            // For the status label only the bottom margin is compared before relaying it.
            if (lp.bottomMargin != topmargin) {
                lp.setMargins(rightmargin, topmargin, rightmargin, topmargin);
                mStatusTextView.setLayoutParams(lp);
            }
        }

    }

    /**
     * Returns the underlying recognizer view *
     */
    protected final RecognizerView getRecognizerView() {
        // Null before onCreate creates it, after an early return from onCreate, and after
        // onDestroy.
        return recognizerView;
    }

    @Override
    public void onCameraPreviewStarted() {
        // when camera preview starts, display fade out animation on splash screen
        if (splashView != null && splashView.getVisibility() == View.VISIBLE) {
            Animation animation = new AlphaAnimation(1, 0); // Change alpha from fully visible to invisible
            animation.setDuration(500); // animation duration in milliseconds
            // add listener so we can remove splash view when animation finishes
            animation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationEnd(Animation animation) {
                    splashView.setVisibility(View.GONE);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }

                @Override
                public void onAnimationStart(Animation animation) {
                }
            });
            splashView.startAnimation(animation);
            if (activityState == ActivityState.RESUMED) {
                // Meters on the middle third of the frame in normalized coordinates, applied only
                // while resumed.
                recognizerView.setMeteringAreas(new RectF[]{new RectF(0.33f, 0.33f, 0.66f, 0.66f)}, true);
            }
        }

        // display torch button if required
        if (activityState == ActivityState.RESUMED && recognizerView.isCameraTorchSupported() && mTorchButton != null) {
            mTorchButton.setVisibility(View.VISIBLE);
            mTorchButton.setText(R.string.mbLightOff);
            mTorchButton.setCompoundDrawablesWithIntrinsicBounds(R.drawable.lightoff, 0, 0, 0);
            torchEnabled = false;
            mTorchButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The toggle runs 250 ms after the tap on mHandler. torchEnabled is flipped
                    // after the call, so it records the state just requested.
                    mHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (torchEnabled) {
                                recognizerView.setTorchState(false, true);
                                mTorchButton.setText(R.string.mbLightOff);
                                mTorchButton.setCompoundDrawablesWithIntrinsicBounds(R.drawable.lightoff, 0, 0, 0);
                            } else {
                                recognizerView.setTorchState(true, true);
                                mTorchButton.setText(R.string.mbLightOn);
                                mTorchButton.setCompoundDrawablesWithIntrinsicBounds(R.drawable.lighton, 0, 0, 0);
                            }
                            torchEnabled = !torchEnabled;
                        }
                    }, 250);
                }
            });
        }
    }

    @Override
    public void onCameraPreviewStopped() {
        // this callback is ignored
    }

    /**
     * Chooses a dialog by error type. Only the low-resolution warning lets scanning continue.
     * Every other branch ends in a non-cancellable dialog whose OK button cancels and finishes.
     */
    @Override
    public void onError(final Throwable exc) {
        // CameraResolutionTooSmallException is not a crytical situation which prevents
        // camera from being started - we can show warning and proceed.
        if (exc instanceof CameraResolutionTooSmallException) {
            Log.e(this, exc, "Camera resolution too low!");
            final AlertDialog dialog = new AlertDialog.Builder(this).create();
            dialog.setTitle(R.string.mbWarningTitle);
            dialog.setMessage(getString(R.string.FeatureUnsuportedDevice));

            dialog.setButton(getString(R.string.mbOK), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int which) {
                    dialogInterface.dismiss();
                }
            });
            dialog.setCancelable(false);

            // Shown only while resumed; in any other state the warning is dropped, not deferred.
            if (activityState == ActivityState.RESUMED) {
                dialog.show();
            }
        } else if (exc instanceof RecognizerError) {
            // if exception is of type native recognition error, it means that error occured
            // during creation of native recognizer objects. In this case recognition will not be
            // possible at all so we should prevent it from starting
            Log.e(this, exc, "There was an error starting a native recognizer. Reason: {}", exc.getMessage());
            showInitErrorDialog();
        } else if (exc instanceof UnsatisfiedLinkError) {
            // this error means that native library has not been loaded and is thus not possible
            // to continue recognition
            Log.e(this, exc, "Native library not loaded!");
            showInitErrorDialog();
        } else if (exc instanceof AutoFocusRequiredButNotSupportedException) {
            // autofocus is required, but camera does not support it
            Log.e(this, exc, "Autofocus required, but not supported!");
            showNotSupportedDialog(getNotSupportedMessage(NotSupportedReason.NO_AUTOFOCUS_CAMERA));
        } else if (exc instanceof FeatureNotSupportedException) {
            // getNotSupportedMessage turns the reason into text, and a reason without a mapping
            // gives a null message.
            showNotSupportedDialog(getNotSupportedMessage(((FeatureNotSupportedException) exc).getReason()));
        } else if (exc instanceof SecurityException) {
            // if camera permission has not been given.
            Log.e(this, exc, "Camera permission not given!");
            final AlertDialog dialog = new AlertDialog.Builder(this).create();
            dialog.setTitle(R.string.mbWarningTitle);
            dialog.setMessage(getString(R.string.mbCameraNotAllowed));

            dialog.setButton(getString(R.string.mbOK), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int which) {
                    setResult(Activity.RESULT_CANCELED);
                    finish();
                }
            });
            dialog.setCancelable(false);

            // Shown while started or resumed. In other states the dialog is dropped and the
            // activity stays open.
            if (activityState == ActivityState.RESUMED || activityState == ActivityState.STARTED) {
                dialog.show();
            }
        } else {
            // all other errors indicate that the camera is not ready
            Log.e(this, exc, "Camera not ready!");

            final AlertDialog dialog = new AlertDialog.Builder(this).create();
            dialog.setTitle(R.string.mbWarningTitle);
            dialog.setMessage(getString(R.string.mbCameraNotReady));

            dialog.setButton(getString(R.string.mbOK), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int which) {
                    setResult(Activity.RESULT_CANCELED);
                    finish();
                }
            });
            dialog.setCancelable(false);

            if (activityState == ActivityState.RESUMED || activityState == ActivityState.STARTED) {
                dialog.show();
            }
        }
    }

    /**
     * Several device-related reasons share one message, and reasons not listed return null.
     */
    private String getNotSupportedMessage(NotSupportedReason reason) {
        switch (reason) {
            case INVALID_LICENSE_KEY:
                return getString(R.string.InvalidLicense);
            case NO_CAMERA:
            case BLACKLISTED_DEVICE:
            case UNSUPPORTED_PROCESSOR_ARCHITECTURE:
                return getString(R.string.FeatureUnsuportedDevice);
            case UNSUPPORTED_ANDROID_VERSION:
                return getString(R.string.FeatureUnsuportedAndroidVersion);
            case NO_AUTOFOCUS_CAMERA:
                return getString(R.string.FeatureUnsuportedAutofocus);
            case CUSTOM_UI_FORBIDDEN:
                return getString(R.string.CustomUIForbidden);
            default:
                return null;
        }
    }

    /**
     * Non-cancellable, so OK is the only way out, and it cancels and finishes. The dialog is shown
     * only while started or resumed.
     */
    private void showNotSupportedDialog(String message) {
        Log.e(this, "Not supported reason: {}", message);

        final AlertDialog dialog = new AlertDialog.Builder(this).create();
        dialog.setTitle(R.string.mbWarningTitle);
        dialog.setMessage(message);

        dialog.setButton(getString(R.string.mbOK), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int which) {
                setResult(Activity.RESULT_CANCELED, null);
                finish();
            }
        });
        dialog.setCancelable(false);

        if (activityState == ActivityState.RESUMED || activityState == ActivityState.STARTED) {
            dialog.show();
        }
    }

    /**
     * Same pattern as showNotSupportedDialog, with the fixed mbErrorInitializing text and only the
     * result set before finishing.
     */
    private void showInitErrorDialog() {
        final AlertDialog dialog = new AlertDialog.Builder(this).create();
        dialog.setTitle(R.string.mbWarningTitle);
        dialog.setMessage(getString(R.string.mbErrorInitializing));

        dialog.setButton(getString(R.string.mbOK), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int which) {
                setResult(Activity.RESULT_CANCELED, null);
                finish();
            }
        });
        dialog.setCancelable(false);

        if (activityState == ActivityState.RESUMED || activityState == ActivityState.STARTED) {
            dialog.show();
        }
    }
}
