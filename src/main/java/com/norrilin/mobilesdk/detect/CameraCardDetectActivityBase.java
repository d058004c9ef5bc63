/*
 * Builds a full-screen, portrait-locked camera screen for capturing a card. onCreate reads display
 * and capture options from the intent extras and stacks everything into one RelativeLayout: a
 * bracket overlay, an initial hint, a hidden hold-steady hint, the camera preview underneath them
 * all, and an optional watermark and torch button. The controller singleton supplies the texts,
 * margins, custom layouts and cropping listener. onResume starts an orientation listener that
 * spins the hints when the phone is turned sideways, and onPause stops it. Subclasses pass their
 * Mode to onCreate(Bundle, Mode) and supply processPictureTaken.
 */
package com.norrilin.mobilesdk.detect;

import android.app.ActionBar;
import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.hardware.Camera;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.OrientationEventListener;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norrilin.mobilesdk.NorrilinAndroidMobileSDKController;
import com.norrilin.mobilesdk.AppContext;
import com.norrilin.mobilesdk.BackgroundStateListener;
import com.norrilin.mobilesdk.TaskState;
import com.norrilin.mobilesdk.util.Utils;
import com.norrilin.mobilesdk.util.WatermarkTextView;
import com.android.zcardcapture.ViewBracketsView;

import java.util.Map;

/**
 * Base activity for the camera card capture screens.
 */
public abstract class CameraCardDetectActivityBase extends Activity implements CameraCardDetectBase,
        PictureTakenListener {
    private final static String logTag = CameraCardDetectActivityBase.class.getName();

    /**
     * The mode changes several things: the watermark view type and corner, the torch button
     * corner, whether the "tablet" extra is read, and whether onResume hides the hold-steady hint.
     */
    public static enum Mode {MANUAL, AUTOMATIC}

    /**
     * Set once at the start of onCreate; it stays null until then.
     */
    private Mode mode = null;

    /**
     * Created in setupCameraViews. Its camera is driven by the torch button and released in
     * onDestroy.
     */
    private CameraPreviewBase cameraPreview = null;
    /**
     * Only read from the extras in MANUAL mode, so in AUTOMATIC mode it stays false and brackets
     * are always drawn.
     */
    private boolean isTablet = false;
    /**
     * Hint views returned by the add methods. They stay null when the controller singleton is
     * missing, so every use checks for null.
     */
    private View initialTextView;
    private View finalTextView;
    /**
     * Stays -1 when there are no extras. When extras exist but lack "cardType", getInt yields 0.
     * The value picks the bracket aspect ratio and whether the initial hint is rotated.
     */
    protected int cardType = -1;
    protected boolean isBackSide = false;

    private boolean showWatermark = false;
    private RelativeLayout rootLayout;
    private boolean canShowBrackets = false;
    private boolean showFlashlight;
    private ImageButton flashlightButton;
    /**
     * Flipped on every torch click and flipped back if the camera call fails, so it follows the
     * flash mode that was last applied.
     */
    private boolean torchOn;
    private Drawable torchOffDrawable;
    private Drawable torchOnDrawable;
    private boolean showStatusBar;
    private boolean showActionBar;
    /**
     * Created on each onResume and disabled and cleared on each onPause, so only one listener is
     * live at a time.
     */
    private OrientationEventListener orientationListener;


    /**
     * Window features are settled before any content is set, because requestWindowFeature only
     * works before setContentView.
     */
    protected void onCreate(Bundle savedInstanceState, Mode mode) {
        super.onCreate(savedInstanceState);
        this.mode = mode;

        if (getIntent().getExtras() != null) {
            showStatusBar = getIntent().getExtras().getBoolean("showStatusBar", false);
            showActionBar = getIntent().getExtras().getBoolean("showActionBar", false);
        }

        // With a status bar, the layout only hides the navigation bar and shows or hides the
        // action bar. Without one, the title is dropped and the window is made fullscreen.
        if (showStatusBar) {
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION);
            ActionBar actionBar = getActionBar();
            if (showActionBar) {
                actionBar.show();
            } else {
                actionBar.hide();
            }
        } else {
            requestWindowFeature(Window.FEATURE_NO_TITLE);
            requestWindowFeature(Window.FEATURE_ACTION_BAR_OVERLAY);
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }


        // These stay 0 when there are no extras and are passed as the preview's fixed size.
        int fixedPreviewWidth = 0;
        int fixedPreviewHeight = 0;
        if (getIntent().getExtras() != null) {
            fixedPreviewWidth = getIntent().getExtras().getInt("width");
            fixedPreviewHeight = getIntent().getExtras().getInt("height");


            if (Mode.MANUAL.equals(mode))
                isTablet = getIntent().getExtras().getBoolean("tablet");

            cardType = getIntent().getExtras().getInt("cardType");
            // The watermark defaults to true only when extras exist but lack the key. With no
            // extras at all it stays false.
            showWatermark = getIntent().getExtras().getBoolean("showWatermark", true);
            showFlashlight = getIntent().getExtras().getBoolean("FLASHLIGHT", false);
            isBackSide = getIntent().getExtras().getBoolean("isBackSide", false);
            showStatusBar = getIntent().getExtras().getBoolean("showStatusBar", false);
            showActionBar = getIntent().getExtras().getBoolean("showActionBar", false);
            canShowBrackets = getIntent().getExtras().getBoolean("canShowBrackets", false);
        }

        rootLayout = new RelativeLayout(this);
        rootLayout.setBackgroundColor(getResources().getColor(android.R.color.black));
        // The screen is locked to portrait. Turning the phone is handled instead by rotating the
        // hint views in onChanged.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        //Setup cameras
        setupCameraViews(fixedPreviewWidth, fixedPreviewHeight);

        //Add views to root
        setContentView(rootLayout);
        RelativeLayout.LayoutParams previewLayout = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);

        // Index 0 places the preview behind the brackets and hints already added by
        // setupCameraViews, and behind the watermark and torch button added next, so they all draw
        // over it.
        rootLayout.addView(cameraPreview, 0, previewLayout);

        if (showWatermark) {
            addWatermark();
        }


        if (showFlashlight) {
            addFlashlightButton();
        }

    }

    /**
     * Adds nothing when the controller singleton is missing. MANUAL mode puts a plain TextView at
     * the bottom-right with the margins as given. Other modes put a WatermarkTextView at the
     * top-right.
     */
    private void addWatermark() {
        if (NorrilinAndroidMobileSDKController.getInstance() == null) return;
        RelativeLayout.LayoutParams watermarkLayoutPreview = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        if (Mode.MANUAL.equals(mode)) {
            TextView watermark = new TextView(this);

            watermark.setText(NorrilinAndroidMobileSDKController.getInstance().getWatermarkText());
            watermark.setTextColor(Color.WHITE);

            watermarkLayoutPreview.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            watermarkLayoutPreview.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);

            watermarkLayoutPreview.setMargins(
                    NorrilinAndroidMobileSDKController.getInstance().getWatermarkMarginLeft(),
                    NorrilinAndroidMobileSDKController.getInstance().getWatermarkMarginTop(),
                    NorrilinAndroidMobileSDKController.getInstance().getWatermarkMarginRight(),
                    NorrilinAndroidMobileSDKController.getInstance().getWatermarkMarginBottom());
            watermark.setLayoutParams(watermarkLayoutPreview);

            rootLayout.addView(watermark);
        } else {
            WatermarkTextView watermark = new WatermarkTextView(this);

            watermark.setText(NorrilinAndroidMobileSDKController.getInstance().getWatermarkText());
            watermark.setTextColor(Color.WHITE);

            watermarkLayoutPreview.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            watermarkLayoutPreview.addRule(RelativeLayout.ALIGN_PARENT_TOP);

            // The margins go in rotated order here: the bottom value becomes the left margin,
            // right becomes top, top becomes right and left becomes bottom.
            watermarkLayoutPreview.setMargins(
                    NorrilinAndroidMobileSDKController.getInstance().getWatermarkMarginBottom(),
                    NorrilinAndroidMobileSDKController.getInstance().getWatermarkMarginRight(),
                    NorrilinAndroidMobileSDKController.getInstance().getWatermarkMarginTop(),
                    NorrilinAndroidMobileSDKController.getInstance().getWatermarkMarginLeft());
            watermark.setLayoutParams(watermarkLayoutPreview);
            rootLayout.addView(watermark);

        }
    }

    /**
     * Adds the button only when the device reports a camera flash; otherwise flashlightButton
     * stays null. The button starts with the off icon. It sits top-right in MANUAL mode and
     * top-left otherwise, using the controller's flashlight margins.
     */
    private void addFlashlightButton() {
        if (getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA_FLASH)) {
            torchOnDrawable = Utils.getSecondDrawable();
            torchOffDrawable = Utils.getThirdDrawable();
            flashlightButton = new ImageButton(this);
            flashlightButton.setImageDrawable(torchOffDrawable);
            RelativeLayout.LayoutParams watermarkLayoutPreview = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.WRAP_CONTENT,
                    RelativeLayout.LayoutParams.WRAP_CONTENT);

            if (Mode.MANUAL.equals(mode)) {
                watermarkLayoutPreview.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                watermarkLayoutPreview.addRule(RelativeLayout.ALIGN_PARENT_TOP);
            } else {
                watermarkLayoutPreview.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
                watermarkLayoutPreview.addRule(RelativeLayout.ALIGN_PARENT_TOP);
            }

            watermarkLayoutPreview.setMargins(
                    NorrilinAndroidMobileSDKController.getInstance().getFlashlightMarginLeft(),
                    NorrilinAndroidMobileSDKController.getInstance().getFlashlightMarginTop(),
                    NorrilinAndroidMobileSDKController.getInstance().getFlashlightMarginRight(),
                    NorrilinAndroidMobileSDKController.getInstance().getFlashlightMarginBottom());

            flashlightButton.setLayoutParams(watermarkLayoutPreview);
            flashlightButton.bringToFront();
            // A null background leaves only the drawable visible, with no button frame.
            flashlightButton.setBackground(null);

            rootLayout.addView(flashlightButton);

            flashlightButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The flag flips first, then the matching flash mode is applied. The icon
                    // changes only after the parameters are accepted. On any exception the flag is
                    // reverted, so a failed switch leaves both the flag and the icon as they were.
                    torchOn = !torchOn;

                    if (torchOn) {
                        try {
                            Camera.Parameters parameters = cameraPreview.camera.getParameters();
                            parameters.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
                            cameraPreview.camera.setParameters(parameters);
                            cameraPreview.camera.startPreview();
                            flashlightButton.setImageDrawable(torchOnDrawable);
                        } catch (Exception ex) {
                            torchOn = false;
                            Utils.log(logTag, ex.getLocalizedMessage());
                        }
                    } else {
                        try {
                            Camera.Parameters parameters = cameraPreview.camera.getParameters();
                            parameters.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
                            cameraPreview.camera.setParameters(parameters);
                            cameraPreview.camera.startPreview();
                            flashlightButton.setImageDrawable(torchOffDrawable);
                        } catch (Exception ex) {
                            torchOn = true;
                            Utils.log(logTag, ex.getLocalizedMessage());
                        }

                    }

                }
            });


        }
    }

    /**
     * Brackets are added unless the device is a tablet without canShowBrackets; that expression
     * reduces to !isTablet || canShowBrackets. Example: tablet true and canShowBrackets false
     * leaves view null, and the preview receives a null bracket view. The preview uses the back
     * camera, fits its parent, takes the fixed size from the extras and reports pictures back to
     * this activity.
     */
    private void setupCameraViews(int previewWidth, int previewHeight) {
        //Create Bracket View
        ViewBracketsView view = null;
        RelativeLayout.LayoutParams layoutParamsFillParent = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.MATCH_PARENT);
        if ((isTablet && canShowBrackets) || !isTablet) {
            float aspectRatio;
            // cardType 0 gives 0.637; every other value, including the default -1, gives 0.677.
            if (cardType == 0) {
                aspectRatio = 0.637f;
            } else {
                aspectRatio = 0.677f;
            }
            view = new ViewBracketsView(this, null, aspectRatio);
            view.setLayoutParams(layoutParamsFillParent);
            rootLayout.addView(view, layoutParamsFillParent);
        }

        //Add your own text view
        initialTextView = addInitialTextView(this, rootLayout, cardType);
        finalTextView = addFinalTextView(this, rootLayout);

        //Create Camera Preview
        cameraPreview = new CameraPreviewManual(this, Camera.CameraInfo.CAMERA_FACING_BACK, view,
                CameraPreviewBase.LayoutMode.FitToParent, getIntent(), previewWidth, previewHeight,
                this);
    }

    /**
     * Returns null, adding nothing, when the controller is missing. A custom descriptor wins over
     * the message map. With neither, cardType 2 gets an unrotated "ALIGN AND TAP", and any other
     * type gets "TAP TO FOCUS" turned 90 degrees. Every variant is centered in the root layout.
     */
    public static View addInitialTextView(Activity act, RelativeLayout rootLayout, int cardType) {
        if (NorrilinAndroidMobileSDKController.getInstance() == null) return null;

        InitialDescriptor initialDescriptor = NorrilinAndroidMobileSDKController.getInstance().getInitialDescriptor();
        Map<String, Object> map = NorrilinAndroidMobileSDKController.getInstance().getInitialMessage();
        View view;
        if (initialDescriptor == null) {
            view = new TextView(act);
            RelativeLayout.LayoutParams layoutParamsWrapContent = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.WRAP_CONTENT,
                    RelativeLayout.LayoutParams.WRAP_CONTENT);
            layoutParamsWrapContent.addRule(RelativeLayout.CENTER_IN_PARENT);
            // A null or empty map falls back to the built-in text. A non-empty map supplies the
            // text and background color.
            if (map == null || map.isEmpty()) {
                if (cardType == 2) {
                    ((TextView) view).setText("ALIGN AND TAP");
                    ((TextView) view).setTextSize(33f);
                    ((TextView) view).setTextColor(Color.WHITE);
                    ((TextView) view).setPadding(60, 15, 60, 15);
                    ((TextView) view).setGravity(Gravity.CENTER);
                } else {
                    ((TextView) view).setText("TAP TO FOCUS");
                    ((TextView) view).setTextSize(33f);
                    ((TextView) view).setTextColor(Color.WHITE);
                    ((TextView) view).setPadding(60, 15, 60, 15);
                    ((TextView) view).setGravity(Gravity.CENTER);
                    ((TextView) view).setRotation(90);
                }

                view.setLayoutParams(layoutParamsWrapContent);
                rootLayout.addView(view, layoutParamsWrapContent);
            } else {
                ((TextView) view).setText((String) map.get("initialMessage"));
                ((TextView) view).setTextSize(33f);
                ((TextView) view).setTextColor(Color.WHITE);
                ((TextView) view).setPadding(60, 15, 60, 15);
                ((TextView) view).setGravity(Gravity.CENTER);

                // As with the built-in text, only card type 2 stays unrotated.
                if (cardType != 2) {
                    ((TextView) view).setRotation(90);
                }
                view.setLayoutParams(layoutParamsWrapContent);
                rootLayout.addView(view, layoutParamsWrapContent);
                // The map must hold Integer values under all four color keys; a missing key fails
                // with NullPointerException on unboxing. Example: alpha 128 with red, green and
                // blue at 0 gives a half-transparent black background.
                int red = (Integer) map.get("backgroundColorRed");
                int green = (Integer) map.get("backgroundColorGreen");
                int blue = (Integer) map.get("backgroundColorBlue");
                int alpha = (Integer) map.get("backgroundColorAlpha");

                Color col = new Color();
                view.setBackgroundColor(col.argb(alpha, red, green, blue));
            }
        } else {
            // getIndex is used as the layout resource to inflate, so null is rejected before
            // inflating.
            if (initialDescriptor.getIndex() == null) {
                throw new IllegalArgumentException("'alignAndTapDescriptor.idLayout' can not be null.");
            }

            RelativeLayout.LayoutParams layoutParamsWrapContent = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.WRAP_CONTENT,
                    RelativeLayout.LayoutParams.WRAP_CONTENT);
            layoutParamsWrapContent.addRule(RelativeLayout.CENTER_IN_PARENT);
            LayoutInflater inflater = act.getLayoutInflater();
            // The view is inflated without a parent and gets its centered wrap-content params only
            // when added to the root.
            view = inflater.inflate(initialDescriptor.getIndex(), null);
            rootLayout.addView(view, layoutParamsWrapContent);
        }
        return view;
    }

    /**
     * Makes the same three-way choice as addInitialTextView. Here, though, the built-in and map
     * texts are always rotated 90 degrees, and every variant is added hidden (GONE) until
     * setHoldSteadyTextVisibility shows it.
     */
    public View addFinalTextView(Activity act, RelativeLayout rootLayout) {
        if (NorrilinAndroidMobileSDKController.getInstance() == null) return null;
        FinalDescriptor finalDescriptor = NorrilinAndroidMobileSDKController.getInstance().getFinalDescriptor();
        Map<String, Object> map = NorrilinAndroidMobileSDKController.getInstance().getFinalMessage();
        View view;
        if (finalDescriptor == null) {
            view = new TextView(act);
            RelativeLayout.LayoutParams layoutParamsWrapContent = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.WRAP_CONTENT,
                    RelativeLayout.LayoutParams.WRAP_CONTENT);
            layoutParamsWrapContent.addRule(RelativeLayout.CENTER_IN_PARENT);
            if (map == null || map.isEmpty()) {
                ((TextView) view).setText("HOLD STEADY");
                ((TextView) view).setTextSize(33f);
                ((TextView) view).setTextColor(Color.WHITE);
                ((TextView) view).setPadding(60, 15, 60, 15);
                ((TextView) view).setGravity(Gravity.CENTER);
                ((TextView) view).setRotation(90);
                view.setLayoutParams(layoutParamsWrapContent);
                view.setVisibility(View.GONE);
                rootLayout.addView(view, layoutParamsWrapContent);

            } else {
                ((TextView) view).setText((String) map.get("finalMessage"));
                ((TextView) view).setTextSize(33f);
                ((TextView) view).setTextColor(Color.WHITE);
                ((TextView) view).setPadding(60, 15, 60, 15);
                ((TextView) view).setGravity(Gravity.CENTER);
                ((TextView) view).setRotation(90);
                view.setLayoutParams(layoutParamsWrapContent);
                view.setVisibility(View.GONE);
                rootLayout.addView(view, layoutParamsWrapContent);

                // The same four Integer color keys are required here as for the initial message.
                int red = (Integer) map.get("backgroundColorRed");
                int green = (Integer) map.get("backgroundColorGreen");
                int blue = (Integer) map.get("backgroundColorBlue");
                int alpha = (Integer) map.get("backgroundColorAlpha");

                Color col = new Color();
                view.setBackgroundColor(col.argb(alpha, red, green, blue));

            }
        } else {
            // A null layout index is rejected before inflating, as with the initial descriptor.
            if (finalDescriptor.getIndex() == null) {
                throw new IllegalArgumentException("'holdSteadyDescriptor.idLayout' can not be null.");
            }

            RelativeLayout.LayoutParams layoutParamsWrapContent = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.WRAP_CONTENT,
                    RelativeLayout.LayoutParams.WRAP_CONTENT);
            layoutParamsWrapContent.addRule(RelativeLayout.CENTER_IN_PARENT);
            LayoutInflater inflater = act.getLayoutInflater();
            view = inflater.inflate(finalDescriptor.getIndex(), null);
            view.setVisibility(View.GONE);
            rootLayout.addView(view, layoutParamsWrapContent);

        }
        return view;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Add orientation change listener
        OrientationEventListener listener = new OrientationEventListener(this) {

            // Starts at 0, a value no branch produces, so the first valid reading always triggers
            // onChanged.
            int lastOrientation;

            @Override
            public void onOrientationChanged(int orientation) {
                // Negative readings mean the orientation is unknown, for example with the device
                // lying flat, and are ignored.
                if (orientation < 0) {
                    return;
                }
                // 1: upright, 3: turned right, 4: upside down, 2: turned left
                int currentOrientation = 0;

                // Degrees map to quadrants. Example: 30 gives 1, 100 gives 3, 200 gives 4, 300
                // gives 2 and 350 wraps back to 1.
                if (orientation <= 45) {
                    currentOrientation = 1;
                } else if (orientation <= 135) {
                    currentOrientation = 3;
                } else if (orientation <= 225) {
                    currentOrientation = 4;
                } else if (orientation <= 315) {
                    currentOrientation = 2;
                } else {
                    currentOrientation = 1;
                }
                if (currentOrientation != lastOrientation) {
                    onChanged(lastOrientation, currentOrientation);
                    lastOrientation = currentOrientation;
                }
            }
        };

        // The listener is stored even when it cannot be enabled, so onPause can still disable it.
        if (listener.canDetectOrientation()) {
            listener.enable();
        }
        orientationListener = listener;
        // Paired with stopTimer in onPause.
        BackgroundStateListener.getInstance().startTimer();
        // When no processing is running in MANUAL mode, the hold-steady hint is hidden again on
        // return to the screen.
        if (!AppContext.getInstance().isProcessing()) {
            if (mode == Mode.MANUAL) {
                setHoldSteadyTextVisibility(View.GONE);
            }
        }
    }

    /**
     * Only quadrants 3 and 2 animate the hints; 1 and 4 leave them as they are. Example: turning
     * to 3 snaps both hints to 0 degrees and animates them to 270. Turning to 2 snaps them to 360
     * and animates them to 90.
     */
    protected void onChanged(final int oldOrientation, final int newOrientation) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (newOrientation == 3) {
                    rotateView(initialTextView, 0, 270);
                    rotateView(finalTextView, 0, 270);

                    return;
                }

                if (newOrientation == 2) {
                    rotateView(initialTextView, 360, 90);
                    rotateView(finalTextView, 360, 90);
                    return;
                }

            }
        });
    }

    /**
     * Resets the rotation to the start angle before animating, so any earlier rotation, such as
     * the 90 set at creation, is discarded. A null view is skipped.
     */
    private void rotateView(View view, int from, int to) {
        if (view != null) {
            view.setRotation(from);
            view.animate().rotation(to).start();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Stops the timer started in onResume. The listener is disabled and dropped, and onResume
        // builds a fresh one.
        BackgroundStateListener.getInstance().stopTimer();
        if (orientationListener != null) {
            orientationListener.disable();
            orientationListener = null;
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // AppContext is cleared both here and when the window detaches, so either event resets the
        // shared state.
        AppContext.getInstance().clear();
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        AppContext.getInstance().clear();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Releases the camera only if the preview and its camera were created.
        if (cameraPreview != null && cameraPreview.camera != null) {
            cameraPreview.camera.release();
        }

    }

    @Override
    public void onBackPressed() {
        // After the default back handling, the task is marked CANCELED and the cropping listener,
        // if any, is told with three null arguments.
        super.onBackPressed();
        AppContext.getInstance().setTaskState(com.norrilin.mobilesdk.TaskState.CANCELED);
        if (NorrilinAndroidMobileSDKController.getInstance() != null && NorrilinAndroidMobileSDKController.getInstance().getCardCroppingListener() != null) {
            NorrilinAndroidMobileSDKController.getInstance().getCardCroppingListener().onCancelCapture(null, null, null);
        }
    }

    /**
     * Showing the hold-steady hint also hides the initial hint. Other values change only the
     * hold-steady hint. Example: VISIBLE then GONE leaves both hints hidden, because the initial
     * hint is never shown again here.
     */
    public void setHoldSteadyTextVisibility(int visibility) {
        if (initialTextView != null && visibility == View.VISIBLE) {
            initialTextView.setVisibility(View.GONE);
        }
        if (finalTextView != null) {
            finalTextView.setVisibility(visibility);
        }
    }
}
